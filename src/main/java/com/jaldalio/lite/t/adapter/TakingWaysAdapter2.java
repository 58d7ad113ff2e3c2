/*
 * Shows options from JSON objects as compact rows with a title, an optional image and a check icon
 * that reflects "selected" and appears only when "isShowCb" is true. A click passes the entry to
 * the OnItemClick listener and then to analytics; the adapter reads the selection from the data
 * and never writes it.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TakingWaysAdapter2 extends JsonArrayAdapter{
    public TakingWaysAdapter2(Activity activity) {
        super(activity);
        // The activity must be a BaseT, or the cast throws ClassCastException.
        this.baseT = (BaseT) activity;
    }

    private BaseT baseT;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the cell layout's own root params are not applied.
            convertView = mInflater.inflate(R.layout.taking_ways_cell2, null);
        }
        JSONObject each = (JSONObject) getItem(position);
        fillConvertView(convertView, each);
        return convertView;
    }


    public void fillConvertView(View convertView, final JSONObject each) {
        TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
        ImageView descImg = ViewHolder.get(convertView, R.id.desc_img);
        ImageView selectCb = ViewHolder.get(convertView, R.id.select_cb);

        // The image shows only when "imgPath" is non-empty, and is hidden otherwise so a reused
        // row does not show it.
        if (StringUtils.isNotEmpty(each.optString("imgPath"))) {
            baseT.showView(descImg);
            Glide.with(baseT).load(each.optString("imgPath")).into(descImg);
        } else {
            baseT.hideView(descImg, true);
        }

        // Checked icon when "selected" is true, unchecked otherwise; a missing flag reads as
        // false.
        selectCb.setImageResource(each.optBoolean("selected") ? R.drawable.single_choosed : R.drawable.unchoose1);
        // GONE removes the icon's space entirely when "isShowCb" is false or missing.
        selectCb.setVisibility(each.optBoolean("isShowCb")?View.VISIBLE:View.GONE);

        // Self-pick entries are titled by "name" and all others by "value".
        if(each.optBoolean("fromSelfPick")){//selfPick
            //获取name
            titleTxt.setText(each.optString("name"));
        }else{//普通方式
            //获取value
            titleTxt.setText(each.optString("value"));
        }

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
