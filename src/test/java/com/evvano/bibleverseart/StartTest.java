/*
 * Starts the app from the launcher intent through the splash screen into the home screen. It
 * checks that the first start downloads verses and verses of the day, and that a second start with
 * fresh data makes no requests. launch() polls the splash until it starts its next activity and
 * then builds that activity.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class StartTest extends AppTestBase {
    /** Launches the app and returns the home screen the splash opens. */
    static HomeActivity launch() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).setup().get();
        assertEquals("Version 3.2.1", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash's textView1 is visible by the time it moves on.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textView1).getVisibility());
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    @Test
    public void firstStartDownloadsLaterStartDoesNot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        HomeActivity home = launch();
        waitUntil(() -> HomeTest.categoriesShown(home) == 4);
        List<String> requests = server.requests();
        assertTrue(requests.contains("/bibleverseart/api/verses?bible_language_id=2"));
        assertTrue(requests.contains("/bibleverseart/api/votd_list?bible_language_id=2"));

        // A new process: the verses and the verse of the day are fresh, so nothing is fetched, and
        // the 3-day update check stays quiet.
        MyApplication.isRunning = false;
        HomeActivity later = launch();
        // One second of looper time plus half a second of real time gives any delayed or
        // background check the chance to send a request before the lists are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertEquals(requests, server.requests());
        assertEquals(4, HomeTest.categoriesShown(later));
    }
}
