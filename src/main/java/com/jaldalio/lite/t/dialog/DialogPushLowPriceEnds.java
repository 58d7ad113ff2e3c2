/*
 * Shows a short banner at the top of the screen announcing that low-priced items are ending,
 * filled with a picture, title and text from a push payload. onStart schedules an automatic
 * dismissal five seconds after the dialog appears. Tapping the banner body records an analytics
 * event, opens the screen the payload points to, and closes the banner.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class DialogPushLowPriceEnds extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private JSONObject data;
    /**
     * The handler is created on the thread that constructs the dialog, so the delayed dismissal
     * runs on that thread's looper.
     */
    private final android.os.Handler handler = new Handler();

    public DialogPushLowPriceEnds(Context context, JSONObject data) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.data = data;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        // A zero dim amount keeps the screen behind at full brightness. Gravity TOP with the
        // AnimTop style drops the banner in from the top edge.
        getWindow().setDimAmount(0f);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        getWindow().setWindowAnimations(R.style.AnimTop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push_low_price_ends);
        initView();
        initClickListener();
    }

    private void initClickListener() {
        findViewById(R.id.main_content).setOnClickListener(this);
    }

    private void initView() {
        TextView titleTxt = findViewById(R.id.title_txt);
        ImageView pushImg = findViewById(R.id.iv_product);
        TextView pushContentTxt = findViewById(R.id.tip_txt);
        // With null data the views keep their layout defaults and a tap on the body does nothing.
        if (!AppUtil.isNull(data)) {
            baseT.displayGifWithGlide(baseT, pushImg, data.optString("picture"));
            titleTxt.setText(data.optString("title"));
            pushContentTxt.setText(data.optString("alert"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            // Each start posts a fresh timer, so 5000 ms after showing, the dialog dismisses
            // itself whether or not the user interacted.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            }, 5000);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_content) {
            if (!AppUtil.isNull(data)) {
                // The analytics event is sent before navigation and is tagged with the cart's
                // expired-items message type.
                SensorsUtil.track("ReminderMessageClick", "ReminderMessageClick_MessageType","CartActivityExpiredItems");
                baseT.openPushTargetAitivity(false, data);
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
