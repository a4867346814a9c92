/*
 * Opens the settings screen from HomeActivity's drawer, the way the app starts it for a result. It
 * checks the about entry, the font size and language choices, and what the home screen does once
 * the result comes back. choose() performs that whole round trip and is also used by other tests:
 * start the settings activity for a result, pick a list-preference item, close its dialog, pause
 * the settings activity, then deliver RESULT_OK to home.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evvano.bibleverseart.ui.activity.AboutActivity;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.activity.SettingActivity;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {
    /** Opens the settings from the drawer and picks item {@code item} of the list preference at {@code position}. */
    static void choose(HomeActivity home, int position, int item) {
        // Drawer entry 5 starts SettingActivity for a result. That intent is then used to build
        // the activity here.
        HomeTest.clickEntry(home, 5);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, request.intent).setup();
        ListView list = controller.get().getListView();
        // The position is passed as both the item position and its id.
        list.performItemClick(list.getChildAt(position), position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // ListPreference closes its dialog from a runnable posted to the dialog's window, which
        // doesn't run here; close it as that runnable does.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is paused before home gets RESULT_OK, the way it would be when
        // leaving.
        controller.pause();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /**
     * Returns the category text of the first row the list has laid out. It throws if the list has
     * no children yet.
     */
    static TextView firstCategory(HomeActivity home) {
        return ((HomeFragment) home.pagerAdapter.getItem(0)).listView.getChildAt(0).findViewById(R.id.txtCategory);
    }

    @Test
    public void aboutFontSizeAndLanguage() throws Exception {
        HomeActivity home = HomeTest.start();
        waitUntil(() -> HomeTest.categoriesShown(home) == 4);

        HomeTest.clickEntry(home, 5);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // The toolbar went in above the list, into the LinearLayout three parents up.
        ListView list = settings.getListView();
        ViewGroup root = (ViewGroup) list.getParent().getParent().getParent();
        assertTrue(root instanceof LinearLayout && root.getChildAt(0) instanceof Toolbar);
        // Position 0 is the about entry, which starts AboutActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Version 3.2.1", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

        choose(home, 3, 2);
        // Position 3, item 2 sets 22 sp. getTextSize returns pixels, so the expected size is
        // converted with applyDimension.
        float size22 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, home.getResources().getDisplayMetrics());
        waitUntil(() -> firstCategory(home).getTextSize() == size22);

        choose(home, 2, 0);
        // The language choice at position 2, item 0, restarts home with a new HomeActivity intent
        // instead of refreshing the lists.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        HomeActivity indonesian = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        waitUntil(() -> HomeTest.categoriesShown(indonesian) == 4);
        Cursor first = (Cursor) ((HomeFragment) indonesian.pagerAdapter.getItem(0)).listView.getItemAtPosition(0);
        // Column 1 of the first row of the restarted list is the category name in the new
        // language.
        assertEquals("Kasih", first.getString(1));
    }
}
