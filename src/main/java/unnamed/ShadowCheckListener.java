/*
 * Passes the checkbox state straight to the editor activity, on every change including
 * programmatic ones.
 */
package unnamed;

import android.widget.CompoundButton;

import com.evvano.bibleverseart.ui.fragment.FontFragment;

/**
 * Turns the text shadow on or off.
 */
public final class ShadowCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FontFragment fragment;

    public ShadowCheckListener(FontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.imageViewerActivity.setTextShadow(isChecked);
    }
}
