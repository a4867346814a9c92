/*
 * Binds rows of a verse cursor to list items for three lists chosen by mode: verses, daily verses
 * and favorites. Each bind sets both texts at the current font size, picks a star or delete icon,
 * and attaches copy, share and favorite listeners. These listeners capture the row's values, so
 * later taps do not read the cursor again. Columns are read by position: 0 id, 1 reference, 2
 * text, 3 source in favorite mode, and 4 favorite flag in the other modes.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.ReloadInterface;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.utils.Utils;

public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * Mode values compared in bindView and FavoriteClickListener; any value other than the first
     * two behaves as favorite mode.
     */
    public static final int MODE_VERSE = 0;
    public static final int MODE_VOTD = 1;
    public static final int MODE_FAVORITE = 2;

    public final HomeActivity activity;
    public final int mode;
    /**
     * Font size in sp, taken from the activity at first; a new value only shows on rows bound
     * after the change.
     */
    public int fontSize;
    public final ReloadInterface reloadCallback;

    public VerseCursorAdapter(HomeActivity activity, int layout, Cursor c, String[] from, int[] to, String languageId, int mode, ReloadInterface callback) {
        // Flags 0 registers no content observer and no auto requery, so data changes show when the
        // owner reloads the adapter.
        super(activity, layout, c, from, to, 0);
        this.activity = activity;
        this.reloadCallback = callback;
        this.mode = mode;
        this.fontSize = this.activity.getFontSize();
    }

    public void setLanguageId(String languageId) {
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Always inflates list_item, whatever layout was passed to the constructor.
        return LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        if (cursor != null) {
            TextView txtVerse = (TextView)view.findViewById(R.id.txtVerse);
            TextView txtContent = (TextView)view.findViewById(R.id.txtContent);
            txtVerse.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            txtVerse.setText(cursor.getString(1));
            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            txtContent.setText(cursor.getString(2));

            final String verseRef = cursor.getString(1);
            // Copied and shared text is the reference, a newline, then the verse text.
            final String verseText = verseRef + "\n" + cursor.getString(2);

            // Verse and daily verse lists show a star toggle, the favorite list a delete button
            ImageView btnCopy = (ImageView)view.findViewById(R.id.btnCopy);
            ImageView btnShare = (ImageView)view.findViewById(R.id.btnShare);
            ImageView favorite = (ImageView)view.findViewById(R.id.btnFavorite);
            // These defaults serve favorite mode, where the flag is not read. There the favorite
            // listener always opens the delete dialog, so isFavorite has no effect.
            int isFavorite = 1;
            int source = 0;
            if (mode == MODE_VERSE || mode == MODE_VOTD) {
                isFavorite = cursor.getInt(4);
                if (isFavorite == 1) {
                    favorite.setImageResource(R.drawable.ic_menu_star_active);
                }
                else {
                    favorite.setImageResource(R.drawable.ic_menu_star);
                }
            }
            else {
                favorite.setImageResource(R.drawable.ic_menu_delete);
                source = cursor.getInt(3);
            }

            final int verseId = cursor.getInt(0);
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.copyToClipboard(activity, verseText);
                    String messageResource = activity.getString(R.string.verse_copied_to_clipboard);
                    Utils.notifyTheUserLong(activity, messageResource);
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, verseRef);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, verseText);
                    // A chooser lets the user pick the receiving app each time.
                    activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });

            favorite.setOnClickListener(new FavoriteClickListener(this, isFavorite, verseId, verseRef, source));
        }
    }
}
