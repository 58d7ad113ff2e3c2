/*
 * Feeds the capped thumbnail grid of a review row: each cell loads one image address with Glide,
 * and the third cell can carry a "+N" label for images left out of the grid. The caller sets
 * moreCount after construction and before filling data. A tap opens the zoomable photo pager with
 * every address from the constructor's array, which may be longer than the displayed data, plus
 * the tapped index.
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

public class FeedBackImgAdapter3 extends JsonArrayAdapter {

    private BaseT baseT;
    private JSONArray imgs;

    public FeedBackImgAdapter3(Activity activity, JSONArray imgs) {
        super(activity);
        this.baseT = (BaseT) activity;
        this.imgs = imgs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.product_detail_feedback_image_cell3, null);
        // Entries are cast to String, so the displayed data must be an array of image addresses.
        final String product = (String) getItem(position);
        fillConvertView(convertView, product, position);
        return convertView;
    }

    /**
     * Number of images beyond those displayed. It defaults to 0, which keeps the overlay hidden on
     * every cell.
     */
    private int moreCount;

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }

    public void fillConvertView(final View convertView, final String product, final int position) {
        final ImageView feedback_img = (ImageView) ViewHolder.get(convertView, R.id.feedback_img);
        TextView more_txt = (TextView) ViewHolder.get(convertView, R.id.more_txt);
        Glide.with(baseT).load(product).into(feedback_img);

        // Only index 2, the third cell, can show the overlay; moreCount 4 gives "+4". Other cells
        // hide it explicitly because a recycled cell may have shown it before.
        if (position == 2 && moreCount > 0) {
            more_txt.setVisibility(View.VISIBLE);
            more_txt.setText(String.format("+%s", moreCount + ""));
        } else {
            more_txt.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the full constructor array, not only the shown entries, so the pager can
                // page past the third image. The tapped position indexes that full list, and the
                // trailing comma is removed below.
                StringBuilder strings = new StringBuilder();
                for (int i = 0; i < imgs.length(); i++) {
                    strings.append(imgs.optString(i));
                    strings.append(",");
                }

                Map<String, Object> mapTmp = new HashMap<>();
                mapTmp.put("data", StringUtils.removeEnd(strings.toString(), ","));
                mapTmp.put("selectedIndex", position);

                // The suffix is sent only when the host activity is a ProductDTNew.
                if (baseT instanceof ProductDTNew) {
                    mapTmp.put("suffix", "_320_234");
                }

                // The event is tracked on every tap. A JSONException is printed, and the pager
                // still opens.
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
