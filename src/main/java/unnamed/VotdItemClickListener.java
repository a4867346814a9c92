/*
 * Opens the background gallery for a tapped verse of the day through
 * VerseItemClickListener.openGallery. That method copies the row's verse and content, and adds
 * bible_version only when the cursor has that column.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.evvano.bibleverseart.ui.fragment.VotdFragment;

/**
 * A tapped verse of the day opens the background gallery with that verse.
 */
public final class VotdItemClickListener implements AdapterView.OnItemClickListener {
    public final VotdFragment fragment;

    public VotdItemClickListener(VotdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VerseItemClickListener.openGallery(fragment.activity, (Cursor) parent.getItemAtPosition(position));
    }
}
