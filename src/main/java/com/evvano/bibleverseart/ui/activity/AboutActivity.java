/*
 * Shows an about screen with a version label filled from the package's versionName and a toolbar
 * whose Up button closes the activity. The window and toolbar get themed backgrounds from array
 * resources.
 */
package com.evvano.bibleverseart.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvano.bibleverseart.R;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        // If the layout has no toolbar, no support action bar is set up and the Up button is not
        // enabled.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // get a ActionBar container for this Activity as a Toolbar.
            ActionBar actionBar = getSupportActionBar();
            // enable the Up button
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        TextView txtVersion = (com.rey.material.widget.TextView) findViewById(R.id.txtVersion);
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // versionName stays empty on error
        }
        // When the package lookup throws, versionName stays empty and the label keeps its text
        // from the layout.
        if(!versionName.equals("")){
            txtVersion.setText(getResources().getString(R.string.version) + " " + versionName);
        }

        ViewUtil.setBackground(getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
        ViewUtil.setBackground(toolbar, new ThemeDrawable(R.array.bg_toolbar));
    }

    /**
     * Every menu item, including the Up button, closes the screen and reports the event as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
