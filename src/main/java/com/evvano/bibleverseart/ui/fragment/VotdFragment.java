/*
 * Shows the verse of the day for the current language from VOTDDAO, filtered by a keyword box. It
 * asks VotdDataConn for new data when no rows are stored or the last download is over a day old.
 * The result comes back through HttpConnListener: on success it saves the time and reloads the
 * list. On failure it shows a snack bar and a retry dialog once per failed round, guarded by
 * errorShown. A Reload menu item asks for confirmation and then downloads again.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.conn.VotdDataConn;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.ReloadInterface;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.adapter.VerseCursorAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import unnamed.VotdFilterQueryProvider;
import unnamed.VotdFragmentHandler;
import unnamed.VotdItemClickListener;
import unnamed.VotdKeywordWatcher;

public class VotdFragment extends Fragment implements View.OnClickListener, HttpConnListener, ReloadInterface {
    public static final String TAG = "VotdFragment";
    public View rootView;
    public String keyword;
    public VerseCursorAdapter adapter;
    public VotdFragmentHandler handler;
    public ListView listView;
    public TextView keywordField;
    public HomeActivity activity;
    public boolean pendingFlag = false;
    /**
     * Set by the first failure and cleared whenever a new download is started from a dialog.
     * Further exceptions before that show nothing more.
     */
    public boolean errorShown = false;
    public SettingData settings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HomeActivity) this.getActivity();
    }

    public static VotdFragment newInstance() {
        VotdFragment fragment = new VotdFragment();
        return fragment;
    }

    public VotdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.votd_fragment, container, false);
        // Needed for onCreateOptionsMenu to be called, which adds the Reload item.
        setHasOptionsMenu(true);

        settings = MyApplication.getSettings(activity);
        handler = new VotdFragmentHandler(this, Looper.getMainLooper());

        if (rootView != null) {
            // language_id is a string here, and a value that is not a number throws
            // NumberFormatException. The list starts with an empty keyword.
            Cursor cursor = VOTDDAO.findAllCursorByKeyword(Integer.parseInt(settings.language_id), "");
            String[] from = new String[]{"verse", "content", "bible_version"};
            int[] to = new int[]{R.id.txtVerse, R.id.txtContent};
            adapter = new VerseCursorAdapter(activity, R.layout.list_item, cursor, from, to, settings.language_id, VerseCursorAdapter.MODE_VOTD, this);

            View emptyView = rootView.findViewById(android.R.id.empty);
            listView = rootView.findViewById(R.id.listView);
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(new VotdItemClickListener(this));
            listView.setAdapter(adapter);
        }

        ImageView btnClear = rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);

        keywordField = rootView.findViewById(R.id.editKeyword);
        keywordField.addTextChangedListener(new VotdKeywordWatcher(this));
        adapter.setFilterQueryProvider(new VotdFilterQueryProvider(this));

        // Counts stored rows for the current language only, so a newly chosen language with no
        // rows starts a download.
        int count = VOTDDAO.findCount(Integer.parseInt(settings.language_id));

        if (count == 0) {
            new VotdDataConn(activity, this).execute();
        } else {
            // 1000*60*60*24 = 86,400,000 ms, one day, which still fits in an int. If the last
            // update was 25 hours ago, the difference is 90,000,000, which is larger, so the data
            // is downloaded again.
            if (System.currentTimeMillis() - settings.last_update_votd > (1000 * 60 * 60 * 24)) {
                new VotdDataConn(activity, this).execute();
            }
        }
        // Message code 0 is sent after any download has been started; VotdFragmentHandler handles
        // it on the main thread.
        handler.sendMessage(handler.obtainMessage(0));
        return rootView;
    }

    public void showProgress() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    public void hideProgress() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The Reload item uses Menu.FIRST as its id, and onOptionsItemSelected matches on that id.
        menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "Reload")
                .setIcon(R.drawable.ic_action_reload)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == Menu.FIRST) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Cleared so that a failure of this new download shows its snack bar and
                    // dialog again.
                    errorShown = false;
                    activity.showProgress(activity.getString(R.string.loading_data));
                    new VotdDataConn(activity, VotdFragment.this).execute();
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            builder.message(getString(R.string.reload_data_confirmation))
                    .positiveAction(getString(R.string.yes))
                    .negativeAction(getString(R.string.no));

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getActivity().getSupportFragmentManager(), null);
        }
        // The superclass result is returned even when Reload was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRemoteCallComplete(String jsonFromNet, int eventType) {
        // Only download results are handled. The JSON string is not read here; the list is
        // refreshed from the database.
        if (eventType == VotdDataConn.REQUEST_CODE) {
            // The saved time is what the one-day check in onCreateView compares against, so no
            // download follows for the next day.
            settings.last_update_votd = System.currentTimeMillis();
            settings.save();
            activity.hideProgress();
            reloadAdapter();
        }
    }

    @Override
    public void onException(Exception e, int eventType) {
        if (!errorShown) {
            errorShown = true;
            activity.getSnackBar().applyStyle(R.style.SnackBarMultiLine);
            activity.getSnackBar().text(getString(R.string.connection_failed_please_check_your_internet_connection)).show();
            activity.hideProgress();

            // The retry dialog repeats the Reload dialog's steps but queues them on the handler.
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Posted to the main-looper handler, so the retry starts only after this click
                    // callback has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorShown = false;
                            activity.showProgress(activity.getString(R.string.loading_data));
                            new VotdDataConn(activity, VotdFragment.this).execute();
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

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClear) {
            // Emptying the box goes through the keyword watcher just as deleting by hand would.
            keywordField.setText("");
        } else if (v.getId() == R.id.btnSearch) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordField.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor goes with its view; onCreateView opens a new one.
        adapter.changeCursor(null);
    }

    @Override
    public void reloadAdapter() {
        // Null until the view is created, so a download result that arrives earlier does not touch
        // the list.
        if (adapter != null) {
            if (keyword == null) {
                keyword = "";
            }
            settings = MyApplication.getSettings(this.activity);
            adapter.setLanguageId(settings.language_id);
            // Unlike VerseFragment, the font size is also applied here, taken from the activity
            // each time.
            adapter.setFontSize(activity.getFontSize());
            adapter.getFilter().filter(keyword);
        }
    }
}
