/*
 * Shows a home-page advertising popup built from one JSON object: the main image comes from its
 * "src" field, and up to two extra image buttons come from its optional "homeAdBanner" object.
 * Views are looked up and filled in onCreate. The root view is then sized to the screen width less
 * side margins. Each tap records a "HomeClick" event with a position code, and may pass a target
 * to the host screen's adTapHandler under "Home_Popup". Every tap then closes the dialog.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DialogHomeAd extends Dialog implements View.OnClickListener {
	private BaseT baseT;
	private JSONObject adData;
	private JSONObject buttonData;
	private ImageView ivAd;
	private ImageView ivBtn1;
	private ImageView ivBtn2;

	/**
	 * The context is cast to BaseT, so it must be a BaseT screen or a ClassCastException is
	 * thrown. FLAG_DIM_BEHIND is added with dimAmount 0, so nothing behind the dialog is visibly
	 * darkened.
	 */
	public DialogHomeAd(Context context, JSONObject adData) {
		super(context, R.style.dialog);
		baseT = (BaseT) context;
		this.adData = adData;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.dimAmount = 0f;
		getWindow().setAttributes(attributes);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_home_ad);
		initView();
		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.iv_ad).setOnClickListener(this);
		findViewById(R.id.iv_btn1).setOnClickListener(this);
		findViewById(R.id.iv_btn2).setOnClickListener(this);
	}

	private void initView() {
		View root_view = findViewById(R.id.root_view);
		ivAd = findViewById(R.id.iv_ad);
		ivBtn1 = findViewById(R.id.iv_btn1);
		ivBtn2 = findViewById(R.id.iv_btn2);
		baseT.displayGifWithPlaceholderGlide(baseT, ivAd, adData.optString("src"), R.drawable.product_detail_default_bg2);
		// optJSONObject returns null when "homeAdBanner" is missing, so buttonData stays null. In
		// that case both buttons keep whatever visibility the layout gives them, and the button
		// tap handlers later skip their jump.
		if (!AppUtil.isNull(buttonData = adData.optJSONObject("homeAdBanner"))) {
			String buttonOneBGURL = buttonData.optString("buttonOneBGURL");
			String buttonTwoBGURL = buttonData.optString("buttonTwoBGURL");
			if (StringUtils.isNotBlank(buttonOneBGURL)) {
				baseT.showView(ivBtn1);
				baseT.displayGifWithGlide(baseT, ivBtn1, buttonOneBGURL);
			} else {
				baseT.hideView(ivBtn1, true);
			}
			if (StringUtils.isNotBlank(buttonTwoBGURL)) {
				baseT.showView(ivBtn2);
				baseT.displayGifWithGlide(baseT, ivBtn2, buttonTwoBGURL);
			} else {
				baseT.hideView(ivBtn2, true);
			}
		}
		// Screen width minus a 20dp margin on each side
		int screenWidth = DeviceInfo.getScreenWidth(baseT);
		// For example, a 1080px screen where dip2px(20) returns 60 gives a root width of 1080 -
		// 120 = 960px, with the height wrapping its content.
		screenWidth -= DensityUtil.dip2px(baseT, 20f) * 2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		root_view.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// A main-image tap hands the whole adData object to adTapHandler, so its own fields decide
		// where the user goes.
		if (v.getId() == R.id.iv_ad) {
			HashMap<String, Object> properties = new HashMap<>();
			properties.put("clickPosition", "part65_3");
			properties.put("clickPositionName", "Banner");
			SensorsUtil.track("HomeClick", properties);
			baseT.adTapHandler(adData, "Home_Popup");
		} else if (v.getId() == R.id.iv_btn1) {
			// Button 1 is tracked and jumps only when banner data exists. Its "target" and
			// "jumpType" come from the buttonOne* fields and are wrapped in a new object shaped
			// like ad data.
			if (!AppUtil.isNull(buttonData)) {
				HashMap<String, Object> properties = new HashMap<>();
				properties.put("clickPosition", "part65_1");
				properties.put("clickPositionName", "Button1");
				SensorsUtil.track("HomeClick", properties);
				JSONObject tempData = new JSONObject();
				baseT.addKeyValue2JsonObject(tempData, "target", buttonData.optString("buttonOneTGTURL"));
				baseT.addKeyValue2JsonObject(tempData, "jumpType", buttonData.optString("buttonOneJumpType"));
				baseT.adTapHandler(tempData, "Home_Popup");
			}
		} else if (v.getId() == R.id.iv_btn2) {
			HashMap<String, Object> properties = new HashMap<>();
			properties.put("clickPosition", "part65_2");
			properties.put("clickPositionName", "Button2");
			SensorsUtil.track("HomeClick", properties);
			// Button 2 is always tracked. It jumps only when banner data exists and both its image
			// URL and its target URL are non-blank.
			if (!AppUtil.isNull(buttonData) && StringUtils.isNotBlank(buttonData.optString("buttonTwoBGURL")) && StringUtils.isNotBlank(buttonData.optString("buttonTwoTGTURL"))) {
				JSONObject tempData = new JSONObject();
				baseT.addKeyValue2JsonObject(tempData, "target", buttonData.optString("buttonTwoTGTURL"));
				baseT.addKeyValue2JsonObject(tempData, "jumpType", buttonData.optString("buttonTwoJumpType"));
				baseT.adTapHandler(tempData, "Home_Popup");
			}
		}
		// Reached after every branch, including taps that made no jump, so any tap on the three
		// views closes the popup.
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public interface AssistantListener {
		void onNoSkip();

		void onFollow(JSONObject data);
	}
}
