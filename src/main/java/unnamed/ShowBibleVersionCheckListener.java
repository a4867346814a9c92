/*
 * Passes the checkbox state straight to the editor activity, so each toggle redraws the overlay
 * with the version shown or hidden.
 */
package unnamed;

import android.widget.CompoundButton;

import com.evvano.bibleverseart.ui.fragment.OptionFragment;

/**
 * Shows or hides the Bible version in the laid-over text.
 */
public final class ShowBibleVersionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OptionFragment fragment;

    public ShowBibleVersionCheckListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.imageViewerActivity.setEnableBibleVersion(isChecked);
    }
}
