/*
 * Base class for RecyclerView adapters that use one layout: every item view is inflated from
 * mLayoutId, and a subclass fills it in convert with the item at that position. The list may be
 * null, which counts as empty.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected int mLayoutId;

    public CommonRecycleAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public CommonRecycleAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }


    /**
     * Keeps the caller's list reference and redraws every item, with no per-item change events.
     */
    public void refreshData(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecycleViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        // This is only reached while getItemCount is positive, so mDatas is non-null here.
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(RecycleViewHolder holder, T t);


}
