/*
 * Watches the home search box and, once its trimmed text is not empty, opens a VerseFragment
 * searching that text inside the home fragment's child container. About 100 ms later it clears the
 * box. The text is stored in the shared homeFragment.keyword field before any fragment is opened.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.FragmentTransaction;

import com.evvano.bibleverseart.R;

public final class HomeSearchWatcher implements TextWatcher {
    public final HomeFragment homeFragment;

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String keyword = s.toString().trim();
        homeFragment.keyword = keyword;
        // Only spaces, or an empty box, opens nothing. The field is still updated to the empty
        // string.
        if (keyword != null && !keyword.equals("")) {
            // Category id 0 and an empty category name are passed, so the new list is limited only
            // by the keyword.
            VerseFragment fragment = VerseFragment.newInstance(0, "", this.homeFragment.keyword);
            FragmentTransaction transaction = this.homeFragment.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.mainContent, fragment);
            // Pressing back pops the search list and shows the previous child content again.
            transaction.addToBackStack("VerseFragment");
            transaction.commitAllowingStateLoss();
            // Clearing the box fires onTextChanged again with empty text. That call resets
            // homeFragment.keyword to "" and skips this branch, so it opens no second fragment.
            this.homeFragment.progressHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    HomeSearchWatcher.this.homeFragment.keywordField.setText("");
                }
            }, 100);
        }
    }

    public HomeSearchWatcher(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }
}
