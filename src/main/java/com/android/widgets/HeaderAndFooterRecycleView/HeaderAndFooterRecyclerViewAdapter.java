/*
 * Presents one flat list to a RecyclerView: header views at positions 0 to h-1, then the inner
 * adapter's items, then the footer views. getItemViewType gives each header and footer view a type
 * of its own through an identity map. onCreateViewHolder looks that type up again and wraps that
 * very view in a holder; any type it can't find goes to the inner adapter. The observer registered
 * on the inner adapter re-reads the header count on every notice before forwarding it. Adding or
 * removing a header or footer triggers a full data set change.
 */
package com.android.widgets.HeaderAndFooterRecycleView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an inner RecyclerView.Adapter and shows header views before its items and footer views
 * after them. Inner positions and change notifications are shifted by the header count.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header and footer view types count up from here. Each view keeps its own type for as long
     * as it is attached to this adapter, so a holder never shows another header's view.
     */
    private static final int TYPE_BASE = Integer.MIN_VALUE;

    /**
     * May be null, in which case getInnerCount reports zero items.
     */
    private RecyclerView.Adapter mInnerAdapter;
    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private final ArrayList<View> mFooterViews = new ArrayList<>();
    /**
     * Keyed by identity rather than equals, so each view object gets its own type. Removing a view
     * drops its entry, so re-adding it later gives it a fresh type.
     */
    private final Map<View, Integer> mViewTypes = new IdentityHashMap<>();
    /**
     * Inner adapter types must stay clear of the values handed out from here, because
     * findViewForType would claim them as headers or footers first.
     */
    private int mNextType = TYPE_BASE;

    /**
     * Registered on the inner adapter by setAdapter. Each callback reads the header count at the
     * moment of the notice, so the shift follows headers added after registration.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, an inner change at 3 for 4 items becomes outer positions 5 to 8.
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // The framework only reports single-item moves.
            int headers = getHeaderViewsCount();
            notifyItemMoved(fromPosition + headers, toPosition + headers);
        }
    };

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        setAdapter(innerAdapter);
    }

    public void setAdapter(RecyclerView.Adapter innerAdapter) {
        // Unregistering first stops a replaced adapter from still pushing its notices into this
        // one.
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = innerAdapter;
        if (mInnerAdapter != null) {
            mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        }
        // A full refresh, since every inner position may now differ.
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        // Null and a view already in the list are ignored, so a header is never shown twice.
        if (header == null || mHeaderViews.contains(header)) return;
        mHeaderViews.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null || mFooterViews.contains(footer)) return;
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        if (mHeaderViews.remove(view)) {
            // Forgetting the type means holders cached under the old type are never asked for
            // again.
            mViewTypes.remove(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (mFooterViews.remove(view)) {
            mViewTypes.remove(view);
            notifyDataSetChanged();
        }
    }

    /**
     * The first header, or null when there is none.
     */
    public View getHeaderView() {
        return mHeaderViews.isEmpty() ? null : mHeaderViews.get(0);
    }

    /**
     * The first footer, or null when there is none.
     */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    private int getInnerCount() {
        return mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
    }

    public boolean isHeader(int position) {
        // True only for positions 0 to headerCount-1.
        return position >= 0 && position < mHeaderViews.size();
    }

    public boolean isFooter(int position) {
        // Example: with 1 header, 5 inner items and 2 footers, the footers are at 6 and 7, and 8
        // lies past getItemCount, so it counts as neither.
        return position >= mHeaderViews.size() + getInnerCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + getInnerCount() + mFooterViews.size();
    }

    /**
     * Returns the view's stored type, or assigns the next one the first time the view is seen.
     * getItemViewType calls this, so types are created as positions are first asked for.
     */
    private int typeOf(View view) {
        Integer type = mViewTypes.get(view);
        if (type == null) {
            type = mNextType++;
            mViewTypes.put(view, type);
        }
        return type;
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaderViews.size();
        if (position < headers) {
            return typeOf(mHeaderViews.get(position));
        }
        int inner = getInnerCount();
        if (position < headers + inner) {
            return mInnerAdapter.getItemViewType(position - headers);
        }
        // Positions past the headers and inner items index into the footers; with 2 headers and 3
        // items, position 6 is footer 1.
        return typeOf(mFooterViews.get(position - headers - inner));
    }

    /**
     * Reverses typeOf by scanning the headers, then the footers; null means the type belongs to
     * the inner adapter.
     */
    private View findViewForType(int viewType) {
        for (View v : mHeaderViews) {
            if (typeOf(v) == viewType) return v;
        }
        for (View v : mFooterViews) {
            if (typeOf(v) == viewType) return v;
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = findViewForType(viewType);
        if (view == null) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        // A view can have only one parent, so the header is detached from wherever it was last
        // attached before the new holder takes it.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Headers and footers take the full width, and every column of a staggered grid.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Keeps the height the caller set but not its width.
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams slp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            slp.setFullSpan(true);
            view.setLayoutParams(slp);
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // An empty anonymous subclass, because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int headers = mHeaderViews.size();
        // Headers and footers get no binding; their views are shown as they are.
        if (position >= headers && position < headers + getInnerCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headers);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int headers = mHeaderViews.size();
        if (position >= headers && position < headers + getInnerCount()) {
            // Same as the two-argument bind, but passes the payloads through for partial updates.
            mInnerAdapter.onBindViewHolder(holder, position - headers, payloads);
        }
    }
}
