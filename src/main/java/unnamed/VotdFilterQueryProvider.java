/*
 * Supplies the cursor behind the verse-of-the-day list's filter. It reads the current language id
 * from the app settings and asks VOTDDAO for that language's rows that match the constraint.
 */
package unnamed;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.ui.fragment.VotdFragment;

/**
 * Verses of the day of the current language that contain the typed word.
 */
public final class VotdFilterQueryProvider implements FilterQueryProvider {
    public final VotdFragment fragment;

    public VotdFilterQueryProvider(VotdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        // language_id is kept as text, so parseInt throws NumberFormatException unless it holds a
        // plain integer.
        int languageId = Integer.parseInt(MyApplication.getSettings(fragment.activity).language_id);
        // A null constraint becomes the empty word, which DaoRulesTest shows matching every row of
        // the language.
        return VOTDDAO.findAllCursorByKeyword(languageId, constraint == null ? "" : constraint.toString());
    }
}
