/*
 * Supplies paging for the gallery's endless list. It reports whether another page may be fetched,
 * and after a half-second delay on the activity's main handler it starts a data request for the
 * next page using the activity's keyword, page number and page size.
 */
package com.evvano.bibleverseart.ui.activity;

import com.evvano.bibleverseart.conn.ImageGalleryDataConn;
import com.evvano.bibleverseart.ui.component.EndlessRecyclerView;

public final class ImageGalleryPager implements EndlessRecyclerView.Pager {

    public final ImageGalleryActivity activity;

    public ImageGalleryPager(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    public final boolean shouldLoad() {
        return !activity.isLoading && activity.hasMorePages;
    }

    public final void loadNextPage() {
        activity.isLoading = true;
        activity.mainHandler.postDelayed(new Runnable() {

            public final void run() {

                activity.recyclerView.setRefreshing(false);

                if (activity.hasMorePages) {
                    // Clearing hasMorePages before the request makes shouldLoad return false until
                    // it is set again, so each call starts at most one page request.
                    activity.hasMorePages = false;
                    activity.pageNumber += 1;

                    
                    ImageGalleryDataConn img_conn = new ImageGalleryDataConn(activity, activity.keyword, activity.pageNumber, activity.pageSize, activity);
                    img_conn.execute();
                }
            }
        }, 500L);
    }

}
