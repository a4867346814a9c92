/*
 * Lists the user's favorite verses with a keyword filter box. A VerseDAO cursor for the current
 * language backs a VerseCursorAdapter in favorite mode. Typing is observed by KeywordWatcher, and
 * queries run through FavoriteFilterProvider; both hold this fragment. reloadAdapter re-reads
 * settings and reapplies the stored keyword. showProgress and hideProgress post message codes 1
 * and 2 to a FavoriteProgressHandler bound to the main looper, so they may be called from any
 * thread.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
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

import unnamed.FavoriteFilterProvider;
import unnamed.FavoriteItemClickListener;
import unnamed.FavoriteProgressHandler;
import unnamed.KeywordWatcher;

public class FavoriteFragment extends Fragment implements View.OnClickListener, ReloadInterface {
	public HomeActivity homeActivity;
	public SettingData settings;
	public ListView listView;
	public VerseCursorAdapter adapter;
	public View rootView;
	public String keyword;
	public TextView keywordField;
	public FavoriteProgressHandler progressHandler;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClear) {
			// Setting the text to empty fires the text-change listener like any other edit.
			keywordField.setText("");
		} else if (v.getId() == R.id.btnSearch) {
			InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The search button only hides the soft keyboard; it runs no query itself.
			imm.hideSoftInputFromWindow(keywordField.getWindowToken(), 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView uses it for settings and the adapter.
		this.homeActivity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.favorite_fragment, container, false);
		settings = MyApplication.getSettings(homeActivity);
		progressHandler = new FavoriteProgressHandler(this, Looper.getMainLooper());

		if (rootView != null) {
			// language_id is stored as a string, and a non-numeric value throws
			// NumberFormatException; the empty word loads the unfiltered list.
			Cursor cursor = VerseDAO.findAllFavoriteCursorByWord(Integer.parseInt(settings.language_id), "");
			String[] from = new String[] { "verse", "content" };
			int[] to = new int[] { R.id.txtCategory };
			adapter = new VerseCursorAdapter(homeActivity, R.layout.list_item, cursor, from, to, settings.language_id, VerseCursorAdapter.MODE_FAVORITE, this);

			View emptyView = rootView.findViewById(android.R.id.empty);

			listView = (ListView) rootView.findViewById(R.id.listView);

			// The list shows this view instead of rows whenever the adapter is empty.
			listView.setEmptyView(emptyView);

			listView.setOnItemClickListener(new FavoriteItemClickListener());

			listView.setAdapter(adapter);
		}

		ImageView searchButton = (ImageView) rootView.findViewById(R.id.btnSearch);
		ImageView clearButton = (ImageView) rootView.findViewById(R.id.btnClear);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		keywordField = (TextView) rootView.findViewById(R.id.editKeyword);
		keywordField.addTextChangedListener(new KeywordWatcher(this));
		// CursorAdapter asks this provider for a new cursor on every filter call, running the
		// query off the UI thread.
		adapter.setFilterQueryProvider(new FavoriteFilterProvider(this));

		return rootView;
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
			if (keyword == null) {
				// Gives the filter a non-null constraint when no keyword has been stored yet.
				keyword = "";
			}

			// Settings are re-read so a language change reaches the adapter before the new query.
			settings = MyApplication.getSettings(homeActivity);
			adapter.setLanguageId(settings.language_id);
			adapter.setFontSize(homeActivity.getFontSize());
			// Filtering is asynchronous: the provider builds the cursor in the background, and the
			// adapter swaps it in afterwards.
			adapter.getFilter().filter(keyword);
		}
	}

	public static FavoriteFragment newInstance() {
		FavoriteFragment fragment = new FavoriteFragment();
		return fragment;
	}

	public void showProgress() {
		// There is no null check, so this must not run before onCreateView creates the handler.
		progressHandler.sendMessage(progressHandler.obtainMessage(1));
	}

	public void hideProgress() {
		progressHandler.sendMessage(progressHandler.obtainMessage(2));
	}
}
