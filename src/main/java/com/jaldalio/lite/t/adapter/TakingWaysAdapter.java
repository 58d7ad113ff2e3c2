/*
 * Shows a list of options from JSON objects as cards, each with a title, an optional image, an
 * extra name row for entries flagged "fromSelfPick", and an underlined tip text. The card
 * background follows each entry's "selected" flag. The adapter never writes that flag: a click
 * only passes the entry to the OnItemClick listener and then to analytics, so the highlight moves
 * only when the data is changed and redrawn.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TakingWaysAdapter extends JsonArrayAdapter {
    public TakingWaysAdapter(Activity activity) {
        super(activity);
        // The activity must be a BaseT, or the cast throws ClassCastException.
        this.baseT = (BaseT) activity;
    }

    private BaseT baseT;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the cell layout's own root params are not applied.
            convertView = mInflater.inflate(R.layout.taking_ways_cell, null);
        }
        JSONObject each = (JSONObject) getItem(position);
        fillConvertView(convertView, each);

        return convertView;
    }

    public void fillConvertView(View convertView, final JSONObject each) {
        TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
        ImageView descImg = ViewHolder.get(convertView, R.id.desc_img);
        ImageView selectCb = ViewHolder.get(convertView, R.id.select_cb);
        final LinearLayout mainContentLL = ViewHolder.get(convertView, R.id.ll_main_content);
        LinearLayout selfPickNameLL = ViewHolder.get(convertView, R.id.ll_self_pick_name);
        TextView selfPickNameTv = ViewHolder.get(convertView, R.id.name_txt);
        TextView selectTipsTv = ViewHolder.get(convertView, R.id.select_txt);
        // optBoolean gives false when "selected" is missing or not a boolean.
        boolean isDefault = each.optBoolean("selected");
        // The image shows only when "imgPath" is non-empty; otherwise it is hidden so a reused
        // cell does not show it.
        if (StringUtils.isNotEmpty(each.optString("imgPath"))) {
            baseT.showView(descImg);
            Glide.with(baseT).load(each.optString("imgPath")).into(descImg);
        } else {
            baseT.hideView(descImg, true);
        }
        // Set on every bind so a reused cell switches back to the default style when its new entry
        // is not selected.
        mainContentLL.setBackgroundResource(isDefault?R.drawable.address_choosen4:R.drawable.round_corner_shade_default_style);
        // Both branches take the title from "value"; self-pick entries also show the "name" row,
        // and other entries hide it.
        if(each.optBoolean("fromSelfPick")){//selfPick
            baseT.showView(selfPickNameLL);
            titleTxt.setText(each.optString("value"));
            selfPickNameTv.setText(each.optString("name"));
        }else{//普通方式
            titleTxt.setText(each.optString("value"));
            baseT.hideView(selfPickNameLL,true);
        }
        selectTipsTv.setText(each.optString("selectTips"));
        // setFlags replaces the paint's flags with just the underline flag.
        selectTipsTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        // Rebuilt on each bind so the click passes the entry currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClick != null) {
                    mOnItemClick.itemClick(each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Optional; without it clicks only reach analytics.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    private OnItemClick mOnItemClick;

    public interface OnItemClick {
        void itemClick(JSONObject selectItemObj);
    }
}
