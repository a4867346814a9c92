/*
 * Lets the user pick a background image for a Bible verse, from a paged three-column grid of
 * remote backgrounds kept in a local table, from the device gallery or from the camera, and then
 * opens ImageViewerActivity with that image and the verse data. onCreate reads the verse, version
 * and content from a share intent, an evvano link or plain extras, reads the search keyword, and
 * posts the first loadData. loadData either shows rows already stored by BackgroundDAO or starts
 * an ImageGalleryDataConn request. A reply is parsed and stored in onRemoteCallComplete inside one
 * database transaction, and the rows then go to onBackgroundsLoaded, which builds or extends the
 * adapter. keyword, pageNumber, backgroundList, isLoading and hasMorePages are the state these
 * methods share, and searching is unlocked by watching a rewarded ad.
 */
package com.evvano.bibleverseart.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.conn.ImageDownloaderConn;
import com.evvano.bibleverseart.conn.ImageGalleryDataConn;
import com.evvano.bibleverseart.dao.AppDatabaseHelper;
import com.evvano.bibleverseart.dao.BackgroundDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.BackgroundModel;
import com.evvano.bibleverseart.model.BackgroundResponseModel;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.adapter.GridGalleryRecyclerViewAdapter;
import com.evvano.bibleverseart.ui.component.EndlessRecyclerView;
import com.evvano.bibleverseart.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Passes itself as the HttpConnListener of each ImageGalleryDataConn it starts, so that request's
 * reply is handled by onRemoteCallComplete or onException here.
 */
public class ImageGalleryActivity extends AppCompatActivity implements HttpConnListener {

    /**
     * Holds either the picked gallery URI or the FileProvider URI given to the camera. It is saved
     * in onSaveInstanceState so the CAMERA_REQUEST branch of onActivityResult can still use it.
     */
    public Uri mImageCaptureUri;
    /**
     * The request codes do not overlap: SELECT_PICTURE is 1889, CAMERA_REQUEST is 1888, and the
     * camera permission request uses CAMERA_REQUEST + 2, which is 1890.
     */
    public static final int SELECT_PICTURE = 1889;
    public LinearLayout loadingContainer;

    /**
     * Set once in onCreate and passed unchanged to ImageViewerActivity by setImageUri. They stay
     * null when the launching intent carries none of them.
     */
    public String verse;
    public String bibleVersion;
    public String content;
    public static final int CAMERA_REQUEST = 1888;

    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EndlessRecyclerView recyclerView;
    public GridGalleryRecyclerViewAdapter adapter;
    public List<BackgroundModel> backgroundList;

    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;

