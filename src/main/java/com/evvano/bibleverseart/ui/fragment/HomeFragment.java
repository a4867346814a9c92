/*
 * Shows the category list for the current language with a keyword filter, and starts verse data
 * downloads. CategoryDAO supplies the first cursor to a CategoryCursorAdapter. Queries go through
 * CategoryFilterProvider, and typing through HomeSearchWatcher. The Reload menu item, id 1, and
 * the retry dialog shown after a failure both start VerseDataAsync with this fragment as its
 * HttpConnListener. On success, settings.last_update is stamped and saved, then the list is
 * reloaded. Progress calls and an initial message code 0 go through a HomeProgressHandler bound to
 * the main looper.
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
import com.evvano.bibleverseart.conn.VerseDataAsync;
import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.ReloadInterface;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.adapter.CategoryCursorAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import unnamed.CategoryFilterProvider;
import unnamed.CategoryItemClickListener;
import unnamed.HomeProgressHandler;

public class HomeFragment extends Fragment implements View.OnClickListener, ReloadInterface, HttpConnListener {
	public HomeActivity homeActivity;
	public SettingData settings;
	public ListView listView;
	public CategoryCursorAdapter adapter;
	public View rootView;
	public String keyword;
	public HomeProgressHandler progressHandler;
	public boolean dataLoaded = false;
	/**
	 * Set by the first failure so repeated failures show one snackbar and one dialog; it is
	 * cleared when the user retries or reloads.
	 */
	public boolean errorShown = false;
	public TextView keywordField;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached on attach because onCreateView, the dialogs and the progress calls all use it.
		this.homeActivity = (HomeActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClear) {
			// Setting the text to empty fires the search watcher like any other edit.
			keywordField.setText("");
		} else if (v.getId() == R.id.btnSearch) {
			InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordField.getWindowToken(), 0);
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Group Menu.FIRST, id 1, order 1; onOptionsItemSelected matches the same id 1, so the two
		// must change together.
		menu.add(Menu.FIRST, 1, 1, "Reload").setIcon(R.drawable.ic_action_reload).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		// Without this flag the fragment would not receive onCreateOptionsMenu; it is set again on
		// each view creation.
		setHasOptionsMenu(true);
		settings = MyApplication.getSettings(homeActivity);
		progressHandler = new HomeProgressHandler(this, Looper.getMainLooper());

		if (rootView != null) {
			// language_id is parsed from a string, and a non-numeric value throws; the empty
			// keyword loads every category for that language.
			Cursor cursor = CategoryDAO.findAllCursorByBibleLanguageIdAndKeyword(Integer.parseInt(settings.language_id), "");
			String[] from = new String[] { "category" };
			int[] to = new int[] { R.id.txtCategory };
			adapter = new CategoryCursorAdapter(homeActivity, R.layout.list_category_item, cursor, from, to);

			View emptyView = rootView.findViewById(android.R.id.empty);

			listView = (ListView) rootView.findViewById(R.id.listView);

			listView.setEmptyView(emptyView);

			listView.setOnItemClickListener(new CategoryItemClickListener(this));

			listView.setAdapter(adapter);
		}

		ImageView clearButton = (ImageView) rootView.findViewById(R.id.btnClear);
		clearButton.setOnClickListener(this);

		keywordField = (TextView) rootView.findViewById(R.id.editKeyword);
		keywordField.addTextChangedListener(new HomeSearchWatcher(this));
		adapter.setFilterQueryProvider(new CategoryFilterProvider(this));
		// The message is sent from the main thread, so the handler runs it only after onCreateView
		// returns, with the adapter and filter already in place.
		progressHandler.sendMessage(progressHandler.obtainMessage(0));

		return rootView;
	}

	@Override
	public void onException(Exception e, int what) {
		if (!errorShown) {
			errorShown = true;
			// The multi-line style is applied before the text is set and the snackbar is shown.
			homeActivity.getSnackBar().applyStyle(R.style.SnackBarMultiLine);
			homeActivity.getSnackBar().text(getString(R.string.connection_failed_please_check_your_internet_connection)).show();
			homeActivity.hideProgress();
			SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					// The retry is posted to the main-thread handler and runs after the click
					// returns; errorShown is reset before the new request, so a fresh failure can
					// show the dialog again.
					HomeFragment.this.progressHandler.post(() -> {
						errorShown = false;
						homeActivity.showProgress(homeActivity.getString(R.string.loading_data));
						new VerseDataAsync(homeActivity, HomeFragment.this).execute();
					});
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			builder.message(getString(R.string.retry_download)).positiveAction(getString(R.string.yes)).negativeAction(getString(R.string.no));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(homeActivity.getSupportFragmentManager(), null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == 1) {
			SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					// Resets the guard at once, so a failure of this reload shows its own error
					// dialog.
					errorShown = false;
					homeActivity.showProgress(homeActivity.getString(R.string.loading_data));
					new VerseDataAsync(homeActivity, HomeFragment.this).execute();
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			builder.message(getString(R.string.reload_data_confirmation)).positiveAction(getString(R.string.yes)).negativeAction(getString(R.string.no));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getActivity().getSupportFragmentManager(), null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRemoteCallComplete(String result, int what) {
		// Stores wall-clock milliseconds and saves them before the list is reloaded; the result
		// text itself is not used.
		settings.last_update = System.currentTimeMillis();
		settings.save();
		homeActivity.hideProgress();
		reloadAdapter();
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
			settings = MyApplication.getSettings(homeActivity);
			adapter.setFontSize(homeActivity.getFontSize());
			// Filters with an empty constraint, whatever is typed in the keyword field.
			adapter.getFilter().filter("");
		}
	}

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	public void showProgress() {
		// The null checks make these calls do nothing before onCreateView creates the handler.
		if (progressHandler != null) {
			progressHandler.sendMessage(progressHandler.obtainMessage(1));
		}
	}

	public void hideProgress() {
		if (progressHandler != null) {
			progressHandler.sendMessage(progressHandler.obtainMessage(2));
		}
	}


}
