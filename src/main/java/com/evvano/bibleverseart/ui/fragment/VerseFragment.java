/*
 * Lists verses from VerseDAO for one category and keyword, through a VerseCursorAdapter in a
 * ListView inside HomeActivity. The keyword box has a watcher, and the adapter has a filter query
 * provider; both are built with this fragment, so they can read its fields. Progress messages go
 * through a handler bound to the main looper. reloadAdapter reruns the filter with the saved
 * keyword after reloading the language setting.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.ReloadInterface;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.adapter.VerseCursorAdapter;

import unnamed.VerseFilterQueryProvider;
import unnamed.VerseFragmentHandler;
import unnamed.VerseItemClickListener;
import unnamed.VerseKeywordWatcher;

public class VerseFragment extends Fragment implements View.OnClickListener, ReloadInterface {
    public static final String TAG = "VerseFragment";
    public View rootView;
    public VerseCursorAdapter adapter;
    public VerseFragmentHandler handler;
    public ListView listView;
    public TextView keywordField;
    public String keyword;
    public HomeActivity activity;
    public SettingData settings;
    /**
     * Read from the arguments in onCreateView. It is 0 when the list was opened from the home
     * search box.
     */
    public int categoryId;
    public boolean initialFlag = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not HomeActivity; activity is used for
        // settings, the adapter and the keyboard.
        this.activity = (HomeActivity) this.getActivity();
    }

    /**
     * All three values travel in the arguments, so they are restored if the system recreates the
     * fragment.
     */
    public static VerseFragment newInstance(int categoryId, String category, String keyword) {
        VerseFragment verseFragment = new VerseFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putString("category", category);
        args.putString("keyword", keyword);
        verseFragment.setArguments(args);
        return verseFragment;
    }

    public VerseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.verse_fragment, container, false);

        // Settings are loaded before the adapter because the adapter is given
        // settings.language_id.
        settings = MyApplication.getSettings(activity);

        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getInt("category_id");
            keyword = args.getString("keyword");
        }

        // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
        handler = new VerseFragmentHandler(this, Looper.getMainLooper());

        if (rootView != null) {
            Cursor cursor = VerseDAO.findAllCursorByCategoryIdAndKeyWord(categoryId, keyword);
            String[] from = new String[]{"verse", "content", "bible_version"};
            int[] to = new int[]{R.id.txtVerse, R.id.txtContent};
            adapter = new VerseCursorAdapter(activity, R.layout.list_item, cursor, from, to, settings.language_id, VerseCursorAdapter.MODE_VERSE, this);

            // When the cursor has no rows, the list shows android.R.id.empty in its place.
            View emptyView = rootView.findViewById(android.R.id.empty);
            listView = rootView.findViewById(R.id.listView);
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(new VerseItemClickListener(this));
            listView.setAdapter(adapter);
        }

        ImageView btnClear = rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);

        // The watcher and the filter provider are attached before setText below. A keyword passed
        // in newInstance therefore reaches the watcher just as typed text would.
        keywordField = rootView.findViewById(R.id.editKeyword);
        keywordField.addTextChangedListener(new VerseKeywordWatcher(this));
        adapter.setFilterQueryProvider(new VerseFilterQueryProvider(this));
        if (keyword != null && !keyword.equals("")) {
            keywordField.setText(keyword);
            // The caret moves to the end of the prefilled text; for "love", pos is 4.
            int pos = keywordField.length();
            Selection.setSelection(keywordField.getEditableText(), pos);
        }

        return rootView;
    }

    public void showProgress() {
        if (handler != null) {
            // Sends message code 1; VerseFragmentHandler decides what it does on the main thread.
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    public void hideProgress() {
        if (handler != null) {
            // Sends message code 2 to the same handler.
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClear) {
            keywordField.setText("");
        } else if (v.getId() == R.id.btnSearch) {
            // Hides the soft keyboard of the window the keyword box is in.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordField.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor goes with its view; onCreateView opens a new one.
        adapter.changeCursor(null);
    }

    @Override
    public void reloadAdapter() {
        if (adapter != null) {
            // A null keyword becomes "", so the filter always gets a non-null constraint.
            if (keyword == null) {
                keyword = "";
            }
            // Settings are read again so a changed language reaches the adapter before it filters
            // again.
            settings = MyApplication.getSettings(activity);
            adapter.setLanguageId(settings.language_id);
            adapter.getFilter().filter(keyword);
        }
    }
}
