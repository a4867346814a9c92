package com.evvano.bibleverseart.ui.activity;

import com.evvano.bibleverseart.conn.ImageGalleryDataConn;
import com.evvano.bibleverseart.ui.component.EndlessRecyclerView;

public final class ImageGalleryPager implements EndlessRecyclerView.Pager {

    public final ImageGalleryActivity activity;

    public ImageGalleryPager(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * Blocks a new request while one is in flight or after the last page.
     */
    public final boolean shouldLoad() {
        ImageGalleryActivity act = activity;
        return !act.isLoading && act.hasMorePages;
    }

    public final void loadNextPage() {
        final ImageGalleryActivity act = activity;
        // Set at once, so repeated scroll callbacks during the 500 ms delay queue no further
        // loads.
        act.isLoading = true;
        act.mainHandler.postDelayed(new Runnable() {

            public final void run() {

                activity.recyclerView.setRefreshing(false);

                final ImageGalleryActivity act = activity;
                if (act.hasMorePages) {
                    // Cleared before the request, so no more pages load until hasMorePages is set
                    // true again.
                    act.hasMorePages = false;
                    act.pageNumber += 1;

                    
                    ImageGalleryDataConn img_conn = new ImageGalleryDataConn(act, act.keyword, act.pageNumber, act.pageSize, act);
                    img_conn.execute();
                }
            }
        }, 500L);
    }

}
