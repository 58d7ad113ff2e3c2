/*
 * Binds image URLs into grid cells that load each picture with Glide and, on the third cell, lay a
 * "+N" count of further images over it. The host activity is cast to BaseT and serves as both the
 * Glide context and the screen launcher. A tap on any cell joins the whole imgs array into one
 * comma-separated string and opens PhotoZoomPagerT at the tapped index, after logging a Sensors
 * Data event.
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
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackImgAdapter4 extends JsonArrayAdapter {

    private BaseT baseT;
    /**
     * Used only to build the zoom pager's list; the cells themselves take their URL from getItem.
     */
    private JSONArray imgs;
    /**
     * Number of images beyond those shown. It is read at bind time, so set it before the list is
     * drawn, because setMoreCount does not refresh views.
     */
    private int moreCount;
    public FeedBackImgAdapter4(Activity activity, JSONArray imgs) {
        super(activity);
        baseT = (BaseT) activity;
        this.imgs = imgs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.product_detail_feedback_image_cell3 ,null);
        }
        fillConvertView(convertView ,(String)getItem(position),position);
        return convertView;
    }

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }

    public void fillConvertView(View convertView,final String img,final int position){
        ImageView imageView = ViewHolder.get(convertView ,R.id.feedback_img);
        TextView moreTxt  = ViewHolder.get(convertView ,R.id.more_txt);
        Glide.with(baseT).load(img).into(imageView);
        // Only position 2 gets the badge; for example, moreCount 5 shows "+5". Every other cell
        // hides it again, which matters because recycled views keep their last visibility.
        if(position == 2 && moreCount>0) {
            moreTxt.setVisibility(View.VISIBLE);
            moreTxt.setText(String.format("+%s",moreCount+""));
        }else{
            moreTxt.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < imgs.length(); i++) {
                    data.append(imgs.optString(i)).append(",");
                }
                Map<String, Object> arguments = new HashMap<>();
                // removeEnd drops the trailing comma, so ["a","b"] gives "a,b".
                arguments.put("data", StringUtils.removeEnd(data.toString(), ","));
                arguments.put("selectedIndex", position);
                if (baseT instanceof ProductDTNew) {
                    arguments.put("suffix", "_320_234");
                }

                try {
                    JSONObject sensorsData = new JSONObject();
                    sensorsData.put("PackageTrackClick_ButtonName", "PackageTrackPictures");
                    SensorsDataAPI.sharedInstance(baseT).track("PackageTrackClick", sensorsData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                baseT.open(PhotoZoomPagerT.class, arguments);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
