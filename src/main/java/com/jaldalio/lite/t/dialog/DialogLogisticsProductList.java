/*
 * Shows a dialog, using the AnimFade window animation, that lists a logistics entry's products
 * from the productSKUVOList array in the JSON passed to the constructor. The constructor only
 * stores the data and styles the window. onCreate then inflates the layout, sizes the full-screen
 * root and the centered content panel, and fills the list through the inner ProductAdapter, which
 * binds one row per array element. The close button and any click that reaches the root view
 * dismiss the dialog, and both report the click to Sensors auto-tracking.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class DialogLogisticsProductList extends Dialog implements View.OnClickListener {

    View rootView;
    ListView productLv;
    TextView titleTv;
    View contentView;
    /**
     * Raw payload, possibly null; when it is null the content panel keeps its layout size and the
     * list is hidden.
     */
    private JSONObject data;
    private BaseT baseT;
    private ProductAdapter mAdapter;

    public DialogLogisticsProductList(BaseT context, JSONObject data) {
        super(context, R.style.dialog);
        this.baseT = context;
        this.data = data;
        // FLAG_DIM_BEHIND is added with a dim amount of 0, so the window behind is not visibly
        // darkened.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimFade);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logistics_product_list);
        productLv = (ListView) findViewById(R.id.product_list);
        contentView = findViewById(R.id.content_layout);
        rootView = findViewById(R.id.root_view);
        titleTv = (TextView) findViewById(R.id.title_txt);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The root spans the full screen width and the screen height minus the status bar, so it
        // covers the area around the content panel, and clicks there dismiss the dialog.
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        int screenHeight = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(screenWidth,
                screenHeight, Gravity
                .CENTER);
        rootView.setLayoutParams(rootParams);
        if (data != null) {
            // The panel is the screen width less common_30 on each side and 55% of the root
            // height. Multiplying before dividing keeps the integer result: a height of 1800 gives
            // 1800*55/100 = 990, whereas computing 55/100 first would give 0.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth - 2 * baseT
                    .getDimen(R.dimen.common_30), screenHeight * 55 / 100, Gravity
                    .CENTER);
            contentView.setLayoutParams(layoutParams);
        }
        setCanceledOnTouchOutside(true);
        // optJSONArray returns null when the key is missing or is not an array, and AppUtil.isNull
        // guards that case along with null data.
        if (data != null && !AppUtil.isNull(data.optJSONArray("productSKUVOList"))) {
            baseT.showView(productLv);
            productLv.setDivider(null);
            productLv.setDividerHeight(0);
            mAdapter = new ProductAdapter(baseT);
            productLv.setAdapter(mAdapter);
            mAdapter.fillNewData(data.optJSONArray("productSKUVOList"));
        } else {
            baseT.hideView(productLv, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    private class ProductAdapter extends JsonArrayAdapter {

        public ProductAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a new row is inflated only when none is passed in, and every
            // field below must be set on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_logistics_product, null);
            }
            // Each array element is expected to be a JSON object; optString yields an empty string
            // for any missing key.
            JSONObject data = (JSONObject) getItem(position);
            GifImageView productImg = ViewHolder.get(convertView, R.id.product_img);
            TextView productName = ViewHolder.get(convertView, R.id.product_name_txt);
            TextView skuTxt = ViewHolder.get(convertView, R.id.product_sku_txt);
            TextView productBuyCount = ViewHolder.get(convertView, R.id.product_buy_count_txt);
            Glide.with(baseT).load(data.optString("productImage")).into(productImg);
            productName.setText(data.optString("productName"));
            // Text is shown only for a non-blank quantity and cleared otherwise. A quantity of "2"
            // shows as "X2".
            if (StringUtils.isNotBlank(data.optString("quantity"))) {
                productBuyCount.setText(String.format("X%s", data.optString("quantity")));
            } else {
                productBuyCount.setText("");
            }
            // Clearing the text keeps a recycled row from showing the previous item's SKU.
            if (StringUtils.isNotBlank(data.optString("skuShow"))) {
                skuTxt.setText(data.optString("skuShow"));
            } else {
                skuTxt.setText("");
            }
            return convertView;
        }
    }

}
