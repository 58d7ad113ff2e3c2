/*
 * Verifies a mobile number with an SMS code. The number can arrive as the intent extra phone,
 * which fills the field and locks it. Two text watchers recolour the submit button. Get code
 * starts a 120-second countdown and sends task 0, and submit sends task 1 once both fields hold
 * text. A successful verification sets result 200 and returns. Page views and clicks are sent to
 * analytics, and onDestroy cancels the countdown.
 */
package com.jaldalio.lite.t.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号
 */
public class VerifyMobileT extends BaseT implements ScreenAutoTracker, View.OnClickListener {


    EditText verifyMobileEt;
    EditText verifyCodeEt;
    TextView getCodeTxt;
    TextView noteTxt;
    TextView cantVerifyTxt;
    Button verifySubmitBtn;

    private boolean isPhoneEmpty;
    private boolean isVerifyCodeEmpty;
    /**
     * Created on the first Get code click and reused after that, so one timer drives the label.
     */
    private TimeCount mTimeCount;
    private String phone;

    /**
     * Writes to noteTxt, the two fields, cantVerifyTxt and the buttons, so those views must be
     * assigned first. onCreate calls this only after its findViewById lines.
     */
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();

        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.verify_your_mobile));
        hideViewId(R.id.navi_top_bottom_line, true);

        noteTxt.setText(id2String(R.string.verify_mobile_for_the_security));
        verifyMobileEt.setHint(id2String(R.string.mobile_phone_txt));
        verifyCodeEt.setHint(id2String(R.string.verification_code_txt));
        cantVerifyTxt.setText(id2String(R.string.verify_mobile_cant));
        verifySubmitBtn.setText(id2String(R.string.verify_submit_btn_name));
        getCodeTxt.setText(id2String(R.string.verify_mobile_get_code));
    }

    @Override
    public void goBack() {
        // taskDone also calls goBack after a successful verification, so that path logs this same
        // Return event.
        SensorsUtil.track("VerifyPhonePageClick", "VerifyPhonePageClick_ButtonName", "Return");
        super.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_mobile);
        verifyMobileEt = findViewById(R.id.verify_mobile_et);
        verifyCodeEt = findViewById(R.id.verify_code_et);
        getCodeTxt = findViewById(R.id.get_code_txt);
        noteTxt = findViewById(R.id.note_txt);
        cantVerifyTxt = findViewById(R.id.cant_verify_txt);
        verifySubmitBtn = findViewById(R.id.verify_submit_btn);
        findViewById(R.id.verify_submit_btn).setOnClickListener(this);
        findViewById(R.id.get_code_txt).setOnClickListener(this);
        findViewById(R.id.cant_verify_txt).setOnClickListener(this);

        SensorsUtil.track("VerifyPhonePageView");

        initNaviHeadView();

        phone = getIntentString("phone");
        // The text is set before any watcher is added, so no watcher callback fires for a
        // pre-filled number.
        if (org.apache.commons.lang.StringUtils.isNotBlank(phone)) {
            verifyMobileEt.setText(phone);
            verifyMobileEt.setEnabled(false);
        }else{
            verifyMobileEt.setEnabled(true);
        }
        verifyMobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isPhoneEmpty = org.apache.commons.lang.StringUtils.isEmpty(s.toString());
                // Each watcher reads the other field's current text rather than trusting the
                // stored flag. Example: with a pre-filled number, typing the first code digit
                // reads the phone field directly and turns the button active.
                isVerifyCodeEmpty = org.apache.commons.lang.StringUtils.isEmpty(etTxt(verifyCodeEt));
                updateRegBtnState(!isPhoneEmpty && !isVerifyCodeEmpty);
            }
        });
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isPhoneEmpty = org.apache.commons.lang.StringUtils.isEmpty(etTxt(verifyMobileEt));
                isVerifyCodeEmpty = org.apache.commons.lang.StringUtils.isEmpty(s.toString());
                updateRegBtnState(!isPhoneEmpty && !isVerifyCodeEmpty);
            }
        });
    }

    /**
     * Only the background changes and the button stays clickable, which is why onClick repeats
     * both empty checks.
     */
    private void updateRegBtnState(boolean isInputCorrect) {
        verifySubmitBtn.setBackgroundResource(isInputCorrect ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code_txt:
                SensorsUtil.track("VerifyPhonePageClick", "VerifyPhonePageClick_ButtonName", "GetCode");
                if (mTimeCount == null) {
                    // 1000 * 120 gives 120000 ms in total, with a tick every 1000 ms.
                    mTimeCount = new TimeCount(1000 * 120, 1000);
                }
                // While the countdown runs, onTick keeps the label unclickable, so it can't be
                // restarted until onFinish.
                mTimeCount.start();
                // The code request uses whatever is in the phone field at that moment.
                doTask(0);
                break;
            case R.id.cant_verify_txt:
                SensorsUtil.track("VerifyPhonePageClick", "VerifyPhonePageClick_ButtonName", "CantVerifyMobile");
                // The link comes from the app's base data, and a blank value means the click only
                // logs the event.
                String cannotVerifyMobileH5URL = App.getInstance().getBaseData().optString("cannotVerifyMobileH5URL");
                if (org.apache.commons.lang.StringUtils.isNotBlank(cannotVerifyMobileH5URL)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", cannotVerifyMobileH5URL);
                    openWebView(params);
                }
                break;
            case R.id.verify_submit_btn:
                SensorsUtil.track("VerifyPhonePageClick", "VerifyPhonePageClick_ButtonName", "Verify");
                // The phone is checked before the code, so with both empty only the phone toast
                // shows.
                if (etIsNull(verifyMobileEt)) {
                    toast(id2String(R.string.login_enter_phone_number));
                    break;
                }
                if (etIsNull(verifyCodeEt)) {
                    toast(id2String(R.string.register_enter_verification_code));
                    break;
                }
                hideKb();
                doTask(1);//提交验证
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {
        if (taskFlag == 0) {// get SMS verification code
            return HttpService.sendVerifyCode(
                    etTxt(verifyMobileEt),
                    1);
        } else if (taskFlag == 1) {// Submit the verification
            return HttpService.verifyContect(
                    etTxt(verifyMobileEt),
                    1,
                    etTxt(verifyCodeEt),// Verification code
                    false, true
            );
        }
        // Any flag other than 0 or 1 goes to the base implementation.
        return super.doTask(taskFlag, params);

    }

    @Override
    public void taskDone(int taskFlag, HttpResult result) {
        // A missing result shows the default error and skips super.taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // A successful task 0 (sending the code) needs nothing here, since the countdown
            // already started on the click.
            if (taskFlag == 1) {// Mobile verified
                setResult(200);
                goBack();
            }
        } else {
            // Failures of either task show the server's message.
            toast(result.returnMsg);
        }
        super.taskDone(taskFlag, result);
    }

    @Override
    protected void onDestroy() {
        if (mTimeCount != null) {
            // Cancelling stops further onTick calls, which would otherwise keep updating
            // getCodeTxt after the screen is destroyed.
            mTimeCount.cancel();
        }
        super.onDestroy();
    }


    /**
     * An inner class, so it can reach getCodeTxt and id2String on the enclosing screen.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//Parameter 1: total time Parameter 2: interval time （unit ： millisecond）
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 119500 ms shows as 119 s.
            long second = millisUntilFinished / 1000;
            getCodeTxt.setText(String.format("%s s", second));//The code within the parentheses is executed every 1 second
            getCodeTxt.setBackgroundResource(R.drawable.big_round_100_orange_full_useless);
            getCodeTxt.setClickable(false);
        }

        @Override
        public void onFinish() {
            getCodeTxt.setText(id2String(R.string.verify_mobile_get_code));
            // Restores the label, the active background and clickability that onTick turned off.
            getCodeTxt.setBackgroundResource(R.drawable.round_color_ff9e1f);
            getCodeTxt.setClickable(true);// Set the Send Captcha button to be clickable after the countdown is finished
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Gives the analytics screen the name Verify your mobile.
        properties.put("$screen_name", "Verify your mobile");
        return properties;
    }
}
