package com.android.widgets.HeaderAndFooterRecycleView;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads and sets the LoadingFooter state of a RecyclerView wrapped by
 * HeaderAndFooterRecyclerViewAdapter. The footer is created on first use.
 */
public class RecyclerViewStateUtils {

    /**
     * Does nothing for a finishing activity, for an adapter that is not the wrapper, or while the
     * inner adapter holds fewer than pageSize items (one short page has no next page to load).
     * Switching to Loading scrolls the footer into view.
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize, LoadingFooter.State state, View.OnClickListener errorListener) {
        if (instance == null || instance.isFinishing() || recyclerView == null) return;
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (!(outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter)) return;
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
        RecyclerView.Adapter inner = adapter.getInnerAdapter();
        if (inner == null || inner.getItemCount() < pageSize) return;

        LoadingFooter footerView;
        if (adapter.getFooterView() instanceof LoadingFooter) {
            footerView = (LoadingFooter) adapter.getFooterView();
        } else {
            footerView = new LoadingFooter(instance);
            RecyclerViewUtils.setFooterView(recyclerView, footerView);
        }
        footerView.setState(state);
        if (errorListener != null) footerView.setOnClickListener(errorListener);
        if (state == LoadingFooter.State.Loading) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * The footer's state, or Normal when the list has no LoadingFooter.
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter outerAdapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            View footer = ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterView();
            if (footer instanceof LoadingFooter) {
                return ((LoadingFooter) footer).getState();
            }
        }
        return LoadingFooter.State.Normal;
    }
}
