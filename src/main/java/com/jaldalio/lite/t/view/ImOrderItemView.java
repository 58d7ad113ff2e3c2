/*
 * Fills one order-item row from a JSON object: setupView looks up the row's image and text views
 * by id, and fillCellView writes the product image, name, number, SKU text, amount and quantity
 * into them. optString yields an empty string for any missing key, so that view shows no text.
 */
package com.jaldalio.lite.t.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ImOrderItemView {
    private BaseT baseT;

    public ImOrderItemView(Activity activity) {
        // The activity must be a BaseT or this cast throws ClassCastException; it is later passed
        // to Glide so image loads follow its lifecycle.
        baseT = (BaseT) activity;
    }

    public void setupView(View baseView, JSONObject orderItemObj){
        GifImageView productImg = ViewHolder.get(baseView, R.id.product_img);
        TextView productNameTxt = ViewHolder.get(baseView, R.id.product_name_txt);
        TextView productNoTxt = ViewHolder.get(baseView, R.id.product_no_txt);
        TextView productCheckoutPropertyTxt = ViewHolder.get(baseView, R.id.product_checkout_property_txt);
        TextView productPriceTxt = ViewHolder.get(baseView, R.id.product_price_txt);
        TextView productConfirmQuantityTxt = ViewHolder.get(baseView, R.id.product_confirm_quantity_txt);
        fillCellView(orderItemObj, productImg, productNameTxt, productNoTxt, productCheckoutPropertyTxt, productPriceTxt, productConfirmQuantityTxt);
    }

    private void fillCellView(JSONObject jObj,
                              final GifImageView productImg,
                              TextView productNameTxt,
                              TextView productNoTxt,
                              TextView productCheckoutPropertyTxt,
                              TextView productPriceTxt,
                              TextView productConfirmQuantityTxt) {

        Glide.with(baseT).load(jObj.optString("productImageUrl")).into(productImg);
        productNameTxt.setText(jObj.optString("productName"));
        productNoTxt.setText(jObj.optString("productNo"));
        // skuShow and totalAmountShow are shown as given, with no formatting here.
        productCheckoutPropertyTxt.setText(jObj.optString("skuShow"));
        productPriceTxt.setText(jObj.optString("totalAmountShow"));
        // Quantity is prefixed with X, so 3 shows as X3 and a missing quantity as a bare X.
        productConfirmQuantityTxt.setText(String.format("X%s", jObj.optString("quantity")));
    }
}
