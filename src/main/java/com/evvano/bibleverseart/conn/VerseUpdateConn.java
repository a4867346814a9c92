/*
 * Sends the stored start time and the current time to the update endpoint and inserts what it
 * returns. getConnectionUrl must run before onPostExecute, because it sets timestampTo, which is
 * later saved. No transaction wraps the inserts, so a failure part-way keeps the rows already
 * inserted and leaves last_update unchanged.
 */
package com.evvano.bibleverseart.conn;

import android.content.Context;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.CategoryModel;
import com.evvano.bibleverseart.model.ResultModel;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.model.VerseModel;
import com.google.gson.Gson;

/**
 * Fetches categories and verses changed between timestampFrom and now. They are inserted without
 * deleting anything, and the requested end time is recorded in last_update, so the next update
 * starts where this one ended.
 */
public class VerseUpdateConn extends BaseConnection {

    public final long timestampFrom;
    public long timestampTo;
    public static final int REQUEST_CODE = 1;

    public VerseUpdateConn(Context context, long timestampFrom, HttpConnListener listener) {
        super(context, CONN_METHOD.GET, HEADER_TYPE_JSON, listener);
        this.timestampFrom = timestampFrom;
    }

    @Override
    public String getConnectionUrl() {
        int language_id = Integer.parseInt(MyApplication.getSettings(context).language_id);
        // Milliseconds become whole seconds for the query; for example, 1500000 ms becomes 1500.
        int timestampFromInt = (int) (this.timestampFrom / 1000);
        // Fixed at request time, so rows changed while the response is being processed fall into
        // the next window.
        this.timestampTo = System.currentTimeMillis() / 1000;

        String url = MyApplication.DictionaryDataUpdateApiUrl + "?timestamp_from=" + timestampFromInt;
        url += "&timestamp_to=" + timestampTo;
        url += "&bible_language_id=" + language_id;
        return url;
    }

    @Override
    public void onPostExecute(String result) {
        if (result != null && !result.equals("")) {
            Gson g = new Gson();
            try {
                ResultModel res = g.fromJson(result, ResultModel.class);

                // Rows are inserted as they arrive, without setting their language id.
                if (res.categories != null && res.categories.length > 0) {
                    for (CategoryModel categoryModel : res.categories) {
                        CategoryDAO.insert(categoryModel, false);
                    }
                }

                if (res.verses != null && res.verses.length > 0) {
                    for (VerseModel verseModel : res.verses) {
                        VerseDAO.insert(verseModel, false);
                    }
                }

                // Finish
                SettingData setting = MyApplication.getSettings(context);
                // The requested end time, stored in milliseconds, the same unit as timestampFrom.
                setting.last_update = this.timestampTo * 1000;
                setting.save();
                // Reached only after last_update has been saved, so a failed save goes to
                // onException.
                listener.onRemoteCallComplete("OK", REQUEST_CODE);

            } catch (Exception e) {
                listener.onException(new Exception("Failed to download verse"), REQUEST_CODE);
            }
        }
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
