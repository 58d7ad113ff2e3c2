/*
 * Shows a text-entry dialog prefilled with content, with an optional message line above the field
 * when msgTip is not blank. The card scales in when the dialog is created. Confirm sends the typed
 * text to UpdateContentListener. Confirm, cancel and a tap on the backdrop all hide the keyboard
 * and dismiss. The host context must be a BaseT, which supplies fonts, view visibility and
 * dimensions.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;

public class EnterMessageAlert extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private UpdateContentListener listener;
    private View contentView;
    private EditText contentEt;
    private String msgTip;
    private String content;
    public interface UpdateContentListener {
        void showContent(String content);
    }

    public EnterMessageAlert(Context context, UpdateContentListener listener, String content,String msgTip) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.listener = listener;
        this.msgTip = msgTip;
        this.content = content;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_enter_message);
        setCanceledOnTouchOutside(true);
        View root = findViewById(R.id.root_view);
        int W = DeviceInfo.getScreenWidth(baseT);

        contentView = findViewById(R.id.logout_content_layout);
        // The width is the screen width less the common_20 dimension on both sides, for example
        // 1080 - 2 * 60 = 960 pixels.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(W - baseT.getDimen(R.dimen.common_20) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        TextView title = (TextView) findViewById(R.id.tip_msg_title_txt);
        TextView msg = (TextView) findViewById(R.id.tip_msg_txt);
        TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);

        // isNotBlank treats null, empty and whitespace-only text alike, so a tip of only spaces
        // hides the message line.
        if (StringUtils.isNotBlank(msgTip)) {
            baseT.showView(msg);
            msg.setText(msgTip);
        } else {
            baseT.hideView(msg, true);
        }
        contentEt = (EditText) findViewById(R.id.content_et);
        contentEt.setText(content);
        // The field only takes focus; the prefilled text is not selected, so typing does not
        // replace it.
        contentEt.requestFocus();
        baseT.initViewFont(contentEt);
        baseT.initViewFont(confirmBtn);
        confirmBtn.getPaint().setFakeBoldText(true);
        confirmBtn.setOnClickListener(this);

        baseT.initViewFont(cancelBtn);
        cancelBtn.setOnClickListener(this);
        root.setOnClickListener(this);
        // Passing a null listener still marks the card clickable, which keeps taps on it from
        // reaching root_view's dismiss path.
        contentView.setOnClickListener(null);
        Animation animation = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Only confirm notifies the listener; a click on any of the three wired views then closes
        // the dialog.
        if (view.getId() == R.id.confirm_btn) {
            if (listener != null) {
                listener.showContent(contentEt.getText().toString());
            }
        } else if (view.getId() == R.id.cancel_btn) {
        } else if (view.getId() == R.id.root_view) {
        }
        // Runs before dismiss so contentEt still has a window token for hideSoftInputFromWindow.
        hideKeyboard(baseT);
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Callable only after onCreate has run, since contentEt is assigned there.
     */
    public void showKeyboard() {
        contentEt.setFocusable(true);
        contentEt.requestFocus();
        ((InputMethodManager) contentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(contentEt, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Drops focus before hiding the keyboard; showKeyboard re-enables focusability later.
     */
    private void hideKeyboard(Activity activity) {
        contentEt.setFocusable(false);
        contentEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
    }
}
