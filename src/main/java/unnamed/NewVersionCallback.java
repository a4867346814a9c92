/*
 * Runs when the dialog's positive button is pressed.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvano.bibleverseart.ui.activity.HomeActivity;

/**
 * "Yes" of the new-version dialog: opens the download URL that the update check stored.
 */
public final class NewVersionCallback implements MaterialDialog.SingleButtonCallback {
    public final HomeActivity activity;

    public NewVersionCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        // The URL is read at tap time, not when the dialog was built; ACTION_VIEW lets the system
        // choose an activity that can show the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.settingData.appDownloadUrl)));
    }
}
