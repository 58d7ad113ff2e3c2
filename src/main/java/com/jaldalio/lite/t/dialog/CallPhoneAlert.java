/*
 * A dialog that shows a phone number and dials it when the user taps the card. The constructor
 * stores the number and requires a BaseT context. onCreate sizes and styles the card, fills in the
 * number, attaches a click that calls baseT.call and then closes the dialog, and finally plays the
 * scale_in animation on the card.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class CallPhoneAlert extends Dialog {

    private BaseT baseT;
    private View contentView;
    private String phoneNo;

    public CallPhoneAlert(Context context, String phoneNo) {
        super(context, R.style.dialog);
        // The cast throws ClassCastException unless the context is a BaseT, which later places the
        // call.
        baseT = (BaseT) context;
        this.phoneNo = phoneNo;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_phone_alert);
        setCanceledOnTouchOutside(true);
        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(baseT);
        contentView = findViewById(R.id.enter_content_layout);
        // The card width is the screen width less common_15 on each side; for example, 1080 minus
        // 2 × 30 gives 1020. Its height wraps the content.
        contentView.setLayoutParams(new FrameLayout.LayoutParams((width - baseT.getDimen(R.dimen.common_15) * 2), FrameLayout.LayoutParams.WRAP_CONTENT));
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        ((TextView)findViewById(R.id.phone_txt)).setText(phoneNo);
        // The whole content card is the tap target, and a tap both dials and closes the dialog.
        contentView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hosting BaseT places the call; the dialog is closed only after that call
                // returns.
                baseT.call(phoneNo);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The animation starts last, once the card has its size, background and listener.
        Animation pushAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(pushAnim);
    }

}
