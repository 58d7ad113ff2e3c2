/*
 * Shows a list of category banner images through JsonArrayAdapter, one JSONObject per row. getView
 * reuses or inflates the cell, and fillConvertView sizes the image, loads the banner's src with
 * Glide and installs a tap handler. A tap first logs a ProductCategorySearch event marked as the
 * bottom banner, using the name from setCategoryName and the banner's title. It then hands the
 * banner object to BaseT.adTapHandler.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SubCategoryBannerFootAdapter extends JsonArrayAdapter {

    private BaseT baseT;
    private int screenWidth;
    private int imgW;
    private int imgH;

    private String oneLevelCategoryName;


    /**
     * The context must be a BaseT. The banner size is fixed once from the screen width; a 1080 px
     * screen gives about 780 by 306 px.
     */
    public SubCategoryBannerFootAdapter(Activity context) {
        super(context);
        baseT = (BaseT) context;
        screenWidth = DeviceInfo.getScreenWidth(context);
        imgW = (int) (screenWidth * 0.7222222f);
        imgH = (int) (imgW * 0.3923077f);
    }

    /**
     * Call this before any tap so the event carries the category name; a null name makes
     * JSONObject.put drop the oneLevelSearchType key.
     */
    public void setCategoryName(String oneLevelCategoryName) {
        this.oneLevelCategoryName = oneLevelCategoryName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent leaves the cell's root layout params unapplied, so the
            // sizes come from fillConvertView.
            convertView = mInflater.inflate(R.layout.product_detail_feedback_image_cell1, null);
        }
        // Each item must be a JSONObject, or the cast throws.
        fillConvertView(convertView, (JSONObject) getItem(position), position);
        return convertView;
    }

    public void fillConvertView(View convertView, final JSONObject each, int position) {
        FrameLayout shopImageLayout = ViewHolder.get(convertView, R.id.shop_image_layout);
        GifImageView feedbackImg = ViewHolder.get(convertView, R.id.feedback_img);
        // Params are reset on every bind. shopImageLayout gets LinearLayout params, so its parent
        // in the cell must be a LinearLayout.
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(imgW, imgH);
        feedbackImg.setLayoutParams(imgParams);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(imgW, imgH);
        shopImageLayout.setLayoutParams(linearParams);
        Glide.with(baseT).load(each.optString("src")).into(feedbackImg);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If building the event throws JSONException, the event is skipped but
                // adTapHandler still runs.
                try {
                    JSONObject data = new JSONObject();
                    data.put("oneLevelSearchType", oneLevelCategoryName);
                    data.put("twoLevelSearchType", each.optString("title"));
                    data.put("ProductCategorySearch_BannerPositon", "bottom");
                    data.put("ProductCategorySearch_IsBanner", 1);
                    SensorsDataAPI.sharedInstance(baseT).track("ProductCategorySearch", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                baseT.adTapHandler(each);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
