/*
 * Shows a centered rules dialog whose title and content come from the rulePop object inside the
 * given JSON. It is 85% of the screen width and 300 dp tall. The confirm text, back and outside
 * touches all close it. No window animation is set, unlike the bottom sheets.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class DialogSuperPerksRules extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private JSONObject data;

    public DialogSuperPerksRules(Context context, JSONObject data) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        // The data may be null; initView checks it before reading rulePop.
        this.data = data;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0f;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_super_perks_rules);
        // Both helpers use findViewById, so they must run after setContentView.
        initView();
        initClickListener();
    }

    private void initClickListener() {
        View v = findViewById(R.id.root_view);
        // Multiplying before the integer division keeps precision, e.g. 1080 * 17 / 20 = 918
        // pixels. The height converts 300 dp to pixels, e.g. 900 pixels at a density of 3.
        int width = DeviceInfo.getScreenWidth(baseT) * 17 / 20;
        int height = DensityUtil.dip2px(baseT,300);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        v.setLayoutParams(layoutParams);
        findViewById(R.id.confirm_txt).setOnClickListener(this);
    }

    private void initView() {
        TextView titleTxt = findViewById(R.id.title_txt);
        TextView contentTxt = findViewById(R.id.content_txt);
        // If data or its rulePop object is null or empty by AppUtil.isNull, both text views keep
        // their layout defaults.
        if (!AppUtil.isNull(data)) {
            JSONObject rulePop = data.optJSONObject("rulePop");
            if (!AppUtil.isNull(rulePop)) {
                titleTxt.setText(rulePop.optString("title"));
                contentTxt.setText(rulePop.optString("content"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm only dismisses. Tracking runs afterwards for any click.
            case R.id.confirm_txt:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
