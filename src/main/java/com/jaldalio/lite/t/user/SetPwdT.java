/*
 * Lets a signed-in user set a new password for the account stored in App's user info. onCreate
 * shows that account read-only and watches the new-password field to recolour the submit button.
 * onClick checks the length again and starts the request. doTask sends the account and the new
 * password through HttpService.resetPassword, and taskDone stores the returned user info and
 * closes the screen.
 */
package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdT extends BaseT implements ScreenAutoTracker, View.OnClickListener {

    EditText accountEt;
    EditText newPassWordEt;
    Button pwdSubmitBtn;

    /**
     * Set only while the field has text, so it can keep its last value once the field is cleared;
     * isNewPwdEmpty then keeps the button inactive.
     */
    private boolean isNewPwdValid;
    private boolean isNewPwdEmpty;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_set_password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pwd);
        accountEt = findViewById(R.id.change_pwd_account_et);
        newPassWordEt = findViewById(R.id.change_pwd_new_password_et);
        pwdSubmitBtn = findViewById(R.id.change_pwd_submit_btn);
        findViewById(R.id.change_pwd_submit_btn).setOnClickListener(this);

        initNaviHeadView();

        pwdETShow(newPassWordEt, true);// 略无聊的设定


        // The account comes from the same App.getUserInfo object that doTask reads later, so the
        // shown account and the submitted one match.
        JSONObject mUserInfo = App.getUserInfo();
        accountEt.setText(mUserInfo.optString("account"));
        accountEt.setEnabled(false);

        newPassWordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNewPwdEmpty = org.apache.commons.lang.StringUtils.isEmpty(s.toString());
                // 新密码长度需在 6 到 20 之间
                if (org.apache.commons.lang.StringUtils.isNotEmpty(etTxt(newPassWordEt))) {
                    // Bounds are inclusive: 5 characters gives false, 6 and 20 give true, and 21
                    // gives false.
                    isNewPwdValid = 20 >= etTxt(newPassWordEt).length() && etTxt(newPassWordEt).length() >= 6;
                }
                // Only the background changes and the button stays clickable. onClick therefore
                // repeats the empty check and the 6 to 20 character length check.
                updatePwdBtnState(!isNewPwdEmpty && isNewPwdValid);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.change_pwd_submit_btn:
                // The empty case gets its own toast before the length check, so an empty field
                // never reaches the dialog.
                if (etIsNull(newPassWordEt)) {
                    toast(gl("Please input new password", "Entrer votre mot de passe nouveau, s'il vous plaît"));
                    break;
                }
                // Passwords under 6 or over 20 characters stop here with a dialog, and no request is sent.
                if (etTxt(newPassWordEt).length() < 6 || etTxt(newPassWordEt).length() > 20) {
                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.password_wrong_txt))
                            .setPositiveButton(id2String(R.string.ok_txt), (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which)).show();
                    break;
                }
                // The keyboard is hidden before the request starts; both early exits above skip
                // this and leave it open.
                hideKb();
                doTask();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * <p>方法描述: 检查输入框是否输入正确 ，相应的修改提交按钮的状态 </p>
     */
    private void updatePwdBtnState(boolean isInputCorrect) {
        // Swaps the drawable only and leaves the button enabled.
        pwdSubmitBtn.setBackgroundResource(isInputCorrect ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {

        // account Password NewPassword
        JSONObject mUserInfo = App.getUserInfo();
        // Both values are read when the task runs, so edits made after the click are still sent.
        return HttpService.resetPassword(
                mUserInfo.optString("account"),
                "",
                etTxt(newPassWordEt));


    }

    @Override
    public void taskDone(int taskFlag, HttpResult result) {
        // Only flag 0 is handled here; other flags go straight to super.taskDone.
        if (taskFlag == 0) {
            if (result == null) {
                // The early return also skips super.taskDone for a missing result.
                toast(DEFAULT_HTTP_ERROR);
                return;
            }

            if (result.isSuccess()) {
                toast(result.returnMsg);
                // The payload replaces the stored user info as a whole, so later reads of
                // App.getUserInfo see the server's copy.
                App.setUserInfo(AppUtil.toJsonObject((String) result.payload));
                goBack();
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(taskFlag, result);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Gives the analytics screen the name SetPwd.
        properties.put("$screen_name", "SetPwd");
        return properties;
    }
}
