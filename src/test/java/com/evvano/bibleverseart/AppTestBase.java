/*
 * Common base for the app's Robolectric tests. A class hook starts one ApiServer for the whole JVM
 * and publishes its address as the bibleverseart.api system property. An after hook clears the
 * app's static singletons between tests. Two helpers read a column out of a cursor and wait for
 * background work while pumping the main looper.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evvano.bibleverseart.dao.AppDatabaseHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/**
 * Starts the API stand-in once, points the app at it, and clears the app's static state between
 * tests, since Robolectric keeps static fields for the next test's application. A test that stops
 * the stand-in starts it again on the same port (ApiServer.start(server.port())).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // server is static and outlives each test class, so only the first class starts it and
        // every later class reuses the same address.
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("bibleverseart.api", server.baseUrl());
        }
    }

    @After
    public void resetAppState() throws Exception {
        if (AppDatabaseHelper.instance != null) {
            // The database is closed before the reference is dropped, so no open handle carries
            // over into the next test.
            AppDatabaseHelper.instance.close();
            AppDatabaseHelper.instance = null;
        }
        MyApplication.settings = null;
        MyApplication.isRunning = false;
        MyApplication.serverVersion = "";
        // FileProvider keeps each authority's roots, which hold this test's own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** One column of every row of the cursor, which stays open. */
    protected static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        // moveToPosition returns false past the last row, which ends the loop, so an empty cursor
        // gives an empty list.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            values.add(cursor.getString(index));
        }
        return values;
    }

    /**
     * Runs the main looper, a little time at a time, until the condition holds; the app's
     * requests run on real threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Twenty seconds in nanoseconds. fail throws an AssertionError, which ends the wait at
        // that point.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
