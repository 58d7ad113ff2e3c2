/*
 * Shows a non-dimming dialog that offers new users a list of products, with a background image, a
 * title and a buy-now button, all taken from the JSON passed to the constructor. onCreate binds
 * the views, and initView fills them only when data is present: it sizes the root view and hands
 * the productList array to the inner ProductAdapter for the CustomListView. Clicks on close or buy
 * now are reported to SensorsUtil as HomeClick events with a position code. Buy now also opens the
 * target URL in a web view when one is given, and every click ends by dismissing the dialog.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class DialogNewUserOffer extends Dialog implements View.OnClickListener {
    ImageView bgIv;//背景
    TextView titleTxt;
    CustomListView productLv;//商品展示
    private JSONObject data;
    private BaseT baseT;
    private ProductAdapter mProductAdapter;

    public DialogNewUserOffer(Context context, JSONObject data) {
        super(context, R.style.dialog);
        // The context must be a BaseT, or this cast throws ClassCastException.
        this.baseT = (BaseT) context;
        this.data = data;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(false);
        setCanceledOnTouchOutside(true);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_user_offer);
        bgIv = (ImageView) findViewById(R.id.new_user_offer_bg);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        productLv = (CustomListView) findViewById(R.id.product_listview);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.buy_now_btn).setOnClickListener(this);
        initView();
    }

    //view初始化
    private void initView() {
        View root = findViewById(R.id.root_view);
        // With null data nothing is bound and no adapter is set, so the list stays empty and the
        // root keeps its layout size.
        if (!AppUtil.isNull(data)) {
            baseT.displayGifWithPlaceholderGlide(baseT, bgIv, data.optString("src"), R.drawable.new_user_offer_bg);
            titleTxt.setText(data.optString("title"));
            // The width is the screen width minus DensityUtil.dip2px(baseT, 20) on each side. On a
            // 1080 px screen where that call returns 60, the root is 1080 - 120 = 960 px wide, and
            // its height wraps the content.
            int width = DeviceInfo.getScreenWidth(baseT) - DensityUtil.dip2px(baseT, 20) * 2;
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(rootParams);

            mProductAdapter = new ProductAdapter(baseT);
            mProductAdapter.fillNewData(data.optJSONArray("productList"));
            productLv.setAdapter(mProductAdapter);
        }

    }

    @Override
    public void onClick(View view) {
        // A new props map is made for each click, and only the branch taken adds keys before
        // tracking.
        HashMap<String, Object> props = new HashMap<>();
        switch (view.getId()) {
            case R.id.dialog_close:
                props.put("clickPosition", "part60_2");
                props.put("clickPositionName", "HomeNewOffer");
                SensorsUtil.track("HomeClick", props);
                dismiss();
                break;
            case R.id.buy_now_btn:
                // Without a non-blank target, neither the event nor the web view happens, yet the
                // dismiss after the switch still closes the dialog.
                if (data != null && StringUtils.isNotBlank(data.optString("target"))) {
                    props.put("clickPosition", "part60_1");
                    props.put("clickPositionName", "HomeNewOffer");
                    SensorsUtil.track("HomeClick", props);
                    Map<String, Object> target = new HashMap<>();
                    target.put("url", data.optString("target"));
                    baseT.openWebView(target);
                }
                break;
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private class ProductAdapter extends JsonArrayAdapter {

        public ProductAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_new_user_offer_product, null);
            }
            JSONObject data = (JSONObject) getItem(position);
            GifImageView productImg = ViewHolder.get(convertView, R.id.product_img);
            TextView productName = ViewHolder.get(convertView, R.id.product_name_txt);
            TextView productPrice = ViewHolder.get(convertView, R.id.product_price_txt);
            TextView productRawPrice = ViewHolder.get(convertView, R.id.product_raw_price_txt);
            // Glide.with throws for a destroyed Activity, so the image load is skipped unless
            // baseT.isValidContext passes.
            if (baseT.isValidContext(baseT)) {
                Glide.with(baseT).load(data.optString("productImg0Show")).into(productImg);
            }
            productName.setText(data.optString("productName"));
            productPrice.setText(data.optString("priceUnionShow"));
            productRawPrice.setText(data.optString("originalSellingPriceUnionShow"));
            // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
            // original price is drawn crossed out. It is set on every bind because rows are
            // recycled.
            productRawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            return convertView;
        }
    }
}
