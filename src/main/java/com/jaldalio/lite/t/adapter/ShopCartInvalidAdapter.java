/*
 * Shows products that can no longer be checked out: image, name, price, short SKU text, service
 * and activity icon strips, an optional prime icon and a tappable layout that passes the product
 * JSON to the host's callback. getView reuses or inflates the row, and fillConvertView refills it
 * in place. Each icon strip is cleared before it is refilled because rows are recycled. The
 * constructor casts the Activity to BaseT, which supplies fonts, visibility helpers and the Glide
 * context.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCartInvalidAdapter extends JsonArrayAdapter {

    private BaseT baseT;

    public interface GoProductFromInvalidInterface {
        void goProductDTFromInvalid(JSONObject data);
    }

    /**
     * The tap handler calls this without a null check, so it must be set before rows can be
     * tapped.
     */
    private GoProductFromInvalidInterface mGoProductFromInvalidInterface;

    public void setGoProductFromInvalidInterface(GoProductFromInvalidInterface goProductFromInvalidInterface) {
        mGoProductFromInvalidInterface = goProductFromInvalidInterface;
    }

    /**
     * The Activity must be a BaseT, or the cast throws ClassCastException.
     */
    public ShopCartInvalidAdapter(Activity context) {
        super(context);
        baseT = (BaseT) context;
    }

    /**
     * A recycled convertView is refilled rather than rebuilt, so fillConvertView must overwrite
     * every field it shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(baseT).inflate(R.layout.item_shopcart_invalid_product, null);
        }
        JSONObject data = (JSONObject) getItem(position);
        fillConvertView(view, data);
        return view;
    }

    public void fillConvertView(View convertView, final JSONObject data) {
        View view = convertView;
        ImageView productImg = (ImageView) ViewHolder.get(view, R.id.product_img);
        TextView productNameTxt = (TextView) ViewHolder.get(view, R.id.product_name_txt);
        TextView productPropertyTxt = (TextView) ViewHolder.get(view, R.id.product_checkout_property_txt);
        TextView productPriceTxt = (TextView) ViewHolder.get(view, R.id.product_price_txt);
        LinearLayout similarLtnLayout = (LinearLayout) ViewHolder.get(view, R.id.ll_search_similar);
        LinearLayout tagsLayout = (LinearLayout) ViewHolder.get(view, R.id.tags_layout);

        ImageView primeImg = (ImageView) ViewHolder.get(view, R.id.prime_img);

        LinearLayout pLL = (LinearLayout) ViewHolder.get(view, R.id.ll_discount_tags);


        baseT.initViewFont(productNameTxt);
        baseT.initViewFont(productPriceTxt);
        baseT.initViewFont(productPropertyTxt);


        Glide.with(baseT).load(data.optString("productImg")).placeholder(R.drawable.product_detail_default_bg2).into(productImg);
        productNameTxt.setText(data.optString("productName"));
        productPriceTxt.setText(data.optString("priceShow"));
        productPriceTxt.getPaint().setFakeBoldText(true);
        productPropertyTxt.setText(data.optString("skuDescShort"));
        JSONArray serviceIcons = data.optJSONArray("serviceIcon");
        tagsLayout.removeAllViews();
        // Each serviceIcon element is cast to String. Icons are squares one twentieth of the
        // screen wide, for example 36px on a 720px screen, with raw-pixel margins.
        for (int i = 0; serviceIcons != null && i < serviceIcons.length(); i++) {
            String iconUrl = (String) serviceIcons.opt(i);
            ImageView icon = new ImageView(baseT);
            int screenWidth = DeviceInfo.getScreenWidth(baseT);
            int w = screenWidth / 20;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
            layoutParams.setMargins(10, 5, 0, 5);
            icon.setLayoutParams(layoutParams);
            Glide.with(baseT).load(iconUrl).into(icon);
            tagsLayout.addView(icon);
        }


        // The prime icon is shown and loaded only when primeIcon holds a non-blank URL.
        if (StringUtils.isBlank(data.optString("primeIcon"))) {
            baseT.hideView(primeImg, true);
        } else {
            baseT.showView(primeImg);
            Glide.with(baseT).load(data.optString("primeIcon")).into(primeImg);
        }


        JSONArray activityIcons = data.optJSONArray("activityIcons");
        pLL.removeAllViews();
        for (int j = 0; activityIcons != null && j < activityIcons.length(); j++) {
            String iconUrl = (String) activityIcons.opt(j);
            ImageView icon = new ImageView(baseT);
            int h = (int) baseT.getResources().getDimension(R.dimen.common_20);
            icon.setLayoutParams(new LinearLayout.LayoutParams(h, h));
            icon.setPadding(0, 0, 10, 0);

            Glide.with(baseT).load(iconUrl).into(icon);
            pLL.addView(icon);
        }


        // The listener is replaced on every bind, so a tap always reports the product currently
        // shown in this row.
        similarLtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoProductFromInvalidInterface.goProductDTFromInvalid(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
