/*
 * Builds the colour panel of the image viewer: an opacity slider and a row of eleven colour
 * swatches. The slider starts from the activity's alpha converted to a percentage, and its changes
 * go to an OpacityChangeListener holding this fragment. Each swatch gets a ColorClickListener
 * carrying its ARGB value. All sizes are given in dp and scaled by the activity's density field.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;
import com.rey.material.widget.Slider;

import unnamed.ColorClickListener;
import unnamed.OpacityChangeListener;

public class ColorFragment extends Fragment {
	public static final String TAG = "ColorFragment";

	public ImageViewerActivity imageViewerActivity;
	public Slider opacitySlider;
	public View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.imageViewerActivity = (ImageViewerActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.color_fragment, container, false);

		opacitySlider = (Slider) rootView.findViewById(R.id.sliderOpacity);

		// alpha (0-255) shown as a percentage
		int opacityValue = imageViewerActivity.getAlpha();
		float maxAlpha = 255;
		// The multiply is done in int, then divided as float: alpha 128 gives 12800 / 255 = 50.19,
		// which the cast below truncates to 50.
		float opacityPercent = ((opacityValue * 100) / maxAlpha);

		// The initial value is set before the listener is attached, so the listener gets no event
		// for it.
		opacitySlider.setValue((int) opacityPercent, false);
		opacitySlider.setOnPositionChangeListener(new OpacityChangeListener(this));

		LinearLayout colorContainer = (LinearLayout) rootView.findViewById(R.id.colorContainer);

		// Swatches appear in this order; the loop bound of 11 must match this array's length.
		int[] colors = new int[] { 0xFF000000, 0xFF95A5A6, 0xFFFFFFFF, 0xFF3D566E, 0xFFA66BBE, 0xFF419FDD, 0xFF40D47E, 0xFF1DD0AD, 0xFFEA6153, 0xFFE98B39, 0xFFF2CA27 };

		int color;
		// At density 2.0 this gives 80 px squares, a 2 px frame, 8 px vertical and 16 px
		// horizontal margins.
		int size = (int) (40.00f * imageViewerActivity.density);
		int stroke = (int) (1.00f * imageViewerActivity.density);
		int margins = (int) (4f * imageViewerActivity.density);
		int hMargins = (int) (8f * imageViewerActivity.density);

		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams layoutParams;
		RelativeLayout colorBorder;
		for (int i = 0; i < 11; i++) {
			color = colors[i];

			layoutParams = new LinearLayout.LayoutParams(size, size);

			colorBorder = new RelativeLayout(imageViewerActivity);
			// The black background, padded by stroke on every side, shows as a one-dp frame around
			// the inner colour view, which fills the rest.
			colorBorder.setBackgroundColor(Color.BLACK);

			layoutParams.leftMargin = hMargins;
			layoutParams.rightMargin = hMargins;
			layoutParams.topMargin = margins;
			layoutParams.bottomMargin = margins;
			colorBorder.setPadding(stroke, stroke, stroke, stroke);
			colorBorder.setLayoutParams(layoutParams);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			View colorView = new View(imageViewerActivity);
			colorView.setBackgroundColor(color);
			// The click listener sits on the inner colour view, not on the frame.
			colorView.setOnClickListener(new ColorClickListener(this, color));
			colorView.setLayoutParams(params);

			colorBorder.addView(colorView);
			colorContainer.addView(colorBorder);
		}
		return rootView;
	}

	public static ColorFragment newInstance() {
		ColorFragment fragment = new ColorFragment();
		return fragment;
	}

}
