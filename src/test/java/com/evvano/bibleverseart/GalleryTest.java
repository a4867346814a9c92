/*
 * Drives ImageGalleryActivity under Robolectric against the ApiServer held in `server`, checking
 * which list and image requests it sends, what the grid and the BackgroundDAO table hold, and
 * which editor intent it starts. Helpers resolve and start the activity, wait for the first page
 * to load, strip the base path and thumbnail fetches from the recorded requests, and read the text
 * of the latest dialog. Each test notes the request count before an action, so requestsSince
 * compares only what that action caused. Tests that stop the server restart it on the same port in
 * a finally block, so later tests can still reach it.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.evvano.bibleverseart.conn.ImageDownloaderConn;
import com.evvano.bibleverseart.dao.BackgroundDAO;
import com.evvano.bibleverseart.model.BackgroundModel;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.activity.ImageGalleryActivity;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubs.api.ApiServer;

/** The background gallery, started as the manifest starts ImageGalleryActivity. */
public class GalleryTest extends AppTestBase {

    /**
     * The three extras come back unchanged in several tests, which compare them joined with "|" so
     * one assertion covers all three.
     */
    private static Intent verseTap() {
        return new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("verse", "Psalm 23:1").putExtra("bible_version", "KJV")
                .putExtra("content", "The LORD is my shepherd");
    }

    /** Resolves the intent through the manifest, then builds the activity it names. */
    private static ImageGalleryActivity start(Intent intent) {
        // The next assertion fails the test if the manifest no longer maps the intent to
        // ImageGalleryActivity, for example an ACTION_SEARCH intent limited to the app package by
        // setPackage; if nothing resolves at all, resolveActivity returns null and this line
        // throws NullPointerException.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ImageGalleryActivity.class.getName(), name);
        return Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
    }

    /**
     * setup() only runs the lifecycle, and the first page loads asynchronously, so open blocks
     * until the adapter exists and the loading overlay is GONE before a test reads the list.
     */
    private static ImageGalleryActivity open(Intent intent) throws Exception {
        ImageGalleryActivity activity = start(intent);
        waitUntil(() -> activity.adapter != null && activity.loadingContainer.getVisibility() == View.GONE);
        return activity;
    }

    /** The requests the stand-in got since index from, under its base path; Glide's thumbnails left out. */
    private static List<String> requestsSince(int from) {
        // base is the length of the base URL's path, and each recorded request is cut after it;
        // with a path of "/api", a recorded "/api/image_background_list?..." becomes
        // "/image_background_list?...". This assumes every recorded request starts with that path.
        int base = URI.create(server.baseUrl()).getPath().length();
        return server.requests().subList(from, server.requests().size()).stream()
                .filter(request -> !request.contains("_thumb."))
                .map(request -> request.substring(base)).collect(Collectors.toList());
    }

    /**
     * Collects the text of every TextView under the view, depth first, with a '|' after each one,
     * so tests can use contains() to check that a dialog shows a string without knowing its
     * layout.
     */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Returns "" when no dialog has been shown yet, so contains() on it is false instead of
     * throwing.
     */
    private static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Requires a showing dialog built on the rey material Dialog layout; otherwise findViewById
     * returns null and performClick throws.
     */
    private static void clickDialogPositive() {
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
    }

    private static SearchView searchView(ImageGalleryActivity activity) {
        // Casts the action view of the toolbar menu item with id 101; the test depends on the
        // activity putting a SearchView under that id.
        return (SearchView) activity.toolbar.getMenu().findItem(101).getActionView();
    }

