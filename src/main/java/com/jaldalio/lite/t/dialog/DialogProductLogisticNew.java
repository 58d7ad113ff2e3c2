/*
 * Shows a bottom sheet describing a product's shipping: a title and a list of arrival-time rows
 * taken from the shippingInfo object, an optional block driven by the product data object, and a
 * link that opens a web page. The constructor stores both JSON objects and styles the window, and
 * onCreate binds all views, sizes the sheet and fills the list. Clicking the link dismisses the
 * dialog and, when shippingInfo carries a "viewDest" object, opens its URL in the host's web view.
 * Every click is reported to analytics, including the early-return paths.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.CustomListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.ArrivalTimeAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 物流提示
 */

public class DialogProductLogisticNew extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    /**
     * Product-level object. It feeds the arrival-time adapter and decides whether the fbk block
     * appears.
     */
    private JSONObject data;
    /**
     * Shipping object that supplies "title", the "shippingInfoList" rows and the optional
     * "viewDest" link target.
     */
    private JSONObject shippingInfo;
    private ViewDestListener mViewDest;
    private ArrivalTimeAdapter mArrivalTimeAdapter;
    private String viewTitle;
    private String title;
    /**
     * View fields stay null until onCreate assigns them, so nothing may use them before the dialog
     * is first shown.
     */
    View rootView;
    TextView titleTxt;
    ImageView close_img;
    TextView viewDestTxt;
    LinearLayout fbkLayout;
    TextView fbkTxt;
    LinearLayout freeShippingLayoutNew;
    CustomListView arrivalTimeListview;
    ImageView ivShipping;
    TextView shipping_time_tv1;
    TextView shipping_time_tv2;
    LinearLayout shipping_time_layout1;
    LinearLayout shipping_time_layout2;
    ImageView shipping_iv1;
    ImageView shipping_iv2;
    ImageView shipping_iv3;
    TextView shipping_location_tv1;
    TextView shipping_location_tv2;
    TextView shipping_location_tv3;
    View view_line2;

    public interface ViewDestListener {
        void goViewDest(JSONObject data);
    }

    public DialogProductLogisticNew(Context context, JSONObject data, JSONObject shippingInfo, String viewTitle) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.data = data;
        this.shippingInfo = shippingInfo;
        this.viewTitle = viewTitle;
        // Same window setup as the other bottom sheets: no visible dimming, a slide-in from the
        // bottom, and dismissal by back press or an outside tap.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_logistic_new);
        rootView = findViewById(R.id.root_view);
        titleTxt = findViewById(R.id.freeship_title_txt);
        close_img = findViewById(R.id.dialog_close);
        viewDestTxt = findViewById(R.id.view_dest_txt);
        fbkLayout = findViewById(R.id.fbk_layout);
        fbkTxt = findViewById(R.id.fbk_txt);
        freeShippingLayoutNew = findViewById(R.id.free_shipping_layout_new);
        arrivalTimeListview = findViewById(R.id.arrival_time_listview);
        ivShipping = findViewById(R.id.iv_shipping);
        shipping_time_tv1 = findViewById(R.id.shipping_time_tv1);
        shipping_time_tv2 = findViewById(R.id.shipping_time_tv2);
        shipping_time_layout1 = findViewById(R.id.shipping_time_layout1);
        shipping_time_layout2 = findViewById(R.id.shipping_time_layout2);
        shipping_iv1 = findViewById(R.id.shipping_iv1);
        shipping_iv2 = findViewById(R.id.shipping_iv2);
        shipping_iv3 = findViewById(R.id.shipping_iv3);
        shipping_location_tv1 = findViewById(R.id.shipping_location_tv1);
        shipping_location_tv2 = findViewById(R.id.shipping_location_tv2);
        shipping_location_tv3 = findViewById(R.id.shipping_location_tv3);
        view_line2 = findViewById(R.id.view_line2);
        title = shippingInfo.optString("title");
        int width = DeviceInfo.getScreenWidth(baseT);
        // The height is two thirds of the screen height, so a 2400 px tall screen gives 1600 px;
        // the width is the full screen width.
        int height = (int) (2f * DeviceInfo.getScreenHeight(baseT) / 3f);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        TextPaint tp = titleTxt.getPaint();
        tp.setFakeBoldText(true);
        titleTxt.setText(title);
        close_img.setOnClickListener(this);
        findViewById(R.id.view_dest_txt).setVisibility(View.VISIBLE);
        viewDestTxt.setText(viewTitle);
        viewDestTxt.setOnClickListener(this);
        // The adapter receives the product object and the constant 2 when it is built. Its rows
        // are supplied afterwards from "shippingInfoList", so a missing list passes null to
        // fillNewData.
        mArrivalTimeAdapter = new ArrivalTimeAdapter(baseT, data, 2);
        arrivalTimeListview.setAdapter(mArrivalTimeAdapter);
        mArrivalTimeAdapter.fillNewData(shippingInfo.optJSONArray("shippingInfoList"));
        // The fbk block shows only when data is non-null, has a "descLink" object and has
        // "fbkValue" equal to 1. A missing "fbkValue" reads as 0 and hides the block.
        if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("descLink")) || data.optInt("fbkValue") != 1) {
            baseT.hideView(fbkLayout, true);
        } else {
            baseT.showView(fbkLayout);
            if (data.optJSONObject("descLink") != null) {
                // The block's text is the "descTitle" of descLink.
                fbkTxt.setText(data.optJSONObject("descLink").optString("descTitle"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.dialog_close) {
            if (id == R.id.view_dest_txt) {
                // Dismissal comes first, so the dialog closes even when shippingInfo or its
                // "viewDest" is absent and no page is opened.
                dismiss();
                if (AppUtil.isNull(shippingInfo)) {
                    // Each early return records the click itself, because returning skips the
                    // shared tracking call at the end.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                JSONObject viewDest = shippingInfo.optJSONObject("viewDest");
                if (AppUtil.isNull(viewDest)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Parameters for the host's web view are the page title and URL from viewDest plus
                // "moreType" set to 2. Missing title or url keys become empty strings.
                Map<String, Object> map = new HashMap<>();
                map.put("title", viewDest.optString("title"));
                map.put("url", viewDest.optString("url"));
                map.put("moreType", 2);
                baseT.openWebView(map);
            }
        } else {
            dismiss();
        }
        // Reached for the close icon, for any other view, and for a link click that opened a page.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
