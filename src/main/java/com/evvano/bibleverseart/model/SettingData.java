/*
 * Mirrors app settings between public fields and the default SharedPreferences. The constructor
 * loads every field through read(), callers change fields directly, and save() writes them all
 * back in one commit. Each key is read with a built-in default, so a fresh install gets values
 * such as a page size of 10 and a font size of "18". page_size is never stored itself; both read()
 * and save() derive it by parsing str_paging_size. The Context is kept because both methods need
 * it to reach the preferences.
 */
package com.evvano.bibleverseart.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingData {
    public boolean show_banner_airpush;
    public boolean show_banner_admob_home;
    public boolean show_banner_admob_detail;
    public boolean developer_mode;

    public String capital_city_id;
    public String capital_city;
    public int user_id;
    public String email;
    public String full_name;
    public String language_id;
    public String font_size;
    public String str_paging_size;
    public int page_size;
    public long last_update;
    public long last_update_votd;
    public long last_update_image_background;//background image
    public String appDownloadUrl;
    public String adUnitId;
    public String adUnitInterstitialId;
    public boolean rate_show;
    public int launch_count;
    public long date_firstlaunch;
    public int interstitial_count;
    public final Context context;

    /**
     * Fields are filled right away, so a new instance already reflects the stored values without a
     * separate read() call.
     */
    public SettingData(Context context) {
        this.context = context;
        read();
    }

    /**
     * Overwrites every field except context with stored values, so any field changes made since
     * the last save() are lost.
     */
    public void read() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.show_banner_airpush = sharedPrefs.getBoolean("show_banner_airpush", true);
        this.show_banner_admob_home = sharedPrefs.getBoolean("show_banner_admob_home", true);
        this.show_banner_admob_detail = sharedPrefs.getBoolean("show_banner_admob_detail", false);
        this.developer_mode = sharedPrefs.getBoolean("developer_mode", false);

        this.capital_city_id = sharedPrefs.getString("capital_city_id", "JKT");
        this.capital_city = sharedPrefs.getString("capital_city", "Jakarta");
        this.language_id = sharedPrefs.getString("language_id", "2");
        this.font_size = sharedPrefs.getString("font_size", "18");
        this.str_paging_size = sharedPrefs.getString("str_paging_size", "10");
        // Throws NumberFormatException if the stored string is not a whole number; with the
        // default "10", page_size becomes 10.
        this.page_size = Integer.parseInt(this.str_paging_size);

        // A timestamp that was never stored reads as 0.
        this.last_update = sharedPrefs.getLong("last_update", 0);
        this.last_update_votd = sharedPrefs.getLong("last_update_votd", 0);
        this.last_update_image_background = sharedPrefs.getLong("last_update_image_background", 0);

        this.user_id = sharedPrefs.getInt("user_id", 0);
        this.email = sharedPrefs.getString("email", "");
        this.full_name = sharedPrefs.getString("full_name","");

        this.rate_show = sharedPrefs.getBoolean("rate_show",true);
        this.launch_count = sharedPrefs.getInt("launch_count",0);
        this.date_firstlaunch = sharedPrefs.getLong("date_firstlaunch", 0);

        // Stored under the key adUnitId2 while the field is named adUnitId; save() uses the same
        // key, so reads and writes stay in step.
        this.adUnitId = sharedPrefs.getString("adUnitId2", "YOUR_BANNER_AD_UNIT_ID");
        this.adUnitInterstitialId = sharedPrefs.getString("adUnitInterstitialId", "YOUR_INTERSTITIAL_AD_UNIT_ID");
        this.appDownloadUrl = sharedPrefs.getString("appDownloadUrl", "");
        this.interstitial_count = sharedPrefs.getInt("interstitial_count", 0);
    }

    public final void save() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("show_banner_airpush", this.show_banner_airpush);
        edit.putBoolean("show_banner_admob_home", this.show_banner_admob_home);
        edit.putBoolean("show_banner_admob_detail", this.show_banner_admob_detail);
        edit.putBoolean("developer_mode", this.developer_mode);
        edit.putString("capital_city_id", this.capital_city_id);
        edit.putString("capital_city", this.capital_city);
        edit.putString("language_id", this.language_id);
        edit.putString("str_paging_size", this.str_paging_size);
        // Recomputes page_size so the in-memory value matches what is stored; a non-numeric string
        // throws here before commit(), so none of the edits are written.
        this.page_size = Integer.parseInt(this.str_paging_size);
        edit.putString("font_size", this.font_size);
        edit.putLong("last_update", this.last_update);
        edit.putLong("last_update_votd", this.last_update_votd);
        edit.putLong("last_update_image_background", this.last_update_image_background);

        edit.putInt("user_id", this.user_id);
        edit.putString("email",this.email);
        edit.putString("full_name",this.full_name);

        edit.putBoolean("rate_show",this.rate_show);
        edit.putInt("launch_count",this.launch_count);
        edit.putLong("date_firstlaunch", this.date_firstlaunch);
        edit.putString("adUnitId2",this.adUnitId);
        edit.putString("adUnitInterstitialId",this.adUnitInterstitialId);
        edit.putString("appDownloadUrl",this.appDownloadUrl);
        edit.putInt("interstitial_count", this.interstitial_count);
        // commit() applies all the puts together and returns only after the write completes.
        edit.commit();
    }
}
