/*
 * Checks the update check against the test server. Verses older than three days, with one new
 * verse on the server, bring an "Update data" dialog, and accepting it reloads the lists. A higher
 * server version brings a download offer that opens the server's apk. A first load held back until
 * after the 100 ms check must still store each verse once and show no update dialog. The first
 * test changes the server, so it restarts it on the same port at the end for the tests that
 * follow.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvano.bibleverseart.dao.AppDatabaseHelper;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;

public class UpdateTest extends AppTestBase {
    /**
     * Casts every shown dialog to MaterialDialog, so a shown dialog of another type would throw.
     * Returns null when no dialog has that title.
     */
    static MaterialDialog dialogTitled(String title) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (title.equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void versesOlderThanThreeDaysAreUpdatedAndNewerVersionOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Verses downloaded four days ago.
        ContentValues verse = new ContentValues();
        verse.put("bible_language_id", 2);
        verse.put("verse", "Psalm 23:1");
        // A created value of 0 makes the stored verse older than anything the server adds.
        verse.put("created", 0L);
        AppDatabaseHelper.getHelper().getWritableDatabase().insert(AppDatabaseHelper.VERSES_TABLE, null, verse);
        SettingData settings = MyApplication.getSettings(app);
        // Four days back passes the three-day check. Setting the verse-of-the-day time to now
        // keeps that list from being fetched.
        settings.last_update = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
        settings.last_update_votd = System.currentTimeMillis();
        settings.save();
        // One added verse for language 2 gives the count of 1 in the dialog text.
        server.addVerse(2, 15, "John 3:16", "KJV", "For God so loved the world");
        server.setServerVersion("3.3.0");
        try {
            HomeActivity home = HomeTest.start();
            // Two dialogs are shown: the data update and the version offer.
            waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);

            MaterialDialog updates = dialogTitled("Update data");
            assertEquals("There are 1 updates.", updates.getContentView().getText().toString());
            // No categories are shown before the update is accepted.
            assertEquals(0, HomeTest.categoriesShown(home));
            updates.getActionButton(DialogAction.POSITIVE).performClick();
            // The lists reload and show the new verse's category.
            waitUntil(() -> HomeTest.categoriesShown(home) == 1);

            MaterialDialog version = dialogTitled("Bible Verse Art");
            assertEquals(app.getString(R.string.new_version_available), version.getContentView().getText().toString());
            version.getActionButton(DialogAction.POSITIVE).performClick();
            Intent download = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The download link is built from the server's base URL, not the store URI.
            assertEquals(server.baseUrl() + "/download/bibleverseart.apk", download.getDataString());
        } finally {
            server.stop();
            // Restarting on the same port drops the added verse and version, so later tests get
            // the server's defaults.
            server = ApiServer.start(server.port());
        }
    }

    @Test
    public void aFirstLoadSlowerThanTheCheckStoresEachVerseOnceWithoutUpdates() throws Exception {
        // The requests are held until the check, 100 ms after the load starts, has run.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work goes into the held list instead of running, which keeps the first load
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HomeActivity home = HomeTest.start();
        // 500 ms of looper time is well past the check's 100 ms delay, so the check runs while the
        // load is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The held tasks run on a separate thread, away from the main looper, and join waits for
        // all of them.
        Thread requests = new Thread(() -> held.forEach(Runnable::run));
        requests.start();
        requests.join();
        waitUntil(() -> HomeTest.categoriesShown(home) == 4);
        shadowOf(Looper.getMainLooper()).idle();

        // 15 rows, the same count a single load stores in ListsTest, so the held load and the
        // check did not both store the verses.
        assertEquals(15, VerseDAO.findCount(2));
        assertNull(dialogTitled("Update data"));
    }
}
