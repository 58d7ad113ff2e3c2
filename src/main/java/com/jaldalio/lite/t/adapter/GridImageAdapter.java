/*
 * Keeps a list of picked LocalMedia and shows one cell per item, plus an add cell while the list
 * is shorter than selectMax. getItemCount and getItemViewType together decide that the add cell,
 * if there is one, is always at position list.size(). onBindViewHolder sets up each recycled
 * holder as an add cell or a picture cell and resets the listeners of the other kind. setList
 * keeps the caller's list itself, so a deletion changes that list in place and then notifies the
 * adapter.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked images, each with a delete button, followed by an add cell while fewer than
 * selectMax are picked. The add cell shows even when nothing is picked yet and calls
 * onAddPicClickListener; a picture cell calls OnItemClickListener with its position. Deleting
 * removes the picture from the list the adapter was given.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * View type of the add cell.
     */
    public static final int TYPE_CAMERA = 1;
    /**
     * View type of a picture cell.
     */
    public static final int TYPE_PICTURE = 2;

    private LayoutInflater mInflater;
    /**
     * Starts empty, so the add cell shows before setList is called.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Picture limit, 9 unless setSelectMax changes it; at the limit the add cell disappears.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    protected OnItemClickListener mItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    /**
     * Lowering the limit below the number of pictures removes the add cell but keeps all the
     * pictures.
     */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Neither this nor setSelectMax redraws the grid; the caller notifies the adapter.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9 and 3 pictures there are 4 cells, the last one adding; at 9 there is no
        // add cell.
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // position equals list.size() only when the add cell exists; for example, with 3 pictures
        // position 3 is the add cell.
        return position == list.size() ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both view types use the same layout, and binding decides what the cell shows.
        View view = mInflater.inflate(R.layout.gv_filter_image, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        LinearLayout ll_del;
        TextView tv_duration;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView) view.findViewById(R.id.fiv);
            ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
            tv_duration = (TextView) view.findViewById(R.id.tv_duration);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The duration label stays hidden in every cell.
        if (viewHolder.tv_duration != null) {
            viewHolder.tv_duration.setVisibility(View.GONE);
        }
        //少于最大数量时，显示继续添加的图标
        if (getItemViewType(position) == TYPE_CAMERA) {
            viewHolder.mImg.setImageResource(R.drawable.add_photo1);
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();//添加图片
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // INVISIBLE keeps the delete button's space, and the item listener is cleared because
            // a recycled holder may carry a picture cell's listener.
            viewHolder.ll_del.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setClickable(false);
            return;
        }
        // Clears the add listener that a recycled holder may still carry.
        viewHolder.mImg.setOnClickListener(null);
        viewHolder.mImg.setClickable(false);
        viewHolder.ll_del.setVisibility(View.VISIBLE);
        viewHolder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除图片
                // The live position, since earlier removals shift the rows.
                int index = viewHolder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // For example, with 3 pictures removing index 1 leaves a count of 3, and the
                    // range change rebinds rows 1 and 2, the moved picture and the add cell.
                    notifyItemRangeChanged(index, getItemCount() - index);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        LocalMedia media = list.get(position);
        // 压缩过或裁剪过的图片以最终结果为准，否则显示原图
        String path;
        if (media.isCompressed()) {
            path = media.getCompressPath();
        } else if (media.isCut()) {
            path = media.getCutPath();
        } else {
            path = media.getPath();
        }
        // The picture is cropped to fill the cell, and Glide caches both the source and the
        // resized result on disk.
        Glide.with(viewHolder.itemView.getContext())
                .load(path)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.mImg);
        //itemView 的点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because the bound position is stale after earlier removals.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (mItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(adapterPosition, v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    //自定义的item监听器
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Without a listener, clicks on picture cells do nothing except tracking.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
