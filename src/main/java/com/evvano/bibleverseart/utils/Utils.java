/*
 * Static helpers for an Android app, covering stream copying, string and version handling, and
 * image loading from assets or drawable resources. Others manage cache folders on external storage
 * or in the app cache, format distances, query device and screen, and show dialogs, toasts and the
 * keyboard. The rest handle sharing and ending the process. Utils holds no fields. A few methods
 * call one another: clearCache empties the same BibleVerseArt/cache path that getTTSCacheDir
 * creates, getDistanceStringUsingPref delegates to getDistanceString, and showRateDialog hands its
 * review request to ReviewFlowListener.
 */
package com.evvano.bibleverseart.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.SettingData;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Utils {
	
	  /**
	   * Copies in 1 KB chunks until read returns -1. Neither stream is closed here. A read or write
	   * error is passed on to the caller, whose output then holds only part of the data.
	   */
	  public static void CopyStream(java.io.InputStream is, java.io.OutputStream os) throws java.io.IOException
	  {
	      final int buffer_size=1024;
	      byte[] bytes=new byte[buffer_size];
	      for(;;)
	      {
	        // read may fill fewer than 1024 bytes, so only the first count bytes of the buffer are
	        // written on each pass.
	        int count=is.read(bytes, 0, buffer_size);
	                if(count==-1)
	                    break;
	                os.write(bytes, 0, count);
	      }
	  }
	 
	/**
	 * Keeps the text after the last slash, so "photos/bg/dawn.png" gives "dawn.png". With no slash
	 * lastIndexOf is -1, so the whole string comes back, and a trailing slash yields an empty
	 * string.
	 */
	public static String basename(String file) {
		return file.substring(file.lastIndexOf("/") + 1);
	}
	
	/**
	 * Uppercases only the first character and leaves the rest as is, so "galaxy tab" becomes
	 * "Galaxy tab". Null or empty input gives an empty string rather than null.
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
	
	/**
	 * Empties two folders and then shows a toast. The first is the BibleVerseArt folder on mounted
	 * external storage, or else the app cache dir. The second is the BibleVerseArt/cache folder
	 * that getTTSCacheDir uses. With external storage mounted the second lies inside the first, so
	 * the first pass may already have emptied it.
	 */
	public static void clearCache(Context context){
    	File dir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			dir = new File(Environment.getExternalStorageDirectory(), "BibleVerseArt");
		else
			dir = context.getCacheDir();
		
		// clear
		// listFiles gives null for a folder that can't be listed, such as without storage permission.
		if (dir.exists() && dir.listFiles() != null) {
			// Entries are removed up to three levels deep. Each folder is deleted only after its
			// own contents, since File.delete removes a directory only when it is empty and
			// returns false otherwise.
			for (File d : dir.listFiles()) {
				if (d.isDirectory()) {
					for (File d2 : d.listFiles()) {
						if (d2.isDirectory()) {
							for (File d3 : d2.listFiles())
								d3.delete();
						}
						d2.delete();
					}
				}
				d.delete();
			}
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory() + "/BibleVerseArt", "cache");
		} else {
			dir = new File(context.getCacheDir().getAbsolutePath() + "/BibleVerseArt", "cache");
		}
		if (dir.exists() && dir.listFiles() != null)
		{
			for (File d : dir.listFiles()) {
				if (d.isDirectory()) {
					for (File d2 : d.listFiles()) {
						if (d2.isDirectory()) {
							for (File d3 : d2.listFiles())
								d3.delete();
						}
						d2.delete();
					}
				}
				d.delete();
			}
		}
		Utils.notifyTheUserLong(context, "Cache has been cleared");
	}
	
	@SuppressLint("NewApi")
	public static void copyToClipboard(Context context, String s){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label "translated text" is only the clip's description; the copied content is s as
		// plain text.
		ClipData clip = ClipData.newPlainText("translated text", s);
		clipboard.setPrimaryClip(clip);
	}
	
	/**
	 * Looks first for the file under the assets folder backgrounds/. Any exception there, such as
	 * a missing asset, falls back to a drawable resource named after the file without its
	 * extension, so "dawn.jpg" looks up the drawable dawn. Returns null when neither source yields
	 * an image.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getAndroidDrawable(Context context, String name) {
		Drawable drawable = null;
		// Load from asset.
		try {
			InputStream is = context.getAssets().open("backgrounds/" + name);
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (Exception e) {
			// replace removes each occurrence anywhere in the name, not only a trailing extension.
			String url = name.replace(".png", "");
			url = url.replace(".jpg", "");
			url = url.replace(".gif", "");
			int id = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
			if (id != 0) {
				try {
					drawable = context.getResources().getDrawable(id);
				} catch (Exception e2) {}
			}
		}
		return drawable;
	}
	
	/**
	 * Resolves only drawable resources, with the same extension stripping as getAndroidDrawable.
	 * Returns null when the name matches no resource or loading fails. The resource must be a
	 * bitmap image, because the result is cast to BitmapDrawable.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getAndroidDrawableBitmap(Context context, String name) {
		Drawable anImage = null;
		String url = name.replace(".png", "");
		url = url.replace(".jpg", "");
		url = url.replace(".gif", "");
		int id = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
		if (id != 0) {
			try {
				anImage = context.getResources().getDrawable(id);
			} catch (Exception e2) {}
			if (anImage != null)
				return ((BitmapDrawable)anImage).getBitmap();
			else 
				return null;
		} else
			return null;
	}
	
	/**
	 * Compares dotted versions part by part as numbers, so "3.10.0" is newer than "3.2.1". A
	 * missing part, or one without digits, counts as 0.
	 */
	public static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// Non-digits are stripped from each part, so "2-beta" compares as 2, and a missing
			// part becomes 0, so "1.4" equals "1.4.0".
			String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
			// The first part that differs decides the sign, e.g. "3.10" against "3.9" stops at 10
			// versus 9 and returns a positive value.
			int result = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Returns the manifest versionName, or an empty string if the lookup throws.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
	/**
	 * The startsWith check is case-sensitive. When the model already begins with the manufacturer,
	 * only the model is returned with its first letter uppercased, so the brand does not appear
	 * twice.
	 */
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}
	
	/**
	 * Formats a distance in metres, switching to kilometres with one decimal above 1000. In
	 * navigation mode, with accuracy below the distance but above a tenth of it, it shows a range
	 * from distance minus half the accuracy to distance plus the accuracy: 2000 and 500 give 1750
	 * to 2500, printed "1.8 - 2.5 km". When accuracy exceeds the distance it shows a bound, such
	 * as "< 1.2 km" for 1200. Otherwise it shows the distance alone, e.g. "850 m".
	 */
	public static String getDistanceString(float meterDistance, float accuracy, boolean isNavigation, String meter){
		final StringBuilder result = new StringBuilder();
		if(isNavigation && accuracy < meterDistance && accuracy / meterDistance > 0.1){
			float minDist = meterDistance - accuracy / 2;
			float maxDist = meterDistance + accuracy;
			if(meterDistance > 1000 / 1){
				// Rounds to one decimal place by scaling by 10, rounding and dividing back.
				// Because the result is a float, a whole number prints with ".0", as in "3.0 km".
				float minDistStr = (float)Math.round(minDist /1000 * 10) / 10;
				float maxDistStr = (float)Math.round(maxDist /1000 * 10) / 10;
				result.append(minDistStr).append(" - ").append(maxDistStr).append(" km"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				int minDistStr = (int)Math.round(minDist);
				int maxDistStr = (int)Math.round(maxDist);
				result.append(minDistStr).append(" - ").append(maxDistStr).append(" m"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if(accuracy > meterDistance ){
			if (accuracy > 1000 / 1) {
				float dist = (float)Math.round(accuracy /1000 * 10) / 10; 
				result.append("< ").append(dist).append(" km");
			} else {
				int dist = (int)Math.round(accuracy); 
				result.append("< ").append(dist).append(" m");
			}
		}  else {
			if (meterDistance > 1000 / 1) {				
				float dist = (float)Math.round(meterDistance /1000 * 10) / 10; 
				result.append(dist).append(" km");
			} else {
				int dist = (int)Math.round(meterDistance); 
				result.append(dist).append(" m");
			}
		}
		return result.toString();
	}

	/**
	 * Always passes false for navigation, so the range form is never produced, only the "< x"
	 * bound or the plain distance.
	 */
	public static String getDistanceStringUsingPref(Context context, float meterDistance, float accuracy){
		return getDistanceString(meterDistance, accuracy, false, "meter");
	}

	/**
	 * Returns an empty string if the MD5 helper throws UnsupportedEncodingException.
	 */
	public static String getMD5(String strings) {
		MD5 m = new MD5();
		String md5 = "";
		try {
			m.Update(strings, null);
			md5 = m.asHex();
			m.Final();
		} catch (UnsupportedEncodingException e) {}		
		return md5;
	}

	/**
	 * Returns -1 unless the query yields exactly one row. A provider may answer with no cursor.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
	    // The projection asks only for the orientation column, which is why the value is read from
	    // index 0.
	    Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
	    if (cursor == null) {
	        return -1;
	    }
	    if (cursor.getCount() != 1) {
	        cursor.close();
	        return -1;
	    }
	    cursor.moveToFirst();
	    int orientation = cursor.getInt(0);
	    cursor.close();
	    return orientation;
	}

	public static int getScreenOrientation(Activity activity) {
		Display getOrient = activity.getWindowManager().getDefaultDisplay();
		int orientation = activity.getResources().getConfiguration().orientation;
		// Sometimes you may get undefined orientation Value is 0
		// simple logic solves the problem compare the screen
		// X,Y Co-ordinates and determine the Orientation in such cases
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
		    // if height and widht of screen are equal then
		    // it is square orientation
		    if (getOrient.getWidth() == getOrient.getHeight()) {
		        orientation = Configuration.ORIENTATION_SQUARE;
		    } else { // if widht is less than height than it is portrait
		        if (getOrient.getWidth() < getOrient.getHeight()) {
		            orientation = Configuration.ORIENTATION_PORTRAIT;
		        } else { // if it is not any of the above it will defineitly be landscape
		            orientation = Configuration.ORIENTATION_LANDSCAPE;
		        }
		    }
		}
		return orientation; // return value 1 is portrait and 2 is Landscape Mode
	}
	
	/**
	 * Picks BibleVerseArt/cache on mounted external storage, otherwise the same subpath under the
	 * app cache dir, and tries to create it. The File is returned even if mkdirs fails, so callers
	 * may get a path that does not exist.
	 */
	public static File getTTSCacheDir(Context context) {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String cacheDirPath = "BibleVerseArt" + "/cache";
			cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirPath);
		} else {
			String cacheDirPath = context.getCacheDir().getAbsolutePath() + "/BibleVerseArt/cache";
			cacheDir = new File(cacheDirPath);
		}
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		if (!cacheDir.exists())
		{
    		cacheDir.mkdirs();
		}
		return cacheDir;
	}
	
	/**
	 * Names the file after String.hashCode of the text, so the same text maps to the same file on
	 * every run; "a" gives "97". Different texts with equal hashes share one file, and negative
	 * hashes give names starting with "-". Only the folder is made, by getTTSCacheDir, not the
	 * file.
	 */
	public static File getTTSFile(Context context, String text) {
		String fileName = String.valueOf(text.hashCode());
		File cacheDir = getTTSCacheDir(context);
		File cacheFile = new File(cacheDir, fileName);
		return cacheFile;
	}
	
	/**
	 * Result is the system http.agent value followed by ";manufacturer;model".
	 */
	public static String getUserAgentString() {
		String useragent = System.getProperty("http.agent");
		useragent +=  ";" + android.os.Build.MANUFACTURER;
		useragent +=  ";" + android.os.Build.MODEL;
		return useragent;
	}
	
	public static void hideKeyboard(Activity activity, View v){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * True only when the screen size class is large or xlarge; normal and small screens return
	 * false.
	 */
	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	/**
	 * Ends the process either way. true enables finalizers and calls System.exit(0), while false
	 * sends a kill signal to the current pid, so no exit hooks run.
	 */
	public static void killApp(boolean kill){
		if (kill) {
			System.runFinalizersOnExit(true);
			System.exit(0);
		}
		else
			android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Asks before calling killApp. The Yes label sits on the negative button, which carries the
	 * exit action, while No on the positive button only dismisses the dialog.
	 */
	public static void killAppWithDialog(Context context, boolean kill){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(context.getString(R.string.exit_application));
		alertDialog.setMessage(context.getString(R.string.exit_application_message));
		alertDialog.setNegativeButton(context.getString(R.string.yes),
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					killApp(kill);
				}
			});
		alertDialog.setPositiveButton(context.getString(R.string.no),
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		alertDialog.create();
		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Starts a direct call with ACTION_CALL. If no activity can handle it the error is swallowed
	 * and nothing happens.
	 */
	public static void makeCall(Context context, String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
		}
	}
	
	/**
	 * A null context is ignored rather than throwing; notifyTheUserLong below does the same with
	 * the long duration.
	 */
	public static void notifyTheUser(Context context, String msg){
		if(context != null){
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public static void notifyTheUserLong(Context context, String msg){
		if(context != null){
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Returns a chooser for plain-text sharing without starting it, and the toast argument becomes
	 * the chooser title. The caller must pass the result to startActivity.
	 */
	public static Intent shareIt(String toast, String subject, String msg) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		return Intent.createChooser(shareIntent, toast);
	}
	
	public static void showAlertMessage(Context context, String title, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		 
		// Setting Dialog Title
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		 
		// Showing Alert Message
		alertDialog.show();
	}
	
	public static void showKeyboard(Activity activity, View v){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * OK clears rate_show in the saved settings, then requests a Play review flow whose result
	 * ReviewFlowListener turns into the in-app review. Remind me later only dismisses and leaves
	 * rate_show as it was.
	 */
	public static void showRateDialog(AppCompatActivity host) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				SettingData s = MyApplication.getSettings(host);
				s.read();
				s.rate_show = false;
				s.save();

				final ReviewManager manager = ReviewManagerFactory.create(host);
				Task<ReviewInfo> request = manager.requestReviewFlow();
				request.addOnCompleteListener(new ReviewFlowListener(this, manager, host));
				// The dialog is dismissed right after the request is queued; the review sheet
				// appears later, once the request completes.
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		builder.message(host.getString(R.string.rate_app_description))
				.title(host.getString(R.string.rate_app))
				.positiveAction("OK")
				.negativeAction(host.getString(R.string.remind_me_later));

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(host.getSupportFragmentManager(), null);
	}
	
	/**
	 * requestWindowFeature must run before the activity's content view is set, or Android throws,
	 * so this belongs early in onCreate.
	 */
	public static void showScreenLayout(Activity context, boolean titleBar, boolean fullScreen){
		if(context != null){
			if(!titleBar){
				context.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			if(fullScreen)
			{
				context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			}
		}
	}

	/**
	 * Converts milliseconds to whole seconds by truncation, so 1999 gives 1 and null gives 0.
	 * Values above Integer.MAX_VALUE seconds wrap when cast to int.
	 */
	public static int toTimestampInSeconds(Long value) {
		if (value == null) return 0;
		return (int) (value / 1000L);
	}
}
