/*
 * Uses the same message codes as the verse list's handler, but for the verse-of-the-day fragment.
 * A what of 0 sets its pendingFlag, 1 shows the activity's progress with the loading_data text,
 * and 2 hides it. Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.fragment.VotdFragment;

/**
 * Messages of the verse-of-the-day list: 0 once its view exists, 1 shows and 2 hides the progress.
 */
public final class VotdFragmentHandler extends Handler {
    public final VotdFragment fragment;

    /**
     * handleMessage runs on the thread of the looper given here.
     */
    public VotdFragmentHandler(VotdFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            fragment.pendingFlag = true;
        } else if (msg.what == 1) {
            fragment.activity.showProgress(fragment.activity.getString(R.string.loading_data));
        } else if (msg.what == 2) {
            fragment.activity.hideProgress();
        }
    }
}
