/*
 * Handles the confirming button of the delete-favorite dialog. It reads the verse id, reference
 * and source from the FavoriteClickListener that opened the dialog and clears the favorite flag in
 * the matching table. It then notifies the user with the reference and reloads the list through
 * the adapter's callback.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.content.DialogInterface;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.utils.Utils;

// Removes the verse from the favorites after confirmation
public final class DeleteFavoriteClickListener implements DialogInterface.OnClickListener {
    public final FavoriteClickListener listener;

    public DeleteFavoriteClickListener(FavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Source 0 marks a verse row; any other value goes to the daily verse table.
        if (listener.source == 0/*VERSE*/) {
            VerseDAO.updateFavorite(this.listener.verseId, 0);
        }
        else {
            VOTDDAO.updateFavorite(this.listener.verseId, 0);
        }
        String messageResource = listener.adapter.activity.getResources().getString(R.string.verse_delete_from_favorite);
        Utils.notifyTheUserLong(listener.adapter.activity, String.format(messageResource, listener.verseRef));

        listener.adapter.reloadCallback.reloadAdapter();
    }
}
