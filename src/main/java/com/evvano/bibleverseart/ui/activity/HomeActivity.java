/*
 * Hosts the main screen: a three-page tab pager (verse list, verse of the day, favorites), a side
 * drawer that switches pages, toggles the theme, shares the app or opens settings, and an optional
 * banner ad. On creation it applies the saved locale, builds the views and adapters, acts on any
 * launch extras from a push or a verse, and then posts startDataLoad to fetch stale verse and
 * verse-of-the-day data. Network results come back through the HttpConnListener callbacks, which
 * stamp the update time in SettingData, clear the loading overlay and reload every page. UiHandler
 * runs on the main looper and works directly on this activity's public fields for version and
 * update prompts.
 */
package com.evvano.bibleverseart.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.MyCustomReceiver;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.conn.VerseDataAsync;
import com.evvano.bibleverseart.conn.VotdDataConn;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.PushMessage;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.model.VerseModel;
import com.evvano.bibleverseart.ui.HomeInterface;
import com.evvano.bibleverseart.ui.component.MaterialViewPager;
import com.evvano.bibleverseart.ui.fragment.FavoriteFragment;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;
import com.evvano.bibleverseart.ui.fragment.VotdFragment;
import com.evvano.bibleverseart.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.ToolbarManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ThemeUtil;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TabPageIndicator;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.Locale;

import unnamed.DataLoadRunnable;
import unnamed.DrawerNavigation;

public class HomeActivity extends AppCompatActivity implements ToolbarManager.OnToolbarGroupChangedListener, HomeInterface, HttpConnListener {
    /**
     * Request code for the settings screen, matched in onActivityResult.
     */
    public static final int MENU_SETTING = 55;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public FrameLayout drawerFrame;
    public ListView drawerList;
    public MaterialViewPager pager;
    public TabPageIndicator tabIndicator;
    public ToolbarManager toolbarManager;
    public DrawerAdapter drawerAdapter;
    public String[] drawerTitles;
    public TabPagerAdapter pagerAdapter;
    /**
     * Font size in effect, kept as the setting's string so onActivityResult can spot a change;
     * getFontSize parses it.
     */
    public String fontSize;
    public SnackBar snackBar;
    public LinearLayout loadingContainer;
    /**
     * Created and dismissed only through UiHandler's progress messages.
     */
    public ProgressDialog progressDialog;
    /**
     * Back presses inside the 5-second exit window; it only ever holds 0 or 1.
     */
    public int backPressCount = 0;

    /**
     * This order fixes the pager positions: 0 verse list, 1 verse of the day, 2 favorites.
     * reloadAllFragments and the drawer rows rely on it.
     */
    public final Tab[] tabs = new Tab[] { Tab.VERSE, Tab.VOTD, Tab.FAVORITE };
    public SettingData settingData;
    /**
     * Locale applied in onCreate, compared with the application's locale when settings return.
     */
    public Locale locale;
    public boolean retryShown = false;
    /**
     * Bound to the main looper, so posted runnables and messages touch views on the UI thread.
     */
    public final UiHandler handler = new UiHandler(this, Looper.getMainLooper());

    // Loads verses when none are stored and refreshes the verse of the day once a day
    public static void startDataLoad(HomeActivity activity) {
        // DataLoadRunnable runs 100 ms later on the main looper, after the checks below have
        // already started their requests.
        activity.handler.postDelayed(new DataLoadRunnable(activity), 100L);
        boolean doShow = false;

        SettingData settingData = activity.settingData;
        // A last_update of 0 means verses were never downloaded. Otherwise the download still runs
        // when the local store has no verses for the current language id, which must parse as an
        // integer.
        if (settingData.last_update == 0) {
            activity.showProgress(null);
            new VerseDataAsync(activity, activity).execute();
            doShow = true;
        } else {
            if (VerseDAO.findCount(Integer.parseInt(settingData.language_id)) == 0) {
                activity.showProgress(null);
                new VerseDataAsync(activity, activity).execute();
                doShow = true;
            }
        }

        // 60 × 1440 × 1000 ms is 86,400,000 ms, one day. For example, a verse of the day fetched
        // 25 hours ago is fetched again, while one fetched 23 hours ago is not.
        if (System.currentTimeMillis() - activity.settingData.last_update_votd > 60L * 1440L * 1000L) {
            // If the verse download already showed the overlay, its text is left as it is;
            // otherwise the overlay shows the loading_data message.
            if (!doShow) {
                activity.showProgress(activity.getString(R.string.loading_data));
            }
            new VotdDataConn(activity, activity).execute();
            doShow = true;
        }

        // When no request was started, nothing else would clear the overlay, so it is hidden here;
        // otherwise the activity's listener callbacks hide it.
        if (!doShow) {
            activity.hideProgress();
        }
    }

