/*
 * Builds the settings screen in code. It shows an About entry that opens AboutActivity and an
 * options category with language and font-size lists stored under the keys "language_id" and
 * "font_size". A toolbar is inserted above the preference list to close the screen. On pause the
 * settings are read again and applied: the font size goes into the static MyApplication.FONT_SIZE
 * and the language sets the app locale. Then the settings are saved.
 */
package com.evvano.bibleverseart.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.SettingData;
import com.rey.material.app.ThemeManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;

import java.util.Locale;

public class SettingActivity
  extends PreferenceActivity
{
  public SettingData settings;
  public ListPreference mLanguagePreference;
  public PreferenceCategory mCatOptions;
  public ListPreference mFontSizePreference;
  public PreferenceScreen prefscreen;
  
  public SettingActivity() {}
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme has to be set before super.onCreate so the window is created with it; theme 0 uses
    // the light variant.
    if (ThemeManager.getInstance().getCurrentTheme() == 0) {
      setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
    } else {
      setTheme(R.style.Theme_AppCompat_NoActionBar);
    }
    super.onCreate(savedInstanceState);
    settings = MyApplication.getSettings(this);
    // Set here: the result goes back when finish is called, and every way out (toolbar, menu,
    // back) calls it before onPause.
    setResult(RESULT_OK);
    // Walks three parents up from the list view to the LinearLayout that holds it; the cast fails
    // if the framework layout nests differently.
    ViewGroup root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
    Toolbar bar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.setting_view, root, false);
    // Index 0 puts the toolbar above the list.
    root.addView(bar, 0);
    bar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        SettingActivity.this.finish();
      }
    });
    prefscreen = getPreferenceManager().createPreferenceScreen(this);
    Preference aboutPreference = getPreferenceManager().createPreferenceScreen(this);
    aboutPreference.setTitle(R.string.about_app);
    String versionName = "";
    try
    {
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (Exception e) {}
    // The version line appears only when the package lookup worked and returned a name.
    if (!versionName.equals("")) {
      aboutPreference.setSummary(getResources().getString(R.string.version) + " " + versionName);
    }
    aboutPreference.setIntent(new Intent(this, AboutActivity.class));
    prefscreen.addPreference(aboutPreference);
    mCatOptions = new PreferenceCategory(this);
    mCatOptions.setTitle(R.string.options);
    prefscreen.addPreference(mCatOptions);
    mLanguagePreference = new ListPreference(this);
    mLanguagePreference.setEntries(R.array.entries_language);
    mLanguagePreference.setEntryValues(R.array.entryvalues_language);
    // Shown as the selected value when nothing is stored under the key yet.
    mLanguagePreference.setDefaultValue(settings.language_id);
    mLanguagePreference.setDialogTitle(R.string.language_selection);
    mLanguagePreference.setKey("language_id");
    mLanguagePreference.setTitle(R.string.language);
    mLanguagePreference.setSummary(R.string.language_summary);
    mCatOptions.addPreference(mLanguagePreference);
    mFontSizePreference = new ListPreference(this);
    mFontSizePreference.setEntries(R.array.entries_font_size);
    mFontSizePreference.setEntryValues(R.array.entryvalues_font_size);
    mFontSizePreference.setDefaultValue(settings.font_size);
    mFontSizePreference.setDialogTitle(R.string.font_size_selection);
    mFontSizePreference.setKey("font_size");
    mFontSizePreference.setTitle(R.string.font_size);
    mFontSizePreference.setSummary(R.string.font_size_summary);
    mCatOptions.addPreference(mFontSizePreference);
    setPreferenceScreen(prefscreen);
    ViewUtil.setBackground(getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
    ViewUtil.setBackground(bar, new ThemeDrawable(R.array.bg_toolbar));
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Only an item whose title matches the activity title closes the screen; every item still
    // reports the event as handled.
    if (item.getTitle().toString().equals(getTitle().toString())) {
      finish();
    }
    return true;
  }
  
  @Override
  public void onPause()
  {
    settings.read();
    // The stored font size must parse as an integer, otherwise parseInt throws here.
    MyApplication.FONT_SIZE = Integer.parseInt(settings.font_size);
    // "1" selects Indonesian; any other value, including an unknown one, falls back to US English.
    if (settings.language_id.equals("1")) {
      MyApplication.getInstance().setLocale(new Locale("id", "ID"));
    } else {
      MyApplication.getInstance().setLocale(new Locale("en", "US"));
    }
    settings.save();
    super.onPause();
  }
}
