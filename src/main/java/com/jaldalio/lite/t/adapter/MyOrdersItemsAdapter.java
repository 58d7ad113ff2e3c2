/*
 * Binds one ordered product JSON object into each item_order_detail row. fillConvertView looks up
 * the row's views and updates each one from the item's fields, pairing every show with a hide so
 * reused rows do not keep stale state. Those fields cover the prime icon, a cancellation tip (text
 * colour, text and image), fbk tags, service icons, product details and a reminder. Tapping the
 * cancellation text opens a DialogProductLogistic with this adapter as its ViewDestListener, and
 * goViewDest then opens the tip's serviceCenter URL in a web view.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements ViewDestListener so the dialog built in fillConvertView can call back into
 * goViewDest.
 */
public class MyOrdersItemsAdapter extends JsonArrayAdapter implements DialogProductLogistic.ViewDestListener {
    private BaseT baseT;

    /**
     * Replaces the data but does not call notifyDataSetChanged itself.
     */
    public void fillData(JSONArray data) {
        this.data = data;
    }

    /**
     * The activity must be a BaseT, or the cast throws ClassCastException.
     */
    public MyOrdersItemsAdapter(Activity activity) {
        super(activity);
        baseT = (BaseT) activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_order_detail, null);
        fillConvertView(convertView, (JSONObject) getItem(position));
        return convertView;
    }

    /**
     * This method is public and works on any view that contains these ids. Every optional view is
     * either shown or hidden on each call.
     */
    public void fillConvertView(View convertView, JSONObject each) {
        TextView remindHintTxt = ViewHolder.get(convertView, R.id.remind_hint_txt);
        LinearLayout tagsLayout = ViewHolder.get(convertView, R.id.tags_layout);
        GifImageView productImg = ViewHolder.get(convertView, R.id.product_img);
        ImageView soldOutBg = ViewHolder.get(convertView, R.id.sold_out_bg);
        TextView productNameTxt = ViewHolder.get(convertView, R.id.product_name_txt);
        TextView productPropertyTxt = ViewHolder.get(convertView, R.id.product_checkout_property_txt);
        TextView logisticsMethodTxt = ViewHolder.get(convertView, R.id.logistics_method_txt);
        TextView productPriceTxt = ViewHolder.get(convertView, R.id.product_price_txt);
        ImageView primeImg = ViewHolder.get(convertView, R.id.prime_img);
        TextView productStockTxt = ViewHolder.get(convertView, R.id.product_checkout_stock_txt);
        TextView tvCancellation = ViewHolder.get(convertView, R.id.cancel_reason_txt);
        LinearLayout btnLayout = ViewHolder.get(convertView, R.id.btn_layout);
        TextView shopFbkTagTxt = ViewHolder.get(convertView, R.id.shop_fbk_tag_txt);
        TextView confirmQuantityTxt = ViewHolder.get(convertView, R.id.product_confirm_quantity_txt);
        // In this adapter the quantity is always shown and the button bar is always hidden.
        confirmQuantityTxt.setVisibility(View.VISIBLE);
        baseT.hideView(btnLayout, true);

        if (StringUtils.isBlank(each.optString("primeIcon"))) {
            baseT.hideView(primeImg, true);
        } else {
            baseT.showView(primeImg);
            Glide.with(baseT).load(each.optString("primeIcon")).into(primeImg);
        }
        if (AppUtil.isNull(each.optJSONObject("orderCancelledReasonTip"))) {
            baseT.hideView(tvCancellation, true);
        } else {
            baseT.showView(tvCancellation);
            // A blank fontColor falls back to "#D20822". A non-blank value that is not a valid
            // colour string makes Color.parseColor throw.
            tvCancellation.setTextColor(Color.parseColor((StringUtils.isBlank(each.optJSONObject("orderCancelledReasonTip").optString("fontColor"))) ? "#D20822" : each.optJSONObject("orderCancelledReasonTip").optString("fontColor")));
            // Joins the two parts with a comma and no space. For example, "Cancelled" and "Out of
            // stock" become "Cancelled,Out of stock".
            tvCancellation.setText(String.format("%s,%s", each.optJSONObject("orderCancelledReasonTip").optString("cancelTypeShow"), each.optJSONObject("orderCancelledReasonTip").optString("cancellationReasons")));
        }
        // The sold-out overlay shows only when the tip exists and has a non-blank img.
        if (!AppUtil.isNull(each.optJSONObject("orderCancelledReasonTip")) && !StringUtils.isBlank(each.optJSONObject("orderCancelledReasonTip").optString("img"))) {
            baseT.showView(soldOutBg);
            Glide.with(baseT).load(each.optJSONObject("orderCancelledReasonTip").optString("img")).into(soldOutBg);
        } else {
            baseT.hideView(soldOutBg, true);
        }
        // The fbk tag needs both fbkValue == 1 and a non-blank fbkTextShow.
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            baseT.showView(shopFbkTagTxt);
            shopFbkTagTxt.setText(each.optString("fbkTextShow"));
        } else {
            baseT.hideView(shopFbkTagTxt, true);
        }

        LinearLayout fbkLayout = ViewHolder.get(convertView, R.id.fbk_layout);
        // On the first bind, the layout's original params are stored in its own tag. A later bind
        // with no right-hand text then restores them.
        if (fbkLayout.getTag(R.id.fbk_layout) == null) {
            fbkLayout.setTag(R.id.fbk_layout, fbkLayout.getLayoutParams());
        }
        TextView fbkLeftTxt = ViewHolder.get(convertView, R.id.fbk_left_txt);
        TextView fbkRightTxt = ViewHolder.get(convertView, R.id.fbk_right_txt);
        JSONObject newFbkProduct = each.optJSONObject("newFBKProductTextVO");
        if (AppUtil.isNull(newFbkProduct)) {
            baseT.hideView(fbkLayout, true);
        } else {
            int space = DensityUtil.dip2px(baseT, 10);
            // The width is the measured left text plus the measured right text plus 10 dp on each
            // side, taken from the paints before the texts are set. For example, 120 px + 200 px +
            // 2 x 30 px (at density 3) gives 380 px.
            int width = (int) fbkLeftTxt.getPaint().measureText(newFbkProduct.optString("newFbkTextShow")) + (int) fbkRightTxt.getPaint().measureText(newFbkProduct.optString("fbkLocationTextShowForList")) + space * 2;
            baseT.showView(fbkLayout);
            if (StringUtils.isNotBlank(newFbkProduct.optString("newFbkTextShow"))) {
                baseT.showView(fbkLeftTxt);
                fbkLeftTxt.setText(newFbkProduct.optString("newFbkTextShow"));
            } else {
                baseT.hideView(fbkLeftTxt, true);
            }

            if (StringUtils.isNotBlank(newFbkProduct.optString("fbkLocationTextShowForList"))) {
                // Uses a fixed width, full height and a 15 px top margin. The margin is in raw
                // pixels, not dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 15, 0, 0);
                fbkLayout.setLayoutParams(layoutParams);
                baseT.showView(fbkRightTxt);
                fbkRightTxt.setText(newFbkProduct.optString("fbkLocationTextShowForList"));
            } else {
                // Restores the params stored on the first bind, so a fixed width from an earlier
                // item does not persist.
                fbkLayout.setLayoutParams((ViewGroup.LayoutParams) fbkLayout.getTag(R.id.fbk_layout));
                baseT.hideView(fbkRightTxt, true);
            }
        }

        // The serviceCenter value passed to the dialog is empty when the tip has no serviceCenter object.
        // The text can only be tapped while the tip exists, because it is hidden otherwise.
        tvCancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject serviceCenter = each.optJSONObject("orderCancelledReasonTip").optJSONObject("serviceCenter");
                // Passes this adapter as the callback, along with the tip, its cancelDetails
                // array, and false as the last argument.
                DialogProductLogistic dialogProductLogistic = new DialogProductLogistic(baseT, MyOrdersItemsAdapter.this, each.optJSONObject("orderCancelledReasonTip"), each.optJSONObject("orderCancelledReasonTip").optJSONArray("cancelDetails"), serviceCenter == null ? "" : serviceCenter.optString("value"), false);
                // If isValidContext returns false, the tap only records the click and no dialog is
                // shown.
                if (baseT.isValidContext(baseT)) {
                    dialogProductLogistic.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        JSONArray serviceIcon = each.optJSONArray("serviceIcon");
        // Old icons are cleared first so a reused row does not pile up icons from earlier items.
        tagsLayout.removeAllViews();
        for (int i = 0; serviceIcon != null && i < serviceIcon.length(); i++) {
            // Each entry must be a string or null, or the cast throws ClassCastException.
            String icon = (String) serviceIcon.opt(i);
            ImageView imageView = new ImageView(context);
            // Each icon is a square one twentieth of the screen width, so 54 px on a 1080 px
            // screen, with a 5 px right margin.
            int width = DeviceInfo.getScreenWidth(context) / 20;
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, width);
            linearLayoutParams.setMargins(0, 0, 5, 0);//控制imageView间距
            imageView.setLayoutParams(linearLayoutParams);
            Glide.with(baseT).load(icon).into(imageView);
            tagsLayout.addView(imageView);
        }


        // Loads the photo with a corner radius of 20 and no margin on every corner.
        Glide.with(baseT).load(each.optString("productPhoto")).transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).into(productImg);
        productNameTxt.setText(each.optString("productName"));
        productPropertyTxt.setText(each.optString("skuValue"));
        // Shown only when both parts are present, and they are joined with no separator.
        if (StringUtils.isNotBlank(each.optString("transportationTypeDescription")) && StringUtils.isNotBlank(each.optString("transportationType"))) {
            baseT.showView(logisticsMethodTxt);
            logisticsMethodTxt.setText(String.format("%s%s", each.optString("transportationTypeDescription"), each.optString("transportationType")));
        } else {
            baseT.hideView(logisticsMethodTxt, true);
        }
        productPriceTxt.setText(each.optString("orderPriceShow"));
        // A missing stock value shows just "Stock:".
        productStockTxt.setText(String.format("Stock:%s", each.optString("stock")));
        confirmQuantityTxt.setText(each.optString("quantityShow"));
        if (StringUtils.isNotBlank(each.optString("tipMsg"))) {
            baseT.showView(remindHintTxt);
            remindHintTxt.setText(each.optString("tipMsg"));
        } else {
            baseT.hideView(remindHintTxt, true);
        }
    }

    /**
     * Does nothing if the tip or its serviceCenter is missing. Otherwise it opens a web view with
     * the serviceCenter's title and url.
     */
    @Override
    public void goViewDest(JSONObject cancelledReasonTip) {
        if (AppUtil.isNull(cancelledReasonTip)) {
            return;
        }
        JSONObject serviceCenter = cancelledReasonTip.optJSONObject("serviceCenter");
        if (AppUtil.isNull(serviceCenter)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("title", serviceCenter.optString("title"));
        params.put("url", serviceCenter.optString("url"));
        baseT.openWebView(params);
    }
}
