/*
 * The favourite list's CursorAdapter filter calls runQuery off the main thread; each call builds a
 * fresh favourite query for the current language and keyword.
 */
package unnamed;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.ui.fragment.FavoriteFragment;

/**
 * Favourites of both verse tables in the current language that contain the typed word.
 */
public final class FavoriteFilterProvider implements FilterQueryProvider {
    public final FavoriteFragment fragment;

    public FavoriteFilterProvider(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        // The language id is stored as text and parsed on every query; a non-numeric value throws
        // NumberFormatException.
        int languageId = Integer.parseInt(MyApplication.getSettings(fragment.homeActivity).language_id);
        // A cleared filter passes null, which becomes the empty keyword.
        return VerseDAO.findAllFavoriteCursorByWord(languageId, constraint == null ? "" : constraint.toString());
    }
}
