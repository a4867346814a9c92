/*
 * Downloads a "|"-separated update record and stores its fields in the application state and the
 * saved settings before notifying the listener. Field 0 becomes the server version, field 2 the
 * app download URL, field 4 the banner ad unit and field 5 the interstitial ad unit.
 */
package com.evvano.bibleverseart.conn;

import android.content.Context;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.utils.StringUtils;

public class CheckUpdateConn extends BaseConnection {

    public final static int REQUEST_CODE = 102;

    public CheckUpdateConn(Context context, HttpConnListener listener) {
        super(context, CONN_METHOD.GET, HEADER_TYPE_JSON, listener);
    }

    @Override
    public String getConnectionUrl() {
        String url = MyApplication.CheckUpdateApiUrl;
        return url;
    }

    @Override
    public void onPostExecute(String result) {

        if (result != null && !result.equals("")) {
            // For example, "3|x|u|y|A|B" gives version "3", download URL "u" and ad units "A" and
            // "B"; fields 1 and 3 are not read here.
            String[] parse = StringUtils.split(result, "|");
            MyApplication.serverVersion = parse[0];

            SettingData setting = MyApplication.getSettings(this.context);
            if (parse.length > 2) {
                setting.appDownloadUrl = parse[2];
                setting.save();
            }

            // An empty or unchanged ad unit keeps the stored value and avoids a save.
            if (parse.length >= 5 && !parse[4].equals("") && !setting.adUnitId.equals(parse[4])) {
                setting.adUnitId = parse[4];
                setting.save();
            }

            if (parse.length >= 6 && !parse[5].equals("") && !setting.adUnitInterstitialId.equals(parse[5])) {
                setting.adUnitInterstitialId = parse[5];
                setting.save();
            }
        }

        // Reached for an empty result too, and this override doesn't check whether the task was
        // cancelled or the Activity is finishing.
        if (listener != null) {
            listener.onRemoteCallComplete(result, REQUEST_CODE);
        }
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
