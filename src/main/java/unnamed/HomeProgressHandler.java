/*
 * Shares the category list's message codes between other threads and the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;

/**
 * Messages of the category list: 0 once its view exists, 1 shows and 2 hides the progress.
 */
public final class HomeProgressHandler extends Handler {
    public final HomeFragment fragment;

    /**
     * The looper must be one that may touch the UI, since codes 1 and 2 change views.
     */
    public HomeProgressHandler(HomeFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Only records that the view exists; the flag is read elsewhere.
            fragment.dataLoaded = true;
        } else if (msg.what == 1) {
            fragment.homeActivity.showProgress(fragment.homeActivity.getString(R.string.loading_data));
        } else if (msg.what == 2) {
            fragment.homeActivity.hideProgress();
        }
    }
}
