/*
 * Feeds push payloads to the app in two ways: as the Parse broadcast to the receiver the manifest
 * registers, and as the "com.parse.Data" extra on the intent that starts HomeActivity. Each test
 * then checks the result: a notification, cleared data and update times, a store prompt, a rate
 * dialog, the gallery, or nothing at all. push() sends the broadcast and idles the main looper so
 * the receiver has run before push returns, and home() builds the home screen for a given intent.
 * stored() turns every table count and update flag into one digit string, so a single comparison
 * covers them all.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.model.CategoryModel;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.model.VerseModel;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.activity.ImageGalleryActivity;
import com.evvano.bibleverseart.utils.Utils;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTestBase {
    /**
     * The store details URI expected from both the newer-version offer and the rate dialog's Yes.
     */
    static final String STORE = "market://details?id=com.evvano.bibleverseart";
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** The push service's broadcast, delivered to the receiver the manifest registers. */
    void push(String data) {
        // setPackage limits the broadcast to this app's receivers. The payload travels in
        // "com.parse.Data".
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Channel", "").putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    HomeActivity home(Intent intent) {
        // setClass makes the intent explicit while keeping its extras and data.
        return Robolectric.buildActivity(HomeActivity.class, intent.setClass(app, HomeActivity.class)).setup().get();
    }

    @Test
    public void plainPushPostsNotificationThatOpensHomeWithItsText() {
        // Robolectric posts it under any target; on a device the PendingIntent without a mutability
        // flag (target 31+) and the missing channel (target 26+) need the manifest's target 25.
        assertEquals(25, app.getApplicationInfo().targetSdkVersion);
        push("{\"title\":\"Good news\",\"message\":\"A new verse is waiting\"}");

        // The tag is the MD5 of title + message, as Utils.getMD5 gives it for any text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5("abc"));
        // The notification is looked up by the digest tag and id 0.
        Notification n = shadowOf(notifications).getNotification("357fbe4865321157c86f3569943fa394", 0);
        assertEquals("Good news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new verse is waiting", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The content intent opens HomeActivity. Building home from that intent then shows the
        // same title and text as a dialog.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        home(tap);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Good news", dialog.getTitleView().getText().toString());
        assertEquals("A new verse is waiting", dialog.getContentView().getText().toString());
    }

    /** Categories, verses, verses of the day of language 1 and 2, then the three update times set. */
    String stored() {
        SettingData s = new SettingData(app);
        return "" + CategoryDAO.findAllByBibleLanguageId(1).size() + CategoryDAO.findAllByBibleLanguageId(2).size()
                + VerseDAO.findCount(1) + VerseDAO.findCount(2) + VOTDDAO.findCount(1) + VOTDDAO.findCount(2)
                + (s.last_update > 0 ? 1 : 0) + (s.last_update_votd > 0 ? 1 : 0)
                + (s.last_update_image_background > 0 ? 1 : 0);
    }

    @Test
    public void messageIdsOneToNineClearDataAndUpdateTimes() {
        // One category, one verse and one verse of the day per language, so every count digit
        // starts at 1.
        for (int language = 1; language <= 2; language++) {
            CategoryModel category = new CategoryModel();
            category.id = language;
            category.bible_language_id = language;
            CategoryDAO.insert(category, false);
            VerseModel verse = new VerseModel();
            verse.bible_language_id = language;
            verse.verse = "Psalm 23:1";
            VerseDAO.insert(verse, false);
            VOTDDAO.insert(verse, false);
        }
        SettingData s = MyApplication.getSettings(app);
        // Any positive time counts as set, so 1 is enough to make each flag 1.
        s.last_update = s.last_update_votd = s.last_update_image_background = 1L;
        s.save();

        for (int id = 1; id <= 9; id++) {
            push("{\"message_id\":" + id + "}");
            // Each step slides the nine-character window one place to the left. Id 1 gives
            // substring(8, 17), which is "011111111", and id 2 gives "001111111". So message id n
            // clears the nth item in stored() order, the earlier ones stay cleared, and id 9
            // leaves all zeros.
            assertEquals("000000000111111111".substring(9 - id, 18 - id), stored());
        }
        // None of these ids posts a notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void message99OffersNewerVersionFromStore() {
        // A broadcast's context has no window to show it in; the home screen shows it.
        push("{\"message_id\":99,\"download_version\":\"3.3.0\"}");
        // Receiving the push on its own shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 3.2.1 is the version the app reports, so it is not offered. Only the newer 3.3.0 below
        // brings the prompt.
        home(new Intent().putExtra("com.parse.Data", "{\"message_id\":99,\"download_version\":\"3.2.1\"}"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        HomeActivity home = home(new Intent().putExtra("com.parse.Data",
                "{\"message_id\":99,\"download_version\":\"3.3.0\"}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.new_version_available), shadowOf(dialog).getMessage().toString());
        // The positive button opens the store page, checked after the looper has run the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void message101AsksToRateAndEachAnswerAsTheCodeSays() {
        // Yes and No clear rate_show (Yes also opens the store page); Remind me later keeps it.
        int[] actions = {Dialog.ACTION_POSITIVE, Dialog.ACTION_NEGATIVE, Dialog.ACTION_NEUTRAL};
        // rateShowAfter and opened hold, for each entry of actions at the same index, the
        // rate_show value and the started URI expected after that answer.
        boolean[] rateShowAfter = {false, false, true};
        String[] opened = {STORE, null, null};
        for (int i = 0; i < actions.length; i++) {
            // Set again each round, because Yes and No clear it.
            MyApplication.getSettings(app).rate_show = true;
            MyApplication.getSettings(app).save();
            HomeActivity home = home(new Intent().putExtra("com.parse.Data", "{\"message_id\":101}"));
            DialogFragment rate = HomeTest.dialogs(home).get(0);
            assertEquals("Rate this app", ((TextView) rate.getDialog().findViewById(Dialog.TITLE)).getText().toString());
            rate.getDialog().findViewById(actions[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A fresh SettingData reads what was saved, so this shows the answer was stored and
            // not only changed in memory.
            assertEquals(rateShowAfter[i], new SettingData(app).rate_show);
            Intent next = shadowOf(home).getNextStartedActivity();
            // Null when the answer started no activity.
            assertEquals(opened[i], next == null ? null : next.getDataString());
        }
    }

    @Test
    public void emptyInvalidOrAlertOnlyPayloadPostsNothing() {
        push("");
        push("{}");
        push("not json");
        // A payload with "alert" and "message" but no "title" and no message_id posts no
        // notification.
        push("{\"alert\":\"Good news\",\"message\":\"A new verse is waiting\"}");
        home(new Intent().putExtra("com.parse.Data", "{}"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        boolean logged = false;
        // At least one of these payloads must log a message that starts with JSONException under
        // the receiver's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyCustomReceiver")) {
            logged |= item.msg.startsWith("JSONException");
        }
        assertTrue(logged);
    }

    @Test
    public void verseExtrasOpenTheGallery() {
        // Verse extras on the home intent are passed on unchanged to the gallery, which opens
        // without any tap.
        HomeActivity home = home(new Intent().putExtra("verse", "Psalm 23:1").putExtra("bible_version", "KJV")
                .putExtra("content", "The LORD is my shepherd"));
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Psalm 23:1", gallery.getStringExtra("verse"));
        assertEquals("KJV", gallery.getStringExtra("bible_version"));
        assertEquals("The LORD is my shepherd", gallery.getStringExtra("content"));
    }
}
