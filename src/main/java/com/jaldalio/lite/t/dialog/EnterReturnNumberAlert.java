/*
 * Shows a small dialog where the user types a quantity and hands it back to the caller through
 * UpdateQuantityListener. The constructor stores the BaseT activity and listener, onCreate builds
 * the views and plays a scale-in, and every button click plays a scale-out whose end runs the
 * button's action. Confirm reports the text and closes only when it holds a non-negative number.
 * Cancel just hides the keyboard and closes. showKeyboard and hideKeyboard share the quantity
 * field, which exists only after onCreate.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;

public class EnterReturnNumberAlert extends Dialog implements View.OnClickListener {

    private BaseT baseT;
    private View contentView;
    private EditText quantityEt;
    private UpdateQuantityListener listener;

    /**
     * The context must be a BaseT activity, because it is cast and then used for fonts, reading
     * text and loading animations. A dim amount of 0 together with FLAG_DIM_BEHIND keeps the
     * window behind from being darkened.
     */
    public EnterReturnNumberAlert(Context context, UpdateQuantityListener listener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.listener = listener;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_enter_return_number);
        setCanceledOnTouchOutside(false);

        contentView = findViewById(R.id.logout_content_layout);
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);
        TextView confirmBtn = findViewById(R.id.confirm_btn);
        TextView cancelBtn = findViewById(R.id.cancel_btn);
        quantityEt = findViewById(R.id.quantity_et);

        baseT.initViewFont(quantityEt);
        baseT.initViewFont(confirmBtn);
        confirmBtn.setOnClickListener(this);
        baseT.initViewFont(cancelBtn);
        cancelBtn.setOnClickListener(this);

        Animation showAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(showAnim);
    }

    /**
     * quantityEt is assigned in onCreate, which runs when the dialog is shown, so call this only
     * after show(). The field is made focusable and focused first so the forced soft input has a
     * target.
     */
    public void showKeyboard() {
        quantityEt.setFocusable(true);
        quantityEt.requestFocus();
        InputMethodManager imm = (InputMethodManager)quantityEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(quantityEt, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 关闭键盘
     */
    private void hideKeyboard(Activity context) {
        quantityEt.setFocusable(false);
        quantityEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow hides the keyboard and leaves it hidden if it already is.
        imm.hideSoftInputFromWindow(quantityEt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The scale-out plays for any clicked view, and the button's action waits in
        // onAnimationEnd, so the listener call and dismiss happen only after the animation
        // finishes.
        Animation dismissAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_out);
        contentView.startAnimation(dismissAnim);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (v.getId() == R.id.confirm_btn) {
                    // Confirm needs non-blank text whose long value is at least 0: "5" passes and
                    // reaches the listener, while "-1" fails and leaves the dialog open with no
                    // callback.
                    if (StringUtils.isNotBlank(baseT.etTxt(quantityEt)) && Long.parseLong(baseT.etTxt(quantityEt)) >= 0) {
                        listener.updateQuantityShow(baseT.etTxt(quantityEt));
                        hideKeyboard(baseT);
                        dismiss();
                    }
                } else if (v.getId() == R.id.cancel_btn) {
                    hideKeyboard(baseT);
                    dismiss();
                }
            }
        });

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface UpdateQuantityListener {
        void updateQuantityShow(String quantity);
    }
}
