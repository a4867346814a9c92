/*
 * Passes the checkbox state straight to the editor activity, so each toggle shows or hides the
 * verse in the overlay.
 */
package unnamed;

import android.widget.CompoundButton;

import com.evvano.bibleverseart.ui.fragment.OptionFragment;

/**
 * Shows or hides the verse in the laid-over text.
 */
public final class ShowVerseCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OptionFragment fragment;

    public ShowVerseCheckListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.imageViewerActivity.setEnableVerse(isChecked);
    }
}
