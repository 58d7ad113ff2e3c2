/*
 * RecyclerView adapter showing feedback images one per row, each stretched to the screen width
 * less a side inset and loaded with Glide. The image list starts unset and is supplied through
 * refreshDatas, which triggers a full rebind. Tapping a row opens PhotoZoomPagerT with every URL
 * joined by commas and the tapped index selected.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class FeedbackDetailImgLinearLayoutAdapter extends RecyclerView.Adapter<FeedbackDetailImgLinearLayoutAdapter.ViewHolder> {

    private BaseT baseT;
    private LayoutInflater mInflater;
    /**
     * Null until refreshDatas is called; getItemCount reports 0 while AppUtil.isNull says so.
     */
    private JSONArray imgs;

    public FeedbackDetailImgLinearLayoutAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        this.baseT = (BaseT) activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.feedback_detail_image_cell, parent, false);

        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final String img = imgs.optString(position);
        // The cast requires the cell layout to place the image inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
        layoutParams.setMargins(0, baseT.getResources().getDimensionPixelSize(R.dimen.common_8), 0, 0);
        int width = ScreenUtils.getScreenWidth();
        // The width is the screen width minus common_16 on each side; for example, 1080 px with a
        // 48 px dimen gives 984 px. The params object is updated in place on each bind.
        layoutParams.width = width - baseT.getResources().getDimensionPixelSize(R.dimen.common_16) * 2;
        holder.mImageView.setLayoutParams(layoutParams);
        Glide.with(baseT).load(img).into(holder.mImageView);
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < imgs.length(); i++) {
                    data.append(imgs.optString(i)).append(",");
                }
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("data", StringUtils.removeEnd(data.toString(), ","));
                // The index is the position captured at bind time; refreshDatas rebinds all rows,
                // so it stays in step with imgs.
                arguments.put("selectedIndex", position);
                if (baseT instanceof ProductDTNew) {
                    arguments.put("suffix", "_320_234");
                }
                baseT.open(PhotoZoomPagerT.class, arguments);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(!AppUtil.isNull( imgs)) {
            count = imgs.length();
        }
        return count;
    }

    /**
     * Replaces the list wholesale. The array is held by reference, so later edits to it show on
     * the next bind.
     */
    public void refreshDatas(JSONArray datas) {
        this.imgs = datas;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View convertView;
        private ImageView mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            convertView = itemView;
            mImageView = itemView.findViewById(R.id.iv_feedback_detail);
        }
    }
}
