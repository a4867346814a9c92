/*
 * Exercises HomeActivity under Robolectric: the navigation drawer's entries, the drawer button,
 * the menu key, leaving by pressing back twice, the retry dialogs after failed downloads, and
 * recreation. Helpers click drawer rows, finish the drawer's slide by idling the main looper and
 * calling computeScroll, and count the categories listed by the first tab's HomeFragment. Tests
 * that stop the server restart it on the same port in a finally block, so later tests can still
 * reach it.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.model.VerseModel;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.activity.SettingActivity;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.SnackBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;

public class HomeTest extends AppTestBase {
    static HomeActivity start() {
        // Runs the lifecycle only; downloads started in it may still be running when this returns.
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
    }

    static void clickEntry(HomeActivity home, int position) {
        // Clicks the txtTitle view inside the row at that position, so the row must already be
        // laid out as a child of drawerList.
        home.drawerList.getChildAt(position).findViewById(R.id.txtTitle).performClick();
    }

    static int categoriesShown(HomeActivity home) {
        // Tab 0's fragment is taken from pagerAdapter; its list count is the number of categories
        // shown.
        return ((HomeFragment) home.pagerAdapter.getItem(0)).listView.getCount();
    }

    /** Runs the drawer's slide to its end, as the next frames would. */
    static void settle(HomeActivity home) {
        // One second of main-looper time runs the posted animation steps; computeScroll then
        // finishes the drawer's move, and the last idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void key(HomeActivity home, int keyCode) {
        // Both down and up are sent, as a real key press would send them.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(home);
    }

    /** What the back key calls for an app that targets SDK 25. */
    static void back(HomeActivity home) {
        home.onBackPressed();
        settle(home);
    }

    static String snackText(HomeActivity home) {
        return ((TextView) home.snackBar.getChildAt(0)).getText().toString();
    }

    @Test
    public void drawerEntries() {
        HomeActivity home = start();
        // Visits tabs in the order 2, 1, 0, so each click changes the current item and proves the
        // entry moved the pager.
        for (int tab : new int[] {2, 1, 0}) {
            clickEntry(home, tab);
            assertEquals(tab, home.pager.getCurrentItem());
            assertEquals(home.drawerTitles[tab], home.drawerAdapter.selectedTitle);
        }

        // Entry 3 switches the theme and its title changes to the other choice; the theme index
        // becomes 1 and the toolbar takes the dark toolbar colour.
        assertEquals("Dark theme", home.drawerTitles[3]);
        clickEntry(home, 3);
        assertEquals("Light theme", home.drawerTitles[3]);
        assertEquals(1, ThemeManager.getInstance().getCurrentTheme());
        assertEquals(home.getColor(R.color.toolbar_dark),
                ((ColorDrawable) home.toolbar.getBackground().getCurrent()).getColor());

        clickEntry(home, 4);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.evvano.bibleverseart",
                share.getStringExtra(Intent.EXTRA_TEXT));

        clickEntry(home, 5);
        // Settings is started for a result with the MENU_SETTING request code.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(HomeActivity.MENU_SETTING, settings.requestCode);
    }

    @Test
    public void drawerButtonMenuKeyAndBackTwiceToLeave() {
        HomeActivity home = start();
        // Clicks every ImageButton in the toolbar, including the navigation button that opens the
        // drawer.
        for (int i = 0; i < home.toolbar.getChildCount(); i++) {
            if (home.toolbar.getChildAt(i) instanceof ImageButton) home.toolbar.getChildAt(i).performClick();
        }
        settle(home);
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerFrame));
        back(home);
        assertFalse(home.drawerLayout.isDrawerOpen(home.drawerFrame));
        key(home, KeyEvent.KEYCODE_MENU);
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerFrame));
        back(home);
        // Back with the drawer open only closes the drawer and shows no exit prompt.
        assertEquals(View.GONE, home.snackBar.getVisibility());

        back(home);
        assertEquals(SnackBar.STATE_SHOWN, home.snackBar.getState());
        assertEquals("Press back again to exit", snackText(home));
        // A second press more than 5 s later only counts as a first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        back(home);
        // The late press showed the prompt again, so the next press, within 5 s, finishes the
        // activity.
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    static List<DialogFragment> dialogs(HomeActivity home) {
        // Collects the rey DialogFragments currently added, the retry dialogs in these tests.
        List<DialogFragment> dialogs = new ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) dialogs.add((DialogFragment) fragment);
        }
        return dialogs;
    }

    @Test
    public void failedDownloadOffersRetryOnce() throws Exception {
        HomeActivity home;
        server.stop();
        try {
            home = start();
            waitUntil(() -> dialogs(home).size() == 2);
            // After both dialogs appear, waiting and idling again gives any extra retry dialog
            // time to show before the count is checked.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server = ApiServer.start(server.port());
        }
        // The verses and the verse of the day both failed: one dialog from the home screen, the
        // other from the verse-of-the-day tab's own download.
        assertEquals(2, dialogs(home).size());
        assertEquals("Connection failed. Please check your internet connection.", snackText(home));
        // No categories are listed while the download has failed.
        assertEquals(0, categoriesShown(home));

        for (DialogFragment dialog : dialogs(home)) {
            dialog.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        }
        // With the server back, accepting each dialog retries its download, and the four
        // categories appear.
        waitUntil(() -> categoriesShown(home) == 4);
    }

    @Test
    public void aRetryThatFailsAgainHidesTheOverlay() throws Exception {
        // The verses of the day are stored and fresh, so only the verses are asked for.
        VerseModel votd = new VerseModel();
        votd.bible_language_id = 2;
        votd.verse = "Psalm 23:1";
        VOTDDAO.insert(votd, false);
        SettingData settings = MyApplication.getSettings(RuntimeEnvironment.getApplication());
        // A stored verse of the day with last_update_votd set to now means no verse-of-the-day
        // download, so a single retry dialog appears.
        settings.last_update_votd = System.currentTimeMillis();
        settings.save();
        server.stop();
        try {
            HomeActivity home = start();
            waitUntil(() -> dialogs(home).size() == 1);
            // The retried request is held until the overlay is seen, then fails again.
            List<Runnable> held = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            dialogs(home).get(0).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, home.loadingContainer.getVisibility());
            // The held retry runs while the server is still stopped, so it fails again and must
            // hide the overlay.
            held.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, home.loadingContainer.getVisibility());
        } finally {
            server = ApiServer.start(server.port());
        }
    }

    @Test
    public void aRebuiltHomeScreenShowsAndReloadsTheTabsItHad() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        waitUntil(() -> categoriesShown(controller.get()) == 4);
        HomeActivity rebuilt = controller.recreate().get();
        assertTrue(rebuilt.pagerAdapter.getItem(0).isAdded());
        assertTrue(rebuilt.pagerAdapter.getItem(1).isAdded());
        // Checked right after recreate with no wait, so the rebuilt first tab shows the categories
        // at once.
        assertEquals(4, categoriesShown(rebuilt));
    }
}
