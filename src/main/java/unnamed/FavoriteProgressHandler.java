/*
 * Lets other threads show or hide the home activity's progress by sending a message code.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.fragment.FavoriteFragment;

/**
 * Messages of the favourite list: 1 shows and 2 hides the progress.
 */
public final class FavoriteProgressHandler extends Handler {
    public final FavoriteFragment fragment;

    public FavoriteProgressHandler(FavoriteFragment fragment, Looper looper) {
        // The looper must be one that may touch the UI, since both cases change views.
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any other code is ignored.
        if (msg.what == 1) {
            fragment.homeActivity.showProgress(fragment.homeActivity.getString(R.string.loading_data));
        } else if (msg.what == 2) {
            fragment.homeActivity.hideProgress();
        }
    }
}
