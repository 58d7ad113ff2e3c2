/*
 * Shows a one-button message dialog, reusing the switch-resolution layout, and calls
 * RefreshListener.refreshItem when the user presses OK. onCreate sizes the root to the full screen
 * below the status bar and the panel to the screen width minus margins. It sets the message and OK
 * label, hides the second button and plays a scale-in. A click plays a scale-out, and when it ends
 * the listener is called for OK and the dialog closes.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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

public class HomeGetCouponAlert extends Dialog implements View.OnClickListener {

    private BaseT baseT;
    private View contentView;
    private TextView msgTxt;
    private RefreshListener listener;
    private String msg;

    public HomeGetCouponAlert(Context context, RefreshListener listener, String msg) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.listener = listener;
        this.msg = msg;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_switch_resolution);
        View rootView = findViewById(R.id.root_view);

        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        // The root covers the screen minus the status bar, e.g. a 1920 px tall screen with a 60 px
        // bar gives 1860 px; the panel is centered inside it, with a 20-dimension margin on each
        // side.
        int contentHeight = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);

        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(screenWidth, contentHeight, Gravity.CENTER);
        rootView.setLayoutParams(rootParam);

        contentView = findViewById(R.id.logout_content_layout);
        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(
                screenWidth - baseT.getDimen(R.dimen.common_20) * 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        contentView.setLayoutParams(contentParam);

        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);
        msgTxt = findViewById(R.id.switch_msg_txt);
        baseT.initViewFont((TextView) findViewById(R.id.switch_msg_txt));
        msgTxt.setText(msg);

        TextView okBtn = findViewById(R.id.ok_btn);
        okBtn.setText(baseT.id2String(R.string.ok_txt));
        TextView noBtn = findViewById(R.id.no_btn);
        // The no button is hidden but still gets a font and a click listener, so only OK reaches
        // the user.
        baseT.hideView(noBtn, true);

        baseT.initViewFont(okBtn);
        okBtn.setOnClickListener(this);
        baseT.initViewFont(noBtn);
        noBtn.setOnClickListener(this);

        Animation showAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(showAnim);
    }

    @Override
    public void onClick(final View v) {
        Animation dismissAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_out);
        contentView.startAnimation(dismissAnim);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // refreshItem fires only for OK, and only once the animation ends; dismiss follows for
            // any clicked view.
            @Override
            public void onAnimationEnd(Animation arg0) {
                if (v.getId() == R.id.ok_btn) {
                    listener.refreshItem();
                }
                dismiss();
            }
        });

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface RefreshListener {
        void refreshItem();
    }
}
