/*
 * Shows a non-cancelable dialog that asks the user for a verification code. Its title, tip text
 * and input hint come from the title, tips and inputTips keys of the JSON passed in. Confirm hands
 * the typed text to the VerifyCodeListener but does not close the dialog, so the caller decides
 * when to dismiss it; in this class only the close button dismisses it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

/**
 * 手机号码验证dialog
 */

public class DialogVerifyPhoneNumber extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private VerifyCodeListener mVerifyCodeListener;
    View  rootView;
    TextView titleTxt,contentTxt;
    EditText etVerifyCode;
    private JSONObject data;

    public interface VerifyCodeListener {
        void onConfirm(String code);
    }

    public DialogVerifyPhoneNumber(Context context, JSONObject data, VerifyCodeListener mVerifyCodeListener) {
        super(context, R.style.dialog);
        // The context must be a BaseT, otherwise this cast throws ClassCastException.
        this.baseT = (BaseT) context;
        this.data=data;
        this.mVerifyCodeListener = mVerifyCodeListener;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back presses and outside taps are both ignored, which leaves the close button as the
        // only way this dialog closes itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify_phone_number);
        rootView = findViewById(R.id.root_view);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        contentTxt = (TextView) findViewById(R.id.content_txt);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        initView();
    }

    private void initView() {
        // The card width is the screen width minus twice dip2px(baseT, 15). For example, if that
        // call yields 45 on a 1080-pixel-wide screen, the card is 990 pixels wide.
        int w=DeviceInfo.getScreenWidth(baseT) - DensityUtil.dip2px(baseT,15)*2;
        rootView.setLayoutParams(new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        // optString returns an empty string for missing keys, so absent fields show as blank text
        // instead of failing.
        titleTxt.setText(data.optString("title"));
        contentTxt.setText(data.optString("tips"));
        etVerifyCode.setHint(data.optString("inputTips"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.confirm_btn:
                // Sends the raw text, which may be empty, and leaves the dialog open.
                if (mVerifyCodeListener !=null)mVerifyCodeListener.onConfirm(etVerifyCode.getText().toString());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
