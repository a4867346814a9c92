/*
 * Downloads the full category and verse data for the language in the settings and replaces the
 * local copy inside one database transaction. getConnectionUrl and onPostExecute each read
 * language_id from the settings, so a language change between the request and the response files
 * the rows under the new id. On success the listener receives "OK"; any failure is reported as a
 * single "Failed to download verse" exception.
 */
package com.evvano.bibleverseart.conn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.dao.AppDatabaseHelper;
import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.CategoryModel;
import com.evvano.bibleverseart.model.ResultModel;
import com.evvano.bibleverseart.model.VerseModel;
import com.google.gson.Gson;

public class VerseDataAsync extends BaseConnection {

    public static final int REQUEST_CODE = 1;

    public VerseDataAsync(Context context, HttpConnListener listener) {
        super(context, CONN_METHOD.GET, HEADER_TYPE_JSON, listener);
    }

    @Override
    public String getConnectionUrl() {
        // The setting is stored as a string and parsed here, so it must hold an integer.
        int language_id = Integer.parseInt(MyApplication.getSettings(context).language_id);
        String url = MyApplication.DictionaryDataApiUrl + "?bible_language_id=" + language_id;
        return url;
    }

    @Override
    public void onPostExecute(String result) {
        int language_id = Integer.parseInt(MyApplication.getSettings(context).language_id);

        // A null or empty result does nothing here and calls neither listener method.
        if (result != null && !result.equals("")) {
            Gson g = new Gson();
            SQLiteDatabase db = null;
            try {
                ResultModel res = g.fromJson(result, ResultModel.class);

                // If the database can't be opened or the transaction can't start, the error is
                // reported and nothing is deleted.
                try {
                    db = AppDatabaseHelper.getHelper().getWritableDatabase();
                    db.beginTransaction();
                } catch (Exception e) {
                    listener.onException(new Exception("Failed to download verse"), REQUEST_CODE);
                    return;
                }

                // Old categories are deleted only when the response holds at least one, so an
                // empty list leaves the stored ones in place.
                if (res.categories != null && res.categories.length > 0) {
                    CategoryDAO.deleteAllByBibleLanguageId(language_id);
                    for (CategoryModel categoryModel : res.categories) {
                        // Each row is stamped with the current language, replacing any language id
                        // in the JSON.
                        categoryModel.bible_language_id = language_id;
                        CategoryDAO.insert(categoryModel, false);
                    }
                }

                if (res.verses != null && res.verses.length > 0) {
                    // Verses with favourite flag 0 are deleted and the others kept, so favourites
                    // outlive a full reload.
                    VerseDAO.deleteAllByBibleLanguageIdAndIsFavorite(language_id, 0);
                    for (VerseModel verseModel : res.verses) {
                        verseModel.bible_language_id = language_id;
                        VerseDAO.insert(verseModel, false);
                    }
                }

                // Finish
                db.setTransactionSuccessful();
                try {
                    db.endTransaction();
                } catch (Exception ignored) {

                }
                try {
                    db.close();
                } catch (Exception ignored) {

                }

                // Reported only after the commit and the close, so the listener sees data that is
                // already stored.
                listener.onRemoteCallComplete("OK", REQUEST_CODE);

            } catch (Exception e) {
                // A failure inside the transaction ends it without committing, so the stored rows
                // stay as they were and the database is not left locked.
                if (db != null && db.isOpen() && db.inTransaction()) {
                    db.endTransaction();
                }
                listener.onException(new Exception("Failed to download verse"), REQUEST_CODE);
            }
        }
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
