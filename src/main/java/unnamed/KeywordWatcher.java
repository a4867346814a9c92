/*
 * Runs on every text change.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evvano.bibleverseart.ui.fragment.FavoriteFragment;

/**
 * Keeps the typed word as the favourite list's keyword and filters the list by it.
 */
public final class KeywordWatcher implements TextWatcher {
    public final FavoriteFragment fragment;

    public KeywordWatcher(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The keyword is kept on the fragment, and the adapter's filter then runs asynchronously
        // through the fragment's filter query provider.
        fragment.keyword = s.toString();
        fragment.adapter.getFilter().filter(fragment.keyword);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
