/*
 * Builds the font panel of the image viewer: a shadow checkbox, a text-size slider, and a
 * horizontal strip with one sample label per file in the fonts asset folder. Each label is drawn
 * in its own typeface; clicking it hands that typeface to the activity and dims every other label.
 * OpenSans.ttf starts highlighted, and after the first layout the strip scrolls so its label is in
 * view. Colours follow the ThemeManager theme: theme 0 uses black, any other uses white.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;
import com.evvano.bibleverseart.utils.StringUtils;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.CheckBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.FontSizeSeekListener;
import unnamed.ShadowCheckListener;

public class FontFragment extends Fragment {
	public static final String TAG = "FontFragment";

	public ImageViewerActivity imageViewerActivity;
	public SeekBar sizeSlider;
	public View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.imageViewerActivity = (ImageViewerActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.font_fragment, container, false);

		CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.chkShadow);
		// The box always starts checked; its listener is attached afterwards, so this initial
		// state is not reported.
		checkBox.setChecked(true);

		checkBox.setOnCheckedChangeListener(new ShadowCheckListener(this));

		final com.rey.material.widget.TextView textView = (com.rey.material.widget.TextView) rootView.findViewById(R.id.lblSize);
		textView.setText(imageViewerActivity.getTextSize() + "px");

		sizeSlider = (SeekBar) rootView.findViewById(R.id.seekBar);
		sizeSlider.setMax(143);
		// The initial progress is the size minus one, so a size of 40 puts the thumb at 39 of 143.
		sizeSlider.setProgress(imageViewerActivity.getTextSize() - 1);
		sizeSlider.setOnSeekBarChangeListener(new FontSizeSeekListener(this, textView));

		// Runs after inflation because it looks up the strip views inside rootView.
		loadData();

		return rootView;
	}

	public static FontFragment newInstance() {
		FontFragment fragment = new FontFragment();
		return fragment;
	}

	public void loadData() {
		// The theme is read once and captured by every click handler, so those handlers keep the
		// colours of this moment.
		int theme = ThemeManager.getInstance().getCurrentTheme();
		LinearLayout.LayoutParams lparam;
		TextView textView;
		AssetManager assetManager = imageViewerActivity.getAssets();
		List<String> stringList = new ArrayList<String>();
		final HorizontalScrollView fontContainerScroller = (HorizontalScrollView) rootView.findViewById(R.id.fontContainerScroller);
		final LinearLayout fontContainer = (LinearLayout) rootView.findViewById(R.id.fontContainer);

		try {
			// If listing the assets throws, the rest of the strip is skipped and the error is
			// logged.
			String[] list = assetManager.list("fonts");

			int vPadding = (int) (4 * imageViewerActivity.density);
			int hPadding = (int) (8 * imageViewerActivity.density);
			for (final String string : list) {
				stringList.add(string);

				lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				textView = new TextView(imageViewerActivity);
				textView.setPadding(hPadding, vPadding, hPadding, vPadding);
				textView.setText(StringUtils.replaceAll(string, ".ttf", ""));
				// The label shows the name passed through StringUtils.replaceAll, while the tag
				// keeps the full file name that the layout listener matches.
				textView.setTag(string);
				final Typeface typeface = Typeface.createFromAsset(imageViewerActivity.getAssets(), "fonts/" + string);

				textView.setTypeface(typeface);
				if (theme == 0) {
					// OpenSans.ttf starts at full colour and every other font at alpha 0x30; the
					// click handler uses the same two colours.
					if (string.equalsIgnoreCase("OpenSans.ttf")) {
						textView.setTextColor(Color.BLACK);
					} else {
						textView.setTextColor(0x30000000);
					}
				} else {
					if (string.equalsIgnoreCase("OpenSans.ttf")) {
						textView.setTextColor(Color.WHITE);
					} else {
						textView.setTextColor(0x30FFFFFF);
					}
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				final int finalTheme = theme;
				// textView is reassigned on each pass, so the anonymous listener needs its own
				// final copy of this label.
				final TextView finalTextView = textView;

				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageViewerActivity.setTypeface(typeface);
						if (finalTheme == 0) {
							finalTextView.setTextColor(Color.BLACK);
						} else {
							finalTextView.setTextColor(Color.WHITE);
						}
						// The clicked label was already set to full colour; the loop dims the rest
						// by comparing display text, so any label whose text equals the clicked
						// one is left unchanged.
						int childCount = fontContainer.getChildCount();
						for (int i = 0; i < childCount; i++) {
							View child = fontContainer.getChildAt(i);
							if (child instanceof TextView) {
								TextView childTextView = (TextView) child;
								if (!childTextView.getText().equals(finalTextView.getText())) {
									if (finalTheme == 0) {
										childTextView.setTextColor(0x30000000);
									} else {
										childTextView.setTextColor(0x30FFFFFF);
									}
								}
							}
						}
					}
				});

				textView.setLayoutParams(lparam);
				fontContainer.addView(textView);
			}

			// Child positions are known only after layout, so the scroll waits for the first
			// global layout pass.
			fontContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int childCount = fontContainer.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = fontContainer.getChildAt(i);
						if (child instanceof TextView && child.getTag().toString().equalsIgnoreCase("OpenSans.ttf")) {
							// Places the OpenSans label 40 dp from the strip's left edge: left 600
							// px at density 2 gives 520. HorizontalScrollView clamps scrollTo to
							// its range, so a negative value near the start becomes 0.
							int scrollX = child.getLeft() - Math.round(40 * imageViewerActivity.density);
							fontContainerScroller.scrollTo(scrollX, 0);
						}
					}

					// Removed after its first run, so later layouts do not scroll the strip back.
					fontContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
	}

}
