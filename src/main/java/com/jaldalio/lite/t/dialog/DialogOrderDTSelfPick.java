/*
 * Shows a dialog, using the AnimBottom window animation, with the details of a self-pickup point:
 * a title, the point's name and address, optional phone and map rows, and one text line per entry
 * of its contentShow array. onCreate reads the choseTakeWay object from the data into the each
 * field. onClick later uses that field to dial the phone number or to open viewMapUrl in a web
 * view, so clicks depend on onCreate having run first. The close button and the blank area dismiss
 * the dialog, and so does the map row before it opens the page.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogOrderDTSelfPick extends Dialog implements View.OnClickListener {

    private JSONObject data;
    /**
     * Set in onCreate from the choseTakeWay object in data, and read again in onClick.
     */
    private JSONObject each;
    private BaseT baseT;

    public DialogOrderDTSelfPick(Context context, JSONObject data) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.data = data;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_detail_self_pickup);
        View view = findViewById(R.id.root_view);
        int w = DeviceInfo.getScreenWidth(baseT);
        // The root fills the screen width and the height below the status bar.
        int h = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(w, h);
        view.setLayoutParams(layoutParam);
        TextView freeshipTitleTxt = (TextView) findViewById(R.id.freeship_title_txt);
        TextView selfPickNameTxt = (TextView) findViewById(R.id.self_pick_name_txt);
        TextView selfPickLocationTxt = (TextView) findViewById(R.id.self_pick_location_txt);
        TextView phoneTxt = (TextView) findViewById(R.id.phone_txt);
        TextView viewMapTxt = (TextView) findViewById(R.id.view_map_txt);
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        ImageView phoneImg = (ImageView) findViewById(R.id.phone_img);
        ImageView viewMapImg = (ImageView) findViewById(R.id.view_map_img);
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        LinearLayout viewMapLayout = (LinearLayout) findViewById(R.id.view_map_layout);
        baseT.initViewFont(freeshipTitleTxt);
        freeshipTitleTxt.getPaint().setFakeBoldText(true);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        viewMapLayout.setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);
        // Both data and its choseTakeWay object must be non-null, and choseTakeWay must hold a
        // contentShow array, because all of them are used here without null checks.
        freeshipTitleTxt.setText(data.optString("popUpTitle"));
        each = data.optJSONObject("choseTakeWay");
        selfPickNameTxt.setText(each.optString("name"));
        selfPickLocationTxt.setText(each.optString("address"));
        // The phone row is shown only when both the number and its icon URL are non-empty;
        // otherwise it is hidden through baseT.hideView.
        if (StringUtils.isNotEmpty(each.optString("phoneNumber")) && StringUtils.isNotEmpty(each.optString("phoneImg"))) {
            baseT.showView(phoneLayout);
            phoneTxt.setText(each.optString("phoneNumber"));
            Glide.with(baseT).load(each.optString("phoneImg")).into(phoneImg);
        } else {
            baseT.hideView(phoneLayout, true);
        }
        // The map row follows the same rule: both viewMapTip and viewMapImg must be non-empty.
        if (StringUtils.isNotEmpty(each.optString("viewMapTip")) && StringUtils.isNotEmpty(each.optString("viewMapImg"))) {
            baseT.showView(viewMapLayout);
            viewMapTxt.setText(each.optString("viewMapTip"));
            Glide.with(baseT).load(each.optString("viewMapImg")).into(viewMapImg);
        } else {
            baseT.hideView(viewMapLayout, true);
        }
        // Clearing the layout first means each onCreate rebuilds the time lines instead of
        // appending to the old ones.
        timeLayout.removeAllViews();
        JSONArray array = each.optJSONArray("contentShow");
        for (int i = 0; i < array.length(); i++) {
            // Each element is cast to String, so a non-string entry throws ClassCastException.
            // Each entry becomes a plain TextView with default styling.
            String string = (String) array.opt(i);
            TextView textView = new TextView(baseT);
            textView.setText(string);
            timeLayout.addView(textView);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.phone_layout:
                baseT.tel(each.optString("phoneNumber"));
                break;
            case R.id.view_map_layout:
                // The dialog is closed before the web view is opened.
                dismiss();
                Map<String, Object> target = new HashMap<>();
                target.put("title", "");
                target.put("url", each.optString("viewMapUrl"));
                baseT.openWebView(target);
                break;
            case R.id.blank_view:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
