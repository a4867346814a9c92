/*
 * Shows the about screen and fills its version label from the installed package's version name,
 * prefixed by the localized version string. The host activity is cached on attach because
 * onCreateView needs it for the package lookup.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.HomeActivity;

public class AboutFragment extends Fragment {
	public static final String TAG = "AboutFragment";

	public HomeActivity homeActivity;
	public View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a HomeActivity.
		this.homeActivity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.about_fragment, container, false);

		TextView txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
		String version = "";
		try {
			version = homeActivity.getPackageManager().getPackageInfo(homeActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		// If the lookup threw or gave an empty name, the label keeps its layout text; a version
		// name of 1.4 yields the resource text, a space, then 1.4.
		if (!version.equals("")) {
			txtVersion.setText(getResources().getString(R.string.version) +  " " + version);
		}

		return rootView;
	}

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		return fragment;
	}

}
