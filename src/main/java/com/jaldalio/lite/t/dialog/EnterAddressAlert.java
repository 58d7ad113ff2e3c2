/*
 * Shows a single-field edit dialog for an address part, prefilled with the given content and
 * headed by the given title. Confirm passes the edited text and the caller's pickFlag back through
 * UpdateContentListener. Confirm, cancel and a tap on the backdrop each record an analytics event
 * with the button name, the text and a box name, then hide the keyboard and dismiss. pickFlag is
 * carried unchanged to the listener and also selects the analytics box name.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class EnterAddressAlert extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private UpdateContentListener listener;
    private View contentView;
    private EditText contentEt;
    private int pickFlag;
    private String title;
    private String content;

    public interface UpdateContentListener {
        void showContent(String content, int flag);
    }

    public EnterAddressAlert(Context context, UpdateContentListener listener, String title, String content, int pickFlag) {
        super(context, R.style.dialog);
        // Requires a BaseT context; any other Context type throws ClassCastException here.
        this.baseT = (BaseT) context;
        this.listener = listener;
        this.title = title;
        this.content = content;
        this.pickFlag = pickFlag;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_enter_address);
        setCanceledOnTouchOutside(true);
        View root = findViewById(R.id.root_view);
        int W = DeviceInfo.getScreenWidth(baseT);
        contentView = findViewById(R.id.logout_content_layout);
        // The card spans the screen width minus the common_20 dimension on each side. With a
        // 1080-pixel screen and common_20 at 60 pixels, it is 960 pixels wide.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(W - baseT.getDimen(R.dimen.common_20) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        TextView title1 = (TextView) findViewById(R.id.tip_msg_title_txt);
        TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        title1.setText(title);
        contentEt = (EditText) findViewById(R.id.content_et);
        contentEt.setText(content);
        // Selecting all before taking focus means the first keystroke replaces the prefilled text
        // instead of appending to it.
        contentEt.selectAll();
        contentEt.requestFocus();
        baseT.initViewFont(contentEt);
        baseT.initViewFont(confirmBtn);
        confirmBtn.getPaint().setFakeBoldText(true);
        confirmBtn.setOnClickListener(this);

        baseT.initViewFont(cancelBtn);
        cancelBtn.getPaint().setFakeBoldText(true);
        cancelBtn.setOnClickListener(this);
        // A tap on root_view outside the card is treated as a cancel.
        root.setOnClickListener(this);
        // Passing a null listener still makes the card clickable, so taps on the card itself are
        // consumed and do not fall through to root_view's cancel handling.
        contentView.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_btn) {
            // The CONFIRM analytics event is sent only when a listener exists; the dialog is
            // dismissed either way.
            if (listener != null) {
                listener.showContent(contentEt.getText().toString(), pickFlag);
                doSensorsTask("CONFIRM", contentEt.getText().toString(), pickFlag);
            }
        } else if (view.getId() == R.id.cancel_btn) {
            doSensorsTask("CANCEL", contentEt.getText().toString(), pickFlag);
        } else if (view.getId() == R.id.root_view) {
            doSensorsTask("CANCEL", contentEt.getText().toString(), pickFlag);
        }
        // The keyboard is hidden before dismiss because hideKeyboard needs contentEt's window
        // token, which is only available while the dialog window is attached.
        hideKeyboard(baseT);
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Builds the AddDistrictButtonClick event. The button name and current text go in as given,
     * and the flag picks the box name: for example, 11 gives District and 42 gives Area.
     */
    private void doSensorsTask(String buttonName, String content, int flag) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("AddDistrictButtonClick_ButtonName", buttonName);
        hashMap.put("AddDistrictButtonClick_Content", content);
        // flag 10 = city, 11 = district, anything else = area
        if (flag == 10) {
            hashMap.put("AddDistrictButtonClick_BoxName", "City");
        } else if (flag == 11) {
            hashMap.put("AddDistrictButtonClick_BoxName", "District");
        } else {
            hashMap.put("AddDistrictButtonClick_BoxName", "Area");
        }
        SensorsUtil.track("AddDistrictButtonClick", hashMap);
    }

    /**
     * Public so callers can raise the keyboard after show(). contentEt is assigned in onCreate, so
     * calling this earlier throws NullPointerException.
     */
    public void showKeyboard() {
        contentEt.setFocusable(true);
        contentEt.requestFocus();
        ((InputMethodManager) contentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(contentEt, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard through the activity's input method service, then makes the field
     * unfocusable and clears its focus. showKeyboard restores focusability.
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
        contentEt.setFocusable(false);
        contentEt.clearFocus();
    }
}
