/*
 * Wraps any adapter it is given in a ProgressAdapter, which adds one extra row while `refreshing`
 * is set and a progress layout exists. Each scroll compares the last visible position with the end
 * of the wrapped adapter's data. Within THRESHOLD of that end, it sets refreshing and calls the
 * pager. The caller must call setRefreshing(false) once the page has arrived, because no further
 * load starts while refreshing is true.
 */
package com.evvano.bibleverseart.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView that asks its pager for the next page when scrolled near its end, showing the
 * progress view as a last row until setRefreshing(false).
 */
public class EndlessRecyclerView extends RecyclerView {

    /**
     * shouldLoad is asked on each scroll that is not already refreshing; loadNextPage runs after
     * refreshing has been set to true.
     */
    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    public static class PositionHelper {
        public interface LastVisiblePositionFinder {
            int findLastVisiblePosition(@NonNull RecyclerView.LayoutManager layoutManager);
        }
    }

    /**
     * How close to the last item a scroll must come to load the next page.
     */
    public static final int THRESHOLD = 6;

    public Pager pager;
    public int progressViewLayout;
    /**
     * Both blocks repeated loads and decides whether the extra progress row exists.
     */
    public boolean refreshing = false;
    public ProgressAdapter progressAdapter;

    public EndlessRecyclerView(Context context) {
        super(context);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A layout of 0 means no progress row is ever added.
     */
    public void setProgressView(int layout) {
        progressViewLayout = layout;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public void setRefreshing(boolean refreshing) {
        // Setting the same value again does nothing, so no redundant notify is posted.
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            // Without an adapter only the flag changes; getItemCount reads it once an adapter is
            // attached.
            if (progressAdapter != null) {
                // Posted: the change may come from a scroll callback, where the adapter can't change.
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // getAdapter therefore returns the wrapper, not the adapter passed in; null clears both.
        progressAdapter = adapter == null ? null : new ProgressAdapter(adapter);
        super.setAdapter(progressAdapter);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (pager == null || progressAdapter == null || refreshing || !pager.shouldLoad()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // The layout manager must be a StaggeredGridLayoutManager or a LinearLayoutManager
        // (GridLayoutManager included), because anything else is cast to LinearLayoutManager.
        int last = layoutManager instanceof StaggeredGridLayoutManager
                ? new MaxLastVisiblePositionFinder().findLastVisiblePosition(layoutManager)
                : ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Uses the wrapped adapter's count, so the progress row is excluded: with 20 items, a load
        // starts once position 13 is visible.
        if (last >= progressAdapter.adapter.getItemCount() - 1 - THRESHOLD) {
            // The flag is set first, so scroll events during the load return early, and a pager
            // that finishes synchronously can clear it again.
            setRefreshing(true);
            pager.loadNextPage();
        }
    }

    /**
     * The given adapter plus the progress view as a last row while refreshing.
     */
    public final class ProgressAdapter extends Adapter<ViewHolder> {
        /**
         * The wrapped adapter must not use -1 as a view type itself.
         */
        public static final int PROGRESS_VIEW_TYPE = -1;
        public final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        public ProgressAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Only onChanged is forwarded, so the wrapped adapter must report changes with
            // notifyDataSetChanged.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example, 10 items while refreshing with a layout set gives 11.
            return adapter.getItemCount() + (refreshing && progressViewLayout != 0 ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the wrapped data exists only while the progress row is shown.
            return position == adapter.getItemCount() ? PROGRESS_VIEW_TYPE : adapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == PROGRESS_VIEW_TYPE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(progressViewLayout, parent, false);
                // An anonymous subclass is used because ViewHolder is abstract.
                return new ViewHolder(view) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The progress row has nothing to bind.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
            }
        }
    }
}
