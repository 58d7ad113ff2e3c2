/*
 * Binds each JSON element of a list to an arrival-time row: a title, an optional shipping banner,
 * a two- or three-stop station route, and a stack of label/value rows. getView reuses or inflates
 * the row layout and passes it to fillConvertView, which fills the title and banner and then calls
 * updateProductShippingInfo for the route and updateLogisticTimeInfo for the rows. The host
 * activity must be a BaseT, because the constructor casts it and every show, hide, inflate and
 * image load goes through it. The flag, fixed at construction, turns on tips icons and filters
 * popup-only rows when it equals 1. A click on any row hands the adapter-wide data object to the
 * listener.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArrivalTimeAdapter extends JsonArrayAdapter {
    /**
     * Set through setOnShopItemClickListener and may stay null, in which case a row click only
     * reaches the tracking call.
     */
    private ShopItemClickListener mListener;
    private BaseT baseT;
    /**
     * Adapter-wide object rather than a row item, so every row's click passes this same object to
     * the listener.
     */
    private JSONObject data;
    /**
     * Only the value 1 has an effect: it shows the per-stop tips icons and drops logistic rows
     * marked isOnlyShowOnPopup.
     */
    private int flag;

    public ArrivalTimeAdapter(Activity activity, JSONObject data, int flag) {
        super(activity);
        // Throws ClassCastException if the activity is not a BaseT.
        this.baseT = (BaseT) activity;
        this.data = data;
        this.flag = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is fully rebound by fillConvertView, so each view it touches must be set
        // or hidden on every pass, or it keeps content from its previous position.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            view = mInflater.inflate(R.layout.item_arrival_time, null);
        } else {
            view = convertView;
        }
        fillConvertView(view, (JSONObject) getItem(position), position);
        return view;
    }

    public void fillConvertView(final View convertView, final JSONObject item, int position) {
        TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
        ImageView ivShipping = ViewHolder.get(convertView, R.id.iv_shipping);
        View bottomLine = ViewHolder.get(convertView, R.id.bottom_line);
        LinearLayout freeShippingLayout = ViewHolder.get(convertView, R.id.free_shipping_layout_new);

        // data
        String transportationTypeTitle = item.optString("transportationTypeTitle");
        JSONObject productShippingInfo = item.optJSONObject("productShippingInfo");
        JSONArray logisticTimeInfo = item.optJSONArray("logisticTimeInfo");

        // Only the last row hides its divider. The other rows show it explicitly, because a
        // recycled view may come from the last position.
        if (position == getCount() - 1) {
            baseT.hideView(bottomLine, true);
        } else {
            baseT.showView(bottomLine);
        }

        titleTxt.setText(transportationTypeTitle);
        // The banner appears only when shippingImgUrl is non-empty; a missing object or key hides
        // it.
        if (!AppUtil.isNull(productShippingInfo) && !StringUtils.isEmpty(productShippingInfo.optString("shippingImgUrl"))) {
            baseT.showView(ivShipping);
            // Width is the screen minus 16dp on each side, and height is a fixed fraction of that
            // width; e.g. a 1080px screen at density 3 gives 1080 - 96 = 984px wide and roughly
            // 240px high.
            int curWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(baseT, 16) * 2);
            int curHeight = (int) (curWidth * 0.24390244f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(curWidth, curHeight);
            ivShipping.setLayoutParams(lp);
            baseT.displayGifWithGlide(baseT, ivShipping, productShippingInfo.optString("shippingImgUrl"));
        } else {
            baseT.hideView(ivShipping, true);
        }
        // When productShippingInfo is null, the shipping route section is hidden.
        updateProductShippingInfo(convertView, productShippingInfo);
        updateLogisticTimeInfo(freeShippingLayout, logisticTimeInfo);
        // A new listener is attached on each bind and replaces the one from the view's previous
        // position; mListener is read at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShopItemClick(data);
                }
                // Tracking runs whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // update productShippingInfo
    private void updateProductShippingInfo(View convertView, JSONObject productShippingInfo) {
        LinearLayout shippingLayout = ViewHolder.get(convertView, R.id.shipping_layout);
        if (AppUtil.isNull(productShippingInfo)) {
            baseT.hideView(shippingLayout, true);
            return;
        }
        LinearLayout shippingTimeLayout1 = ViewHolder.get(convertView, R.id.shipping_time_layout1);
        LinearLayout shippingTimeLayout2 = ViewHolder.get(convertView, R.id.shipping_time_layout2);
        ImageView ivShippingTime1 = ViewHolder.get(convertView, R.id.shipping_time_iv1);
        ImageView ivShippingTime2 = ViewHolder.get(convertView, R.id.shipping_time_iv2);
        TextView tvShippingTime1 = ViewHolder.get(convertView, R.id.shipping_time_tv1);
        TextView tvShippingTime2 = ViewHolder.get(convertView, R.id.shipping_time_tv2);
        ImageView ivShipping1 = ViewHolder.get(convertView, R.id.shipping_iv1);
        ImageView ivShipping2 = ViewHolder.get(convertView, R.id.shipping_iv2);
        ImageView ivShipping3 = ViewHolder.get(convertView, R.id.shipping_iv3);
        TextView tvShippingLocation1 = ViewHolder.get(convertView, R.id.shipping_location_tv1);
        TextView tvShippingLocation2 = ViewHolder.get(convertView, R.id.shipping_location_tv2);
        TextView tvShippingLocation3 = ViewHolder.get(convertView, R.id.shipping_location_tv3);
        View viewShippingLine2 = ViewHolder.get(convertView, R.id.view_line2);

        JSONArray productTransferStationList = productShippingInfo.optJSONArray("productTransferStationList");
        // A missing station list hides the whole route even when productShippingInfo itself is
        // present.
        if (!AppUtil.isNull(productTransferStationList)) {
            baseT.showView(shippingLayout);
            if (productTransferStationList.length() == 2) {//长度为2，位移动到中点，长度为3，3个图标分别平分
                JSONObject station1 = productTransferStationList.optJSONObject(0);
                JSONObject station2 = productTransferStationList.optJSONObject(1);
                // If either entry is not a JSON object, none of the route views are updated.
                if (station1 != null && station2 != null) {
                    tvShippingTime1.setText(station1.optString("arrivalNextStationTime"));
                    if (flag == 1) {
                        baseT.showView(ivShippingTime1);
                        baseT.displayGifWithGlide(baseT, ivShippingTime1, station1.optString("tipsIcon"));
                    } else {
                        baseT.hideView(ivShippingTime1, true);
                    }
                    // With two stops the second station uses the ivShipping2 slot and the
                    // tvShippingLocation3 label as the end point, and the middle-slot views are
                    // hidden below.
                    baseT.displayGifWithGlide(baseT, ivShipping1, station1.optString("stationIconUrl"));
                    baseT.displayGifWithGlide(baseT, ivShipping2, station2.optString("stationIconUrl"));
                    tvShippingLocation1.setText(station1.optString("stationName"));
                    tvShippingLocation3.setText(station2.optString("stationName"));
                    float textWidth1 = tvShippingLocation1.getPaint().measureText(station1.optString("stationName"));
                    float textWidth2 = tvShippingLocation3.getPaint().measureText(station2.optString("stationName"));
                    // Half the wider station name plus 10dp pushes both icons inward so neither
                    // label is clipped; e.g. names of 120px and 80px at density 3 give 60 + 30 =
                    // 90px.
                    int marginValue = (int) ((Math.max(textWidth1, textWidth2)) / 2) + DensityUtil.dip2px(baseT, 10f);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ivShipping1.getLayoutParams();
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ivShipping2.getLayoutParams();
                    lp1.setMargins(marginValue, 0, 0, 0);
                    lp3.setMargins(0, 0, marginValue, 0);
                    ivShipping1.setLayoutParams(lp1);
                    ivShipping2.setLayoutParams(lp3);
                    LinearLayout.LayoutParams lp12 = (LinearLayout.LayoutParams) tvShippingLocation1.getLayoutParams();
                    LinearLayout.LayoutParams lp32 = (LinearLayout.LayoutParams) tvShippingLocation3.getLayoutParams();
                    // Each label is shifted so it centres under its icon: with the numbers above,
                    // label 1 gets 90 - 60 + 27 = 57px and label 3 gets 90 - 40 + 27 = 77px, where
                    // 27 is half of 18dp.
                    lp12.setMargins(marginValue - ((int) (textWidth1 / 2)) + DensityUtil.dip2px(baseT, 18f) / 2, 0, 0, 0);
                    lp32.setMargins(0, 0, marginValue - ((int) (textWidth2 / 2)) + DensityUtil.dip2px(baseT, 18f) / 2, 0);
                    tvShippingLocation1.setLayoutParams(lp12);
                    tvShippingLocation3.setLayoutParams(lp32);

                    baseT.hideView(viewShippingLine2, true);
                    baseT.hideView(shippingTimeLayout2, true);
                    baseT.hideView(tvShippingTime2, true);
                    baseT.hideView(ivShipping3, true);
                    baseT.hideView(tvShippingLocation2, true);
                }
            } else if (productTransferStationList.length() == 3) {
                // The middle-slot views are shown before the null check, so they become visible
                // even when one of the entries is not a JSON object.
                baseT.showView(viewShippingLine2);
                baseT.showView(tvShippingTime2);
                baseT.showView(shippingTimeLayout2);
                baseT.showView(ivShipping3);
                baseT.showView(tvShippingLocation2);
                JSONObject station1 = productTransferStationList.optJSONObject(0);
                JSONObject station2 = productTransferStationList.optJSONObject(1);
                JSONObject station3 = productTransferStationList.optJSONObject(2);

                if (station1 != null && station2 != null && station3 != null) {
                    tvShippingTime1.setText(station1.optString("arrivalNextStationTime"));
                    tvShippingTime2.setText(station2.optString("arrivalNextStationTime"));
                    if (flag == 1) {
                        baseT.showView(ivShippingTime1);
                        baseT.showView(ivShippingTime2);
                        baseT.displayGifWithGlide(baseT, ivShippingTime1, station1.optString("tipsIcon"));
                        baseT.displayGifWithGlide(baseT, ivShippingTime2, station2.optString("tipsIcon"));
                    } else {
                        baseT.hideView(ivShippingTime1, true);
                        baseT.hideView(ivShippingTime2, true);
                    }

                    baseT.displayGifWithGlide(baseT, ivShipping1, station1.optString("stationIconUrl"));
                    baseT.displayGifWithGlide(baseT, ivShipping2, station2.optString("stationIconUrl"));
                    baseT.displayGifWithGlide(baseT, ivShipping3, station3.optString("stationIconUrl"));
                    tvShippingLocation1.setText(station1.optString("stationName"));
                    tvShippingLocation2.setText(station2.optString("stationName"));
                    tvShippingLocation3.setText(station3.optString("stationName"));
                    float textWidth1 = tvShippingLocation1.getPaint().measureText(station1.optString("stationName"));
                    float textWidth3 = tvShippingLocation3.getPaint().measureText(station3.optString("stationName"));
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ivShipping1.getLayoutParams();
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ivShipping3.getLayoutParams();
                    // The start icon sits under the centre of the first name: a 120px name at
                    // density 3 gives 60 - 27 = 33px.
                    lp1.setMargins((int) (textWidth1 / 2) - DensityUtil.dip2px(baseT, 18f) / 2, 0, 0, 0);
                    // The end icon adds the 15dp end inset that its label also gets below; an 80px
                    // name at density 3 gives 45 + 40 - 27 = 58px.
                    lp3.setMargins(0, 0, DensityUtil.dip2px(baseT, 15f) + ((int) (textWidth3 / 2)) - DensityUtil.dip2px(baseT, 18f) / 2, 0);
                    ivShipping1.setLayoutParams(lp1);
                    ivShipping3.setLayoutParams(lp3);
                    LinearLayout.LayoutParams lp32 = (LinearLayout.LayoutParams) tvShippingLocation3.getLayoutParams();
                    lp32.setMargins(0, 0, DensityUtil.dip2px(baseT, 15f), 0);
                    tvShippingLocation3.setLayoutParams(lp32);
                }
            }
        } else {
            baseT.hideView(shippingLayout, true);
        }
    }

    /**
     * set logisticTimeInfo
     */
    private void updateLogisticTimeInfo(LinearLayout layout, JSONArray logisticTimeInfo) {
        // A null array leaves the layout empty. Otherwise the rows are
        // rebuilt from scratch on every bind.
        layout.removeAllViews();
        if (AppUtil.isNull(logisticTimeInfo)) return;
        for (int i = 0; logisticTimeInfo != null && i < logisticTimeInfo.length(); i++) {
            JSONObject data = logisticTimeInfo.optJSONObject(i);
            // Skips entries that are not JSON objects and, when flag is 1, entries marked
            // isOnlyShowOnPopup; optBoolean treats a missing key as false.
            if (data == null || (data.optBoolean("isOnlyShowOnPopup") && flag == 1)) {
                continue;
            }
            // Each kept entry inflates a new cell, and no cell is reused across binds.
            LinearLayout item = (LinearLayout) baseT.inflateView(R.layout.rating_info_item_cell);
            TextView title = ViewHolder.get(item, R.id.rating_title_txt);
            TextView content = ViewHolder.get(item, R.id.rating_info_txt);
            // A fixed 14sp overrides whatever text size the cell layout declares.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (StringUtils.isNotBlank(data.optString("leftColor"))) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a non-blank value must be a #RRGGBB or #AARRGGBB string or a color name that
                // it supports.
                title.setTextColor(Color.parseColor(data.optString("leftColor")));
            }
            if (StringUtils.isNotBlank(data.optString("rightColor"))) {
                content.setTextColor(Color.parseColor(data.optString("rightColor")));
            }
            title.setText(data.optString("label"));
            content.setText(data.optString("value"));
            layout.addView(item);
        }
    }

    /**
     * Can be called after rows are bound, and rows already shown use the new listener, because
     * their click handlers read mListener only when clicked.
     */
    public void setOnShopItemClickListener(ShopItemClickListener listener) {
        this.mListener = listener;
    }
}
