/*
 * Shows a picture passed in by intent, either a bundled asset or a content URI, with editable
 * verse text over it, and saves or shares the result as a JPEG. onCreate reads the extras, decodes
 * the image (down-sampled to about screen size and rotated by the given orientation), fits the
 * image view to the screen, and hands the text to the view. The tool pages in the pager get this
 * activity through ImageToolsAdapter, and the public setters pass text and style changes on to
 * imageView. Saving and sharing draw the text onto a full-size copy of the bitmap, so the stored
 * bitmap never carries text.
 */
package com.evvano.bibleverseart.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.VerseModel;
import com.evvano.bibleverseart.ui.adapter.ImageToolsAdapter;
import com.evvano.bibleverseart.ui.component.CustomImageView;
import com.evvano.bibleverseart.ui.component.MaterialViewPager;
import com.evvano.bibleverseart.utils.ImageUtils;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TabPageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageViewerActivity
  extends AppCompatActivity
{
  /**
   * The decoded source image after any down-sampling and rotation, with no text; it is null only
   * when onCreate has already called finish.
   */
  public Bitmap bitmap;
  public int borderPadding;
  public String bibleVersion;
  public String content;
  public CustomImageView imageView;
  public Uri imageUri;
  /**
   * Bitmap pixels per on-screen pixel for the shown image, taken from whichever side limits the
   * fit.
   */
  public double scale;
  public float density;
  public TabPageIndicator indicator;
  public FrameLayout.LayoutParams layoutParams;
  public MaterialViewPager pager;
  /**
   * Replaced in onCreate by the larger screen dimension, so the value set in the constructor only
   * lasts until then.
   */
  public int maxImageSize;
  /**
   * Rotation in degrees from the intent; 90 and 270 swap width and height.
   */
  public int orientation;
  /**
   * Base text size in dp, reduced in onCreate when the image is shown larger than its pixel size.
   */
  public int fontSize = 22;
  public boolean internalAsset;
  public Toolbar toolbar;
  public SnackBar snackBar;
  public String verse;
  public boolean showVerse = true;
  public boolean showBibleVersion = false;
  
  public ImageViewerActivity()
  {
    maxImageSize = 1024;
  }
  
  /**
   * Joins the body with the optional reference and version. With content "Text", verse "— John
   * 3:16" and version "KJV" both shown, the result is "Text\n— John 3:16 KJV"; with only the
   * version shown it is "Text\nKJV" on its own line.
   */
  public String getBibleVerseText()
  {
    String str = content;
    if (showVerse) {
      str = str + "\n" + verse;
    }
    if (showBibleVersion)
    {
      if (!showVerse) {
        str = str + "\n" + bibleVersion;
      } else {
        str = str + " " + bibleVersion;
      }
    }
    return str;
  }
  
  @Override
  @SuppressLint({"MissingPermission"})
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_viewer);
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Decoding targets the larger screen side, so a 1080x2340 screen gives 2340.
    maxImageSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    toolbar = ((Toolbar)findViewById(R.id.main_toolbar));
    if (toolbar != null)
    {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    setTitle(getString(R.string.back));
    Intent intent = getIntent();
    if (intent.getExtras() != null)
    {
      imageUri = intent.getParcelableExtra("image_uri");
      verse = intent.getStringExtra("verse");
      // The dash prefix is added only here; verse text set later through setTextVerse is used as
      // given.
      if ((verse != null) && (!verse.equals(""))) {
        verse = "— " + verse;
      } else {
        verse = "";
      }
      bibleVersion = intent.getStringExtra("bible_version");
      content = intent.getStringExtra("content");
      orientation = intent.getIntExtra("orientation", 0);
      internalAsset = intent.getBooleanExtra("internal_asset", false);
    }
    else
    {
      finish();
    }
    VerseModel verseModel = new VerseModel();
    verseModel.verse = verse;
    verseModel.bible_version = bibleVersion;
    verseModel.content = content;
    snackBar = ((SnackBar)findViewById(R.id.main_sn));
    pager = ((MaterialViewPager)findViewById(R.id.pager));
    indicator = ((TabPageIndicator)findViewById(R.id.indicator));
    ImageToolsAdapter adapter = new ImageToolsAdapter(getSupportFragmentManager(), this, verseModel);
    pager.setAdapter(adapter);
    indicator.setViewPager(pager);
    imageView = ((CustomImageView)findViewById(R.id.imageView));
    int widthPixels = metrics.widthPixels;
    int heightPixels = metrics.heightPixels;
    density = metrics.density;
    borderPadding = ((int)(density * 15.0F));
    Bitmap decoded = null;
    try
    {
      if (internalAsset)
      {
        // Keeps the path after "android_asset/", whose 14 characters are skipped, so AssetManager
        // gets a path relative to the assets folder; if the marker is missing the whole URI string
        // is used.
        String path = imageUri.toString();
        int index = path.indexOf("android_asset/");
        if (index >= 0) {
          path = path.substring(index + 14);
        }
        InputStream assetStream = getAssets().open(path);
        decoded = ((BitmapDrawable)Drawable.createFromStream(assetStream, null)).getBitmap();
        assetStream.close();
      }
      else
      {
        // First pass reads only the image bounds
        InputStream stream = getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, boundsOptions);
        stream.close();
        int width;
        int height;
        // Bounds are compared in displayed orientation, so a 4000x3000 photo at 90 degrees is
        // checked as 3000x4000.
        if ((orientation != 90) && (orientation != 270))
        {
          width = boundsOptions.outWidth;
          height = boundsOptions.outHeight;
        }
        else
        {
          width = boundsOptions.outHeight;
          height = boundsOptions.outWidth;
        }
        // The first stream was used up by the bounds pass, so a new one is opened for the real
        // decode.
        stream = getContentResolver().openInputStream(imageUri);
        if ((width <= maxImageSize) && (height <= maxImageSize))
        {
          decoded = BitmapFactory.decodeStream(stream);
        }
        else
        {
          float maxSize = maxImageSize;
          // The sample size is the truncated larger side ratio: 4000 against a limit of 1920 gives
          // 2.08, so inSampleSize is 2 and each side is roughly halved.
          float ratio = Math.max(width / maxSize, height / maxSize);
          BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
          sampleOptions.inSampleSize = ((int)ratio);
          decoded = BitmapFactory.decodeStream(stream, null, sampleOptions);
        }
        stream.close();
        // Rotation runs after down-sampling so the matrix works on the smaller bitmap; filtering
        // is on for a smoother result.
        if (orientation > 0)
        {
          Matrix matrix = new Matrix();
          matrix.postRotate(orientation);
          decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("ImageViewerActivity", String.valueOf(e.getMessage()));
    }
    bitmap = decoded;
    layoutParams = ((FrameLayout.LayoutParams)imageView.getLayoutParams());
    if (bitmap != null)
    {
      // Fits the image into the screen width and the height left after 249 dp. Example: a
      // 1080x1920 bitmap on a 1080x2340 screen at density 3 gives 1593 px of height, widthRatio
      // 1.0 and heightRatio about 1.205, so the else branch sizes the view 896x1593 with side
      // margins of 92.
      double widthRatio = (double)bitmap.getWidth() / (double)widthPixels;
      double availableHeight = heightPixels - density * 249.0F;
      double heightRatio = (double)bitmap.getHeight() / availableHeight;
      // The larger ratio is the tighter side, so dividing by it keeps both sides inside the space,
      // and the leftover on the other axis is split into equal margins.
      if (widthRatio > heightRatio)
      {
        layoutParams.width = ((int)Math.round((double)bitmap.getWidth() / widthRatio));
        layoutParams.height = ((int)Math.round((double)bitmap.getHeight() / widthRatio));
        int margin = (int)Math.round((availableHeight - (double)layoutParams.height) / 2.0D);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        scale = widthRatio;
      }
      else
      {
        layoutParams.width = ((int)Math.round((double)bitmap.getWidth() / heightRatio));
        layoutParams.height = ((int)Math.round((double)bitmap.getHeight() / heightRatio));
        int margin = (int)Math.round((double)(widthPixels - layoutParams.width) / 2.0D);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        scale = heightRatio;
      }
      imageView.setImageBitmap(bitmap);
      imageView.setScaledDimensions(scale);
      imageView.setBorderPadding(borderPadding);
      // Only an image shown larger than its pixel size shrinks the text: a scale of 0.5 turns 22
      // into 11, which is then multiplied by density to get pixels.
      if (scale < 1.0D)
      {
        fontSize = ((int)Math.ceil((double)fontSize * scale));
      }
      // 255 is full text alpha.
      imageView.setTextField(getBibleVerseText(), Math.round(density * fontSize), Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"), Color.WHITE, 255, widthPixels, heightPixels, density);
    }
    else
    {
      // A picture that can't be opened or decoded leaves nothing to edit, save or share.
      finish();
    }
    ViewUtil.setBackground(getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
    ViewUtil.setBackground(toolbar, new ThemeDrawable(R.array.bg_toolbar));
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The content view is looked up after super.onDestroy and may be absent, hence the null check.
    View contentView = findViewById(android.R.id.content);
    if (contentView != null)
    {
      ImageUtils.nullViewDrawablesRecursive(contentView);
      ImageUtils.unbindDrawables(contentView);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // Any item other than save or share, including the toolbar's up arrow, closes the screen.
    if (itemId != R.id.tb_save)
    {
      if (itemId != R.id.tb_share)
      {
        finish();
        return true;
      }
      // A copy the size of the source bitmap is made and the text is drawn on it at full
      // resolution, not at the scaled on-screen size.
      Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
      imageView.drawTextReal(canvas);
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      output.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
      // Every share writes to the same file name, so a new share replaces the previous image.
      File sharedFile = new File(getFilesDir() + File.separator + "shared_verse.jpg");
      try
      {
        sharedFile.createNewFile();
        FileOutputStream shareStream = new FileOutputStream(sharedFile);
        shareStream.write(byteStream.toByteArray());
        shareStream.close();
      }
      catch (IOException e)
      {
        // Nothing is offered when the file could not be written.
        e.printStackTrace();
        return true;
      }
      // The file under getFilesDir is exposed through a FileProvider whose authority is the
      // package name plus ".provider", which must match the provider declared for the app.
      shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", sharedFile));
      Intent chooser = Intent.createChooser(shareIntent, "Share Image");
      // Grants the receiving app read access to the content URI.
      chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(chooser);
      return true;
    }
    // Save takes the same copy-and-draw path as share, then writes JPEG at quality 90 to a
    // time-stamped BVA_ file under getFilesDir.
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    Canvas canvas = new Canvas(output);
    canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
    imageView.drawTextReal(canvas);
    File file = null;
    try
    {
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      file = new File(getFilesDir().getAbsolutePath() + "/BVA_" + timeStamp + ".jpg");
      FileOutputStream outputStream = new FileOutputStream(file);
      output.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
      outputStream.flush();
      outputStream.close();
      // The MediaStore row carries only a title, orientation, the verse as description and the
      // time added.
      ContentValues values = new ContentValues();
      values.put("title", getString(R.string.app_name));
      values.put("orientation", orientation);
      values.put("description", verse);
      values.put("date_added", System.currentTimeMillis());
      getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      try
      {
        // The listener's connection field has to be set before connect, because both callbacks use
        // it.
        MediaScanListener listener = new MediaScanListener(file.getAbsolutePath());
        (listener.connection = new MediaScannerConnection(this, listener)).connect();
      }
      catch (Exception e)
      {
        // Media scanning is best-effort
      }
      // An open snackbar is dismissed first so the new message replaces it.
      if (snackBar.getState() == SnackBar.STATE_SHOWN) {
        snackBar.dismiss();
      }
      // Show the path from the app folder onwards when it is present
      String absolutePath = file.getAbsolutePath();
      int index = absolutePath.indexOf("BibleVerseArt");
      // When "BibleVerseArt" is found, the path is cut one character before it; otherwise the full
      // absolute path is shown.
      String shownPath = index > 0 ? absolutePath.substring(index - 1) : absolutePath;
      snackBar.applyStyle(R.style.SnackBarMultiLine);
      snackBar.text(String.format(getString(R.string.save_success_template), shownPath)).show();
    }
    catch (Exception e)
    {
      if (snackBar.getState() == SnackBar.STATE_SHOWN) {
        snackBar.dismiss();
      }
      // file is null only when the failure came before the File was created, so the message then
      // gets an empty path.
      if (file != null)
      {
        String absolutePath = file.getAbsolutePath();
        int index = absolutePath.indexOf("BibleVerseArt");
        String shownPath = index > 0 ? absolutePath.substring(index - 1) : absolutePath;
        snackBar.applyStyle(R.style.SnackBarMultiLine);
        snackBar.text(String.format(getString(R.string.save_failed_template), shownPath)).show();
      }
      else
      {
        snackBar.applyStyle(R.style.SnackBarMultiLine);
        snackBar.text(String.format(getString(R.string.save_failed_template), "")).show();
      }
    }
    return true;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }
  
  /**
   * Toggling either part always rebuilds the text, because the joined string changes either way.
   */
  public void setEnableBibleVersion(boolean enabled)
  {
    showBibleVersion = enabled;
    imageView.setTextFieldText(getBibleVerseText());
  }
  
  public void setEnableVerse(boolean enabled)
  {
    showVerse = enabled;
    imageView.setTextFieldText(getBibleVerseText());
  }
  
  /**
   * A change to a hidden part leaves the drawn text as it is; it is picked up when that part is
   * turned on.
   */
  public void setTextBibleVersion(String text)
  {
    bibleVersion = text;
    if (showBibleVersion) {
      imageView.setTextFieldText(getBibleVerseText());
    }
  }
  
  public void setTextContent(String text)
  {
    content = text;
    imageView.setTextFieldText(getBibleVerseText());
  }
  
  public void setTextVerse(String text)
  {
    verse = text;
    if (showVerse) {
      imageView.setTextFieldText(getBibleVerseText());
    }
  }
  
  /**
   * The style accessors below pass straight through to imageView, which holds the alpha,
   * alignment, shadow, size, colour and typeface.
   */
  public int getAlpha()
  {
    return imageView.getTextAlpha();
  }
  
  public int getTextAlignment()
  {
    return imageView.getTextAlignment();
  }
  
  public boolean getTextShadow()
  {
    return imageView.getTextShadow();
  }
  
  public int getTextSize()
  {
    return imageView.getTextSize();
  }
  
  public void setAlpha(int alpha)
  {
    imageView.setTextAlpha(alpha);
  }
  
  public void setTextAlignment(int alignment)
  {
    imageView.setTextAlignment(alignment);
  }
  
  public void setTextColor(int color)
  {
    imageView.setTextColor(color);
  }
  
  public void setTextShadow(boolean shadow)
  {
    imageView.setTextShadow(shadow);
  }
  
  public void setTextSize(int size)
  {
    imageView.setTextSize(size);
  }
  
  public void setTypeface(Typeface typeface)
  {
    imageView.setTypeface(typeface);
  }
  
  /**
   * Starts a scan of one file as soon as the scanner connects, and disconnects when it is done.
   */
  public static final class MediaScanListener
    implements MediaScannerConnection.MediaScannerConnectionClient
  {
    /**
     * Set by the caller after construction; it must be non-null before the scanner connects.
     */
    public MediaScannerConnection connection;
    public final String filePath;
    
    public MediaScanListener(String path)
    {
      filePath = path;
    }
    
    @Override
    public final void onMediaScannerConnected()
    {
      // Once the scan is reported, onScanCompleted disconnects, so each listener scans a single
      // file.
      connection.scanFile(filePath, "*/*");
    }
    
    @Override
    public final void onScanCompleted(String path, Uri uri)
    {
      connection.disconnect();
    }
  }
}
