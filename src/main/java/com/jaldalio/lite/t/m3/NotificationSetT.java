/*
 * Lets the user turn three notification flags on or off: order messages, logistic messages, and a
 * third message type. The flags are first read from the cached user info. Tapping a row flips its
 * flag and updates that row's switch to match. The right navigation button sends all three flags
 * to the server. On success, the cached user info is updated with the new flags, the push alias is
 * set again, a success toast is shown and the screen closes.
 */
package com.jaldalio.lite.t.m3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class NotificationSetT extends BaseT implements View.OnClickListener {

	/**
	 * These fields hold the values that are sent. The switches only show them. A key missing from
	 * the user info reads as false.
	 */
	private boolean orderMsg, logisticMsg, fromJaldalio;
	TextView orderMsgTxt, logisticMsgTxt, fromJaldalioTxt;
	SwitchCompat switchCompat1, switchCompat2, switchCompat3;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_notification_settings));
		showViewById(R.id.navi_right_layout);
		setImageResByResId(R.id.navi_right_img, R.drawable.navi_ok);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_set);
		orderMsgTxt = (TextView) findViewById(R.id.notification_order_message_txt);
		logisticMsgTxt = (TextView) findViewById(R.id.notification_logistic_message_txt);
		fromJaldalioTxt = (TextView) findViewById(R.id.notification_from_jaldalio_txt);
		switchCompat1 = (SwitchCompat) findViewById(R.id.switch_btn1);
		switchCompat2 = (SwitchCompat) findViewById(R.id.switch_btn2);
		switchCompat3 = (SwitchCompat) findViewById(R.id.switch_btn3);
		// The click listeners are set on the row layouts, not on the switches, so a flag is
		// changed through its row.
		findViewById(R.id.notification_order_message_layout).setOnClickListener(this);
		findViewById(R.id.notification_logistic_message_layout).setOnClickListener(this);
		findViewById(R.id.notification_jaldalio_message_layout).setOnClickListener(this);
		initNaviHeadView();
		JSONObject data = App.getUserInfo();
		orderMsg = data.optBoolean("orderMsgOpen");
		logisticMsg = data.optBoolean("logisticMsgOpen");
		fromJaldalio = data.optBoolean("jaldalioMsgOpen");

		initViewFont(orderMsgTxt);
		initViewFont(logisticMsgTxt);
		initViewFont(fromJaldalioTxt);

		switchCompat1.setChecked(orderMsg);
		switchCompat2.setChecked(logisticMsg);
		switchCompat3.setChecked(fromJaldalio);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.notification_order_message_layout:
			// The field is flipped first and the switch is then set from it, so the two stay in
			// step.
			orderMsg = !orderMsg;
			switchCompat1.setChecked(orderMsg);
			break;
		case R.id.notification_logistic_message_layout:
			logisticMsg = !logisticMsg;
			switchCompat2.setChecked(logisticMsg);
			break;
		case R.id.notification_jaldalio_message_layout:
			fromJaldalio = !fromJaldalio;
			switchCompat3.setChecked(fromJaldalio);
			break;

		default:
			break;
		}
		// Every click is reported to analytics, including ids that match no case.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// Sends the three flags as they stand when doTask runs.
		doTask();
	}

	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		return HttpService.notifySetting(orderMsg, logisticMsg, fromJaldalio);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			JSONObject data = App.getUserInfo();
			addKeyValue2JsonObject(data, "orderMsgOpen", orderMsg);
			addKeyValue2JsonObject(data, "logisticMsgOpen", logisticMsg);
			addKeyValue2JsonObject(data, "jaldalioMsgOpen", fromJaldalio);
			// The user info is re-parsed from its string form, and that new object is stored.
			App.setUserInfo(AppUtil.toJsonObject(data.toString()));
			// The push alias is set again after the save, built as "jaldalio_" followed by the user
			// id.
			App.setJpushAlias(String.format("jaldalio_%d", App.getUserId_2()));
			toast(id2String(R.string.register_success));
			goBack();
		} else {
			toast(result.returnMsg);
		}
		// The base taskDone runs after both the success and the failure branches. It does not run
		// for a null result, which returns early.
		super.taskDone(taskId, result);
	}

}
