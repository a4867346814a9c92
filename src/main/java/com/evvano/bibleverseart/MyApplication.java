/*
 * Holds process-wide state as statics: the API endpoint URLs built from baseApiUrl, a shared
 * SettingData, the running instance and the chosen locale. attachBaseContext runs first and
 * installs the extra dex files. onCreate then records the instance, sets up the theme, loads the
 * settings, copies the stored font size into FONT_SIZE, and forces the app locale onto the base
 * context's resources. Other classes read these statics directly, and getSettings creates the
 * shared SettingData on first use.
 */
package com.evvano.bibleverseart;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.evvano.bibleverseart.model.SettingData;
import com.rey.material.app.ThemeManager;

import java.util.Locale;

public class MyApplication  extends MultiDexApplication {
    //Constants and Variable Declaration
    public final static String MAIN_TAG = "BibleVerseArt";
    public final static String STORAGE_NAME = "BibleVerseArt";
    public final static String ASSET_FONT_PATH = "fonts";
    public final static String ASSET_BACKGROUND_PATH = "backgrounds";
    public final static String CACHE_PATH = "cache";
    public static int FONT_SIZE = 18;

    // The system property "bibleverseart.api" points the API at another server, such as the
    // stand-in in stubs/ on this machine.
    public final static String baseApiUrl = System.getProperty("bibleverseart.api", "https://bibleapp.example/bibleverseart/api");
    /**
     * The endpoint URLs are fixed when the class loads, so the property must be set before
     * MyApplication is first touched; changing it later has no effect on them.
     */
    public final static String ImageBackgroundListUrl = baseApiUrl + "/image_background_list";
    public final static String VotdListUrl = baseApiUrl + "/votd_list";

    public final static String DictionaryDataApiUrl = baseApiUrl + "/verses";
    public final static String DictionaryDataUpdateApiUrl = baseApiUrl + "/verses_update";
    public final static String CheckUpdateApiUrl = baseApiUrl + "/check_update_android";

    /**
     * Shared settings object, created by whichever comes first: onCreate or any getSettings call.
     */
    public static SettingData settings;
    public static MyApplication instance;
    public static boolean isRemindLater = false;
    public Locale locale = null;

    //AdMob Publisher Keys
    public final static String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
    public final static String ADMOB_PUBLISHER_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public final static String ADMOB_REWARDED_ID = "YOUR_ADMOB_REWARDED_ID";
    public static final int DATABASE_VERSION = 1;
    public static boolean isRunning = false;
    public static String serverVersion = "";

    /**
     * Only the first caller's context builds the SettingData; later calls return that same object
     * and ignore their context.
     */
    public static SettingData getSettings(Context cnt){
        if(settings==null){
            settings = new SettingData(cnt);
        }
        return settings;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Secondary dex files must be installed here, before onCreate, so classes stored in them
        // can load.
        MultiDex.install(MyApplication.this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        MyApplication.instance = this;
        ThemeManager.init(this, 2, 0, null);
        MyApplication.settings =  MyApplication.getSettings(getBaseContext());
        // font_size is stored as text, for example "18" becomes 18; a non-numeric value makes
        // parseInt throw and startup fails.
        MyApplication.FONT_SIZE = Integer.parseInt(MyApplication.settings.font_size);
        Configuration config = getBaseContext().getResources().getConfiguration();
        // A language_id of "1" selects Indonesian; every other value falls back to US English.
        if(MyApplication.settings.language_id.equals("1")){
            locale = new Locale("id", "ID");
        } else {
            locale = new Locale("en", "US");
        }

        // Both the JVM default and the base resources configuration are set, so formatting and
        // resource lookups use the chosen locale.
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Locale getLocale(){
        return locale;
    }

    /**
     * Only stores the value; it does not reapply the locale to resources the way onCreate does.
     */
    public void setLocale(Locale locale){
        this.locale = locale;
    }
}
