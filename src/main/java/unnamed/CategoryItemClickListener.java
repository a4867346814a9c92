/*
 * Opens a VerseFragment for the tapped row inside HomeFragment's own child container, replacing
 * the category list there.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;
import com.evvano.bibleverseart.ui.fragment.VerseFragment;

/**
 * A tapped category opens its verses in place of the list; back returns to the categories.
 */
public final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeFragment fragment;

    public CategoryItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's cursor is positioned at the tapped row; its column 1 is passed to the new
        // fragment.
        Cursor row = (Cursor) parent.getItemAtPosition(position);
        // The adapter's row id becomes the category id, narrowed from long to int.
        VerseFragment verseFragment = VerseFragment.newInstance((int) id, row.getString(1), "");
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.mainContent, verseFragment);
        transaction.addToBackStack("VerseFragment");
        // Allowing state loss keeps a tap that arrives after the state was saved from throwing.
        transaction.commitAllowingStateLoss();
    }
}
