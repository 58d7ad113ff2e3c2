/*
 * Deletes the user's account in two steps. The get-code link requests a verification code (task 0)
 * and starts a two-minute countdown that locks the link. The confirm button then sends the entered
 * code (task 1). Two text watchers keep the confirm button's background in step with whether both
 * the phone and code fields hold text. taskDone shows the server's text after a code is sent. When
 * the deletion reply carries code 100, it logs out, clears the cache and opens the login and
 * registration screen.
 */
package com.jaldalio.lite.t.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyAccountT extends BaseT implements ScreenAutoTracker, View.OnClickListener {
    EditText verifyMobileEt;
    EditText verifyCodeEt;
    TextView getCodeTxt;
    Button verifySubmitBtn;
    private boolean isPhoneEmpty;
    private boolean isVerifyCodeEmpty;
    private String phone;
    private TimeCount mTimeCount;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_delete_my_account));
        verifyMobileEt.setHint(id2String(R.string.mobile_phone_txt));
        verifyCodeEt.setHint(id2String(R.string.verification_code_txt));
        verifySubmitBtn.setText(id2String(R.string.confirm_txt));
        getCodeTxt.setText(id2String(R.string.login_send));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_my_account);

        verifyMobileEt = findViewById(R.id.verify_mobile_et);
        verifyCodeEt = findViewById(R.id.verify_code_et);
        getCodeTxt = findViewById(R.id.get_code_txt);
        verifySubmitBtn = findViewById(R.id.verify_submit_btn);

        findViewById(R.id.verify_submit_btn).setOnClickListener(this);
        findViewById(R.id.get_code_txt).setOnClickListener(this);

        initNaviHeadView();
        // A non-blank phone passed by the caller is shown and locked; otherwise the user may type
        // one.
        phone = getIntentString("phone");
        if (StringUtils.isNotBlank(phone)) {
            verifyMobileEt.setText(phone);
            verifyMobileEt.setEnabled(false);
        } else {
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
                // Each watcher reads its own field from the Editable and the other field from its
                // EditText, so an edit to either field re-evaluates both.
                isPhoneEmpty = StringUtils.isEmpty(s.toString());
                isVerifyCodeEmpty = StringUtils.isEmpty(etTxt(verifyCodeEt));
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
                isPhoneEmpty = StringUtils.isEmpty(etTxt(verifyMobileEt));
                isVerifyCodeEmpty = StringUtils.isEmpty(s.toString());
                updateRegBtnState(!isPhoneEmpty && !isVerifyCodeEmpty);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its ticks stop writing to views after the screen is gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    private void updateRegBtnState(boolean isBtnValid) {
        verifySubmitBtn.setBackgroundResource(isBtnValid ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code_txt:
                // One TimeCount is created on the first tap and reused after that. 120000 ms in
                // 1000 ms steps gives a two-minute lock that updates once a second. The code
                // request is sent right after the timer starts, whatever the request's outcome.
                if (mTimeCount == null) {
                    mTimeCount = new TimeCount(120000, 1000);
                }
                mTimeCount.start();
                doTask(0);
                break;
            case R.id.verify_submit_btn:
                // Only the code is passed to the deletion request; the phone field is checked for
                // text but not sent.
                if (etIsNull(verifyMobileEt)) {
                    toast(id2String(R.string.login_enter_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (etIsNull(verifyCodeEt)) {
                    toast(id2String(R.string.register_enter_verification_code));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                hideKb();
                doTask(1);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int taskId, Object... param) throws Exception {
        if (taskId == 0) {
            return HttpService.sendDeleteAccountVerifyCode();
        } else if (taskId == 1) {
            return HttpService.logoutAccount(etTxt(verifyCodeEt));
        }
        return super.doTask(taskId, param);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result for either task returns early, so super.taskDone is skipped.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskId == 0) {
                // For task 0, the payload is a string shown as-is in a confirm dialog.
                showConfirmAlert((String) result.payload);
            } else if (taskId == 1) {
                // Result 200 is set before the reply is inspected, so the caller receives it even
                // when the reply's code is not 100.
                setResult(200);
                JSONObject object = AppUtil.toJsonObject((String) result.payload);
                if (object.optInt("code") == 100) {
                    showCommonAlertWithListener2(object.optString("tips"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user's country is saved to preferences before App.logout is
                            // called. The login and registration container is then opened with
                            // tabIndex 1.
                            setSp("SP_SELECT_COUNTRY", App.getUserInfo().optString("country"));
                            App.logout(DeleteMyAccountT.this);
                            App.INSTANCE.clearCache();
                            open(LoginAndRegContainerT.class, "tabIndex", 1, true);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                } else if (StringUtils.isNotBlank(object.optString("tips"))) {
                    showConfirmAlert(object.optString("tips"));
                }
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(taskId, result);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "Verify your mobile");
        return properties;
    }

    /**
     * Countdown for the get-code link; as an inner class it writes to the activity's getCodeTxt.
     * Each tick shows whole seconds left, rounded down: 119400 ms shows "119 s".
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            getCodeTxt.setText(String.format("%s s", seconds));
            getCodeTxt.setBackgroundResource(R.drawable.big_round_100_orange_full_useless);
            // Making the link unclickable on every tick stops a second request while the countdown
            // runs.
            getCodeTxt.setClickable(false);
        }

        @Override
        public void onFinish() {
            // On finish the link is re-enabled with the send_txt label, a different string
            // resource from the login_send label set in initNaviHeadView.
            getCodeTxt.setText(id2String(R.string.send_txt));
            getCodeTxt.setBackgroundResource(R.drawable.round_color_ff9e1f);
            getCodeTxt.setClickable(true);
        }
    }
}
