/*
 * Shows an image with one text box over it that the user can drag and resize by touch. Call order
 * matters: a setImage call fills imageWidth and imageHeight, then setTextField picks scale and
 * builds the TextModel. Dragging clamps the box against scaledWidth and scaledHeight, which only
 * setScaledDimensions sets. TextModel keeps size, width and position in view units (image pixels
 * divided by scale) and breaks the text into lines; onDraw paints those lines over the view, and
 * drawTextReal paints them again multiplied by scale. ResetTouchTask, posted on the main-thread
 * handler, clears selection and touch state after a gesture.
 */
package com.evvano.bibleverseart.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    public TextModel textModel;
    public Bitmap bitmap;
    /**
     * Ratio of image pixels to view units: the larger of the width and height ratios chosen in
     * setTextField.
     */
    public double scale;
    /**
     * Filled from the current bitmap by updateDimensions; setTextField reads them, so an image
     * must be set first.
     */
    public int imageHeight;
    public int imageWidth;
    /**
     * Image size in view units, set by setScaledDimensions; the drag clamp in onTouchEvent keeps
     * the box inside it.
     */
    public int scaledHeight;
    public int scaledWidth;

    public CustomImageView(Context context) {
        super(context);
    }

    /**
     * Reads the size straight from bitmap; the setImage overrides call it right after assigning
     * bitmap.
     */
    public final void updateDimensions() {
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
    }

    /**
     * Hides the dashed frame at once but leaves touchMode and dragging as they are, unlike
     * ResetTouchTask.
     */
    public void clearSelection() {
        textModel.selected = false;
        invalidate();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overrides View's method but returns the Gravity value kept in the model, so it needs
     * setTextField to have run.
     */
    @Override
    public int getTextAlignment() {
        return textModel.alignment;
    }

    public int getTextAlpha() {
        return textModel.alpha;
    }

    public int getTextColor() {
        return textModel.color;
    }

    public TextModel getTextModel() {
        return textModel;
    }

    public boolean getTextShadow() {
        return textModel.shadowEnabled;
    }

    /**
     * Reports the size in image pixels by undoing the division in setTextSize; rounding can drift,
     * e.g. setTextSize(100) at scale 3 stores 33 and this returns 99.
     */
    public int getTextSize() {
        return (int) Math.round(textModel.textSize * textModel.scale);
    }

    public Typeface getTypeface() {
        return textModel.typeface;
    }

    /**
     * Converts the image size to view units, e.g. 3000 x 2000 at scale 3 gives 1000 x 667; pass
     * the text model's scale so the drag clamp matches the drawn box.
     */
    public void setScaledDimensions(double scale) {
        scaledWidth = (int) Math.round(imageWidth / scale);
        scaledHeight = (int) Math.round(imageHeight / scale);
    }

    public int borderPadding = 15; // Touch margin around the text box in pixels
    public boolean dragging = false; // True when dragging text
    // Store touch event positions
    public int lastX, lastY;
    public int touchMode = 0; // 0 = none, 1 = left/resize, 2=right/resize
    /**
     * One shared instance, so removeCallbacks(resetTask) cancels whichever reset is pending before
     * a new one is posted.
     */
    public final ResetTouchTask resetTask = new ResetTouchTask();
    /**
     * Bound to the main looper, so the reset runs on the UI thread whichever thread posts it.
     */
    public final MainHandler handler = new MainHandler(Looper.getMainLooper());

    /**
     * Draws the same lines as onDraw but multiplies position, text size and shadow by scale, so on
     * a canvas in image pixels the text lands where it appears over the view; e.g. a box at left
     * 250 with scale 2 starts at x 500. It also overwrites textModel.fontMetrics with the scaled
     * metrics.
     */
    public void drawTextReal(Canvas canvas) {
        if (textModel != null && textModel.textHeight != 0) {
            Rect bounds = textModel.bounds;
            int startX = (int) Math.round(bounds.left * textModel.scale);
            int startY = (int) Math.round(bounds.top * textModel.scale);
            Paint paint = new Paint();
            paint.setColor(textModel.color);
            paint.setAlpha(textModel.alpha);
            paint.setTextSize((int) Math.round(textModel.textSize * textModel.scale));
            paint.setAntiAlias(true);
            paint.setTypeface(textModel.typeface);
            if (textModel.shadowEnabled) {
                paint.setShadowLayer(2 * textModel.shadowRadius * (float) textModel.scale,
                        2 * textModel.shadowRadius * (float) textModel.scale,
                        2 * textModel.shadowRadius * (float) textModel.scale, android.graphics.Color.BLACK);
            }
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            textModel.fontMetrics = fontMetrics;
            // Same line stepping as onDraw, taken from the scaled paint's metrics.
            int fontHeight = fontMetrics.leading + fontMetrics.descent - fontMetrics.ascent;
            int lineY = startY;
            int line = 0;
            for (lineY += -fontMetrics.ascent; line <= textModel.lineCount - 1; ++line, lineY += fontHeight) {
                String linetext;
                // Same ellipsis rule as onDraw.
                if (textModel.truncated && line == textModel.lineCount - 1) {
                    if (textModel.lineEnds[line] - textModel.lineStarts[line] > 3) {
                        linetext = textModel.text.substring(textModel.lineStarts[line],
                                textModel.lineEnds[line] - 3) + "...";
                    } else {
                        linetext = textModel.text.substring(textModel.lineStarts[line], textModel.lineEnds[line]);
                    }
                } else {
                    linetext = textModel.text.substring(textModel.lineStarts[line], textModel.lineEnds[line]);
                }
                if (textModel.alignment == Gravity.CENTER) {
                    Rect r = new Rect();
                    paint.getTextBounds(linetext, 0, linetext.length(), r);
                    // Centring adds half the spare width, e.g. a box 500 wide at scale 2 and a
                    // 600-pixel line start 200 pixels in.
                    canvas.drawText(linetext,
                            startX + (int) Math.round(0.5 * ((textModel.width * textModel.scale) - r.width())),
                            lineY, paint);
                } else if (textModel.alignment == Gravity.RIGHT) {
                    Rect r = new Rect();
                    paint.getTextBounds(linetext, 0, linetext.length(), r);
                    canvas.drawText(linetext, startX + (int) Math.round(textModel.width * textModel.scale) - r.width(),
                            lineY, paint);
                } else {
                    canvas.drawText(linetext, startX, lineY, paint);
                }
            }
        }
    }

    /**
     * Paints the image, then the selection frame if selected, then the text lines in view units
     * over it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textModel != null) {
            if (textModel.selected) {
                Paint paint = new Paint();
                paint.setColor(textModel.color);
                paint.setAlpha(255);
                paint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 1)); // dash spacing, phase
                paint.setStyle(Paint.Style.STROKE);
                // The frame reaches 10 pixels left of and above the box and 20 pixels past its
                // right edge and text bottom.
                canvas.drawRect(textModel.bounds.left - 10.0f, textModel.bounds.top - 10.0f,
                        textModel.bounds.left + (int) textModel.width + 20.0f,
                        textModel.bounds.top + (int) textModel.textHeight + 20.0f, paint);
            }
            // Layout that placed no line leaves textHeight at 0, and nothing is drawn.
            if (textModel.textHeight != 0) {
                Rect bounds = textModel.bounds;
                int startX = bounds.left;
                int startY = bounds.top;
                Paint paint = new Paint();
                paint.setColor(textModel.color);
                paint.setAlpha(textModel.alpha);
                paint.setTextSize(textModel.textSize);
                paint.setAntiAlias(true);
                paint.setTypeface(textModel.typeface);
                if (textModel.shadowEnabled) {
                    paint.setShadowLayer(2 * textModel.shadowRadius, 2 * textModel.shadowRadius, 2 * textModel.shadowRadius,
                            android.graphics.Color.BLACK);
                }
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                textModel.fontMetrics = fontMetrics;
                // Baseline step; ascent is negative, and layoutText counts the same spacing, so
                // the lines fill exactly textHeight.
                int fontHeight = fontMetrics.leading + fontMetrics.descent - fontMetrics.ascent;
                // The first baseline sits -ascent below the top, putting the top of the first line
                // on the box's top edge.
                int lineY = startY + -fontMetrics.ascent;
                for (int line = 0; line <= textModel.lineCount - 1; ++line, lineY += fontHeight) {
                    String linetext;
                    // When layout stopped early, the last line shown has its last three characters
                    // replaced by "..."; a line of three characters or fewer is drawn unchanged.
                    if (textModel.truncated && line == textModel.lineCount - 1) {
                        if (textModel.lineEnds[line] - textModel.lineStarts[line] > 3) {
                            linetext = textModel.text.substring(textModel.lineStarts[line],
                                    textModel.lineEnds[line] - 3) + "...";
                        } else {
                            linetext = textModel.text.substring(textModel.lineStarts[line], textModel.lineEnds[line]);
                        }
                    } else {
                        linetext = textModel.text.substring(textModel.lineStarts[line], textModel.lineEnds[line]);
                    }
                    if (textModel.alignment == Gravity.CENTER) {
                        Rect r = new Rect();
                        paint.getTextBounds(linetext, 0, linetext.length(), r);
                        // Centre offset is half the spare width, e.g. a 300-wide line in a
                        // 500-wide box starts 100 pixels in.
                        canvas.drawText(linetext, startX + (int) Math.round(0.5 * (textModel.width - r.width())), lineY,
                                paint);
                    } else if (textModel.alignment == Gravity.RIGHT) {
                        Rect r = new Rect();
                        paint.getTextBounds(linetext, 0, linetext.length(), r);
                        // Right alignment puts the line's measured width against the box's right
                        // edge.
                        canvas.drawText(linetext, startX + (int) textModel.width - r.width(), lineY, paint);
                    } else {
                        canvas.drawText(linetext, startX, lineY, paint);
                    }
                }
            }
        }
    }

    /**
     * Needs textModel, since every down event reads its box. Returning true claims each gesture,
     * so the view keeps getting its move and up events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) (event.getX());
                int y = (int) (event.getY());
                lastX = x;
                lastY = y;
                // Tests run in order: the two edge strips, each 2 x borderPadding either side of
                // an edge (30 pixels at the default 15) and only as tall as the text, win over the
                // padded body, so a touch near an edge resizes rather than drags.
                Rect bounds = textModel.bounds;
                // check if over left border
                if (bounds.left - borderPadding * 2 <= x && x <= bounds.left + borderPadding * 2
                        && bounds.top <= y && y < bounds.top + textModel.textHeight) {
                    touchMode = 1;
                    textModel.selected = true;
                }
                // over right border
                else if (bounds.left + textModel.width - borderPadding * 2 <= x
                        && x <= bounds.left + textModel.width + borderPadding * 2
                        && bounds.top <= y && y < bounds.top + textModel.textHeight) {
                    touchMode = 2;
                    textModel.selected = true;
                }
                // over main text area
                else if (x >= bounds.left - borderPadding
                        && x <= bounds.left + textModel.width + borderPadding
                        && y >= bounds.top - borderPadding
                        && y <= bounds.top + textModel.textHeight + borderPadding) {
                    dragging = true;
                    textModel.selected = true;
                } else {
                    // Touch outside the text box: reset right away
                    handler.removeCallbacks(resetTask);
                    handler.post(resetTask);
                }
                invalidate();
                break;
            }
            // Lifting ends a drag but keeps selection and touchMode; the reset fires 3 seconds
            // later unless a later drag or resize move cancels it.
            case MotionEvent.ACTION_UP: {
                dragging = false;
                try {
                    handler.removeCallbacks(resetTask);
                } catch (Exception ex) {
                }
                handler.postDelayed(resetTask, 3000);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    handler.removeCallbacks(resetTask);
                    int newX = (int) (event.getX());
                    int newY = (int) (event.getY());
                    // Deltas come from the previous event, not the down point, so each move shifts
                    // the box by what the finger moved since the last one.
                    int diffX = newX - lastX;
                    int diffY = newY - lastY;
                    lastX = newX;
                    lastY = newY;
                    Rect bounds = textModel.bounds;
                    bounds.left = bounds.left + diffX;
                    bounds.top = bounds.top + diffY;
                    // Keeps the box inside the scaled image: left stays in [0, scaledWidth -
                    // width] and top in [0, scaledHeight - textHeight]. The lower bound wins when
                    // the box is wider than the image, as a resize can make it.
                    if (bounds.left + textModel.width > scaledWidth) {
                        bounds.left = (int) (scaledWidth - textModel.width);
                    }
                    if (bounds.left < 0) {
                        bounds.left = 0;
                    }
                    if (bounds.top < 0) {
                        bounds.top = 0;
                    } else if (bounds.top + textModel.textHeight > scaledHeight) {
                        bounds.top = (int) (scaledHeight - textModel.textHeight);
                    }
                    invalidate(); // Redraw the image.
                } else if (touchMode > 0) {
                    handler.removeCallbacks(resetTask);
                    int newX = (int) (event.getX());
                    int newY = (int) (event.getY());
                    int diffX = newX - lastX;
                    lastX = newX;
                    lastY = newY;
                    // Left edge: moving right by 20 shrinks width by 20 and shifts left by 20, so
                    // left + width stays the same.
                    if (touchMode == 1) {
                        // don't change the right boundary
                        textModel.width = textModel.width - diffX;
                        Rect bounds = textModel.bounds;
                        bounds.left = bounds.left + diffX;
                        textModel.layoutText((int) (textModel.width));
                    } else {
                        // Right edge: width follows the finger while left stays put.
                        textModel.width = textModel.width + diffX;
                        textModel.layoutText((int) (textModel.width));
                    }
                    invalidate(); // Redraw the image.
                }
                break;
            }
        }
        return true;
    }

    /**
     * Holds the text and its layout in view units: bounds places the box, width sets the wrap
     * width, and lineStarts and lineEnds give each laid-out line as a range of text.
     */
    public final class TextModel {
        public String text;
        public double width;
        public int textSize, color, alpha, alignment; // alignment: Center, Left, Right
        /**
         * Scaled image height; layoutText stops adding lines once the next would exceed it.
         */
        public final double areaHeight;
        public final double scale;
        public double textHeight;
        public final Rect bounds;
        /**
         * Scratch rect reused for every glyph measurement in layoutText.
         */
        public final Rect tmpBounds = new Rect();
        public Paint.FontMetricsInt fontMetrics = null;
        /**
         * Room for 256 lines; layoutText marks the text truncated when it reaches that count.
         */
        public final int[] lineStarts = new int[256];
        public final int[] lineEnds = new int[256];
        public int lineCount = 0;
        /**
         * Set when layout ran out of height or line slots, which makes the draw methods end the
         * last line with an ellipsis.
         */
        public boolean truncated = false;
        public boolean selected;
        public Typeface typeface;
        public boolean shadowEnabled = true;
        public final float shadowRadius;

        public TextModel(String text, int textSize, Typeface typeface, int color, int alpha, int width, int height,
                double scale, float shadowRadius) {
            this.scale = scale;
            this.alignment = Gravity.LEFT;
            this.alpha = alpha;
            this.color = color;
            this.selected = false;
            this.text = text;
            this.shadowRadius = shadowRadius;
            // Stored sizes are in view units, image sizes divided by scale.
            this.textSize = (int) Math.round(textSize / scale);
            this.typeface = typeface;
            // The box starts half as wide as the scaled image and centred in it, e.g. a 2000-pixel
            // image at scale 2 gives width 500 and left 250.
            this.width = (width / scale) / 2;
            this.areaHeight = height / scale;
            int left = (int) Math.round((((double) width / scale) - this.width) / 2.0);
            bounds = new Rect(left, 0, left + (int) this.width, 0);
            // Layout must run before the top is set, because vertical centring needs textHeight.
            layoutText((int) (this.width));
            int top = (int) Math.round((this.areaHeight - textHeight) / 2);
            bounds.top = top;
            bounds.bottom = top + (int) textHeight;
        }

        /**
         * Breaks text into lines no wider than w, storing each line's start and end index and
         * summing textHeight, then moves bounds.bottom to match. Callers that change text, size,
         * typeface or width run it before redrawing.
         */
        public final void layoutText(int w) {
            String text = this.text;
            int width = w;
            int height = (int) areaHeight;
            int[] starts = lineStarts;
            int[] ends = lineEnds;
            lineCount = 0;
            this.text = text;
            truncated = false;
            Paint textPaint = new Paint();
            textPaint.setColor(color);
            textPaint.setAlpha(alpha);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(typeface);
            fontMetrics = textPaint.getFontMetricsInt();
            // determine the correct break points for this text and width
            textPaint.getTextBounds("i", 0, 1, tmpBounds);
            // The width of "i" gives a first guess at how many characters fit, e.g. 500 / 5 = 100;
            // a narrow glyph keeps the guess long, and the loop below trims it.
            int charwidth = width / tmpBounds.width();
            int td = 0;
            int textlength = text.length();
            int start = 0;
            if (textlength > 0) {
                // Line height without leading; leading is added only between lines, matching the
                // draw step.
                int linespacing = -fontMetrics.ascent + fontMetrics.descent;
                // The first attempt ends at the guessed count, capped at the text length; later
                // lines first try all the remaining text.
                int end = charwidth > textlength ? textlength : charwidth;
                done: while (start < textlength) {
                    char c = text.charAt(start);
                    // Leading newlines, returns, tabs and spaces are skipped; whitespace running
                    // to the end finishes layout.
                    while (c == '\n' || c == '\r' || c == '\t' || c == ' ') {
                        if (++start >= textlength) {
                            break done;
                        }
                        c = text.charAt(start);
                    }
                    // Pulls end back until text[start, end) fits in width with no newline inside.
                    // Each pass steps back one character, then jumps to the first newline after
                    // start if it is in range, or else to the later of the last space or hyphen
                    // after start. The loop ends once a pass fails to move end back, so it cannot
                    // spin.
                    int oldend = end + 1;
                    while (end < oldend && end > start) {
                        int brk = text.indexOf("\n", start);
                        textPaint.getTextBounds(text, start, end, tmpBounds);
                        if ((brk < start || brk >= end) && tmpBounds.width() <= width) {
                            break;
                        }
                        oldend = end;
                        end = end - 1;
                        if (brk < start || brk > end) {
                            int spaceBreak = text.lastIndexOf(" ", end);
                            int hyphenBreak = text.lastIndexOf("-", end);
                            if (spaceBreak > start && (hyphenBreak < start || spaceBreak > hyphenBreak)) {
                                brk = spaceBreak;
                            } else if (hyphenBreak > start) {
                                brk = hyphenBreak;
                            }
                        }
                        if (brk >= start && brk <= end) {
                            c = text.charAt(end);
                            // A space, newline or hyphen at the current end keeps end on the
                            // break; otherwise end moves just past the break character, keeping a
                            // hyphen on its line, and a trailing space or newline is trimmed later
                            // by dropped.
                            end = c == '\n' || c == ' ' || c == '-' ? brk : brk + 1;
                        }
                    }
                    // Not even one character fit after start, so layout stops here without marking
                    // truncation.
                    if (start >= end) {
                        break;
                    }
                    // A line ending in a space or newline, unless at the text's end, excludes that
                    // character from its stored range.
                    boolean dropped = end < textlength && (text.charAt(end - 1) == '\n'
                            || text.charAt(end - 1) == ' ');
                    // The height check comes before storing, so a line that would overflow
                    // areaHeight is left out and the text marked truncated.
                    if (td + linespacing > height) {
                        truncated = true;
                        break;
                    }
                    starts[lineCount] = start;
                    ends[lineCount] = end - (dropped ? 1 : 0);
                    if (++lineCount >= 256) {
                        truncated = true;
                        break;
                    }
                    // Leading only between lines, e.g. three lines of spacing 40 with leading 5
                    // give textHeight 130.
                    if (td > 0) {
                        td += fontMetrics.leading;
                    }
                    td += linespacing;
                    if (end >= textlength) {
                        break;
                    }
                    // The next line begins at the break; the whitespace skip above consumes any
                    // separator left there.
                    start = end;
                    end = textlength;
                }
            }
            // Only bottom moves; left and top stay, so the box grows or shrinks downward on
            // relayout.
            textHeight = td;
            bounds.bottom = bounds.top + (int) textHeight;
        }

    }

    /**
     * Clears selection and both touch modes, then asks for a redraw with postInvalidate.
     */
    public final class ResetTouchTask implements Runnable {
        @Override
        public final void run() {
            touchMode = 0;
            dragging = false;
            textModel.selected = false;
            postInvalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateDimensions();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // No drawable, or one without a size of its own (a colour), leaves no bitmap to measure.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = null;
            return;
        }
        // Rasterises the drawable at its intrinsic size into a new ARGB_8888 bitmap, so imageWidth
        // and imageHeight come from a bitmap as in the other setters.
        Bitmap bmp = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        bitmap = bmp;
        updateDimensions();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Decodes a separate bitmap from the resource just to read its size.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        updateDimensions();
    }

    /**
     * Takes Gravity.LEFT, CENTER or RIGHT; any other value draws left-aligned.
     */
    @Override
    public void setTextAlignment(int alignment) {
        textModel.alignment = alignment;
        textModel.layoutText((int) (textModel.width));
        invalidate();
    }

    public void setTextAlpha(int alpha) {
        textModel.alpha = alpha;
        textModel.layoutText((int) (textModel.width));
        invalidate();
    }

    public void setTextColor(int color) {
        textModel.color = color;
        textModel.layoutText((int) (textModel.width));
        invalidate();
    }

    /**
     * Replaces any existing text box. scale is the larger image-to-screen ratio, so the whole
     * image fits the screen width and the height left after 249 dp; e.g. a 3000 x 2000 image on
     * 1000 wide by 1500 high gives ratios 3 and 1.33, so scale 3.
     */
    public void setTextField(String text, int textSize, Typeface typeface,
            int color, int alpha, int realScreenWidth, int realScreenHeight, float density) {
        double w = imageWidth;
        double w2 = realScreenWidth;
        double h = imageHeight;
        double h2 = realScreenHeight - 249 * density;
        scale = w / w2 > h / h2 ? w / w2 : h / h2;
        // The shadow radius is the screen density, one dp.
        this.textModel = new TextModel(text, textSize, typeface, color, alpha, imageWidth, imageHeight, scale,
                density);
        invalidate();
    }

    /**
     * Relays the new text at the current width; bounds.bottom follows the new height.
     */
    public void setTextFieldText(String text) {
        textModel.text = text;
        textModel.layoutText((int) (textModel.width));
        invalidate();
    }

    /**
     * Shadow affects only drawing, so no relayout is needed.
     */
    public void setTextShadow(boolean enabled) {
        textModel.shadowEnabled = enabled;
        invalidate();
    }

    /**
     * Takes a size in image pixels and stores it in view units, e.g. 90 at scale 3 becomes 30.
     */
    public void setTextSize(int textSize) {
        textModel.textSize = (int) Math.round(textSize / textModel.scale);
        textModel.layoutText((int) (textModel.width));
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textModel.typeface = typeface;
        textModel.layoutText((int) (textModel.width));
        invalidate();
    }

    public void setBorderPadding(int borderPadding) {
        this.borderPadding = borderPadding;
    }
}
