/*
 * Maps the seek bar to the editor's text size and updates its label.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.evvano.bibleverseart.ui.fragment.FontFragment;

/**
 * Progress 0..143 sets the text size 1..144 and shows it as "Npx".
 */
public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FontFragment fragment;
    public final TextView sizeLabel;

    public FontSizeSeekListener(FontFragment fragment, TextView sizeLabel) {
        this.fragment = fragment;
        this.sizeLabel = sizeLabel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Adding 1 keeps size 0 unreachable: progress 11 gives size 12 and the label "12px".
        int size = progress + 1;
        // Runs for programmatic changes too, because fromUser is not checked.
        fragment.imageViewerActivity.setTextSize(size);
        sizeLabel.setText(size + "px");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
