/*
 * Downloads the verse-of-the-day list for the language in the settings and adds each new verse to
 * the local table in one transaction. The response is a bare JSON array of verses, not the wrapper
 * object used by the other verse calls. On success the listener receives "OK"; a failure ends the
 * transaction without committing and is reported as "Failed to download verse".
 */
package com.evvano.bibleverseart.conn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.dao.AppDatabaseHelper;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.VerseModel;
import com.google.gson.Gson;

public class VotdDataConn extends BaseConnection {

    public static final int REQUEST_CODE = 2;

    public VotdDataConn(Context context, HttpConnListener listener) {
        super(context, CONN_METHOD.GET, HEADER_TYPE_JSON, listener);
    }

    @Override
    public String getConnectionUrl() {
        int language_id = Integer.parseInt(MyApplication.getSettings(context).language_id);
        String url = MyApplication.VotdListUrl + "?bible_language_id=" + language_id;
        return url;
    }

    @Override
    public void onPostExecute(String result) {
        int language_id = Integer.parseInt(MyApplication.getSettings(context).language_id);

        if (result != null && !result.equals("")) {
            Gson g = new Gson();
            SQLiteDatabase db = null;
            try {
                // Gson returns null for a body that parses as JSON null, which the check below
                // treats like an empty list.
                VerseModel[] res = g.fromJson(result, VerseModel[].class);

                try {
                    db = AppDatabaseHelper.getHelper().getWritableDatabase();
                    db.beginTransaction();
                } catch (Exception e) {
                    listener.onException(new Exception("Failed to download verse"), REQUEST_CODE);
                    return;
                }

                if (res != null && res.length > 0) {
                    for (VerseModel verseModel : res) {
                        verseModel.bible_language_id = language_id;
                        // Skips a verse whose text is already stored for this language, so
                        // repeated downloads don't duplicate entries; nothing is deleted.
                        if (VOTDDAO.findCountByVerse(language_id, verseModel.verse) == 0) {
                            VOTDDAO.insert(verseModel, false);
                        }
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

                // Called only after the commit, and an empty result calls neither listener method.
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
