/*
 * Binds category rows from a cursor into list_category_item views, sizing the text in sp from the
 * HomeActivity's font setting.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.HomeActivity;

public class CategoryCursorAdapter extends SimpleCursorAdapter {

    public int fontSize;

    public CategoryCursorAdapter(Context context, int layout, Cursor c,
                                 String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        // The context is cast to HomeActivity, so any other context throws ClassCastException
        // here.
        this.fontSize = ((HomeActivity) context).getFontSize();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            TextView txtCategory = (TextView) view.findViewById(R.id.txtCategory);
            txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // Column index 1 is read as the category name, so the cursor's second column must hold
            // it.
            final String category = cursor.getString(1);
            txtCategory.setText(category);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View retView = inflater.inflate(R.layout.list_category_item, parent, false);
        return retView;
    }

    /**
     * Only updates the field; rows already bound keep their old size until bindView runs for them
     * again.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
