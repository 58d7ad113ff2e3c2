/*
 * Binds one entry of a package's tracking timeline into a recycled list row built from a JSON
 * item. The row gets a connector line, an icon or coloured dot, a grid of photos, a wrapped set of
 * up to ten buttons and an optional alert block with its own button. The buttons are placed by
 * hand inside a FrameLayout by moving a left/top margin cursor across the screen width. Clicks on
 * the station button and the alert button go to the registered OnItemClick listener. Other buttons
 * open their link in a web view through the hosting BaseT activity.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomNullGridView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfoAdapter extends JsonArrayAdapter {

    /**
     * Hosting activity cast to BaseT, used for visibility changes, dimensions, image loading,
     * inflating buttons and opening web views; the constructor cast throws ClassCastException for
     * any other activity.
     */
    private BaseT baseT;

    /**
     * Optional listener; both click paths check it for null, so rows still render and click
     * harmlessly when none is set.
     */
    private OnItemClick mOnItemClick;


    public void setOnItemClick(OnItemClick mOnItemClick) {
        this.mOnItemClick = mOnItemClick;
    }

    public TrackInfoAdapter(Activity activity) {
        super(activity);
        this.baseT = (BaseT) activity;
    }

    /**
     * A recycled convertView is reused and only inflated when null, so fillConvertView must reset
     * every view it touches or the row keeps the previous entry's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.package_track_cell, null);
        }
        fillConvertView(convertView, position, (JSONObject) getItem(position));

        return convertView;
    }

    public void fillConvertView(View convertView, int position, final JSONObject item) {

        ImageView orderTrackingImg = ViewHolder.get(convertView, R.id.order_tracking_img);
        ImageView navi_img = ViewHolder.get(convertView, R.id.navi_img);
        View orderTrackingBottomLine = ViewHolder.get(convertView, R.id.order_tracking_bottom_line);
        TextView orderTrackingInfoTxt = ViewHolder.get(convertView, R.id.order_tracking_info_txt);
        TextView orderTrackingTsTxt = ViewHolder.get(convertView, R.id.order_tracking_ts_txt);
        FrameLayout btn_layout = ViewHolder.get(convertView, R.id.btn_layout);

        LinearLayout addition_layout = ViewHolder.get(convertView, R.id.addition_layout);
        TextView addition_txt = ViewHolder.get(convertView, R.id.addition_txt);
        TextView addition_btn = ViewHolder.get(convertView, R.id.addition_btn);

        CustomNullGridView img_list = ViewHolder.get(convertView, R.id.img_list);

        // The last row hides its bottom connector so the timeline line stops at the final entry.
        if (position == getCount() - 1) {
            baseT.hideView(orderTrackingBottomLine, false);
        } else {
            baseT.showView(orderTrackingBottomLine);
        }

        String stationButtonShow = item.optString("stationButtonShow");

        // A non-empty photoList gets a fresh FeedBackImgAdapter4 on each bind, which replaces
        // whatever adapter the recycled grid held before.
        JSONArray photoList = item.optJSONArray("photoList");
        if (AppUtil.isNull(photoList)) {
            img_list.setVisibility(View.GONE);
        } else {
            img_list.setVisibility(View.VISIBLE);
            FeedBackImgAdapter4 adapter1 = new FeedBackImgAdapter4(baseT, photoList);
            img_list.setAdapter(adapter1);
            adapter1.fillNewData(photoList);
        }

        // An entry with traceIcon shows that image at the common_18 size; otherwise it shows a
        // smaller common_8 dot.
        int pxIconNormal = baseT.getDimen(R.dimen.common_18);
        int pxDotIcon = baseT.getDimen(R.dimen.common_8);
        String icon = item.optString("traceIcon");
        if (StringUtils.isNotBlank(icon)) {
            orderTrackingImg.setLayoutParams(new LinearLayout.LayoutParams(pxIconNormal, pxIconNormal));
            baseT.displayGifWithGlide(baseT, orderTrackingImg, icon);
        } else {
            orderTrackingImg.setLayoutParams(new LinearLayout.LayoutParams(pxDotIcon, pxDotIcon));
            // Among plain dots, only the first row gets the orange dot and every later row gets
            // the grey one.
            if (position == 0) {
                orderTrackingImg.setImageDrawable(baseT.getResources().getDrawable(R.drawable.circle_color_orange));
            } else {
                orderTrackingImg.setImageDrawable(baseT.getResources().getDrawable(R.drawable.circle_color_d8));
            }
        }

        //  Station
        final JSONObject packageTrackItemStationVO = item.optJSONObject("packageTrackItemStationVO");

        // Recycled rows still hold the buttons from their last bind, so they are removed before
        // new ones are added.
        btn_layout.removeAllViews();
        int margin = baseT.getDimen(R.dimen.common_8);
        int screen_width = DeviceInfo.getScreenWidth(baseT);
        int btnHeight = baseT.getDimen(R.dimen.search_item_height);
        // left_margin and top_margin act as a cursor for where the next button's top-left corner
        // goes, starting one margin in from each edge.
        int left_margin = margin;
        int top_margin = margin;

        JSONArray traceBtnList = item.optJSONArray("traceBtnList");
        try {
            // A non-blank stationButtonShow becomes a tag-2 button, and a missing traceBtnList is
            // created so the button still appears.
            if (StringUtils.isNotBlank(stationButtonShow)) {
                JSONObject jsonObject = new JSONObject();
                baseT.addKeyValue2JsonObject(jsonObject, "btnName", stationButtonShow);
                baseT.addKeyValue2JsonObject(jsonObject, "tag", 2);
                if (traceBtnList == null) {
                    traceBtnList = new JSONArray();
                }
                // put(0, …) sets index 0, so the station button takes the place of any button
                // already at the front of the list.
                traceBtnList.put(0, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // At most ten buttons are drawn; a null list gives zero, for example 12 entries give 10
        // and 3 give 3.
        int length = (traceBtnList != null && traceBtnList.length() >= 10) ? 10 : (traceBtnList != null ? traceBtnList.length() : 0);

        for (int j = 0; j < length; j++) {
            final JSONObject jsonObject = traceBtnList.optJSONObject(j);
            final int tag = jsonObject.optInt("tag");

            TextView tv = (TextView) baseT.inflateView(R.layout.package_track_btn_cell);

            // Tag 2 marks the station button, shown with an orange border and text; every other
            // tag uses the grey style.
            if (tag == 2) {
                tv.setBackgroundResource(R.drawable.round_transparent_bg_orange_border);
                tv.setTextColor(baseT.getResources().getColor(R.color.orange));
            } else {
                tv.setBackgroundResource(R.drawable.round_transparent_bg_gray_border);
                tv.setTextColor(baseT.getResources().getColor(R.color.color_gray_66));
            }
            // Both border drawables are used as a GradientDrawable here, and their fill is set to
            // white.
            GradientDrawable background = (GradientDrawable) tv.getBackground();
            background.setColor(Color.parseColor("#ffffff"));

            tv.setText(jsonObject.optString("btnName"));

            // Width is the measured label plus one margin on each side, capped at two thirds of
            // the screen; e.g. a 200px label with 24px margin gives 248px, and on a 1080px screen
            // the cap is 720px.
            int width = (int) tv.getPaint().measureText(jsonObject.optString("btnName")) + 2 * margin;
            width = Math.min(width, screen_width * 2 / 3);

            // The button wraps to a new line when it would pass the right margin; e.g. with cursor
            // 900, width 248 and screen 1080, 1148 > 1056, so top moves down by btnHeight + margin
            // and left resets to margin.
            if (left_margin + width > screen_width - margin) {
                top_margin = top_margin + btnHeight + margin;
                left_margin = margin;
            }

            FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(width, btnHeight);
            // The first button keeps a left margin of 0, while later buttons, including ones that
            // wrap, use the cursor value.
            if (j != 0) {
                btnParams.leftMargin = left_margin;
            }
            btnParams.topMargin = top_margin;

            // The anonymous listener needs a final reference to the label.
            final String stationButtonShowTemp = stationButtonShow;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The station button sends its station object and label to the listener; other
                    // buttons open btnLink through openWebView under the "url" key.
                    if (tag == 2) {
                        if (mOnItemClick != null) {
                            mOnItemClick.btnClick(packageTrackItemStationVO, stationButtonShowTemp);
                        }
                    } else {
                        Map<String, Object> data = new HashMap<>();
                        data.put("url", jsonObject.optString("btnLink"));
                        baseT.openWebView(data);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            btn_layout.addView(tv, btnParams);

            // The cursor moves past this button plus one margin of spacing.
            left_margin = left_margin + width + margin;
        }

        //  Alert content and button
        String alertContent = item.optString("alertContent");
        String alertButtonShow = item.optString("alertButtonShow");
        String alertIcon = item.optString("alertIcon");
        // The whole alert block shows only when alertContent is non-blank; inside it, the button
        // and the navi icon are shown or hidden separately by their own fields.
        if (StringUtils.isBlank(alertContent)) {
            baseT.hideView(addition_layout, true);
        } else {
            baseT.showView(addition_layout);
            if (StringUtils.isBlank(alertContent)) {
                baseT.hideView(addition_txt, true);
            } else {
                baseT.showView(addition_txt);
                addition_txt.setText(alertContent);
            }
            if (StringUtils.isBlank(alertButtonShow)) {
                baseT.hideView(addition_btn, true);
            } else {
                baseT.showView(addition_btn);
                addition_btn.setText(alertButtonShow);
            }
            if (StringUtils.isNotBlank(alertIcon)) {
                baseT.showView(navi_img);
                baseT.displayGifWithGlide(baseT, navi_img, alertIcon);
            } else {
                baseT.hideView(navi_img, true);
            }
        }

        // deliveryTraceShow is parsed as HTML, so markup in the text is rendered instead of shown
        // literally.
        orderTrackingInfoTxt.setText(Html.fromHtml(item.optString("deliveryTraceShow")));
        orderTrackingTsTxt.setText(item.optString("traceDateShow"));

        // The listener is set again on every bind so a recycled row reports its current item, not
        // the one it held before.
        addition_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClick != null) {
                    mOnItemClick.itemClick(item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Callbacks for the row's two listener-driven actions: the station button with its station
     * object and label, and the alert button with the whole entry.
     */
    public interface OnItemClick {
        void btnClick(JSONObject packageTrackItemStationVO, String stationButtonShow);

        void itemClick(JSONObject item);
    }
}
