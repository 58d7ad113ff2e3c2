/*
 * Shows a full-screen confirmation dialog with a message and cancel and confirm buttons, which the
 * back key and outside touches cannot close. onCreate sizes the layout to the screen, fills the
 * three texts and plays a scale-in animation. Any tap on one of those texts plays a scale-out
 * animation. When it ends, the listener gets onCancel or onConfirm, chosen by the tapped view's
 * id, and the dialog dismisses. The context must be a BaseT, because the constructor casts it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class CustomAlert extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private View contentView;
    private String content;
    private String cancelText;
    private String confrimText;

    private AlertListener mAlertListener;

    public CustomAlert(Context context, AlertListener alertListener, String content, String cancelText, String confrimText) {
        super(context, R.style.dialog);
        // Throws ClassCastException if the context is not a BaseT.
        baseT = (BaseT) context;
        this.mAlertListener = alertListener;
        this.content = content;
        this.cancelText = cancelText;
        this.confrimText = confrimText;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dim amount 0 with FLAG_DIM_BEHIND set, so nothing behind the dialog is darkened.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert);
        View rootView = findViewById(R.id.root_view);
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        // Root height leaves out the status bar: with a 1920 px screen and a 63 px bar, the root
        // is 1857 px.
        int rootHeight = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, rootHeight, Gravity.CENTER));
        contentView = findViewById(R.id.alert_content_layout);
        // Content spans the full width and wraps its height, centered in the root.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The message text also gets the click listener. Tapping it plays the exit animation and
        // dismisses with no callback, since its id matches neither button.
        addText(R.id.alert_content_txt, content);
        addText(R.id.alert_cancel_btn, cancelText);
        addText(R.id.alert_confirm_btn, confrimText);
        Animation alertAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(alertAnim);
    }

    private void addText(int viewId, String str) {
        TextView tv = (TextView) findViewById(viewId);
        baseT.initViewFont(tv);
        tv.setText(str);
        tv.setOnClickListener(CustomAlert.this);
    }

    @Override
    public void onClick(final View v) {
        Animation alertAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_out);
        // Callbacks wait for the exit animation to end, so the listener runs, and the dialog
        // closes, only after the scale-out.
        contentView.startAnimation(alertAnim);
        alertAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mAlertListener != null) {
                    if (R.id.alert_cancel_btn == v.getId()) {
                        if (mAlertListener != null) {
                            mAlertListener.onCancel();
                        }
                    } else if (R.id.alert_confirm_btn == v.getId()) {
                        if (mAlertListener != null) {
                            mAlertListener.onConfirm();
                        }
                    }
                }
                // Dismisses whether or not a listener exists or a button matched.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface AlertListener {
        void onCancel();

        void onConfirm();
    }
}
