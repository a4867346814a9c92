/*
 * Shows the splash screen, asks for runtime permissions through Dexter, then decides whether verse
 * data must be downloaded before HomeActivity opens. Whatever the permission result, initSplash
 * loads settings, starts the intro animations and posts message 0 to SplashHandler, which either
 * starts VerseDataAsync or calls goToHome. The download reports back through onRemoteCallComplete
 * or onException, and both end in goToHome, which holds the splash for roughly three seconds from
 * startTime. When MyApplication.isRunning is already set, HomeActivity opens at once.
 */
package com.evvano.bibleverseart.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.conn.VerseDataAsync;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.utils.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogoTextEndAction;

public class SplashScreenActivity extends Activity implements HttpConnListener {

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    public final SplashHandler handler = new SplashHandler();

    /**
     * Wall-clock time in ms when the splash animation started; goToHome measures elapsed time
     * against it.
     */
    public long startTime;
    /**
     * Loaded in initSplash; handleMessage and onRemoteCallComplete read it, so it must be set
     * before message 0 is sent.
     */
    public SettingData settings;

    public final class SplashHandler extends Handler {
        SplashHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A last_update of 0 counts as never synced, so verse data is fetched without
                // checking the database.
                if (settings.last_update == 0) {
                    new VerseDataAsync(SplashScreenActivity.this, SplashScreenActivity.this).execute();
                } else {
                    // language_id is stored as text and must parse as an int, or parseInt throws
                    // NumberFormatException.
                    int lang_id = Integer.parseInt(settings.language_id);
                    // Even after an earlier sync, an empty verse table for the current language
                    // triggers a fresh download.
                    if (VerseDAO.findCount(lang_id) == 0) {
                        new VerseDataAsync(SplashScreenActivity.this, SplashScreenActivity.this).execute();
                    } else {
                        goToHome();
                    }
                }
            }
        }

    }


    public final void goToHome() {
        long delayTime = System.currentTimeMillis() - startTime;
        // Time still needed to reach three seconds; for example, 1200 ms elapsed leaves 1800 ms.
        delayTime = (3000L - delayTime);

        final long delay = delayTime;

        if (delayTime > 0) {
            new Thread() {
                public void run() {
                    try {
                        synchronized (this) {
                            long i = 0;
                            // Sleeps in one-second steps while the counter is at most delay, so a
                            // delay of 1800 ms gives two sleeps (i = 0 and 1000) and waits 2000 ms
                            // in all.
                            while (i <= delay) {
                                Thread.sleep(1000);
                                i = i + 1000;
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // This runs after the catch, so the home screen opens even if the wait is
                    // interrupted.
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    SplashScreenActivity.this.startActivity(intent);
                    SplashScreenActivity.this.finish();
                    // Lets a later initSplash skip straight to HomeActivity.
                    MyApplication.isRunning = true;
                }
            }.start();

        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            MyApplication.isRunning = true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_view);

        TextView txtVersion = findViewById(R.id.txtVersion);

        String version = Utils.getAppVersion(this);

        String textVal = getString(R.string.version) + " " + version;

        txtVersion.setText(textVal);

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.INTERNET);

        // Storage permissions are requested only below API 33 (Tiramisu).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            initSplash(SplashScreenActivity.this);
                        } else {
                            Utils.notifyTheUserLong(SplashScreenActivity.this, "You need to accept all permissions to smoothly run this application.");
                            // The splash continues even when a permission is denied; the user only
                            // gets a long notice.
                            initSplash(SplashScreenActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request so the system dialog is shown without a custom
                        // rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public static void initSplash(SplashScreenActivity activity) {
        activity.settings = MyApplication.getSettings(activity.getApplicationContext());
        if (MyApplication.isRunning) {
            Intent i = new Intent(activity, HomeActivity.class);                
            activity.startActivity(i);
            activity.finish();
        } else {            
            activity.startTime = System.currentTimeMillis();

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            ImageView iconView = activity.findViewById(R.id.imageViewIcon);
            iconView.animate().setDuration(500).translationY(0.0F);

            LinearLayout lay = activity.findViewById(R.id.appTitleContainer);
            lay.animate().setDuration(500).translationX(0.0F);

            ImageView imgLogo = activity.findViewById(R.id.imageView1);
            TextView txtLogo = activity.findViewById(R.id.textView1);

            try {
                final ViewPropertyAnimator animator = imgLogo.animate();
                animator.setDuration(1000);
                animator.rotationYBy(360.0f);
                // LogoTextEndAction gets the logo text view and runs when the one-second rotation
                // ends. Any exception while setting up this animation is ignored, so the splash
                // flow still reaches the handler message.
                animator.withEndAction(new LogoTextEndAction(txtLogo));
            } catch (Exception ignored) {
            }

            activity.handler.sendMessage(activity.handler.obtainMessage(0));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the screen awake only while the splash is visible; onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRemoteCallComplete(String response, int requestCode) {        
        // Drops the result if the activity is already finishing. Otherwise it stamps last_update,
        // so later launches skip the forced download.
        if (!isFinishing()) {            
            this.settings.last_update = System.currentTimeMillis();
            this.settings.save();
            goToHome();
        }
    }

    @Override
    public void onException(Exception e, int requestCode) {
        // A failed download still goes on to the home screen and leaves last_update unchanged.
        goToHome();
    }
}
