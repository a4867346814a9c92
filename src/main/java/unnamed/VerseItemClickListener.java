/*
 * Turns a tap on a cursor-backed list row into an Intent that opens ImageGalleryActivity with the
 * row's text columns. The static openGallery is also used by the verse-of-the-day list, whose rows
 * may have no version column.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.evvano.bibleverseart.ui.activity.ImageGalleryActivity;
import com.evvano.bibleverseart.ui.fragment.VerseFragment;

/**
 * A tapped verse opens the background gallery with that verse, to make art of it.
 */
public final class VerseItemClickListener implements AdapterView.OnItemClickListener {
    public final VerseFragment fragment;

    public VerseItemClickListener(VerseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to Cursor, so the list's adapter must hand out cursors, and openGallery
        // reads the row that cursor points at.
        openGallery(fragment.activity, (Cursor) parent.getItemAtPosition(position));
    }

    /**
     * Passes the row's verse, content and, where the row has it, bible_version.
     */
    public static void openGallery(Context context, Cursor row) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("verse", row.getString(row.getColumnIndex("verse")));
        intent.putExtra("content", row.getString(row.getColumnIndex("content")));
        // getColumnIndex returns -1 for a column the cursor lacks, so bible_version is left out of
        // the intent instead of being read from a bad index.
        int versionColumn = row.getColumnIndex("bible_version");
        if (versionColumn >= 0) {
            intent.putExtra("bible_version", row.getString(versionColumn));
        }
        context.startActivity(intent);
    }
}
