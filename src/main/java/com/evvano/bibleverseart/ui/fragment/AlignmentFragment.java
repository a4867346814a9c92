/*
 * Lets the user pick left, centre or right alignment for the verse text in the image viewer
 * activity. Each button writes its choice back through setTextAlignment, and the chosen button is
 * drawn at full alpha 255 while the other two are dimmed to 0x50. On creation the buttons mirror
 * the alignment read from getTextAlignment.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;

public class AlignmentFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "AlignmentFragment";

	public ImageViewerActivity imageViewerActivity;
	public ImageButton leftButton;
	public ImageButton centerButton;
	public ImageButton rightButton;
	public View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreateView reads the alignment from this reference, so it must be set before the view
		// is built.
		this.imageViewerActivity = (ImageViewerActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.alignment_fragment, container, false);

		leftButton = (ImageButton) rootView.findViewById(R.id.btnAlignLeft);
		leftButton.setOnClickListener(this);

		centerButton = (ImageButton) rootView.findViewById(R.id.btnAlignCenter);
		centerButton.setOnClickListener(this);

		rightButton = (ImageButton) rootView.findViewById(R.id.btnAlignRight);
		rightButton.setOnClickListener(this);

		// Any value other than CENTER or RIGHT, such as LEFT or a combined gravity, highlights the
		// left button.
		int textAlign = imageViewerActivity.getTextAlignment();
		if (textAlign == Gravity.CENTER) {
			centerButton.setAlpha(255);
			leftButton.setAlpha(0x50);
			rightButton.setAlpha(0x50);
		} else if (textAlign == Gravity.RIGHT) {
			centerButton.setAlpha(0x50);
			leftButton.setAlpha(0x50);
			rightButton.setAlpha(255);
		} else {
			centerButton.setAlpha(0x50);
			leftButton.setAlpha(255);
			rightButton.setAlpha(0x50);
		}

		return rootView;
	}

	public static AlignmentFragment newInstance() {
		AlignmentFragment fragment = new AlignmentFragment();
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Only the three alignment buttons register this listener. Each case updates the activity
		// first, then repaints the same alpha pattern onCreateView uses, so both places must be
		// kept in step.
		switch (v.getId()) {
		case R.id.btnAlignLeft:
			imageViewerActivity.setTextAlignment(Gravity.LEFT);
			centerButton.setAlpha(0x50);
			leftButton.setAlpha(255);
			rightButton.setAlpha(0x50);
			break;
		case R.id.btnAlignCenter:
			imageViewerActivity.setTextAlignment(Gravity.CENTER);
			centerButton.setAlpha(255);
			leftButton.setAlpha(0x50);
			rightButton.setAlpha(0x50);
			break;
		case R.id.btnAlignRight:
			imageViewerActivity.setTextAlignment(Gravity.RIGHT);
			centerButton.setAlpha(0x50);
			leftButton.setAlpha(0x50);
			rightButton.setAlpha(255);
			break;
		}
	}

}
