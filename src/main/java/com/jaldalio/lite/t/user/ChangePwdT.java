/*
 * Lets the signed-in user change their password. The account field is filled from the stored user
 * info and locked, and the old and new password fields are watched as the user types. Submitting
 * sends a reset request, and on success the reply replaces the stored user info. Both text
 * watchers call checkBtnStatus, which recomputes three flags and recolours the submit button. The
 * button stays clickable either way, so onClick repeats the checks before sending. The request
 * runs as task 0 in doTask, and its result comes back in taskDone.
 */
package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdT extends BaseT implements ScreenAutoTracker, View.OnClickListener {
	EditText accountEt;
	EditText passWordEt;
	EditText newPassWordEt;
	Button pwdSubmitBtn;
	/**
	 * These flags are rewritten on every text change in either password field. They only set the
	 * button's background, not whether it is enabled.
	 */
	private boolean isOldPwdEmpty;
	private boolean isNewPwdEmpty;
	private boolean isNewPwdValid;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.reset_password_title));
		hideViewId(R.id.navi_top_bottom_line, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);

		accountEt = findViewById(R.id.change_pwd_account_et);
		passWordEt = findViewById(R.id.change_pwd_old_password_et);
		newPassWordEt = findViewById(R.id.change_pwd_new_password_et);
		pwdSubmitBtn = findViewById(R.id.change_pwd_submit_btn);
		findViewById(R.id.change_pwd_submit_btn).setOnClickListener(this);

		initNaviHeadView();

		pwdETShow(passWordEt, true);
		pwdETShow(newPassWordEt, true);
		newPassWordEt.setHint(id2String(R.string.reset_password_set_password));
		// The account field is read-only here, so the request sends the stored account and not
		// text the user typed.
		accountEt.setText(App.getUserInfo().optString("account"));
		accountEt.setHint(id2String(R.string.reset_password_input_your_account));
		accountEt.setEnabled(false);

		passWordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ChangePwdT.this.checkBtnStatus(s.toString());
			}
		});
		newPassWordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// checkBtnStatus expects the current (old) password text
				ChangePwdT.this.checkBtnStatus(etTxt(passWordEt));
			}
		});
	}

	/**
	 * Takes the old-password text as an argument but reads the new password from its field.
	 * isNewPwdValid is recomputed only when the new password is non-empty, so it can keep an
	 * earlier value; the isNewPwdEmpty check stops that value from mattering. The length bounds
	 * are inclusive: 6 or 20 characters pass, 5 or 21 do not.
	 */
	private void checkBtnStatus(String s) {
		isOldPwdEmpty = StringUtils.isEmpty(s);
		isNewPwdEmpty = StringUtils.isEmpty(etTxt(newPassWordEt));
		if(StringUtils.isNotEmpty(etTxt(newPassWordEt))){
			isNewPwdValid = 20 >= etTxt(newPassWordEt).length() && etTxt(newPassWordEt).length() >= 6;
		}
		updatePwdBtnState(!isOldPwdEmpty && !isNewPwdEmpty && isNewPwdValid);
	}

	private void updatePwdBtnState(boolean isBtnValid) {
		pwdSubmitBtn.setBackgroundResource(isBtnValid ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
	}
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.change_pwd_submit_btn) {
			if (etIsNull(accountEt)) {
				toast(id2String(R.string.reset_password_please_input_your_account));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			if (etIsNull(passWordEt)) {
				toast(id2String(R.string.reset_password_please_input_your_current_password));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			if (etIsNull(newPassWordEt)) {
				toast(id2String(R.string.reset_password_please_input_new_password));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// Repeats the 6 to 20 character rule from checkBtnStatus, because the button can still
			// be tapped while it only looks disabled.
			if(etTxt(newPassWordEt).length() < 6 || etTxt(newPassWordEt).length() > 20){
				showAlert(getResources().getString(R.string.password_wrong_txt));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			hideKb();
			doTask();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	private void showAlert(String msg) {
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				}).show();
	}
	/**
	 * Task 0 sends the account, old password and new password as the fields hold them when the
	 * task runs. Other task ids go to BaseT.
	 */
	public HttpResult doTask(int taskId, Object... param) throws Exception {
		if (taskId == 0)
			return HttpService.resetPassword(etTxt(accountEt), etTxt(passWordEt), etTxt(newPassWordEt));
		return super.doTask(taskId, param);
	}

	public void taskDone(int taskId, HttpResult result) {
		if (taskId == 0) {
			// A null result returns before super.taskDone is reached.
			if (result == null) {
				toast(DEFAULT_HTTP_ERROR);
				return;
			}
			if (result.isSuccess()) {
				toast(result.returnMsg);
				// On success the payload is read as a JSON string of the updated user and stored
				// before the screen closes.
				App.setUserInfo(AppUtil.toJsonObject((String) result.payload));
				goBack();
			} else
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
		// Screen name reported to the analytics SDK for this page.
		properties.put("$screen_name", "Reset Password");
		return properties;
	}
}
