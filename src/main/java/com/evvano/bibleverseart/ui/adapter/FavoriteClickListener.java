/*
 * Handles a tap on the star or delete icon of one list row, using row values captured when the row
 * was bound. In verse and daily-verse modes, the tap toggles the favorite flag at once in the
 * matching table, notifies the user, and reloads both the list and the activity's favorites. In
 * favorite mode, it instead opens a confirmation dialog whose yes button hands this listener to
 * DeleteFavoriteClickListener.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.ui.ReloadInterface;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.utils.Utils;

public final class FavoriteClickListener implements View.OnClickListener {
    public final VerseCursorAdapter adapter;
    /**
     * 1 means the row is already a favorite; any other value counts as not favorite, so a tap sets
     * it to 1.
     */
    public final int isFavorite;
    public final int verseId;
    public final String verseRef;
    public final int source; //0 = verse, otherwise votd

    public FavoriteClickListener(VerseCursorAdapter adapter, int isFavorite, int verseId, String verseRef, int source) {
        this.adapter = adapter;
        this.isFavorite = isFavorite;
        this.verseId = verseId;
        this.verseRef = verseRef;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        // The adapter's mode, not source, picks the table here; source is only read on the delete
        // path.
        final int mode = adapter.mode;
        ReloadInterface reloadCallback = adapter.reloadCallback;
        HomeActivity activity = adapter.activity;
        if (mode == VerseCursorAdapter.MODE_VERSE) {
            if (isFavorite == 1) {
                VerseDAO.updateFavorite(verseId, 0);
                String messageResource = activity.getResources().getString(R.string.verse_delete_from_favorite);
                Utils.notifyTheUserLong(activity, String.format(messageResource, verseRef));
            } else {
                VerseDAO.updateFavorite(verseId, 1);
                String messageResource = activity.getString(R.string.verse_save_to_favorite);
                Utils.notifyTheUserLong(activity, messageResource);
            }
            reloadCallback.reloadAdapter();
            activity.reloadFavoriteOnly();
        } else if (mode == VerseCursorAdapter.MODE_VOTD) {
            if (isFavorite == 1) {
                VOTDDAO.updateFavorite(verseId, 0);
                String messageResource = activity.getResources().getString(R.string.verse_delete_from_favorite);
                Utils.notifyTheUserLong(activity, String.format(messageResource, verseRef));
            } else {
                VOTDDAO.updateFavorite(verseId, 1);
                String messageResource = activity.getString(R.string.verse_save_to_favorite);
                Utils.notifyTheUserLong(activity, messageResource);
            }
            reloadCallback.reloadAdapter();
            activity.reloadFavoriteOnly();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getString(R.string.delete_favorite));
            dialogBuilder.setMessage(String.format(activity.getResources().getString(R.string.delete_selected_favorite_confirmation), verseRef));
            // The positive button carries the no label and changes nothing, while the negative
            // button carries yes and runs the delete. Afterwards only the list is reloaded, not
            // the activity's favorites.
            dialogBuilder.setPositiveButton(activity.getString(R.string.no), new DoNothingClickListener());
            dialogBuilder.setNegativeButton(activity.getString(R.string.yes), new DeleteFavoriteClickListener(this));
            dialogBuilder.create();
            dialogBuilder.show();
        }
    }
}
