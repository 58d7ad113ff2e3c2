package com.android.widgets.HeaderAndFooterRecycleView;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jaldalio.lite.core.RecycleViewScrollListener;

/**
 * Calls onLoadNextPage once the last item is on screen: while the user scrolls towards the end
 * and again when scrolling stops there. Every scroll is also reported to the
 * RecycleViewScrollListener, if one is set.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private RecycleViewScrollListener recycleViewScrollListener;

    public void setRecycleViewScrollListener(RecycleViewScrollListener listener) {
        this.recycleViewScrollListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recycleViewScrollListener != null) {
            recycleViewScrollListener.onScrollPositon();
        }
        // A layout pass reports (0, 0); only a real move towards the end counts here.
        if ((dx > 0 || dy > 0) && isLastItemVisible(recyclerView)) {
            onLoadNextPage(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isLastItemVisible(recyclerView)) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * Called with the RecyclerView when its end is reached. Subclasses load the next page.
     */
    public void onLoadNextPage(View view) {
    }

    private boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return false;
        int total = layoutManager.getItemCount();
        if (layoutManager.getChildCount() == 0 || total == 0) return false;
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = RecyclerView.NO_POSITION;
            for (int p : positions) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return false;
        }
        return lastVisible >= total - 1;
    }
}
