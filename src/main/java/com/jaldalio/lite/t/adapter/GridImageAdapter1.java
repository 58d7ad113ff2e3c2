/*
 * Shows chosen local media as a grid of thumbnails, with a trailing add cell while fewer than
 * selectMax items are chosen. getItemCount and getItemViewType together put the add cell at index
 * list.size(), and every other index binds list.get(i). Deleting a thumbnail removes it from the
 * list in place, fixes the RecyclerView notifications and reports the new count to
 * OnHandlePicClickListener. Taps on the add cell and on thumbnails go to separate callbacks.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.util.Log;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter1 extends RecyclerView.Adapter<GridImageAdapter1.ViewHolder> {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    private Context context;
    private OnHandlePicClickListener mOnHandlePicClickListener;
    private LayoutInflater mInflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Defaults to 9; setSelectMax does not notify, so call it before the grid is shown or refresh
     * afterwards.
     */
    private int selectMax = 9;

    public GridImageAdapter1(Context context, OnHandlePicClickListener mOnHandlePicClickListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mOnHandlePicClickListener = mOnHandlePicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Stores the caller's list without notifying; deletes edit this same list, so the caller sees
     * the removals.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // Example: with selectMax 9, 4 items give 5 cells with the add cell last, while 9 items
        // give 9 cells and no add cell.
        if (list.size() < selectMax) {
            return list.size() + 1;//显示+号
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.gv_filter_image, viewGroup, false);
        return new ViewHolder(view);
    }


    /**
     * 创建一个ViewHolder
     */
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

    private boolean isShowAddItem(int position) {
        // The index equal to the list size is the add cell; when the list is full, getItemCount
        // never reaches that index.
        int size = list.size() == 0 ? 0 : list.size();
        return position == size;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        //少于最大数量时，显示继续添加的图标
        if (getItemViewType(i) == TYPE_CAMERA) {
            // With no items the add cell stays in the grid, but its image is hidden and gets no
            // click handler.
            if (list.size() == 0) {
                viewHolder.mImg.setVisibility(View.GONE);
            } else {
                viewHolder.mImg.setVisibility(View.VISIBLE);
                viewHolder.mImg.setImageResource(R.drawable.add_photo1);
                viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnHandlePicClickListener.onAddPicClick();//添加图片
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            // INVISIBLE rather than GONE keeps the delete area's space, so the add cell lays out
            // like a thumbnail.
            viewHolder.ll_del.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ll_del.setVisibility(View.VISIBLE);
            viewHolder.ll_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//删除图片
                    // Reads the live adapter position rather than the bind-time i, which goes
                    // stale after earlier removals.
                    int index = viewHolder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        list.remove(index);
                        notifyItemRemoved(index);
                        // A full list had no add cell; one short of selectMax it shows again.
                        if (list.size() == selectMax - 1) {
                            notifyItemInserted(list.size());
                        }
                        // Rebinds the remaining cells so their positions match; with an empty list
                        // it still rebinds the single add cell at index 0.
                        notifyItemRangeChanged(0, list.size() == 0 ? 1 : list.size());
                        // The caller receives the count after the removal.
                        mOnHandlePicClickListener.onRemovePicClick(list.size());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            LocalMedia media = list.get(i);
            // 图片
            String path = "";
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }

            if(media.isCompressed()){
                // Logs the compressed file size in whole kilobytes; for example 153600 bytes logs
                // as 150k.
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }

            Log.i("原图地址::", media.getPath());

            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }

            Glide.with(viewHolder.itemView.getContext())
                    .load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.mImg);
            //itemView 的点击事件
            if (mItemClickListener != null) {
                // Attached only if a listener was already set when this row was bound.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The live position is passed on as is, including NO_POSITION (-1) while
                        // the row is being removed.
                        int adapterPosition = viewHolder.getAdapterPosition();
                        mItemClickListener.onItemClick(adapterPosition, v);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    //自定义的item监听器
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    //自定义的item的点击监听事件
    protected OnItemClickListener mItemClickListener;

    //自定义的item的点击监听方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * onAddPicClick fires from the add cell; onRemovePicClick gets the list size left after a
     * delete.
     */
    public interface OnHandlePicClickListener {
        void onAddPicClick();

        void onRemovePicClick(int len);
    }
}
