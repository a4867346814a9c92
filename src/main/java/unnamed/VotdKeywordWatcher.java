/*
 * Does for the verse-of-the-day list what the verse list's watcher does. Each text change stores
 * the whole text as the fragment's keyword and hands it to the adapter's filter. The before and
 * after callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evvano.bibleverseart.ui.fragment.VotdFragment;

/**
 * Keeps the typed word as the verse-of-the-day list's keyword and filters the list by it.
 */
public final class VotdKeywordWatcher implements TextWatcher {
    public final VotdFragment fragment;

    public VotdKeywordWatcher(VotdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The keyword is the full current text, not just the part that changed.
        fragment.keyword = s.toString();
        fragment.adapter.getFilter().filter(fragment.keyword);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
