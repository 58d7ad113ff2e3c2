/*
 * Confirmation page shown after a complaint is submitted. It displays two messages taken from the
 * JSON passed as the "data" intent extra. Both the OK button and the header's back arrow send the
 * user to the main screen.
 */
package com.jaldalio.lite.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainSuccessT extends SNSShareT implements ScreenAutoTracker, View.OnClickListener {
	TextView successComplainTxt;
	TextView complainDescTxt;
	private JSONObject data;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.submit_complain_title));
		hideViewId(R.id.navi_top_bottom_line, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		
		successComplainTxt = findViewById(R.id.success_to_complain_txt);
		complainDescTxt= findViewById(R.id.complain_desc_txt);
		findViewById(R.id.complain_ok_btn).setOnClickListener(this);
		
		initNaviHeadView();
		
		data = AppUtil.toJsonObject(getIntentString("data"));
		// When AppUtil.isNull reports no data, both text views keep whatever text the layout gives
		// them.
		if (!AppUtil.isNull(data)) {
			successComplainTxt.setText(data.optString("message1"));
			complainDescTxt.setText(data.optString("message2"));
		}

	}
	/**
	 * Overrides the header's left action so that it goes to the main screen, the same as the OK
	 * button.
	 */
	public void onNaviLeftClick(View v) {
		goMain();
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.complain_ok_btn)
			goMain();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public String getScreenUrl() {
		return "";
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		JSONObject properties = new JSONObject();
		properties.put("$screen_name", "ComplainSuccess");
		return properties;
	}
}