    @Override
    public void changeTheme() {
        // Relaunches this activity with CLEAR_TOP and no transition animation, so any activities
        // above it in the task are removed.
        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.addFlags(flags);
        startActivity(intent);
    }

    public final void showPushMessage(PushMessage message) {
        // Nothing is shown for a null message or for empty message text. The alert becomes the
        // dialog title and may itself be null.
        if (message != null && message.message != null && !message.message.equals("")) {
            new MaterialDialog.Builder(HomeActivity.this)
                    .title(message.alert)
                    .content(message.message)
                    .positiveText("OK")
                    .show();
        }
    }

    /**
     * Looks only inside a visible HomeFragment and returns the last of its child fragments whose
     * user-visible hint is set. It returns null when there is none, for example while another tab
     * is showing.
     */
    public Fragment getGridGalleryFragment() {
        Fragment fFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (final Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                if (fragment instanceof HomeFragment) {
                    List<Fragment> childs = fragment.getChildFragmentManager().getFragments();
                    if (childs != null) {
                        for (final Fragment child : childs) {
                            if (child != null && child.getUserVisibleHint()) {
                                fFragment = child;
                            }
                        }
                    }
                }
            }
        }
        return fFragment;
    }

    /**
     * Returns the last top-level fragment with its user-visible hint set, in the order the
     * fragment manager lists them, or null if none is set.
     */
    public Fragment getVisibleFragment() {
        Fragment fFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (final Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                fFragment = fragment;
            }
        }
        return fFragment;
    }

    /**
     * Counterpart of showProgress; the overlay's text is left as it was.
     */
    public void hideProgress() {
        loadingContainer.setVisibility(View.GONE);
        ProgressView pv = (ProgressView) findViewById(R.id.progress_pv_circular_colors);
        pv.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings screen uses a request code here; any other result just clears the
        // loading overlay.
        switch (requestCode) {
            case MENU_SETTING:
                // The settings are fetched and read again, since the settings screen may have
                // changed the stored values.
                settingData = MyApplication.getSettings(HomeActivity.this);
                settingData.read();

                Locale currentLocale  = MyApplication.getInstance().getLocale();
                // A locale that differs from the one applied in onCreate restarts this activity so
                // resources load in the new language, and the font check is skipped.
                if (!locale.equals(currentLocale)) {
                    Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                    int flags = Intent.FLAG_ACTIVITY_NO_ANIMATION |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    intent.addFlags(flags);
                    startActivity(intent);
                } else {
                    String currentFontSize = settingData.font_size;
                    // Only a real change in font size reloads the three pages.
                    if (!currentFontSize.equals(fontSize)) {
                        fontSize = currentFontSize;
                        reloadAllFragments();
                    }
                }
                break;
            default:
                hideProgress();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and nothing else happens.
        if (drawerLayout.isDrawerOpen(drawerFrame)) {
            drawerLayout.closeDrawer(drawerFrame);
            return;
        }

        Fragment fFragment = null;
        // getItem creates the page when it is missing, so fFragment is null only while a tab other
        // than the first is showing.
        if (pager.getCurrentItem() == 0) {
            fFragment = pagerAdapter.getItem(0);
        }

        if (fFragment != null) {
            // If the first page has no view yet, the press is taken with no effect.
            if (fFragment.getView() != null) {
                // The first page's child back stack is unwound before exiting is considered; the
                // double-press rule below applies only when there was nothing to pop.
                if (!fFragment.getChildFragmentManager().popBackStackImmediate()) {
                    // Double-press exit: the first press shows a hint and sets the count to 1, and
                    // a second press within 5 s finishes the activity. The delayed reset and
                    // onResume put the count back to 0, so a press 6 s later shows the hint again.
                    if (backPressCount >= 1) {
                        backPressCount = 0;
                        finish();
                    } else {
                        snackBar.applyStyle(R.style.SnackBarMultiLine);
                        snackBar.text(getString(R.string.press_back_again_to_exit)).show();
                        backPressCount += 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressCount = 0;
                            }
                        }, 5000L);
                    }
                }
            }
        } else {
            // Same double-press rule for the other tabs, which have no child back stack to pop.
            if (backPressCount >= 1) {
                backPressCount = 0;
                finish();
            } else {
                snackBar.applyStyle(R.style.SnackBarMultiLine);
                snackBar.text(getString(R.string.press_back_again_to_exit)).show();
                backPressCount += 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 5000L);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(HomeActivity.this);
        setContentView(R.layout.home);
        settingData = MyApplication.getSettings(HomeActivity.this);

        locale = MyApplication.getInstance().getLocale();
        // Without an application locale, language id "1" selects Indonesian (id_ID) and any other
        // id selects US English.
        if (locale == null) {
            if (settingData.language_id.equals("1")) {
                locale = new Locale("id", "ID");
            } else {
                locale = new Locale("en", "US");
            }
        }

        // The locale becomes the JVM default and is pushed into the base context's resource
        // configuration before any string is read below, so titles and labels come out in that
        // language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        fontSize = settingData.font_size;
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_dl);
        drawerFrame = (FrameLayout) findViewById(R.id.main_fl_drawer);
        drawerList = (ListView) findViewById(R.id.main_lv_drawer);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle("");
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.logo_title);
            setSupportActionBar(toolbar);
        }

        setTitle("");

        pager = (MaterialViewPager) findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        toolbarManager = new ToolbarManager(getDelegate(), toolbar, 0,
                R.style.ToolbarRippleStyle, R.anim.abc_fade_in, R.anim.abc_fade_out);

        DrawerNavigation drawerNav = new DrawerNavigation(this,
                getSupportFragmentManager(),
                toolbar, drawerLayout);

        toolbarManager.setNavigationManager(drawerNav);
        toolbarManager.registerOnToolbarGroupChangedListener(this);

        // Theme index 0 gets the dark_theme label and any other index gets light_theme; the
        // drawer's toggle row uses the same mapping after a switch.
        String themeString = (ThemeManager.getInstance().getCurrentTheme() == 0) ? getString(R.string.dark_theme) : getString(R.string.light_theme);
        // DrawerAdapter relies on this row order: rows 0–2 match the pager positions of tabs, row
        // 3 toggles the theme, row 4 shares the app and row 5 opens settings. Row 2 is drawn with
        // a separator layout.
        drawerTitles = new String[]{
                getResources().getString(R.string.verse_list),
                getResources().getString(R.string.votd),
                getResources().getString(R.string.favorite),
                themeString,
                getResources().getString(R.string.share_app),
                getResources().getString(R.string.settings)
        };
        drawerAdapter = new DrawerAdapter(HomeActivity.this, drawerTitles);
        drawerList.setAdapter(drawerAdapter);

        // The adapter gets the activity's fragment manager, so after a recreation it can pick up
        // the fragments that manager has restored.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, tabs);
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager);

        tabIndicator.setOnPageChangeListener(new PageChangeListener(this));

        // Highlights the first drawer row to match page 0, selected just below; the match is by
        // title text.
        drawerAdapter.setSelectedTitle(getResources().getString(R.string.verse_list));
        pager.setCurrentItem(0);

        // Optional banner: a view built in code with the ad unit id from settings, added last to
        // mainLayout at full width and centred.
        if (settingData.show_banner_admob_home) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(settingData.adUnitId);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            adView.setLayoutParams(layoutParams);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        ThemeDrawable themeDrawable = new ThemeDrawable(R.array.bg_window);
        ViewUtil.setBackground(getWindow().getDecorView(), themeDrawable);

        ThemeDrawable toolbarDrawable = new ThemeDrawable(R.array.bg_toolbar);
        ViewUtil.setBackground(toolbar, toolbarDrawable);

        // A server version higher than the installed one queues the new-version prompt on the
        // handler. The prompt runs after onCreate returns and appears only if a download URL is
        // set.
        int result = Utils.compareVersions(MyApplication.serverVersion, Utils.getAppVersion(HomeActivity.this));
        if(result > 0) {
            handler.sendMessage(handler.obtainMessage(UiHandler.MSG_TYPE_NEW_VERSION));
        }

        // Launch extras are handled in priority order: a raw push payload extra first, then alert
        // and message extras, then a verse to open in the gallery.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String message = extras.getString("com.parse.Data");
            if (message != null) {
                // Empty payloads and an empty JSON object "{}" are skipped, so blank pushes show
                // no dialog.
                if (!message.equals("") && !message.equals("{}")) {
                    PushMessage pushMessage = MyCustomReceiver.parsePush(HomeActivity.this, message, false);
                    showPushMessage(pushMessage);
                }
            } else {
                PushMessage pushMessage = new PushMessage();
                pushMessage.alert = extras.getString("alert");
                pushMessage.message = extras.getString("message");
                // Only a non-empty alert counts as a push here; showPushMessage still needs a
                // non-empty message before it shows anything.
                if (pushMessage.alert != null && !pushMessage.alert.equals("")) {
                    showPushMessage(pushMessage);
                } else {
                    VerseModel verseModel = new VerseModel();
                    verseModel.verse = extras.getString("verse");
                    verseModel.bible_version = extras.getString("bible_version");
                    verseModel.content = extras.getString("content");
                    // Only the verse field decides. The other fields are read, but all extras are
                    // forwarded unchanged to ImageGalleryActivity, which opens on top of this
                    // screen.
                    if (verseModel.verse != null && !verseModel.verse.equals("")) {
                        Intent gals = new Intent(this, ImageGalleryActivity.class);
                        gals.putExtras(extras);
                        startActivity(gals);
                    }
                }
            }
        }

        // Posted rather than called, so the data load starts after onCreate has returned and the
        // views and adapters are in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startDataLoad(HomeActivity.this);
            }
        });
    }

    @Override
    public void onException(Exception e, int requestType) {
        // This file only ever sets retryShown to true, so the retry dialog appears at most once
        // per activity instance, whatever the number of failures. The overlay goes each time.
        hideProgress();
        if(!retryShown) {
            retryShown = true;
            snackBar.applyStyle(R.style.SnackBarMultiLine);
            snackBar.text(getString(R.string.connection_failed_please_check_your_internet_connection)).show();
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Posted to the main queue so the reload runs after this click callback
                    // returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startDataLoad(HomeActivity.this);
                        }
                    });
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            builder.message(getString(R.string.retry_download))
                    .positiveAction(getString(R.string.yes))
                    .negativeAction(getString(R.string.no));

            DialogFragment dialogFragment = DialogFragment.newInstance(builder);
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onToolbarGroupChanged(int oldGroupId, int groupId) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware menu key opens the drawer, and the event is consumed here, before the
        // support action bar, which would take it and never pass it to onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRemoteCallComplete(final String jsonFromNet, int requestType) {
        // The request type tells which fetch finished, and its timestamp is what startDataLoad and
        // UiHandler compare against. Other request types stamp nothing but still clear the overlay
        // and reload the pages.
        if (requestType == VerseDataAsync.REQUEST_CODE) {
            settingData.last_update = System.currentTimeMillis();
            settingData.save();
        } else if (requestType == VotdDataConn.REQUEST_CODE) {
            settingData.last_update_votd = System.currentTimeMillis();
            settingData.save();
        }

        hideProgress();
        reloadAllFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from another screen ends any pending double-press exit.
        backPressCount = 0;
    }

    public void reloadAllFragments() {
        // The casts depend on tabs being VERSE, VOTD, FAVORITE at positions 0, 1, 2. getItem
        // creates a missing page, so each call reaches reloadAdapter.
        final FavoriteFragment favoriteFragment = (FavoriteFragment) pagerAdapter.getItem(2);
        if (favoriteFragment != null) {
            favoriteFragment.reloadAdapter();
        }

        final VotdFragment votdFragment = (VotdFragment) pagerAdapter.getItem(1);
        if (votdFragment != null) {
            votdFragment.reloadAdapter();
        }
        final HomeFragment homeFragment = (HomeFragment) pagerAdapter.getItem(0);
        if (homeFragment != null) {
            homeFragment.reloadAdapter();
        }
    }

    @Override
    public void reloadData() {
        // Re-reads the settings and font size, asks the pager to refresh its pages, then restores
        // the tab that was showing through the indicator.
        settingData = MyApplication.getSettings(HomeActivity.this);
        fontSize = settingData.font_size;
        int oldPos = pager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.setCurrentItem(oldPos);
    }

    public void reloadFavoriteOnly() {
        // Refreshes just the favorites page at position 2; the other pages keep their content.
        final FavoriteFragment fragment = (FavoriteFragment) pagerAdapter.getItem(2);
        if (fragment != null) {
            fragment.reloadAdapter();
        }
    }

    public void showProgress(String message) {
        loadingContainer.setVisibility(View.VISIBLE);
        ProgressView pv = (ProgressView) findViewById(R.id.progress_pv_circular_colors);
        pv.start();
        // A null or empty message keeps whatever text the overlay showed last.
        if (message != null && !message.equals("")) {
            TextView txt = (TextView) findViewById(R.id.txtProgress);
            txt.setText(message);
        }
    }

    public SettingData getAppSetting() {
        return settingData;
    }

    public int getFontSize() {
        // font_size is stored as text, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(fontSize);
    }

    public SnackBar getSnackBar() {
        return snackBar;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pages of the main pager. label is fixed English text used by toString and equalsName; the
     * visible tab titles come from string resources in TabPagerAdapter.getPageTitle.
     */
    public enum Tab {
        VERSE("Home"),
        VOTD("Verse of the day"),
        FAVORITE("Favorite");

        public final String label;

        Tab(String label) {
            this.label = label;
        }

        public boolean equalsName(String otherName){
            // Exact, case-sensitive match on label; null gives false.
            return otherName != null && label.equals(otherName);
        }

        @Override
        public String toString(){
            return label;
        }
    }

    /**
     * Pager adapter that caches one fragment per tab in fragments, indexed like tabs, so callers
     * such as reloadAllFragments and onBackPressed get the instance cached for each page.
     */
    public static final class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final Context context;
        public final Tab[] tabs;
        public final Fragment[] fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, Context context, Tab[] tabs) {
            super(fragmentManager);
            this.context = context;
            this.tabs = tabs;
            fragments = new Fragment[tabs.length];

            // Fragments the manager already holds, for example ones restored after a configuration
            // change, are put into their slots by class, so getItem returns them instead of
            // building new ones. Any exception here leaves the remaining slots empty, to be filled
            // on demand.
            try {
                List<Fragment> mActive = fragmentManager.getFragments();
                if (mActive != null) {
                    for (final Fragment fragment : mActive) {
                        if (fragment instanceof FavoriteFragment) {
                            setFragment(Tab.FAVORITE, fragment);
                        } else if (fragment instanceof VotdFragment) {
                            setFragment(Tab.VOTD, fragment);
                        } else {
                            if (fragment instanceof HomeFragment) {
                                setFragment(Tab.VERSE, fragment);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // ignore exceptions
            }
        }

        public final void setFragment(Tab tab, Fragment fragment) {
            // Stores the fragment at the first position whose tab matches. A tab missing from tabs
            // is ignored, and a later fragment of the same class overwrites an earlier one.
            for (int i = 0; i < tabs.length; ++i) {
                if (tabs[i] == tab) {
                    fragments[i] = fragment;
                    break;
                }
            }
        }

        @Override
        public final Fragment getItem(int position) {
            // Lazy creation: the first request for a position builds its fragment, and later
            // requests return the cached one.
            if (fragments[position] == null) {
                switch (tabs[position]) {
                    case VERSE:
                        fragments[position] = HomeFragment.newInstance();
                        break;
                    case FAVORITE:
                        fragments[position] = FavoriteFragment.newInstance();
                        break;
                    case VOTD:
                        fragments[position] = VotdFragment.newInstance();
                        break;
                }
            }
            return fragments[position];
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            switch (tabs[position]) {
                case VOTD:
                    return context.getResources().getString(R.string.votd);
                case VERSE:
                    return context.getResources().getString(R.string.verse_list);
                case FAVORITE:
                    return context.getResources().getString(R.string.favorite);
            }
            // Reached only for a Tab value with no case above; each current Tab has one.
            return "";
        }

        @Override
        public final int getCount() {
            // Equal to tabs.length, which is three for the activity's tabs.
            return fragments.length;
        }
    }

    /**
     * Drawer list adapter over the titles built in onCreate. It highlights the row whose text
     * equals selectedTitle and wires each row's click to the action for its position.
     */
    public final class DrawerAdapter extends BaseAdapter implements ThemeManager.OnThemeChangedListener {
        public final String[] titles;
        public final Context context;
        public String selectedTitle;

        public DrawerAdapter(Context context, String[] titles) {
            this.titles = titles;

            this.context = context;
            // Theme changes call onThemeChanged, which redraws every row.
            ThemeManager.getInstance().registerOnThemeChangedListener(this);
        }

        public void setSelectedTitle(String title) {
            // title must not be null; an unchanged title skips the redraw.
            if(!title.equals(selectedTitle)) {
                selectedTitle = title;
                notifyDataSetInvalidated();
            }
        }

        @Override
        public final int getCount() {
            return titles.length;
        }

        @Override
        public final Object getItem(int id) {
            return titles[id];
        }

        @Override
        public final long getItemId(int position) {
            // Rows have no stable ids; every item reports 0.
            return 0;
        }

        // Row 2 has its own layout, so a recycled row is only reused for a row of the same kind.
        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            return position == 2 ? 1 : 0;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            // Views are inflated without a parent, and the holder caches the lookups for reuse.
            if(view == null) {
                if(position == 2) {
                    view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.row_drawer_with_separator, null);
                    view.setTag(new DrawerViewHolder(view));
                } else {
                    view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.row_drawer, null);
                    view.setTag(new DrawerViewHolder(view));
                }
            }

            DrawerViewHolder holder = (DrawerViewHolder) view.getTag();
            LinearLayout container = holder.getContainer();
            TextView title = holder.getTitle();
            // A new listener is set on each bind so that it captures this row's position.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows 0–2 select the pager page with the same index, which is why the title
                    // order in onCreate must follow tabs.
                    if(position >= 0 && position <= 2) {
                        getHomeActivity().pager.setCurrentItem(position);
                    } else if(position == 4) {
                        final HomeActivity activity = getHomeActivity();
                        activity.showProgress(activity.getString(R.string.please_wait));
                        activity.startActivity(Utils.shareIt(
                                activity.getString(R.string.app_name),
                                activity.getString(R.string.application_description),
                                "https://play.google.com/store/apps/details?id=" +
                                        activity.getApplicationContext().getPackageName()
                        ));
                        activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideProgress();
                            }
                        }, 500L);
                    } else if(position == 5) {
                        Intent intent = new Intent(getHomeActivity(), SettingActivity.class);
                        // Settings open for a result with MENU_SETTING so that onActivityResult
                        // can apply language or font changes.
                        getHomeActivity().startActivityForResult(intent, MENU_SETTING);
                    } else if(position == 3) {
                        // The next theme index wraps around the theme count: with two themes,
                        // index 1 becomes (1 + 1) % 2 = 0 and the row reads dark_theme. The label
                        // is written before setCurrentTheme, so the redraw from onThemeChanged
                        // already shows it.
                        int theme = (ThemeManager.getInstance().getCurrentTheme() + 1) % ThemeManager.getInstance().getThemeCount();
                        if(theme == 0) {
                           titles[position] = context.getString(R.string.dark_theme);
                        } else {
                           titles[position] = context.getString(R.string.light_theme);
                        }
                        ThemeManager.getInstance().setCurrentTheme(theme);
                    }

                    // Every row, including positions with no action, closes the drawer after its
                    // click.
                    HomeActivity activity = getHomeActivity();
                    activity.drawerLayout.closeDrawer(activity.drawerFrame);
                }
            });

            String item = titles[position];
            title.setText(item);
            // Highlighting is by text, so two rows with the same title would both be highlighted.
            if(item.equals(selectedTitle)) {
                container.setBackgroundColor(ThemeUtil.colorPrimary(HomeActivity.this, 0));
                title.setTextColor(Color.WHITE);
            } else {
                container.setBackgroundResource(0);
                title.setTextColor(Color.BLACK);
            }

            return view;
        }

        final HomeActivity getHomeActivity() {
            return HomeActivity.this;
        }

        @Override
        public final void onThemeChanged(ThemeManager.OnThemeChangedEvent event) {
            // Forces the list to redraw its rows so the highlight colour from the new theme
            // applies.
            notifyDataSetInvalidated();
        }

        /**
         * Holds a row's root view and looks up its container and title on first use, then reuses
         * them.
         */
        public final class DrawerViewHolder {
            public final View root;
            public LinearLayout container = null;
            public TextView title = null;

            public DrawerViewHolder(View view) {
                this.root = view;
            }

            public LinearLayout getContainer() {
                if(container == null) {
                    container = (LinearLayout) root.findViewById(R.id.drawerContainer);
                }

                return container;
            }

            public TextView getTitle () {
                if(title == null) {
                    title = (TextView) root.findViewById(R.id.txtTitle);
                }

                return title;
            }
        }
    }
}
