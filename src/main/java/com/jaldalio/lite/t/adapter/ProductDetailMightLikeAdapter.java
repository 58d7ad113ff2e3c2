/*
 * Fills grid cells of recommended products on a product detail screen, one JSONObject per row.
 * getView reuses or inflates a cell and passes the row to fillConvertView. fillConvertView sets
 * the price and discount tag, sizes the image from the screen width, loads it with Glide and
 * attaches a click handler. The type given to the constructor decides whether a click is tracked
 * as a platform or seller recommendation before the product screen opens.
 */
package com.jaldalio.lite.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ProductDetailMightLikeAdapter extends JsonArrayAdapter {
    private BaseT baseT;
    private int padding,screenWidth,imgW,imgH;
    private int type = 0;
    public ProductDetailMightLikeAdapter(BaseT baseT,int type){
        super(baseT);
        this.baseT=baseT;
        // Cell width is a third of the screen after padding is taken off both sides: a 1080 px
        // screen with 15 px padding gives (1080 - 30) / 3 = 350 px. imgH multiplies by 1.0, so it
        // equals imgW.
        padding = (int) baseT.getResources().getDimension(R.dimen.common_5);
        screenWidth = DeviceInfo.getScreenWidth(baseT);
        imgW = (screenWidth-padding*2)/3;
        imgH = (int) (imgW*1.0f);
        // Only type 1 counts as platform; any other value, including the default 0, takes the
        // seller branch on click.
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.product_detail_shop_cell1, null);
        // The item is cast to JSONObject, so the adapter's data must hold only JSONObjects or this
        // throws ClassCastException.
        fillConvertView(convertView, (JSONObject) getItem(position), position);
        return convertView;
    }

    public void fillConvertView(View convertView, final JSONObject jsonObject, int position) {
        TextView shop_new_price_txt = ViewHolder.get(convertView, R.id.shop_new_price_txt);
        TextView shop_tag_txt = ViewHolder.get(convertView, R.id.shop_tag_txt);
        GifImageView shop_img_iv = ViewHolder.get(convertView, R.id.shop_img);
        ProgressBar shop_progress_bar = ViewHolder.get(convertView, R.id.shop_progress_bar);
        FrameLayout shop_image_layout = ViewHolder.get(convertView, R.id.shop_image_layout);

        baseT.initViewFont(shop_new_price_txt);
        shop_new_price_txt.setText(jsonObject.optString("priceUnionShow"));
        // optString gives an empty string for a missing key, and isBlank also counts
        // whitespace-only text, so the tag is hidden in both cases.
        if (StringUtils.isBlank(jsonObject.optString("discountShow"))) {
            baseT.hideView(shop_tag_txt, true);
        } else {
            baseT.showView(shop_tag_txt);
            shop_tag_txt.getPaint().setFakeBoldText(true);
            shop_tag_txt.setText(jsonObject.optString("discountShow"));
        }
        // Uses the same formula as the constructor; the image gets an imgW by imgW box inside a
        // frame of imgW by imgH.
        int imgW = (screenWidth - padding * 2) / 3;//三分之一
        FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(imgW, imgW);
        shop_img_iv.setLayoutParams(LP);//设置layout
        shop_image_layout.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));
        String tempImgUrl = jsonObject.optString("productImg0");
        String imgUrl = baseT.getImageUrl(tempImgUrl, "_152_111");
        shop_progress_bar.setVisibility(View.GONE);
        Glide.with(baseT).load(imgUrl).into(shop_img_iv);
        // Recycled cells get a new listener on each bind, and it captures this row's jsonObject,
        // so a click opens the product the cell shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strFrom = "";
                if (type == 1) {
                    strFrom = "Recommend_FromProductDT_platform";
                    try {
                        JSONObject object = new JSONObject();
                        object.put("ProductDetailsButtonClick_ClickPosition", "Recommend");
                        SensorsDataAPI.sharedInstance(baseT).track("ProductDetailsButtonClick", object);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }

                } else {
                    strFrom = "Recommend_FromProductDT_seller";
                    try {
                        JSONObject object = new JSONObject();
                        object.put("ProductDetailsButtonClick_ClickPosition", "SellerRecommendations");
                        SensorsDataAPI.sharedInstance(baseT).track("ProductDetailsButtonClick", object);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                Map map = new HashMap();
                // orderFrom and source carry the same string; a missing id makes optLong return 0,
                // which is sent as "0".
                map.put("orderFrom", strFrom);
                map.put("source", strFrom);
                map.put("selectedProductId", jsonObject.optLong("id") + "");
                baseT.open(ProductDTNew.class, map);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }



}
