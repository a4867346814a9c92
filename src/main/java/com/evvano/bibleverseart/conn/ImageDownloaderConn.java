/*
 * Downloads an image into a private cache folder and reports the resulting file to an
 * OnImageDownloadListener. A file's name is the decimal hashCode of its URL, so the static helpers
 * can find a cached copy without any index. onPreExecute can show a progress dialog whose cancel
 * message stops the task, doInBackground runs DownloadFile and publishes percentages into that
 * dialog, and onPostExecute dismisses it and reports success or failure.
 */
package com.evvano.bibleverseart.conn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderConn extends AsyncTask<Void, Integer, String> {

    public static interface OnImageDownloadListener {
        void onErrorDownloadImage(Exception e);

        void onSuccessDownloadImage(File destination, Bitmap bm);
    }

    /**
     * Creates the folder, and any missing parents, on first use under the app's private files
     * directory.
     */
    public static File createCacheDir(Context context) {
        File cacheDir = new File(context.getFilesDir().getAbsolutePath() + "/backgrounds");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns a content Uri for the cached copy, with the package name plus ".provider" as the
     * authority, or null when no copy is cached.
     */
    public static Uri GetUriFromFileNameInCacheDir(Context context, File cacheDir, String url) {
        String hashedUrl = String.valueOf(url.hashCode());
        File file = new File(cacheDir, hashedUrl);
        if (file.exists()) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }
        return null;
    }

    /**
     * Two URLs with the same hashCode map to the same file name.
     */
    public static boolean isFileExistInCacheDir(File cacheDir, String url) {
        String hashedUrl = String.valueOf(url.hashCode());
        File file = new File(cacheDir, hashedUrl);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public final Activity activity;

    public final OnImageDownloadListener listener;
    public ProgressDialog progressDialog;

    public final File cacheDir;
    public final boolean showProgress;
    public final boolean forceDownload;

    /**
     * A message with what -1 is the dialog's cancel message, so dismissing the dialog with back
     * cancels the download.
     */
    public final Handler cancelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == -1) {
                ImageDownloaderConn.this.cancel(true);
            }
        }
    };
    public final String url;

    public ImageDownloaderConn(Activity activity, String url, boolean showProgress, boolean forceDownload, OnImageDownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.url = url;
        this.showProgress = showProgress;
        this.forceDownload = forceDownload;
        // The folder is created here on the UI thread, so it exists before doInBackground writes
        // into it.
        this.cacheDir = ImageDownloaderConn.createCacheDir(this.activity);
    }

    /**
     * Shows the cancellation to the user and then reports it to the listener as an error.
     */
    @Override
    public void onCancelled() {
        Utils.notifyTheUserLong(this.activity, this.activity.getString(R.string.cancelled_by_user));
        this.listener.onErrorDownloadImage(new Exception(this.activity.getString(R.string.cancelled_by_user)));
        super.onCancelled();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Every later use of progressDialog is guarded by showProgress, because the dialog is only
        // created here.
        if (this.showProgress) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(this.activity.getString(R.string.downloading_background));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelMessage(this.cancelHandler.obtainMessage(-1));
            this.progressDialog.setMax(100);
            this.progressDialog.show();
        }
    }

    @Override
    public String doInBackground(Void... arg0) {
        // Progress starts at 0 and ends at 100 even when a cached copy makes DownloadFile return
        // at once.
        this.publishProgress(0);
        boolean is_download = this.DownloadFile(this.url);
        this.publishProgress(100);
        // Returns "1|0" on success and "0|1" on failure; onPostExecute reads the first flag.
        return (is_download ? "1" : "0") + "|" + (is_download ? "0" : "1");
    }

    @Override
    public void onPostExecute(String result) {
        // Dismissed before the listener runs, so the listener can open another dialog.
        if (this.showProgress) {
            this.progressDialog.dismiss();
        }
        if (this.isCancelled()) {
            this.listener.onErrorDownloadImage(new Exception(this.activity.getString(R.string.cancelled_by_user)));
        } else if (result.startsWith("1")) {
            // The bitmap is left to the caller.
            this.listener.onSuccessDownloadImage(new File(this.cacheDir, String.valueOf(this.url.hashCode())), null);
        } else {
            this.listener.onErrorDownloadImage(new Exception(this.url));
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (this.showProgress) {
            this.progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Returns true at once when a cached copy exists and forceDownload is false. Returns false
     * when connecting fails, the final status isn't 200 or the copy of the body fails; a copy that
     * fails part-way is deleted, so no later call takes it for a cached copy.
     */
    public boolean DownloadFile(String fileUrl) {
        HttpURLConnection conn;
        URL url;
        // With forceDownload true the cached copy is ignored and overwritten.
        if (!this.forceDownload && ImageDownloaderConn.isFileExistInCacheDir(this.cacheDir, fileUrl)) {
            return true;
        }
        InputStream input;
        OutputStream output;
        File downloadFile;
        int fileLength;
        try {
            url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            int httpCode = conn.getResponseCode();
            String location = conn.getHeaderField("Location");

            // These codes need no handling here; they fall through to the check for 200.
            if (httpCode == HttpURLConnection.HTTP_NOT_FOUND
                    || httpCode == HttpURLConnection.HTTP_FORBIDDEN
                    || httpCode == HttpURLConnection.HTTP_UNAVAILABLE
                    || httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // Error codes are rejected by the status check below.
            } else if (httpCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || httpCode == HttpURLConnection.HTTP_MOVED_PERM) {
                // A redirect without a Location header is polled: every 100 ms the code is read
                // again, and the loop ends after 10 seconds or once at least 1 second has passed
                // and the code is 200.
                if (location == null) {
                    long timestampStart = System.currentTimeMillis();
                    do {
                        try {
                            Thread.sleep(100);
                            if ((System.currentTimeMillis() - timestampStart) > 10000) {
                                break;
                            }
                        } catch (InterruptedException ex) {
                        }
                        httpCode = conn.getResponseCode();
                        if ((System.currentTimeMillis() - timestampStart) >= 1000
                                && httpCode == HttpURLConnection.HTTP_OK) {
                            break;
                        }
                    } while (true);
                } else {
                    // Only one redirect hop is followed; a second redirect leaves a code other
                    // than 200, and the method returns false.
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(location).openConnection();
                    httpCode = conn.getResponseCode();
                }
            }

            if (httpCode != HttpURLConnection.HTTP_OK) {
                return false;
            }

            // Named like this so isFileExistInCacheDir and GetUriFromFileNameInCacheDir find the
            // same file later.
            String hashedUrl = String.valueOf(fileUrl.hashCode());
            downloadFile = new File(this.cacheDir, hashedUrl);

            input = conn.getInputStream();
            output = new FileOutputStream(downloadFile);

            fileLength = conn.getContentLength();

            // A length of 0, or -1 when the server sends none, is replaced by 300000, so the
            // percentage below never divides by zero or goes negative.
            if (fileLength <= 0) {
                fileLength = 300000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        byte data[];
        int total = 0;
        int count = -1;
        int step = 0;
        boolean copied = true;

        try {
            data = new byte[1024];
            do {
                count = input.read(data, 0, 1024);
                total += count;
                if (count == -1) {
                    break;
                }
                output.write(data, 0, count);

                // Integer percentage of the bytes read so far; with the fallback length of 300000,
                // 6144 bytes read give 614400 / 300000 = 2.
                int perc = Math.round(total * 100 / fileLength);

                // Publishes only when the percentage changes, not once per 1024-byte read.
                if (perc != step) {
                    step = Math.round(total * 100 / fileLength);
                    publishProgress(step);
                }

            } while (true);

        } catch (Exception e) {
            copied = false;
        }
        // Both streams are closed on success and on failure, and a failure to close is not
        // reported.
        try {
            input.close();
        } catch (Exception ignored) {

        }
        try {
            output.close();
        } catch (Exception ignored) {

        }
        if (!copied) {
            downloadFile.delete();
        }
        return copied;
    }
}
