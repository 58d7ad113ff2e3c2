/*
 * Shows a list of filter chips whose names come from filterDatas. Each chip's selected state lives
 * in outFilterMap, keyed by position. A tap only reports the position through onClickFilter. The
 * host then calls clickRefresh, which flips that entry, redraws all chips and passes the entry and
 * the whole map to onSelectOutFilter. outFilterMap needs an entry for every position, because
 * binding reads the entry for each chip directly.
 */
package com.jaldalio.lite.t.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顶部过滤器adapter
 */

public class OutFilterAdapter extends RecyclerView.Adapter<OutFilterAdapter.FilterViewHolder> {

    /**
     * Position i of filterDatas supplies the chip name, and key i of outFilterMap supplies its
     * selection flag.
     */
    private JSONArray filterDatas;
    private Map<Integer, JSONObject> outFilterMap;
    private Context mContext;

    public interface OutFilterListener {
        void onSelectOutFilter(JSONObject j, Map<Integer, JSONObject> filterMap);

        void onClickFilter(int position);
    }

    private OutFilterListener listener;

    public OutFilterAdapter(Context context, JSONArray filterDatas, Map<Integer, JSONObject> outFilterMap, OutFilterListener listener) {
        this.filterDatas = filterDatas;
        this.outFilterMap = outFilterMap;
        this.mContext = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_out_filter, parent, false);
        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Margins are 4, 7 and 16dp converted to pixels. The first chip gets 16dp on its left and
        // the last gets 16dp on its right. Inner edges get 4dp, so neighbouring chips are 8dp
        // apart. With a single chip, the position-0 branch wins and its right margin is 4dp.
        int s1 = DensityUtil.dip2px(mContext, 4);
        int s2 = DensityUtil.dip2px(mContext, 7);
        int s3 = DensityUtil.dip2px(mContext, 16);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemLl.getLayoutParams();
        if (position == 0) {
            layoutParams.setMargins(s3, s2, s1, s2);
        } else if (position == filterDatas.length() - 1) {
            layoutParams.setMargins(s1, s2, s3, s2);
        } else {
            layoutParams.setMargins(s1, s2, s1, s2);
        }
        holder.itemLl.setLayoutParams(layoutParams);
        JSONObject j = filterDatas.optJSONObject(position);
        String name = j.optString("name");
        holder.nameTv.setText(name);
        // A selected chip gets white text on a filled orange background. Otherwise it gets
        // color_77 text on a white bordered background.
        if (outFilterMap.get(position).optBoolean("isSelected")) {
            holder.nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.itemLl.setBackgroundResource(R.drawable.round_orange_full);

        } else {
            holder.nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_77));
            holder.itemLl.setBackgroundResource(R.drawable.round_corner_border_white_bg_style);
        }
        // The captured position stays valid only because every change goes through
        // notifyDataSetChanged, which rebinds all chips.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClickFilter(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Flips isSelected on the stored object in place. A missing flag reads as false, so the first
     * call sets it to true. The same object is put back under the same key. Any holder of this
     * map, including the caller who passed it in, sees the change.
     */
    public void clickRefresh(int position) {
        JSONObject jsonObject = outFilterMap.get(position);
        boolean isSelected = !jsonObject.optBoolean("isSelected");
        AppUtil.addKeyValue2JsonObject(jsonObject, "isSelected", isSelected);
        outFilterMap.put(position, jsonObject);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectOutFilter(jsonObject, outFilterMap);
        }
    }

    @Override
    public int getItemCount() {
        return filterDatas == null ? 0 : filterDatas.length();
    }

    /**
     * Both references are replaced together, and every chip is redrawn against the new pair.
     */
    public void refreshDatas(JSONArray filterDatas, Map<Integer, JSONObject> outFilterMap) {
        this.filterDatas = filterDatas;
        this.outFilterMap = outFilterMap;
        notifyDataSetChanged();
    }

    /**
     * itemView is kept as its own field alongside the base class's field of the same name, and
     * both hold the inflated root.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView nameTv;
        LinearLayout itemLl;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameTv = itemView.findViewById(R.id.tv_name_item);
            this.itemLl = this.itemView.findViewById(R.id.ll_item);
        }
    }
}
