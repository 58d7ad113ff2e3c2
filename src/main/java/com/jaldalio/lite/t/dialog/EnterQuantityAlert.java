/*
 * Asks for a purchase quantity and checks it against a minimum, and also against stock as an upper
 * bound when stock is non-zero. A click on confirm or cancel first plays the scale_out animation
 * on the card, and the input is checked only when that animation ends. A valid number is passed to
 * UpdateQuantityListener as the typed text, and the dialog closes. A number that is out of range
 * or cannot be parsed shows an out-of-range toast and clears the field. A stock of 0 means no
 * upper limit and also hides the stock text.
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

public class EnterQuantityAlert extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private UpdateQuantityListener listener;
    /**
     * Inclusive lower bound for accepted quantities.
     */
    private long minimumQuantity;
    /**
     * Inclusive upper bound; a value of 0 turns the upper check off.
     */
    private long stock;
    private View contentView;
    private EditText quantityEt;
    private String stockShow;

    public interface UpdateQuantityListener {
        void updateQuantityShow(String quantity);
    }

    public EnterQuantityAlert(Context context, UpdateQuantityListener listener, long stock, long minimumQuantity, String stockShow) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.stock = stock;
        this.minimumQuantity = minimumQuantity;
        this.stockShow = stockShow;
        this.listener = listener;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_enter_quantity);
        // Outside taps are ignored, and no click handler is set on a backdrop view here.
        setCanceledOnTouchOutside(false);

        contentView = findViewById(R.id.logout_content_layout);
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        baseT.initViewFont((TextView) findViewById(R.id.enter_txt));
        baseT.initViewFont((TextView) findViewById(R.id.stock_txt));
        TextView stockTxt = (TextView) findViewById(R.id.stock_txt);

        TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        quantityEt = (EditText) findViewById(R.id.quantity_et);
        // A zero stock hides the stock line, which matches the unbounded check in onClick.
        if (stock != 0) {
            stockTxt.setText(stockShow);
        } else {
            baseT.hideView(stockTxt, true);
        }
        baseT.initViewFont(quantityEt);
        baseT.initViewFont(confirmBtn);
        confirmBtn.setOnClickListener(this);

        baseT.initViewFont(cancelBtn);
        cancelBtn.setOnClickListener(this);
        Animation animation = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(animation);
    }


    @Override
    public void onClick(View view) {
        // The card animates out first, and the decision waits for onAnimationEnd. Validation,
        // toasts and dismissal therefore all happen after scale_out finishes, while the analytics
        // call below runs at once.
        Animation animation = AnimationUtils.loadAnimation(baseT, R.anim.scale_out);
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view.getId() == R.id.confirm_btn) {
                    // Blank input does nothing: there is no toast or dismiss, and the dialog stays
                    // open.
                    if (StringUtils.isNotBlank(baseT.etTxt(quantityEt))) {
                        if (stock != 0) {
                            try {
                                // With stock 50 and minimum 5, "20" is accepted, "60" and "3" fail
                                // the range test, and "abc" throws NumberFormatException. Both
                                // kinds of failure show the out-of-range toast and clear the
                                // field.
                                long quantity = Long.parseLong(baseT.etTxt(quantityEt));
                                if (quantity <= stock && quantity >= minimumQuantity) {
                                    // The listener gets the text as typed, not the parsed number,
                                    // so "007" is passed on as "007".
                                    listener.updateQuantityShow(baseT.etTxt(quantityEt));
                                    hideKeyboard(baseT);
                                    dismiss();
                                } else {
                                    baseT.toast(baseT.id2String(R.string.cart_out_of_range));
                                    quantityEt.setText("");
                                }
                            } catch (Exception e) {
                                baseT.toast(baseT.id2String(R.string.cart_out_of_range));
                                quantityEt.setText("");
                            }
                        } else {
                            try {
                                // There is no upper bound here. With minimum 5, "1000000" passes,
                                // while a value beyond the long range fails to parse and takes the
                                // catch path.
                                long quantity = Long.parseLong(baseT.etTxt(quantityEt));
                                if (quantity >= minimumQuantity) {
                                    listener.updateQuantityShow(baseT.etTxt(quantityEt));
                                    hideKeyboard(baseT);
                                    dismiss();
                                } else {
                                    baseT.toast(baseT.id2String(R.string.cart_out_of_range));
                                    quantityEt.setText("");
                                }
                            } catch (Exception e) {
                                baseT.toast(baseT.id2String(R.string.cart_out_of_range));
                                quantityEt.setText("");
                            }
                        }
                    }
                } else if (view.getId() == R.id.cancel_btn) {
                    hideKeyboard(baseT);
                    dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Needs onCreate to have run first, since quantityEt is assigned there.
     */
    public void showKeyboard() {
        quantityEt.setFocusable(true);
        quantityEt.requestFocus();
        ((InputMethodManager) quantityEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(quantityEt, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Clears focus before hiding the keyboard. It is called ahead of dismiss so quantityEt still
     * has a window token.
     */
    private void hideKeyboard(Activity activity) {
        quantityEt.setFocusable(false);
        quantityEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(quantityEt.getWindowToken(), 0);
    }
}
