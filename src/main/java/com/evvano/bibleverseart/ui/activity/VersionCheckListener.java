/*
 * Callback for the app-version check: on completion, whatever the response body, it compares
 * MyApplication.serverVersion with the installed version and, when the server's version is higher,
 * asks the activity's handler to show the new-version prompt. Failures are ignored.
 */
package com.evvano.bibleverseart.ui.activity;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.utils.Utils;

public final class VersionCheckListener implements HttpConnListener {
    public final UiHandler handler;

    public VersionCheckListener(UiHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onException(Exception e, int requestType) {

    }

    @Override
    public final void onRemoteCallComplete(String jsonFromNet, int requestType) {
        int result = Utils.compareVersions(MyApplication.serverVersion, Utils.getAppVersion(handler.activity));
        if(result > 0) {
            handler.activity.handler.sendMessage(handler.activity.handler.obtainMessage(UiHandler.MSG_TYPE_NEW_VERSION));
        }
    }
}
