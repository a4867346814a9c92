/*
 * Adds no behaviour to ViewPager; its two constructors pass straight through, so it can be created
 * in code or inflated from layout XML.
 */
package com.evvano.bibleverseart.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the home screen's tabs and of the editor's tool pages.
 */
public class MaterialViewPager extends ViewPager {
    public MaterialViewPager(Context context) {
        super(context);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
