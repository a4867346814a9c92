/*
 * Turns push payloads into actions: onReceive takes the JSON from the "com.parse.Data" extra and
 * hands it to parsePush. A push with a message_id is a command. The command can offer an update
 * dialog, ask for a rating, clear cached categories, verses or VOTD through the DAOs, or reset
 * last-update timestamps in the shared SettingData. A push without a message_id and with a "title"
 * is shown as a notification through showNotification. parsePush can also be called with an
 * activity context, and only then can its dialogs appear.
 */
package com.evvano.bibleverseart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.model.PushMessage;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.utils.MD5;
import com.evvano.bibleverseart.utils.Utils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {

    public static void showNotification(final Context cntx, PushMessage push) {
        NotificationManager nm = (NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent myIntent = new Intent(cntx, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("alert", push.alert);
        bundle.putString("message", push.message);
        myIntent.putExtras(bundle);
        // Intent equality includes the action, so a unique timestamp action keeps this
        // PendingIntent separate. Without it, the shared request code 0 and FLAG_UPDATE_CURRENT
        // would overwrite the extras of an earlier notification.
        myIntent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent pending =  PendingIntent.getActivity(cntx, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Notification sound
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown.
        String channelId = cntx.getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(cntx, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(push.alert)
                        .setContentText(push.message)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(push.message));

        mBuilder.setContentIntent(pending);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
        // The notification tag is the MD5 hex of alert plus message. A push with the same text and
        // id replaces the earlier notification, while different text appears separately. If
        // encoding fails, the tag stays empty.
        MD5 md5 = new MD5();
        String md5_code = "";
        try {
            md5.Update(push.alert + push.message, null);
            md5_code =  md5.asHex();
            md5.Final();
        } catch (UnsupportedEncodingException e) {}

        nm.notify(md5_code, push.message_id, mBuilder.build());
    }

    /**
     * Returns the parsed push, or null when the JSON is malformed; keys that are missing leave the
     * PushMessage fields at their defaults.
     */
    public static PushMessage parsePush(Context ctx, String jsonData, boolean autoRedirect)
    {
        try {
            PushMessage push = new PushMessage();

            JSONObject jObject = new JSONObject(jsonData);
            if(jObject.has("message")) push.message = jObject.getString("message");
            if(jObject.has("username")) push.username = jObject.getString("username");

            SettingData settings = MyApplication.getSettings(ctx);
            settings.read();

            // set when the push carries an "alert" key instead of a "title"
            boolean isAlertPush = false;
            // When both keys are present, "title" wins. Only an alert-only push sets isAlertPush,
            // and that later suppresses the notification.
            if (jObject.has("title")) {
                push.alert = jObject.getString("title");
            } else if(jObject.has("alert")) {
                push.alert = jObject.getString("alert");
                isAlertPush = true;
            }

            if(jObject.has("message_id")) {
                push.message_id = jObject.getInt("message_id");
                if (push.message_id == 99) {
                    String download_version = jObject.has("download_version") ? jObject.getString("download_version") : "";
                    // Only an activity (the home screen) can show the dialog; a receiver's context
                    // has no window for it.
                    if (Utils.compareVersions(download_version, Utils.getAppVersion(ctx)) > 0 && ctx instanceof Activity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle(ctx.getString(R.string.app_name));
                        builder.setMessage(ctx.getString(R.string.new_version_available));
                        builder.setPositiveButton(ctx.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            // Any exception, such as no app handling market: URIs,
                                            // is swallowed, so the tap just closes the dialog.
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getApplicationContext().getPackageName()));
                                            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            ctx.startActivity(goToMarket);
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                        builder.setNegativeButton(ctx.getString(R.string.later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        // The result of create() is dropped; show() builds and displays its own
                        // dialog.
                        builder.create();
                        builder.show();
                    }
                } else if(push.message_id == 101){
                    // Yes and No both clear rate_show and save it. Remind Me Later only dismisses,
                    // leaving rate_show unchanged.
                    DialogFragment.Builder rateBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            settings.read();
                            settings.rate_show = false;
                            settings.save();
                            super.onNegativeActionClicked(fragment);
                        }
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            settings.read();
                            settings.rate_show = false;
                            settings.save();
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" +
                                            ctx.getApplicationContext().getPackageName())
                            );
                            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(goToMarket);
                            super.onPositiveActionClicked(fragment);
                        }
                        @Override
                        public void onNeutralActionClicked(DialogFragment fragment) {
                            super.onNeutralActionClicked(fragment);
                        }

                    }.message(ctx.getString(R.string.rate_app_description))
                            .title(ctx.getString(R.string.rate_app))
                            .positiveAction(ctx.getString(R.string.yes))
                            .negativeAction(ctx.getString(R.string.no))
                            .neutralAction(ctx.getString(R.string.remind_me_later));
                    // Only an activity (the home screen) can host the dialog.
                    if (ctx instanceof AppCompatActivity) {
                        DialogFragment.newInstance(rateBuilder).show(((AppCompatActivity) ctx).getSupportFragmentManager(), null);
                    }

                }
                else if(push.message_id == 1){
                    // IDs 1 to 6 clear cached data per bible language: odd IDs clear language 1
                    // and even IDs clear language 2, for categories (1, 2), verses (3, 4) and VOTD
                    // (5, 6).
                    CategoryDAO.deleteAllByBibleLanguageId(1);
                }
                else if(push.message_id == 2){
                    CategoryDAO.deleteAllByBibleLanguageId(2);
                }
                else if(push.message_id == 3){
                    VerseDAO.deleteAllByBibleLanguageId(1);
                }
                else if(push.message_id == 4){
                    VerseDAO.deleteAllByBibleLanguageId(2);
                }
                else if(push.message_id == 5){
                    VOTDDAO.deleteAllByBibleLanguageId(1);
                }
                else if(push.message_id == 6){
                    VOTDDAO.deleteAllByBibleLanguageId(2);
                }
                else if(push.message_id == 6){
                    VOTDDAO.deleteAllByBibleLanguageId(2);
                }
                else if(push.message_id == 7){
                    // IDs 7 to 9 reset a last-update timestamp to 0 and save it. Any other
                    // message_id does nothing.
                    settings.last_update = 0L;
                    settings.save();
                }
                else if(push.message_id == 8){
                    settings.last_update_votd = 0L;
                    settings.save();
                }
                else if(push.message_id == 9){
                    settings.last_update_image_background = 0L;
                    settings.save();
                }
            } else {
                // Pushes with neither "title" nor "alert" also reach here, and their alert stays
                // at its default.
                if(!isAlertPush){
                    showNotification(ctx, push);
                }
            }

            // Command pushes are returned as well, so callers get the parsed fields whichever
            // branch ran.
            return push;
        } catch (JSONException ex){
            Log.d("MyCustomReceiver", "JSONException: " + ex.getMessage());
        }

        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getExtras().getString("com.parse.Data");

        // Empty payloads and "{}" are skipped without parsing.
        if(data != null && !data.equals("") && !data.equals("{}")) {
            parsePush(context, data, true);
        }
    }
}
