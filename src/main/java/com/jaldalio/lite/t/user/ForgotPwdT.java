/*
 * Password retrieval screen. The account field is prefilled from the "inputAccount" intent extra.
 * Submitting a non-empty account sends a retrieval request, and the reply's message is shown
 * through alert on success or as a toast on failure.
 */
package com.jaldalio.lite.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.http.HttpResult;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

	public class ForgotPwdT extends BaseT implements ScreenAutoTracker, View.OnClickListener {
		EditText accountEt;

		@Override
		protected void initNaviHeadView() {
			super.initNaviHeadView();
			// The title and the empty-account toast pass an English string and a French string to
			// gl instead of using string resources.
			addTextViewByIdAndStr(R.id.navi_title_txt, gl("Password Retrieval", "Récupération du mot de passe"));
		}
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.forgot_pwd);

			accountEt = findViewById(R.id.forgot_pwd_account_et);
			findViewById(R.id.forgot_pwd_submit_btn).setOnClickListener(this);

			initNaviHeadView();
			initViewFont(accountEt);
			initBtnFont(R.id.forgot_pwd_submit_btn);

			accountEt.setText(getIntentString("inputAccount"));
		}

		public void onClick(View v) {
			super.onClick(v);
			if (v.getId() == R.id.forgot_pwd_submit_btn) {
				if (etIsNull(accountEt)) {
					toast(gl("Please input your account", "Entrer votre compte, s'il vous plaît"));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				hideKb();
				doTask();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

		/**
		 * Ignores taskId and param, so any task id sends the retrieval request with the current
		 * account text.
		 */
		public HttpResult doTask(int taskId, Object... param) throws Exception {
			return HttpService.retrievePassword(etTxt(accountEt));
		}

		public void taskDone(int taskId, HttpResult result) {
			// Only task 0 is handled here, and a null result returns before super.taskDone.
			if (taskId == 0) {
				if (result == null) {
					toast(DEFAULT_HTTP_ERROR);
					return;
				}
				if (result.isSuccess()) {
					// Success shows the server's message through alert; failure shows it as a
					// toast.
					alert(result.returnMsg);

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
			properties.put("$screen_name", "ForgotPwd");
			return properties;
		}
	}
