/*
 * Maps the opacity slider to the editor's text alpha.
 */
package unnamed;

import com.evvano.bibleverseart.ui.fragment.ColorFragment;
import com.rey.material.widget.Slider;

/**
 * The slider's percent 0..100 becomes the text alpha 0..255.
 */
public final class OpacityChangeListener implements Slider.OnPositionChangeListener {
    public final ColorFragment fragment;

    public OpacityChangeListener(ColorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        // For example, 50 gives 12750 / 100f = 127.5, which rounds to 128, and 100 gives 255.
        fragment.imageViewerActivity.setAlpha(Math.round(newValue * 255 / 100f));
    }
}
