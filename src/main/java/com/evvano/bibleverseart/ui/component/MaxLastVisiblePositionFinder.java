/*
 * Reports the highest adapter position among the last visible items of every span in a staggered
 * grid.
 */
package com.evvano.bibleverseart.ui.component;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class MaxLastVisiblePositionFinder implements EndlessRecyclerView.PositionHelper.LastVisiblePositionFinder {
    // Largest of the last visible positions over all spans
    @Override
    public final int findLastVisiblePosition(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Passing null makes the layout manager allocate a fresh array with one entry per span;
        // the cast throws for any other kind of layout manager.
        int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
        int max = positions[0];
        for (int index = 1; index < positions.length; index++) {
            if (max < positions[index]) {
                // Seeded with the first span's value, so spans [7, 9, 8] give 9.
                max = positions[index];
            }
        }
        return max;
    }
}
