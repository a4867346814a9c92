/*
 * Option panel inside ImageViewerActivity with two check boxes: one for the verse and one for the
 * Bible version. The boxes start checked and unchecked. Each later change goes to a listener built
 * with this fragment. Through that fragment the listener can reach the hosting activity, which is
 * saved at attach time.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;
import com.rey.material.widget.CheckBox;

import unnamed.ShowBibleVersionCheckListener;
import unnamed.ShowVerseCheckListener;

public class OptionFragment extends Fragment {
    public static final String TAG = "OptionFragment";
    public View rootView;
    public ImageViewerActivity imageViewerActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than ImageViewerActivity.
        this.imageViewerActivity = (ImageViewerActivity) this.getActivity();
    }

    /**
     * No arguments are set; the panel takes its starting state only from the defaults in
     * onCreateView.
     */
    public static OptionFragment newInstance() {
        OptionFragment customFragment = new OptionFragment();
        return customFragment;
    }

    public OptionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.option_fragment, container, false);
        // switches_cb1 controls the verse and switches_cb2 the Bible version, going by the
        // listener each one receives.
        CheckBox verseCheckBox = rootView.findViewById(R.id.switches_cb1);
        CheckBox bibleVersionCheckBox = rootView.findViewById(R.id.switches_cb2);
        // The initial states are set before the listeners are attached below, so these two calls
        // never reach ShowVerseCheckListener or ShowBibleVersionCheckListener.
        verseCheckBox.setChecked(true);
        bibleVersionCheckBox.setChecked(false);

        verseCheckBox.setOnCheckedChangeListener(new ShowVerseCheckListener(this));
        bibleVersionCheckBox.setOnCheckedChangeListener(new ShowBibleVersionCheckListener(this));
        return rootView;
    }
}
