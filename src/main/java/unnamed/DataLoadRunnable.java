/*
 * Posts to the activity's handler instead of doing the work itself, so the check runs on that
 * handler's looper whichever thread runs this.
 */
package unnamed;

import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.activity.UiHandler;

/**
 * Queued by HomeActivity.startDataLoad: asks the UI handler for the 3-day verse update and version
 * check (UiHandler.MSG_TYPE_CHECK_VERSE_UPDATE), only for verses that were loaded before: a
 * last_update of 0 means a first load is running, which fetches every verse itself.
 */
public final class DataLoadRunnable implements Runnable {
    public final HomeActivity activity;

    public DataLoadRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A first load fetches every verse itself, so the message is skipped while last_update is
        // still 0.
        if (activity.settingData.last_update != 0) {
            activity.handler.sendMessage(activity.handler.obtainMessage(UiHandler.MSG_TYPE_CHECK_VERSE_UPDATE));
        }
    }
}
