/*
 * Each swatch gets its own instance holding a fixed colour, which it sends to the editor activity
 * on every tap.
 */
package unnamed;

import android.view.View;

import com.evvano.bibleverseart.ui.fragment.ColorFragment;

/**
 * A tapped swatch sets the text colour.
 */
public final class ColorClickListener implements View.OnClickListener {
    public final ColorFragment fragment;
    public final int color;

    public ColorClickListener(ColorFragment fragment, int color) {
        this.fragment = fragment;
        this.color = color;
    }

    @Override
    public final void onClick(View v) {
        fragment.imageViewerActivity.setTextColor(color);
    }
}