    /**
     * Lets onCreate queue the first loadData so it runs after onCreate has returned.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An empty keyword means plain browsing. pageNumber is reset to 1 before each network request
     * made by loadData, and pageSize is both the request size and the threshold used to set
     * hasMorePages.
     */
    public String keyword = "";
    public int pageNumber = 1;
    public final int pageSize = 30;
    /**
     * onBackgroundsLoaded clears isLoading and sets hasMorePages after each batch is shown.
     */
    public boolean isLoading = false;
    public boolean hasMorePages = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the interstitial and rewarded loads at the end of onCreate.
        MobileAds.initialize(this);
        setContentView(R.layout.grid_gallery_view);
        // The camera's result may come back to a new instance of this screen.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri");
        }

        // Init SwipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh always fetches page 1 again from the network, so it skips the stored
        // rows and the 30-day age check in loadData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Init Toolbar
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle(this.getString(R.string.choose_background));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The verse fields come from one of three sources, checked in this order. A shared
        // text/plain item puts the whole shared text in content and sets verse and version to
        // empty. Otherwise a data URI with scheme evvano supplies the query parameters verse,
        // bible_version and content. With no data URI, the extras are used. A data URI with any
        // other scheme leaves all three fields null.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    verse = "";
                    bibleVersion = "";
                    content = sharedText;
                }
            }
        } else {
            Uri data = getIntent().getData();
            if (data != null) {
                String scheme = data.getScheme();
                if (scheme != null) {
                    if (scheme.equals("evvano")) {
                        verse = data.getQueryParameter("verse");
                        bibleVersion = data.getQueryParameter("bible_version");
                        content = data.getQueryParameter("content");
                    }
                }
            } else {
                Bundle getData = getIntent().getExtras();
                if (getData != null) {
                    verse = getData.getString("verse");
                    bibleVersion = getData.getString("bible_version");
                    content = getData.getString("content");
                }
            }
        }

        // A search intent's query takes priority. Otherwise the keyword comes from the extras and
        // may be null, which the check before the first load turns into an empty string.
        keyword = "";
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            keyword = intent.getStringExtra(SearchManager.QUERY);
        } else {
            Bundle getData = getIntent().getExtras();
            if (getData != null) {
                keyword = getData.getString("keyword");
            }
        }

        loadingContainer = (LinearLayout) this.findViewById(R.id.loadingContainer);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        SlideInUpAnimator animator = new SlideInUpAnimator();
        recyclerView.setItemAnimator(animator);

        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setProgressView(R.layout.item_progress_view);
        // Pagination Layout Manager, Endless Scroll Pagination
        recyclerView.setPager(new ImageGalleryPager(this));

        com.rey.material.widget.Button btnGallery = (com.rey.material.widget.Button) findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen image comes back to onActivityResult under SELECT_PICTURE.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });

        com.rey.material.widget.Button btnCamera = (com.rey.material.widget.Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // From API 23 onward the camera permission is checked at run time. If it is
                    // missing, the request is sent with code CAMERA_REQUEST + 2 and nothing else
                    // happens until onRequestPermissionsResult. Older versions go straight to the
                    // capture.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ImageGalleryActivity.this.checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ImageGalleryActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    CAMERA_REQUEST + 2);
                        } else {
                            startCameraCapture();
                        }
                    } else {
                        startCameraCapture();
                    }
                } catch (Exception e) {
                    // A second failure, such as no camera app, is only logged.
                    try {
                        startCameraCapture();
                    } catch (Exception e2) {
                        Log.e("ERR", String.valueOf(e2.getMessage()));
                    }
                }
            }
        });

        ViewUtil.setBackground(getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
        ViewUtil.setBackground(toolbar, new ThemeDrawable(R.array.bg_toolbar));

        // With no keyword, loadData(false) may serve rows already stored. With a keyword,
        // loadData(true) always asks the network. Both calls are posted, so they run after
        // onCreate returns.
        if (keyword == null || keyword.equals("")) {
            keyword = "";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadData(false);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadData(true);
                }
            });
        }

        // The loaded interstitial is the one onStop shows.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The reference stays null until an ad is loaded.
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });

        loadRewardedAd();
    }

    /**
     * Loads a rewarded ad and attaches a callback that clears rewardedAd when the ad is dismissed,
     * so an ad that has been shown is not offered again. No load-failure callback is set here, so
     * a failed load leaves rewardedAd untouched. The search reward path calls this again to get
     * the next ad.
     */
    public final void loadRewardedAd() {
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        };
        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(callback);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search item, with group 1 and id 101, and sets a SearchView built from the
        // action bar's themed context as its action view.
        final MenuItem searchMenuItem = menu.add(1, 101, 101, this.getString(R.string.search)).setIcon(R.drawable.ic_action_search_dark);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            SearchView searchView = new SearchView(actionBar.getThemedContext());
            searchView.setQueryHint(this.getString(R.string.search_hint));
            final ImageGalleryActivity activity = this;
            // Submitting a query takes one of three paths. An empty query shows a prompt to enter
            // a keyword. If a rewarded ad is loaded, a dialog offers to watch it to search.
            // Otherwise a new ad load starts and the user is told that search only works online.
            // The method returns true in every case.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    if (query.equalsIgnoreCase("")) {
                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                super.onPositiveActionClicked(fragment);
                            }
                        };
                        builder
                                .message(ImageGalleryActivity.this.getString(R.string.please_enter_keyword))
                                .positiveAction("OK");
                        DialogFragment fragment1 = DialogFragment.newInstance(builder);
                        fragment1.show(ImageGalleryActivity.this.getSupportFragmentManager(), null);
                    } else if (rewardedAd != null) {

                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                // keyword is changed and the search reloaded only inside the
                                // reward callback, so closing the ad before earning the reward
                                // leaves the current results as they are. The work runs through
                                // runOnUiThread because it touches views.
                                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                keyword = query;
                                                loadData(true);
                                                loadRewardedAd();
                                            }
                                        });
                                    }
                                });
                                super.onPositiveActionClicked(fragment);
                            }

                            @Override
                            public void onNegativeActionClicked(DialogFragment fragment) {
                                super.onNegativeActionClicked(fragment);
                            }
                        };
                        builder
                                .message(ImageGalleryActivity.this.getString(R.string.search_feature_is_paid))
                                .positiveAction(ImageGalleryActivity.this.getString(R.string.watch_ads))
                                .negativeAction(ImageGalleryActivity.this.getString(R.string.cancel_search));
                        DialogFragment fragment1 = DialogFragment.newInstance(builder);
                        fragment1.show(ImageGalleryActivity.this.getSupportFragmentManager(), null);
                    } else {
                        loadRewardedAd();

                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                super.onPositiveActionClicked(fragment);
                            }
                        };
                        builder
                                .message(ImageGalleryActivity.this.getString(R.string.search_feature_is_only_available_online))
                                .positiveAction("OK");
                        DialogFragment fragment1 = DialogFragment.newInstance(builder);
                        fragment1.show(ImageGalleryActivity.this.getSupportFragmentManager(), null);
                    }

                    return true;

                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

            // Expands the item after the view has been laid out, which is after setActionView
            // below has attached the SearchView, so the search field opens at once.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    MenuItemCompat.expandActionView(searchMenuItem);
                }
            });
            MenuItemCompat.setActionView(searchMenuItem, searchView);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress indicators are hidden for every result, including a cancelled pick.
        hideProgress();
        // A gallery pick takes its URI from the result intent and its rotation from
        // Utils.getOrientation.
        if (requestCode == SELECT_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                mImageCaptureUri = data.getData();
                int angle = Utils.getOrientation(this, mImageCaptureUri);
                setImageUri(mImageCaptureUri, angle, false);
            }
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The EXIF is read from the file handed to the camera, not the content URI's path.
                String img_path = new File(Environment.getExternalStorageDirectory(), "Pic.jpg").getPath();
                int angle = 0;
                try {
                    ExifInterface exif = new ExifInterface(img_path);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;

                    }
                } catch (Exception e) {
                    angle = 0;
                }
                setImageUri(mImageCaptureUri, angle, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the permission asked for by the camera button is granted, the button's capture runs.
        if (requestCode == CAMERA_REQUEST + 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.btnCamera).performClick();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target URI across recreation. The restore side is in onCreate.
        outState.putParcelable("image_capture_uri", mImageCaptureUri);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs each time this screen stops, for example when ImageViewerActivity opens over it, as
        // long as an interstitial has loaded.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled here, including the Up arrow, closes the screen.
        this.finish();
        return true;
    }

    /**
     * Packs the image URI, the rotation in degrees, the asset flag and the three verse fields into
     * extras for ImageViewerActivity. Every caller in this class passes false for isInternalAsset.
     */
    public void setImageUri(Uri imageUri, int angle, boolean isInternalAsset) {
        Intent intent = new Intent(ImageGalleryActivity.this, ImageViewerActivity.class);
        intent.putExtra("image_uri", imageUri);
        intent.putExtra("orientation", angle);
        intent.putExtra("internal_asset", isInternalAsset);
        intent.putExtra("verse", verse);
        intent.putExtra("bible_version", bibleVersion);
        intent.putExtra("content", content);
        startActivity(intent);
    }

    /**
     * On page 1 the passed list becomes the field and a new adapter is built over that same list
     * object. On later pages each incoming row is appended only if no stored row has the same id.
     * For example, with ids 1 to 30 held and a batch of 25 to 54, only 31 to 54 are added, 24
     * rows, and the adapter is then told to redraw.
     */
    public final void onBackgroundsLoaded(List<BackgroundModel> backgroundList) {
        if (pageNumber == 1) {
            this.backgroundList = backgroundList;
            adapter = new GridGalleryRecyclerViewAdapter(ImageGalleryActivity.this, backgroundList);
            adapter.setOnItemClickListener(new GridGalleryRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, final BackgroundModel object) {
                    // A background already in the cache directory opens at once. Otherwise it is
                    // downloaded first and opened in the success callback. Both paths pass
                    // rotation 0.
                    if (object != null) {
                        final File cacheDir = ImageDownloaderConn.createCacheDir(ImageGalleryActivity.this);
                        boolean isFileExist = ImageDownloaderConn.isFileExistInCacheDir(cacheDir, object.image_url);
                        if (!isFileExist) {
                            new ImageDownloaderConn(
                                    ImageGalleryActivity.this,
                                    object.image_url,
                                    true,
                                    false,
                                    new ImageDownloaderConn.OnImageDownloadListener() {
                                        @Override
                                        public void onErrorDownloadImage(Exception e) {
                                            Log.e("ERR", String.valueOf(e.getMessage()));
                                        }

                                        @Override
                                        public void onSuccessDownloadImage(File destination, Bitmap bm) {
                                            try {
                                                Uri imageUri = ImageDownloaderConn.GetUriFromFileNameInCacheDir(ImageGalleryActivity.this, cacheDir, object.image_url);
                                                setImageUri(imageUri, 0, false);
                                            } catch (Exception e) {
                                                Log.e("ERR", String.valueOf(e.getMessage()));
                                            }
                                        }
                                    })
                                    .execute();
                        } else {
                            // If the URI cannot be built, the failure is dropped and the tap does
                            // nothing.
                            Uri imageUri = null;
                            try {
                                imageUri = ImageDownloaderConn.GetUriFromFileNameInCacheDir(ImageGalleryActivity.this, cacheDir, object.image_url);
                            } catch (Exception e) {
                            }

                            if (imageUri != null) {
                                setImageUri(imageUri, 0, false);
                            }
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            if (this.backgroundList == null) {
                this.backgroundList = new ArrayList<>();
            }
            for (BackgroundModel item : backgroundList) {
                boolean exists = false;
                for (BackgroundModel currentItem : this.backgroundList) {
                    if (item.id == currentItem.id) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    this.backgroundList.add(item);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Shows the empty view instead of the grid when the combined list has no rows.
        if (this.backgroundList != null && this.backgroundList.size() > 0) {
            RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.emptyView);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.emptyView);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        // checking has more pages
        hasMorePages = backgroundList == null || backgroundList.size() < pageSize ? false : true;
        // hasMorePages is set on the line before from the size of this batch only. A full batch of
        // 30 means more may follow, while 12 rows or a null batch means none. The load is then
        // marked finished.
        isLoading = false;
    }

    /**
     * Parses the JSON reply with Gson into BackgroundResponseModel and writes its rows in one
     * transaction. It then ends the transaction, closes the database, records the update time and
     * hands the rows to onBackgroundsLoaded.
     */
    @Override
    public void onRemoteCallComplete(String data, int requestID) {
        // process data
        BackgroundResponseModel model = null;
        boolean isOk = false;
        // A null or empty reply skips storage and display but still records the update time and
        // hides the progress indicators.
        if (data != null && !data.equals("")) {
            Gson gson = new Gson();
            try {
                model = gson.fromJson(data, BackgroundResponseModel.class);
                // Start transaction
                SQLiteDatabase db = null;
                try {
                    db = AppDatabaseHelper.getHelper().getWritableDatabase();
                    db.beginTransaction();
                } catch (Exception e) {
                    // When the database cannot be opened, the retry dialog is shown and the method
                    // returns before the update time is recorded.
                    showRetryDialog("Failed to download gallery");
                    return;
                }
                try {
                    // A reply with no rows still commits the empty transaction but leaves isOk
                    // false, so the view is not refreshed.
                    if (model != null && model.data != null && model.data.size() > 0) {
                        // Only page 1 of a browse without a keyword clears the table first. Later
                        // pages and search results are added to what is stored.
                        if ((keyword == null || keyword.equals("")) && pageNumber == 1) {
                            BackgroundDAO.deleteAll();
                        }
                        for (BackgroundModel background : model.data) {
                            BackgroundDAO.insert(background, false);
                        }
                        isOk = true;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Ended without committing, so the stored page stays and the database is
                    // not left locked.
                    db.endTransaction();
                    hideProgress();
                    showRetryDialog("Failed to download gallery");
                    return;
                }

                // Close transaction
                try {
                    // Ending the transaction after setTransactionSuccessful commits it. Errors
                    // while ending or closing are ignored, because the rows have already been
                    // written.
                    db.endTransaction();
                } catch (Exception ignored) {
                }
                try {
                    db.close();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                showRetryDialog("Failed to download gallery");
                return;
            }
        }
        // The stored time is what the 30-day check in loadData compares against. It is written
        // after every reply that gets this far, including one with no rows.
        SettingData settings = MyApplication.getSettings(this);
        // Save last update and set to db
        settings.last_update_image_background = System.currentTimeMillis();
        settings.save();

        if (isOk && model != null) {
            // Update view
            onBackgroundsLoaded(model.data);
        }

        // Hide progress
        hideProgress();
    }

    @Override
    public void onException(Exception ex, int requestID) {
        // handle exception
        this.backgroundList = new ArrayList<>();
        hideProgress();
        showRetryDialog(ex.getMessage());
    }

    /**
     * Shows both loading containers. hideProgress hides them again and also stops the swipe
     * spinner, the list's own refreshing state and both ProgressViews.
     */
    public final void showLoadingIndicator() {
        FrameLayout loadingContainerTop = (FrameLayout) findViewById(R.id.loadingContainerTop);
        loadingContainerTop.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setRefreshing(false);
        FrameLayout loadingContainerTop = (FrameLayout) findViewById(R.id.loadingContainerTop);
        loadingContainerTop.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        ((ProgressView) findViewById(R.id.progress_pv_linear_colors)).stop();
        ((ProgressView) findViewById(R.id.progress_pv_circular_colors)).stop();
    }

    /**
     * When isRefresh is set, the list is cleared and page 1 is requested. Otherwise page
     * pageNumber of the rows stored for the keyword is read, and if none are found the network is
     * used. Stored rows are shown only while the last update is at most 30 days old, which is 30 ×
     * 24 × 60 × 60 × 1000 = 2,592,000,000 ms. The 30L keeps this sum in long arithmetic, because
     * the value is larger than the int maximum of 2,147,483,647. When the rows are too old, the
     * request goes out and the view waits for its reply.
     */
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            backgroundList = new ArrayList<>();

        } else {
            backgroundList = BackgroundDAO.findAllByKeyword(keyword, pageNumber, pageSize);
        }

        if (isRefresh || backgroundList.size() == 0) {
            showLoadingIndicator();
            pageNumber = 1;
            // send request
            (new ImageGalleryDataConn(this, keyword, pageNumber, pageSize, this)).execute();
        } else {
            SettingData settingData = MyApplication.getSettings(this);
            long currentMillis = System.currentTimeMillis();
            // Check last updated (30 days)
            if (currentMillis - settingData.last_update_image_background > 30L * 24 * 60 * 60 * 1000) {
                showLoadingIndicator();
                pageNumber = 1;
                // send request
                (new ImageGalleryDataConn(this, keyword, pageNumber, pageSize, this)).execute();
            } else {
                // Update view
                onBackgroundsLoaded(backgroundList);
                // Hide progress
                hideProgress();
            }
        }
    }

    /**
     * Sends the camera a FileProvider URI, with authority set to the package name plus
     * ".provider", for Pic.jpg at the root of external storage. The write-grant flag lets the
     * camera app save into it. The same file name is used each time, so a new capture replaces the
     * previous one, and the URI is kept in mImageCaptureUri for onActivityResult.
     */
    private void startCameraCapture() {
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        mImageCaptureUri = FileProvider.getUriForFile(this,
                this.getApplicationContext()
                        .getPackageName() + ".provider", photo);
        captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                mImageCaptureUri);

        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(captureIntent, CAMERA_REQUEST);
    }

    /**
     * The message is the passed text, then ". ", then the retry prompt. Yes calls loadData(true),
     * which starts again from page 1 over the network, while No only closes the dialog.
     */
    public final void showRetryDialog(String ex) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // send request
                loadData(true);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder
                .message(ex + ". " + this.getString(R.string.retry_download))
                .positiveAction(this.getString(R.string.yes))
                .negativeAction(this.getString(R.string.no));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(this.getSupportFragmentManager(), null);
    }

}
