/*
 * Holds no state; it hands the adapter's cursor, positioned at the tapped row, to
 * VerseItemClickListener.openGallery.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped favourite opens the background gallery with that verse.
 */
public final class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VerseItemClickListener.openGallery(parent.getContext(), (Cursor) parent.getItemAtPosition(position));
    }
}
