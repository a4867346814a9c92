/*
 * Forwards the field's text to the editor on every keystroke.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evvano.bibleverseart.ui.fragment.TextFragment;

/**
 * The edited field becomes the verse reference of the laid-over text.
 */
public final class TextVerseWatcher implements TextWatcher {
    public final TextFragment fragment;

    public TextVerseWatcher(TextFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the field's whole current text, not just the changed range, so the overlay always
        // matches the field.
        fragment.imageViewerActivity.setTextVerse(s.toString());
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
