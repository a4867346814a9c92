/*
 * Turns messages posted to this handler's looper into changes on the verse list screen. A what of
 * 0 sets the fragment's initialFlag, 1 shows the activity's progress with the loading_data text,
 * and 2 hides it. Any other code does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.fragment.VerseFragment;

/**
 * Messages of the verse list: 0 once its view exists, 1 shows and 2 hides the progress.
 */
public final class VerseFragmentHandler extends Handler {
    public final VerseFragment fragment;

    /**
     * handleMessage runs on the thread of the looper passed in here.
     */
    public VerseFragmentHandler(VerseFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            fragment.initialFlag = true;
        } else if (msg.what == 1) {
            fragment.activity.showProgress(fragment.activity.getString(R.string.loading_data));
        } else if (msg.what == 2) {
            fragment.activity.hideProgress();
        }
    }
}
