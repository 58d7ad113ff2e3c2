/*
 * Shows a faded-in pickup station card filled from JSON fields: name, working hours, address,
 * optional phone and optional help page URL. After the views are found and the root is sized to
 * fill the screen, updateViewData fills the text and hides the phone and help rows when their
 * values are blank. Tapping the phone row dials the number shown. Tapping the help row opens the
 * URL in a web view and notifies the listener. The close button or the full-screen root area
 * dismisses the card.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DialogLogisticsPickupStation extends Dialog implements View.OnClickListener {
	private BaseT baseT;
	private JSONObject data;
	private LogisticsPickupStationListener mLogisticsPickupStationListener;
	View contentView;
	View rootView;
	TextView stationNameTxt;
	TextView stationWorkTimeTxt;
	TextView stationAddressTxt;
	LinearLayout callPhoneLayout;
	TextView stationPhoneNumberTxt;
	LinearLayout pickupStationLayout;
	TextView stationHelpPageTxt;

	public DialogLogisticsPickupStation(BaseT baseT, JSONObject data,
										LogisticsPickupStationListener back) {
		super(baseT, R.style.dialog);
		this.baseT = baseT;
		this.data = data;
		this.mLogisticsPickupStationListener = back;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.dimAmount = 0f;
		getWindow().setAttributes(attributes);
		// Uses the fade animation style, where the late-delivery sheet slides from the bottom.
		getWindow().setWindowAnimations(R.style.AnimFade);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logistics_pickup_station);
		initView();
		findViewById(R.id.dialog_close).setOnClickListener(this);
		findViewById(R.id.pickup_station_layout).setOnClickListener(this);
		findViewById(R.id.call_phone_layout).setOnClickListener(this);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogLogisticsPickupStation.this.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void initView() {
		contentView = findViewById(R.id.content_layout);
		rootView = findViewById(R.id.root_view);
		stationNameTxt = findViewById(R.id.station_name_txt);
		stationWorkTimeTxt = findViewById(R.id.station_work_time_txt);
		stationAddressTxt = findViewById(R.id.station_adddress_txt);
		callPhoneLayout = findViewById(R.id.call_phone_layout);
		stationPhoneNumberTxt = findViewById(R.id.station_phone_number_txt);
		pickupStationLayout = findViewById(R.id.pickup_station_layout);
		stationHelpPageTxt = findViewById(R.id.station_help_page_txt);


		int width = DeviceInfo.getScreenWidth(baseT);
		int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width, height, Gravity.BOTTOM
		);
		rootView.setLayoutParams(params);
		setCanceledOnTouchOutside(true);

		// Must run after the fields above are assigned, because it writes into those TextViews and
		// layouts.
		updateViewData();
	}

	private void updateViewData() {
		// optString returns an empty string for a missing key, so absent fields show as blank text
		// rather than failing.
		stationNameTxt.setText(data.optString("stationName"));
		stationWorkTimeTxt.setText(data.optString("stationWorkTime"));
		stationAddressTxt.setText(data.optString("stationAddress"));
		// The phone row shows only for a non-blank "stationPhone", and the number is copied into
		// the TextView that the dial tap later reads.
		if (StringUtils.isNotBlank(data.optString("stationPhone"))) {
			baseT.showView(callPhoneLayout);
			stationPhoneNumberTxt.setText(data.optString("stationPhone"));
		} else {
			baseT.hideView(callPhoneLayout, true);
		}

		// The help row's visibility follows "stationHelpPageURL" the same way, so a blank URL
		// leaves nothing to tap.
		if (StringUtils.isNotBlank(data.optString("stationHelpPageURL"))) {
			baseT.showView(pickupStationLayout);
		} else {
			baseT.hideView(pickupStationLayout, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.call_phone_layout:
				// The number is read back from the TextView, not from the JSON. Anything that
				// changes that text changes what is dialed, and blank text skips the call.
				if (stationPhoneNumberTxt != null && StringUtils.isNotBlank(baseT.tvTxt(stationPhoneNumberTxt))) {
					baseT.tel(baseT.tvTxt(stationPhoneNumberTxt));
				}
				break;
			case R.id.dialog_close:
				dismiss();
				break;
			case R.id.pickup_station_layout:
				// Checked again at tap time. The web view receives the URL in a map under the
				// "url" key.
				if (StringUtils.isNotBlank(data.optString("stationHelpPageURL"))) {
					HashMap<String, Object> params = new HashMap<>();
					params.put("url", data.optString("stationHelpPageURL"));
					baseT.openWebView(params);
				}
				// Called whether or not a help URL was opened, as long as a listener was given.
				if (mLogisticsPickupStationListener != null) {
					mLogisticsPickupStationListener.pickupStationClick();
				}
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	public interface LogisticsPickupStationListener {
		void pickupStationClick();
	}
}
