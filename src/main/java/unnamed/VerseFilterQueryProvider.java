/*
 * The verse list's filter calls runQuery off the main thread for each keyword.
 */
package unnamed;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.ui.fragment.VerseFragment;

/**
 * Verses of the fragment's category that contain the typed word.
 */
public final class VerseFilterQueryProvider implements FilterQueryProvider {
    public final VerseFragment fragment;

    public VerseFilterQueryProvider(VerseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        // The category id is read at query time, and a cleared (null) filter becomes the empty
        // keyword.
        return VerseDAO.findAllCursorByCategoryIdAndKeyWord(fragment.categoryId, constraint == null ? "" : constraint.toString());
    }
}
