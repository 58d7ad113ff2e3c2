/*
 * Shows a small bottom popup that recommends a product taken from the given JSON: its title plus
 * searchProduct's image and name. Tapping the content opens the product page for that product id
 * and closes. The close icon, the back key or an outside touch also close it. onCreate fills the
 * views first and then wires the two clickable areas.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DialogAccountRecommend extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private JSONObject data;
    private JSONObject product;

    public DialogAccountRecommend(Context context, JSONObject data) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.data = data;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With bottom gravity, y lifts the window 70 dp above the bottom edge; setGravity below
        // keeps this offset.
        lp.y = DensityUtil.dip2px(baseT, 70);
        getWindow().setAttributes(lp);
        // The dim flag is set but the amount is 0, so the screen behind is not darkened.
        getWindow().setDimAmount(0.0f);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_recommend);
        initView();
        initClickListener();
    }

    private void initClickListener() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.main_content).setOnClickListener(this);
    }

    private void initView() {
        TextView titleTxt = findViewById(R.id.title_txt);
        ImageView productImg = findViewById(R.id.iv_product);
        TextView productNameTxt = findViewById(R.id.product_desc_txt);
        // An early return leaves the layout's default texts. product stays null, which makes taps
        // on the content do nothing.
        if (AppUtil.isNull(data)) {
            return;
        }
        titleTxt.setText(data.optString("title"));
        product = data.optJSONObject("searchProduct");
        if (AppUtil.isNull(product)) {
            return;
        }
        baseT.displayGifWithGlide(baseT, productImg, product.optString("productImg0Show"));
        productNameTxt.setText(product.optString("productName"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.main_content && !AppUtil.isNull(product)) {
            Map<String, Object> params = new HashMap<>();
            params.put("selectedProductId", product.optString("id"));
            // Opens the product page with the product id under selectedProductId.
            baseT.open(ProductDTNew.class, params);
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