    private static void submit(ImageGalleryActivity activity, String query) {
        // With submit set to true, setQuery calls the listener's submit callback; idling the main
        // looper then runs what that callback posts, such as showing a dialog.
        searchView(activity).setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<Integer> ids(List<BackgroundModel> list) {
        // A set, so a list that holds an id twice has a larger size than its id set; tests compare
        // both sizes to prove there are no duplicates.
        return list.stream().map(model -> model.id).collect(Collectors.toSet());
    }

    @Test
    public void verseTapOpensPage1InTheGridAndTheDatabase() throws Exception {
        int before = server.requests().size();
        ImageGalleryActivity activity = open(verseTap());

        assertEquals("Psalm 23:1|KJV|The LORD is my shepherd",
                activity.verse + "|" + activity.bibleVersion + "|" + activity.content);
        // A verse tap sends an empty keyword, so the whole unfiltered list is paged; page 1 with
        // limit 30 matches the 30 cells and 30 stored rows checked next.
        assertEquals(Arrays.asList("/image_background_list?keyword=&page=1&limit=30"), requestsSince(before));
        assertEquals(30, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(30, BackgroundDAO.findCount());
        // Page 1 came back full, 30 of a limit of 30, so more pages are expected.
        assertTrue(activity.hasMorePages);
        // Glide puts the thumbnail, cropped to the cell, in place of its placeholder.
        ImageView cell = (ImageView) activity.recyclerView.getChildAt(0);
        // Waiting for the bitmap width to equal the cell width shows that the image was sized to
        // the cell, not just that some bitmap was set.
        waitUntil(() -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == cell.getWidth());
    }

    @Test
    public void sharedTextLinkAndSearchIntentSetTheVerseOrKeyword() throws Exception {
        ImageGalleryActivity shared = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Love is patient"));
        // A shared text fills only content. The joined string proves that verse, version and
        // keyword are empty strings and not null, because null would appear as "null".
        assertEquals("||Love is patient|", shared.verse + "|" + shared.bibleVersion + "|" + shared.content + "|" + shared.keyword);

        // The deep link's query parameters are URL-decoded into the same fields a verse tap fills
        // from its extras.
        ImageGalleryActivity linked = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("evvano://art?verse=John%203:16&bible_version=KJV&content=For%20God%20so%20loved")));
        assertEquals("John 3:16|KJV|For God so loved", linked.verse + "|" + linked.bibleVersion + "|" + linked.content);

        int before = server.requests().size();
        ImageGalleryActivity searched = open(new Intent(Intent.ACTION_SEARCH)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SearchManager.QUERY, "mountain"));
        assertEquals("mountain", searched.keyword);
        assertEquals(Arrays.asList("/image_background_list?keyword=mountain&page=1&limit=30"), requestsSince(before));
        // The keyword "mountain" gets 6 results, fewer than the limit of 30.
        assertEquals(6, searched.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void scrollingLoadsPage2AndTheNextOpenShowsTheStoredPage1() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        int before = server.requests().size();
        // Scrolling far past the last row triggers the next page; the wait ends once more than 30
        // items are held and loading has stopped.
        activity.recyclerView.scrollBy(0, 100000);
        waitUntil(() -> activity.backgroundList.size() > 30 && !activity.isLoading);

        assertEquals(Arrays.asList("/image_background_list?keyword=&page=2&limit=30"), requestsSince(before));
        // 36 distinct ids are the 30 from page 1 plus 6 from page 2. Page 2 is short (6 < 30), so
        // paging stops.
        assertEquals(36, ids(activity.backgroundList).size());
        assertEquals(36, activity.recyclerView.getAdapter().getItemCount());
        assertFalse(activity.hasMorePages);

        // Within 30 days the next open shows page 1 from the database, with no download.
        before = server.requests().size();
        ImageGalleryActivity again = open(verseTap());
        assertEquals(Collections.emptyList(), requestsSince(before));
        assertEquals(30, again.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aStoredPageOlderThan30DaysIsDownloadedAgain() throws Exception {
        open(verseTap());
        SettingData settings = MyApplication.getSettings(RuntimeEnvironment.getApplication());
        // One minute past 30 days. The 30L makes the product long; 30·24·60·60·1000 =
        // 2,592,000,000 would overflow an int, whose maximum is 2,147,483,647.
        settings.last_update_image_background = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000 - 60_000;
        settings.save();

        int before = server.requests().size();
        ImageGalleryActivity again = open(verseTap());
        assertEquals(Arrays.asList("/image_background_list?keyword=&page=1&limit=30"), requestsSince(before));
        assertEquals(30, again.recyclerView.getAdapter().getItemCount());
    }

    /** The swipe's refresh callback comes at the end of its spinner animation, which needs drawn frames. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshReloadsPage1() throws Exception {
        // Real draw traversals let the spinner animation render frames; the finally block restores
        // the default so other tests are unaffected.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            ImageGalleryActivity activity = open(verseTap());
            // A refresh replaces the adapter, so waiting for a different adapter instance shows
            // that page 1 was loaded again.
            Object firstAdapter = activity.adapter;
            int before = server.requests().size();
            View swipe = activity.swipeRefreshLayout;
            long time = SystemClock.uptimeMillis();
            float x = swipe.getWidth() / 2f;
            // Down at y 10, then 30 moves in 20 px steps from 30 to 610, 10 ms apart, then up at
            // 610, a pull of 600 px. Advancing the event time gives the moves finite velocities.
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int y = 30; y <= 610; y += 20) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 610, 0));
            waitUntil(() -> activity.adapter != firstAdapter && !activity.swipeRefreshLayout.isRefreshing());

            assertEquals(Arrays.asList("/image_background_list?keyword=&page=1&limit=30"), requestsSince(before));
            assertEquals(30, activity.recyclerView.getAdapter().getItemCount());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void searchAsksForAWordAndWithoutAnAdForAConnection() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        // SearchView itself never submits an empty query, so its listener is called as it would be.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(searchView(activity), "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty keyword is refused with a dialog asking for one.
        assertTrue(dialogText().contains(activity.getString(R.string.please_enter_keyword)));

        // The stand-in loaded no ad at the start; the next one asked for is made available.
        assertNull(activity.rewardedAd);
        RewardedAd.makeAvailableForTest();
        int before = server.requests().size();
        submit(activity, "sea");
        // No ad was loaded when "sea" was submitted, so the search is refused with the online-only
        // message and no list request is sent; the ad requested during that submit is what makes
        // rewardedAd non-null.
        assertTrue(dialogText().contains(activity.getString(R.string.search_feature_is_only_available_online)));
        assertNotNull(activity.rewardedAd);
        assertEquals(Collections.emptyList(), requestsSince(before));
    }

    @Test
    public void watchingTheRewardedAdSearchesTheWord() throws Exception {
        // Made available before the activity opens, so an ad is already loaded when "sea" is
        // submitted, and the paid-search dialog appears instead of the online-only one.
        RewardedAd.makeAvailableForTest();
        ImageGalleryActivity activity = open(verseTap());
        submit(activity, "sea");
        assertTrue(dialogText().contains(activity.getString(R.string.search_feature_is_paid)));

        int before = server.requests().size();
        // Accepting the dialog shows the ad, and the search that follows replaces the list with
        // the 6 results for "sea".
        clickDialogPositive();
        waitUntil(() -> activity.backgroundList.size() == 6 && activity.adapter.getItemCount() == 6);
        assertEquals("sea", activity.keyword);
        assertEquals(Arrays.asList("/image_background_list?keyword=sea&page=1&limit=30"), requestsSince(before));
    }

    @Test
    public void tappingAThumbnailDownloadsItOnceAndOpensTheEditor() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        String imageUrl = activity.backgroundList.get(0).image_url;
        // The cached file is named by the URL's hashCode under files/backgrounds; FileProvider
        // maps it to the content Uri the editor must receive.
        File cached = new File(activity.getFilesDir(), "backgrounds/" + imageUrl.hashCode());
        Uri cachedUri = FileProvider.getUriForFile(activity, "com.evvano.bibleverseart.provider", cached);
        int before = server.requests().size();

        // The first tap downloads and the second must use the cached file; both must start the
        // editor with the same Uri and verse extras.
        for (int tap = 0; tap < 2; tap++) {
            activity.recyclerView.getChildAt(0).performClick();
            // The editor starts only after the download finishes. getNextStartedActivity then
            // removes that start, so the second tap's check sees only its own.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageViewerActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(cachedUri, editor.getParcelableExtra("image_uri"));
            assertEquals("Psalm 23:1|KJV|The LORD is my shepherd", editor.getStringExtra("verse") + "|"
                    + editor.getStringExtra("bible_version") + "|" + editor.getStringExtra("content"));
        }
        assertTrue(cached.length() > 0);
        // Downloaded at the first tap only.
        assertEquals(Arrays.asList(imageUrl.substring(server.baseUrl().length())), requestsSince(before));
    }

    @Test
    public void cancellingTheDownloadReachesTheErrorCallback() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        // The download is held, so the cancel comes first.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask execution is stored in held and never run, so the download cannot finish
        // before its progress dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity.recyclerView.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        String cancelled = activity.getString(R.string.cancelled_by_user);
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        // The error callback shows the cancel text as a toast and also logs it under the tag
        // "ERR".
        assertEquals(cancelled, ShadowLog.getLogsForTag("ERR").get(0).msg);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedThumbnailDownloadOpensNoEditor() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        String imageUrl = activity.backgroundList.get(0).image_url;
        // With the server stopped, the image download fails; the finally block restarts it on the
        // same port even if the wait times out.
        server.stop();
        try {
            activity.recyclerView.getChildAt(0).performClick();
            // The progress dialog closing marks the end of the failed download.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = ApiServer.start(server.port());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The error log's first message is the URL that failed.
        assertEquals(imageUrl, ShadowLog.getLogsForTag("ERR").get(0).msg);
    }

    @Test
    public void aDownloadCutOffMidwayOpensNoEditorAndLeavesNoFile() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        BackgroundModel first = activity.backgroundList.get(0);
        // A loopback socket on a free port with a backlog of 1 accepts the single download
        // connection.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Sends 5000 bytes of the 100000 it announces, then the connection drops.
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    // Reads and discards the request before answering, so the client is already
                    // waiting for the response.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[5000]);
                    socket.getOutputStream().flush();
                    Thread.sleep(200);
                    // With a linger time of 0, closing the socket resets the connection instead of
                    // ending it cleanly, so the client sees an error after 5000 of the 100000
                    // announced bytes.
                    socket.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            // Changes the model in place so the tap downloads from the socket above.
            first.image_url = "http://localhost:" + cut.getLocalPort() + "/bg01.jpg";
            activity.recyclerView.getChildAt(0).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the cut, no file for the URL may remain in the cache directory, so a partial
        // download is not kept as cached.
        assertFalse(ImageDownloaderConn.isFileExistInCacheDir(ImageDownloaderConn.createCacheDir(activity), first.image_url));
    }

    @Test
    public void galleryButtonPicksAnImageForTheEditor() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        activity.findViewById(R.id.btnGallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The chooser wraps an ACTION_PICK intent over external images; the picked Uri is
        // delivered below as the chooser's result.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "sunrise.jpg");
        // The row's ORIENTATION of 90 must reach the editor as the "orientation" extra.
        photo.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getParcelableExtra("image_uri"));
        assertEquals(90, editor.getIntExtra("orientation", 0));
        assertEquals("Psalm 23:1", editor.getStringExtra("verse"));
    }

    @Test
    public void cameraButtonAsksForThePermissionThenCapturesForTheEditor() throws Exception {
        // Uses the controller rather than open so the activity can be recreated later; nothing
        // waits for the list because this test does not use it.
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, verseTap()).setup();
        ImageGalleryActivity activity = controller.get();
        activity.findViewById(R.id.btnCamera).performClick();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Only the permission request has been started, no capture.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri maps Pic.jpg in external storage through the provider's "external" path.
        assertEquals("content://com.evvano.bibleverseart.provider/external/Pic.jpg", String.valueOf(photo));

        // The camera stores a photo taken sideways: EXIF orientation 6.
        File taken = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        taken.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/api/images/bg01_thumb.jpg"), taken.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ExifInterface exif = new ExifInterface(taken.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The screen is rebuilt while the camera app is in front.
        ImageGalleryActivity rebuilt = controller.recreate().get();
        // The result carries no data and reaches a new instance, so the photo's Uri has to come
        // from the fixed file name; EXIF orientation 6 becomes 90 degrees.
        rebuilt.onActivityResult(ImageGalleryActivity.CAMERA_REQUEST, Activity.RESULT_OK, null);
        Intent editor = shadowOf(rebuilt).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getParcelableExtra("image_uri"));
        assertEquals(90, editor.getIntExtra("orientation", 0));
        assertEquals("Psalm 23:1", editor.getStringExtra("verse"));
    }

    @Test
    public void aFailedListDownloadOffersARetry() throws Exception {
        server.stop();
        ImageGalleryActivity activity;
        try {
            // Uses start rather than open, because loading never finishes while the server is
            // down; the wait is for the retry dialog instead.
            activity = start(verseTap());
            String retry = activity.getString(R.string.retry_download);
            waitUntil(() -> dialogText().contains(retry));
        } finally {
            server = ApiServer.start(server.port());
        }
        clickDialogPositive();
        waitUntil(() -> activity.backgroundList.size() == 30 && activity.adapter.getItemCount() == 30);
        // Checked from index 0: the failed attempt never reached the server, so the retry is the
        // only list request recorded.
        assertEquals(Arrays.asList("/image_background_list?keyword=&page=1&limit=30"), requestsSince(0));
    }

    @Test
    public void laterPagesSkipKnownIdsAndOnlyAFullPageKeepsPaging() throws Exception {
        ImageGalleryActivity activity = open(verseTap());
        // As page 2, the batch is merged with page 1: 30 held plus 30 candidates with ids 30–59
        // would be 60, but 59 are held, so one of those ids was already on page 1 and was skipped.
        activity.pageNumber = 2;
        List<BackgroundModel> batch = new ArrayList<>();
        for (int id = 30; id < 60; id++) {
            BackgroundModel model = new BackgroundModel();
            model.id = id;
            batch.add(model);
        }
        activity.onBackgroundsLoaded(batch);
        assertEquals(59, activity.backgroundList.size());
        assertEquals(59, ids(activity.backgroundList).size());
        assertTrue(activity.hasMorePages);

        // 29 candidates, all already known, add nothing; 29 is under the limit of 30, so paging
        // stops.
        activity.onBackgroundsLoaded(batch.subList(1, 30));
        assertEquals(59, activity.backgroundList.size());
        assertFalse(activity.hasMorePages);
    }
}
