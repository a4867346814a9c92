/*
 * Manages the home toolbar's navigation button through the Material library's toolbar manager.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.rey.material.app.ToolbarManager;

/**
 * Navigation button of the home toolbar: opens the drawer, or closes it when it is open.
 */
public final class DrawerNavigation extends ToolbarManager.BaseNavigationManager {
    public final HomeActivity activity;

    public DrawerNavigation(HomeActivity activity, FragmentManager fragmentManager, Toolbar toolbar, DrawerLayout drawerLayout) {
        // The base class keeps the drawer layout as mDrawerLayout; the style sets the drawer
        // navigation icon.
        super(R.style.Material_Drawable_NavigationDrawer, fragmentManager, toolbar, drawerLayout);
        this.activity = activity;
    }

    @Override
    public final void onNavigationClick() {
        // activity.drawerFrame must be the drawer child of that layout, because opening, closing
        // and the open check all refer to it.
        if (mDrawerLayout.isDrawerOpen(activity.drawerFrame)) {
            mDrawerLayout.closeDrawer(activity.drawerFrame);
        } else {
            mDrawerLayout.openDrawer(activity.drawerFrame);
        }
    }
}
