/*
 * Keeps the verse fragment's keyword in step with a text field and filters its adapter again on
 * every change. The before and after callbacks are left empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evvano.bibleverseart.ui.fragment.VerseFragment;

/**
 * Keeps the typed word as the verse list's keyword and filters the list by it.
 */
public final class VerseKeywordWatcher implements TextWatcher {
    public final VerseFragment fragment;

    public VerseKeywordWatcher(VerseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs once per edit, so typing "love" stores and filters four times, once per
        // letter.
        fragment.keyword = s.toString();
        fragment.adapter.getFilter().filter(fragment.keyword);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
