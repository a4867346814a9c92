/*
 * Exercises ImageViewerActivity under Robolectric's native graphics. open writes a JPEG of the
 * given bitmap into the directory that createCacheDir returns, then starts the activity with a
 * FileProvider URI and the verse extras. page turns the tool pager so that the page's view exists.
 * inked counts pixels far from PAPER, which tells drawn text apart from the plain background. The
 * tests cover each tool, how the overlaid text is put together, saving, sharing, orientation, and
 * text layout, which is checked directly on a CustomImageView.TextModel.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evvano.bibleverseart.conn.ImageDownloaderConn;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;
import com.evvano.bibleverseart.ui.adapter.ImageToolsAdapter;
import com.evvano.bibleverseart.ui.component.CustomImageView;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Slider;
import com.rey.material.widget.SnackBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The verse art editor, opened as the gallery opens it: a picture in files/backgrounds
 * given by its FileProvider URI, with the verse extras. The picture is a plain colour, so any
 * pixel far from that colour was drawn by the editor.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTestBase {
    private static final int PAPER = 0xFF203040;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can take the activity through pause, stop and destroy after open has
     * returned.
     */
    private ActivityController<ImageViewerActivity> controller;

    private ImageViewerActivity open(Bitmap picture, int orientation) throws Exception {
        // The file name is the same every time, so each open overwrites the previous picture.
        File file = new File(ImageDownloaderConn.createCacheDir(context), "picture");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so pixels can drift a little from PAPER; inked
            // counts only clear differences.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // setup creates, starts and resumes the activity, so the picture is loaded and laid out
        // before the test reads it.
        controller = Robolectric.buildActivity(ImageViewerActivity.class, intent(file, orientation)).setup();
        return controller.get();
    }

    /**
     * The authority must match the app's FileProvider. resetAppState clears the provider's cached
     * roots, so this lookup resolves against this test's files dir.
     */
    private Intent intent(File file, int orientation) {
        return new Intent(context, ImageViewerActivity.class)
                .putExtra("image_uri", FileProvider.getUriForFile(context, "com.evvano.bibleverseart.provider", file))
                .putExtra("orientation", orientation)
                .putExtra("internal_asset", false)
                .putExtra("verse", "John 3:16")
                .putExtra("bible_version", "KJV")
                .putExtra("content", "For God so loved the world");
    }

    private static Bitmap plain(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PAPER);
        return bitmap;
    }

    /** Pixels that differ clearly from the plain picture. */
    private static int inked(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Adds up the absolute red, green and blue differences. PAPER itself scores 0 and
                // is never counted; only a total above 60 counts.
                if (Math.abs(Color.red(pixel) - Color.red(PAPER)) + Math.abs(Color.green(pixel) - Color.green(PAPER))
                        + Math.abs(Color.blue(pixel) - Color.blue(PAPER)) > 60) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Turns the tool pager to a page, as a tab tap does, and returns that page's view. */
    private static View page(ImageViewerActivity activity, int position) {
        // Passing false skips the scroll animation, and the idle lets the pager create the page's
        // fragment before its view is read.
        activity.pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ImageToolsAdapter) activity.pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void showsTheVerseOverThePictureAndLeavesCleanly() throws Exception {
        ImageViewerActivity activity = open(plain(640, 400), 0);
        CustomImageView view = activity.imageView;
        // By default the text is the content, then a newline, then an em dash and the reference,
        // with no version.
        assertEquals("For God so loved the world\n— John 3:16", view.getTextModel().text);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // More than 100 inked pixels shows that text really was drawn over the plain picture.
        assertTrue(inked(shown) > 100);

        // Running the rest of the lifecycle checks that leaving the editor throws nothing.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFileThatIsNoPictureClosesTheEditor() throws Exception {
        File file = new File(ImageDownloaderConn.createCacheDir(context), "picture");
        Files.write(file.toPath(), "not a picture".getBytes());
        // create alone is enough here, because the editor is already finishing once onCreate has
        // failed to read the picture.
        assertTrue(Robolectric.buildActivity(ImageViewerActivity.class, intent(file, 0)).create().get().isFinishing());
    }

    @Test
    public void eachToolChangesTheText() throws Exception {
        ImageViewerActivity activity = open(plain(640, 400), 0);
        CustomImageView.TextModel text = activity.imageView.getTextModel();

        View font = page(activity, 0);
        TextView sizeLabel = font.findViewById(R.id.lblSize);
        // The label shows the progress plus one: the default reads 22px, and progress 47 gives
        // 48px, which also becomes the text size.
        assertEquals("22px", sizeLabel.getText().toString());
        ((SeekBar) font.findViewById(R.id.seekBar)).setProgress(47);
        assertEquals("48px", sizeLabel.getText().toString());
        assertEquals(48, activity.getTextSize());
        font.findViewById(R.id.chkShadow).performClick();
        // The shadow box starts switched on, so one click turns it off.
        assertFalse(text.shadowEnabled);
        Paint paint = new Paint();
        paint.setTypeface(text.typeface);
        // Measuring the same text with each typeface tells the fonts apart. The two widths must
        // differ by more than 0.5.
        float robotoWidth = paint.measureText(text.text);
        // Font buttons are found by the asset file name stored in their tag.
        font.findViewWithTag("OpenSans.ttf").performClick();
        paint.setTypeface(text.typeface);
        assertNotEquals(robotoWidth, paint.measureText(text.text), 0.5f);

        View color = page(activity, 1);
        ((Slider) color.findViewById(R.id.sliderOpacity)).setValue(50, false);
        // A value of 50 gives alpha 128, which fits 50 out of 100 of 255 (127.5) rounded up.
        assertEquals(128, text.alpha);
        ((ViewGroup) ((ViewGroup) color.findViewById(R.id.colorContainer)).getChildAt(4)).getChildAt(0).performClick();
        assertEquals(0xFFA66BBE, text.color);

        View alignment = page(activity, 2);
        ImageButton right = alignment.findViewById(R.id.btnAlignRight);
        right.performClick();
        assertEquals(Gravity.RIGHT, text.alignment);
        // The chosen alignment button is drawn fully opaque, while the others are dimmed to image
        // alpha 0x50.
        assertEquals(255, right.getImageAlpha());
        assertEquals(0x50, ((ImageButton) alignment.findViewById(R.id.btnAlignLeft)).getImageAlpha());
    }

    /** The text fields, then the show verse / version switches through getBibleVerseText's four branches. */
    @Test
    public void textFieldsAndSwitchesMakeTheLaidOverText() throws Exception {
        ImageViewerActivity activity = open(plain(640, 400), 0);
        CustomImageView.TextModel text = activity.imageView.getTextModel();

        View fields = page(activity, 4);
        ((EditText) fields.findViewById(R.id.txtContent)).setText("God is love");
        // Editing the content keeps the default reference line with its dash.
        assertEquals("God is love\n— John 3:16", text.text);
        ((EditText) fields.findViewById(R.id.txtVerse)).setText("1 John 4:8");
        // Once the verse field has been edited, the second line is that field's text with no dash.
        assertEquals("God is love\n1 John 4:8", text.text);
        ((EditText) fields.findViewById(R.id.txtBibleVersion)).setText("NIV");
        // Editing the version changes nothing while the version is hidden.
        assertEquals("God is love\n1 John 4:8", text.text);

        View options = page(activity, 3);
        // Turning cb1 off hides the reference and leaves only the content.
        options.findViewById(R.id.switches_cb1).performClick();
        assertEquals("God is love", text.text);
        // Turning cb2 on shows the version alone on the second line.
        options.findViewById(R.id.switches_cb2).performClick();
        assertEquals("God is love\nNIV", text.text);
        // With both switches on, the reference and the version share one line, separated by a
        // space.
        options.findViewById(R.id.switches_cb1).performClick();
        assertEquals("God is love\n1 John 4:8 NIV", text.text);
    }

    @Test
    public void saveWritesTheJpegWithTheTextAndShowsItsPath() throws Exception {
        ImageViewerActivity activity = open(plain(640, 400), 0);
        // Runs the tb_save menu handler; the idle lets posted work such as showing the snack bar
        // finish.
        activity.toolbar.getMenu().performIdentifierAction(R.id.tb_save, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Only BVA_ files ending in .jpg count, so the cached source picture and any other files
        // are ignored.
        File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("BVA_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, to check the type and size without loading the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The saved file keeps the source's 640x400 size rather than the on-screen view's size.
        assertEquals(640, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
        assertTrue(inked(BitmapFactory.decodeFile(saved[0].getPath())) > 100);

        SnackBar snackBar = activity.snackBar;
        TextView message = (TextView) snackBar.getChildAt(0);
        assertEquals("Picture saved to " + saved[0].getAbsolutePath(), message.getText().toString());
        assertEquals(SnackBar.STATE_SHOWN, snackBar.getState());
        // The first content resolver insert stores the reference line, dash included, as its
        // description.
        assertEquals("— John 3:16", shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("description"));
    }

    @Test
    public void shareWritesSharedVerseAndOffersItsUri() throws Exception {
        ImageViewerActivity activity = open(plain(640, 400), 0);
        // No idle is needed, because the chooser has already been started when the share handler
        // returns.
        activity.toolbar.getMenu().performIdentifierAction(R.id.tb_share, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries a read grant so the receiving app can open the content URI.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evvano.bibleverseart.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/shared_verse.jpg"));
        // shared_verse.jpg is written into the files dir and served through the provider, which is
        // why the URI can be opened below.
        assertTrue(new File(activity.getFilesDir(), "shared_verse.jpg").exists());
        Bitmap shared;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            shared = BitmapFactory.decodeStream(in);
        }
        assertEquals(640, shared.getWidth());
        assertTrue(inked(shared) > 100);
    }

    /** Stored sideways (left half red): a quarter turn shows it upright, red on top. */
    @Test
    public void exifRotationIsShownUpright() throws Exception {
        Bitmap sideways = plain(640, 400);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(sideways).drawRect(0, 0, 320, 400, red);
        ImageViewerActivity activity = open(sideways, 90);

        // Orientation 90 turns the 640x400 picture into a 400x640 bitmap.
        assertEquals(400, activity.bitmap.getWidth());
        assertEquals(640, activity.bitmap.getHeight());
        // After the quarter turn, the red left half lies along the top: pixel (200, 20) is red and
        // (200, 620) near the bottom is not.
        assertTrue(Color.red(activity.bitmap.getPixel(200, 20)) > 200);
        assertTrue(Color.red(activity.bitmap.getPixel(200, 620)) < 100);
        // The view's layout params follow the upright shape and come out taller than wide.
        assertTrue(activity.layoutParams.height > activity.layoutParams.width);
    }

    /** Lines fit the box width and break at spaces or newlines; lines beyond the area's height are cut. */
    @Test
    public void layoutWrapsWithinTheWidthAndTruncatesBelowTheArea() {
        CustomImageView view = new CustomImageView(context);
        Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf");
        String verse = "For God so loved the world that he gave his only begotten Son";
        // A 400x300 picture at scale 1: the box is 200 wide.
        CustomImageView.TextModel text = view.new TextModel(verse, 20, roboto, Color.WHITE, 255, 400, 300, 1, 1);
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setTypeface(roboto);
        StringBuilder joined = new StringBuilder();
        Rect ink = new Rect();
        // lineStarts and lineEnds index into the text, and the ink of each line must fit within
        // the 200-pixel box.
        for (int line = 0; line < text.lineCount; line++) {
            String piece = verse.substring(text.lineStarts[line], text.lineEnds[line]);
            paint.getTextBounds(piece, 0, piece.length(), ink);
            assertTrue(piece, ink.width() <= 200);
            // Joining the lines with single spaces must give back the verse, so a break drops only
            // the space it happened at.
            joined.append(line > 0 ? " " : "").append(piece);
        }
        int wrapped = text.lineCount;
        assertTrue(wrapped > 2);
        assertEquals(verse, joined.toString());
        assertFalse(text.truncated);

        text.text = "Text\n— John 3:16";
        // layoutText takes the box width, here the same 200, and the explicit newline forces a
        // break before the reference.
        text.layoutText(200);
        assertEquals(2, text.lineCount);
        assertEquals("— John 3:16", text.text.substring(text.lineStarts[1], text.lineEnds[1]));

        // The same verse in an area only 60 high ends with fewer lines than the full wrap, and
        // their total height stays within 60.
        CustomImageView.TextModel cut = view.new TextModel(verse, 20, roboto, Color.WHITE, 255, 400, 60, 1, 1);
        assertTrue(cut.truncated);
        assertTrue(cut.lineCount < wrapped);
        assertTrue(cut.textHeight <= 60);
    }
}
