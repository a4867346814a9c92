/*
 * Pages the image editing tools in a FragmentPagerAdapter with five tabs: font, color, alignment,
 * others and text. Titles come from string resources, and each fragment is created on first
 * request and then cached by position in a SparseArray.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.VerseModel;
import com.evvano.bibleverseart.ui.fragment.AlignmentFragment;
import com.evvano.bibleverseart.ui.fragment.ColorFragment;
import com.evvano.bibleverseart.ui.fragment.FontFragment;
import com.evvano.bibleverseart.ui.fragment.OptionFragment;
import com.evvano.bibleverseart.ui.fragment.TextFragment;

public class ImageToolsAdapter extends FragmentPagerAdapter {
	
	public final int count;
	public final SparseArray<Fragment> fragments;	
	public final VerseModel verse;
	
	/**
	 * Static, so building another adapter replaces the titles seen by every instance.
	 */
	public static String[] titles;
	
	public ImageToolsAdapter(FragmentManager fm, Context context, VerseModel verse) {		
		super(fm);
		
		this.verse = verse;
		
		titles = new String[]{
				context.getString(R.string.font),
				context.getString(R.string.color),
				context.getString(R.string.alignment),
				context.getString(R.string.others),
				context.getString(R.string.text)
		};
		
		// The page count follows the titles array, so a new tab needs both a title and a branch in
		// getItem.
		count = titles.length;
		
		this.fragments = new SparseArray<>();
	}

	public Fragment getItem(int position) {
		
		if (fragments.get(position) != null) {
			return fragments.get(position);
		}
		
		// Only positions 0 to 4 create a fragment; any other position leaves the cache empty and
		// returns null.
		if(position == 0){
			fragments.put(position, FontFragment.newInstance());
		}
		else if(position == 1){
			fragments.put(position, ColorFragment.newInstance());
		}
		else if(position == 2){
			fragments.put(position, AlignmentFragment.newInstance());
		}
		else if(position == 3){
			fragments.put(position, OptionFragment.newInstance());
		}
		else if(position == 4){
			// Only the text tab receives the verse.
			fragments.put(position, TextFragment.newInstance(verse));
		}
		
		return fragments.get(position);
		
	}

	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public int getCount() {
		return count;
	}
}
