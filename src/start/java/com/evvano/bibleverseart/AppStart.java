/*
 * Drives one launch of the app under Robolectric, starting from the package's launch intent. It
 * follows each activity to the intent it starts next and saves a PNG of every screen on the way.
 * startServer runs before the test so the app can read the API address property. start walks the
 * chain of activities, homeShown decides when the final screen is ready, and writeScreen draws the
 * window's decor view into a bitmap. The walk ends once the home list is ready and nothing further
 * was started, or it fails after 30 seconds on any one screen.
 */
package com.evvano.bibleverseart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvano.bibleverseart.ui.activity.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.api.ApiServer;

/**
 * Starts the app as a tap on its launcher icon does, with Robolectric as the Android: the API
 * stand-in in stubs/api is started and the app pointed at it, then the launcher activity is built
 * from the launcher intent, and each activity it starts is followed until the home screen lists its
 * categories. Each screen is written to target/screens/NN-ActivityName.png. Run it with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Shared by both class hooks: it is started once before the test and stopped after it.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application is created, since MyApplication reads the property once.
        server = ApiServer.start(0);
        System.setProperty("bibleverseart.api", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission that installing the app grants.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());

        File screens = new File("target/screens");
        screens.mkdirs();
        int screenNumber = 1;
        while (true) {
            // Loads the class named by the intent's component and checks that it is an Activity,
            // so buildActivity creates exactly the screen the previous one asked for.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the activity visible, so its views
            // exist before the wait begins.
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            Intent next = null;
            // Thirty seconds in nanoseconds, counted for each screen separately rather than for
            // the whole run.
            long end = System.nanoTime() + 30_000_000_000L;
            // The app's AsyncTasks and its splash timer run on real threads; the main looper runs
            // a little time at a time until the activity starts the next one or the home screen
            // shows its list.
            while ((next = shadowOf(activity).getNextStartedActivity()) == null && !homeShown(activity)) {
                if (System.nanoTime() > end) {
                    throw new AssertionError(activityClass.getSimpleName() + " did not go on within 30 s");
                }
                // idleFor moves the paused main looper's clock on by 10 ms and runs whatever has
                // come due, so delayed posts such as the splash timer fire. The sleep gives the
                // background threads real time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // Files are numbered in the order the screens appear, so a HomeActivity reached second
            // is saved as 02-HomeActivity.png.
            File file = new File(screens, String.format("%02d-%s.png", screenNumber++, activityClass.getSimpleName()));
            writeScreen(activity, file);
            System.out.println(file.getPath());
            // With no next intent, the wait ended because the home list was shown, so this was the
            // last screen.
            if (next == null) {
                return;
            }
            intent = next;
        }
    }

    private static boolean homeShown(Activity activity) {
        // While the loading container is still visible, the home screen does not count as ready.
        if (!(activity instanceof HomeActivity) || activity.findViewById(R.id.loadingContainer).isShown()) {
            return false;
        }
        ListView list = shownListView(activity.getWindow().getDecorView());
        // A visible list that has no child rows is not ready yet, so the wait goes on until at
        // least one row is laid out.
        return list != null && list.getChildCount() > 0;
    }

    /**
     * Searches depth-first in child order and returns the first ListView that is itself shown, or
     * null if there is none anywhere under the view.
     */
    private static ListView shownListView(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = shownListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void writeScreen(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // createBitmap throw, so this must only run after setup has laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
