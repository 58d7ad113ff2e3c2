/*
 * Feeds a grid of review thumbnails, loading one image address per cell through Glide, and opens
 * the zoomable photo pager when a cell is tapped. The constructor's array is kept for the click
 * handler, which passes every address in it plus the tapped index. The displayed data and that
 * array are therefore expected to list the images in the same order.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class FeedBackImgAdapter extends JsonArrayAdapter {

    private BaseT baseT;
    private JSONArray imgs;

    public FeedBackImgAdapter(Activity activity, JSONArray imgs) {
        super(activity);
        this.baseT = (BaseT) activity;
        this.imgs = imgs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.product_detail_feedback_image_cell, null);
        // Entries are cast to String, so the data given to this adapter must hold image addresses,
        // not objects.
        final String product = (String) getItem(position);
        fillConvertView(convertView, product, position);
        return convertView;
    }

    public void fillConvertView(final View convertView, final String product, final int position) {
        final ImageView feedback_img = (ImageView) ViewHolder.get(convertView, R.id.feedback_img);
        Glide.with(baseT).load(product).into(feedback_img);

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Joins all addresses with commas, then strips the trailing one: ["a","b"] becomes
                // "a,b," and then "a,b".
                StringBuilder strings = new StringBuilder();
                for (int i = 0; i < imgs.length(); i++) {
                    strings.append(imgs.optString(i));
                    strings.append(",");
                }

                Map<String, Object> mapTmp = new HashMap<>();
                mapTmp.put("data", StringUtils.removeEnd(strings.toString(), ","));
                mapTmp.put("selectedIndex", position);

                // The suffix is added only when the host activity is a ProductDTNew; other hosts
                // send just data and selectedIndex.
                if (baseT instanceof ProductDTNew) {
                    mapTmp.put("suffix", "_320_234");
                }

                // The analytics event is sent on every image tap. A JSONException is printed, and
                // the pager still opens.
                try {
                    JSONObject prop = new JSONObject();
                    prop.put("ProductDetailsButtonClick_ClickPosition", "FeedbackProductPictures");
                    SensorsDataAPI.sharedInstance(baseT).track("ProductDetailsButtonClick", prop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                baseT.open(PhotoZoomPagerT.class, mapTmp);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }
}
