/*
 * Keeps the home screen's drawer in step with the view pager. When a page is selected, it resets
 * the back-press count, marks the matching drawer title as selected and dismisses the snack bar.
 */
package com.evvano.bibleverseart.ui.activity;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final HomeActivity activity;

    public PageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    public final void onPageSelected(int position) {        
        activity.backPressCount = 0;

        HomeActivity.DrawerAdapter adapter = activity.drawerAdapter;
        // drawerTitles needs an entry for every pager position.
        String newValue = activity.drawerTitles[position];

        // The drawer list is invalidated only when the selected title actually changes.
        if (! newValue.equals(adapter.selectedTitle)) {            
            adapter.selectedTitle = newValue;            
            adapter.notifyDataSetInvalidated();
        }

        activity.snackBar.dismiss();
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    public final void onPageScrollStateChanged(int state) { }

}
