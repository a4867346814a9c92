/*
 * Receives the verse-update response started by UiHandler's update check. On success it persists
 * the settings, counts the verses flagged as newly updated and, if there are any, shows a dialog
 * with that count whose OK button reloads the activity's pages through UpdateDialogCallback.
 * Network failures are ignored.
 */
package com.evvano.bibleverseart.ui.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.VerseModel;

import java.util.List;

public final class UpdateCheckListener implements HttpConnListener {
    public final UiHandler handler;

    public UpdateCheckListener(UiHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onException(Exception e, int requestType) {

    }

    @Override
    public final void onRemoteCallComplete(String jsonFromNet, int requestType) {
        if(jsonFromNet != null && !jsonFromNet.equals("")) {
            // Only a response of exactly "OK" takes up the last_update that VerseUpdateConn stored
            // (the end time it asked for). Any other non-empty body leaves it unchanged.
            if(jsonFromNet.equals("OK")) {
                // Refreshes the activity's in-memory settings from storage, so later checks
                // against last_update use the new value, then writes them back.
                handler.activity.settingData.read();
                handler.activity.settingData.save();
                List<VerseModel> newUpdatedList = VerseDAO.findAllNewUpdated();
                // A null or empty list shows no dialog. Otherwise the count, say 3, is passed as
                // the string "3" to the there_are_n_update format.
                if(newUpdatedList != null && newUpdatedList.size() > 0) {
                    String n = String.valueOf(newUpdatedList.size());
                    String message = String.format(handler.activity.getString(R.string.there_are_n_update), n);
                    new MaterialDialog.Builder(handler.activity)
                            .title(handler.activity.getString(R.string.update_data))
                            .content(message)
                            .positiveText("OK")
                            .onPositive(new UpdateDialogCallback(this))
                            .show();
                }
            }
        }
    }
}
