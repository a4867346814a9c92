/*
 * Runs on the looper given at construction (the main looper when HomeActivity builds it) and turns
 * message codes into UI work on the activity it holds: the new-version prompt, a blocking progress
 * dialog, and a periodic check for verse and app updates. It reads and writes the activity's
 * public fields directly, such as settingData and progressDialog. The update check gives each
 * network call a listener that holds this handler, which is how the results reach the activity
 * again.
 */
package com.evvano.bibleverseart.ui.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.conn.CheckUpdateConn;
import com.evvano.bibleverseart.conn.VerseUpdateConn;

import unnamed.NewVersionCallback;

public final class UiHandler extends Handler {
    final static int MSG_TYPE_NEW_VERSION = 9;
    final static int MSG_TYPE_SHOW_PROGGRES = 11;
    final static int MSG_TYPE_HIDE_PROGGRES = 12;
    public final static int MSG_TYPE_CHECK_VERSE_UPDATE = 99;

    public final HomeActivity activity;

    public UiHandler(HomeActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_NEW_VERSION:
                // Settings are re-read so the download URL check sees the stored value; with an
                // empty URL no prompt appears.
                activity.settingData.read();
                if (!activity.settingData.appDownloadUrl.equals("")) {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.app_name)
                            .content(R.string.new_version_available)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new NewVersionCallback(activity))
                            .show();
                }
                break;
            case MSG_TYPE_SHOW_PROGGRES:
                // Each show message builds a new non-cancelable dialog and replaces the field, and
                // hide dismisses only the dialog referenced last.
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setMessage(activity.getString(R.string.updating_data));
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.show();
                break;
            case MSG_TYPE_HIDE_PROGGRES:
                if(activity.progressDialog != null) activity.progressDialog.dismiss();
                break;
            case MSG_TYPE_CHECK_VERSE_UPDATE:
                // 3 × 1440 × 1000 × 60 ms is 259,200,000 ms, three days. For example, data updated
                // 4 days ago starts both checks, and data updated 2 days ago starts neither.
                if(System.currentTimeMillis() - activity.settingData.last_update > 3L * 1440L * 1000L * 60L) {
                    new VerseUpdateConn(activity.getApplicationContext(), activity.settingData.last_update,
                            new UpdateCheckListener(this)).execute();
                    new CheckUpdateConn(activity.getApplicationContext(),
                            new VersionCheckListener(this)).execute();
                }
                break;
        }
    }
}
