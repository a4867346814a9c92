/*
 * Builds the URL for one page of the background image list, filtered by keyword, and uses
 * BaseConnection's GET flow with a JSON Accept header. Its REQUEST_CODE of 1 is also the value
 * used by VerseDataAsync and VerseUpdateConn.
 */
package com.evvano.bibleverseart.conn;

import android.content.Context;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.listener.HttpConnListener;

public class ImageGalleryDataConn extends BaseConnection {

    public static final int REQUEST_CODE = 1;

    public String keyword;
    public final int page;
    public final int limit;

    public ImageGalleryDataConn(Context context, String keyword, int page, int limit, HttpConnListener listener) {
        super(context, CONN_METHOD.GET, HEADER_TYPE_JSON, listener);
        this.page = page;
        this.limit = limit;
        this.keyword = keyword;
        // A null keyword becomes "", so the URL gets "keyword=" instead of "keyword=null".
        if (this.keyword == null) {
            this.keyword = "";
        }
    }

    @Override
    public String getConnectionUrl() {
        // For example, keyword "hope", page 2 and limit 20 give the list URL followed by
        // "?keyword=hope&page=2&limit=20"; the keyword is appended as it is.
        String url = MyApplication.ImageBackgroundListUrl + "?keyword=" + keyword;
        url += "&page=" + this.page;
        url += "&limit=" + this.limit;
        return url;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

}
