package com.android.widgets.HeaderAndFooterRecycleView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets or removes the single header and footer of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter. With any other adapter these calls do nothing.
 */
public class RecyclerViewUtils {

    private static HeaderAndFooterRecyclerViewAdapter wrapperOf(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter ? (HeaderAndFooterRecyclerViewAdapter) adapter : null;
    }

    /**
     * Makes view the header. Setting the current header again changes nothing; a different one
     * replaces it.
     */
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapperOf(recyclerView);
        if (adapter == null || view == null) return;
        View old = adapter.getHeaderView();
        if (old == view) return;
        if (old != null) adapter.removeHeaderView(old);
        adapter.addHeaderView(view);
    }

    /**
     * Makes view the footer, replacing any other footer.
     */
    public static void setFooterView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapperOf(recyclerView);
        if (adapter == null || view == null) return;
        View old = adapter.getFooterView();
        if (old == view) return;
        if (old != null) adapter.removeFooterView(old);
        adapter.addFooterView(view);
    }

    public static void removeHeaderView(RecyclerView recyclerView) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapperOf(recyclerView);
        if (adapter != null && adapter.getHeaderView() != null) {
            adapter.removeHeaderView(adapter.getHeaderView());
        }
    }

    public static void removeFooterView(RecyclerView recyclerView) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapperOf(recyclerView);
        if (adapter != null && adapter.getFooterView() != null) {
            adapter.removeFooterView(adapter.getFooterView());
        }
    }
}
