/*
 * OK-button callback for the verse-update dialog: it reaches the activity through the listener's
 * handler and reloads all three pager pages so they show the updated verses.
 */
package com.evvano.bibleverseart.ui.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class UpdateDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final UpdateCheckListener listener;

    public UpdateDialogCallback(UpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        listener.handler.activity.reloadAllFragments();
    }
}
