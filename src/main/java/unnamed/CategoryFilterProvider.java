/*
 * A CursorAdapter filter calls runQuery off the main thread; each call rebuilds a category query
 * for the current language and keyword.
 */
package unnamed;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;

/**
 * Categories of the current language whose name contains the typed word.
 */
public final class CategoryFilterProvider implements FilterQueryProvider {
    public final HomeFragment fragment;

    public CategoryFilterProvider(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        // The setting is stored as text and parsed on every query; a non-numeric value throws
        // NumberFormatException.
        int languageId = Integer.parseInt(MyApplication.getSettings(fragment.homeActivity).language_id);
        // A cleared filter passes null, which becomes the empty keyword.
        return CategoryDAO.findAllCursorByBibleLanguageIdAndKeyword(languageId, constraint == null ? "" : constraint.toString());
    }
}
