/*
 * Shows a modal card built from a server JSON object: a title, and a line of text whose trailing
 * coupon part is coloured. Tapping the coupon text opens the coupon list screen only when the
 * JSON's showMyCoupons flag is true. The close icon always dismisses. Views are filled in onCreate
 * from the JSON stored by the constructor. The context must be a BaseT activity.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m3.CouponLT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class ProfileCompleteDialog extends Dialog implements View.OnClickListener {

	private BaseT baseT;
	private JSONObject profileCompleteData;

	public ProfileCompleteDialog(Context context, JSONObject profileCompleteData) {
		super(context, R.style.dialog);
		// The cast throws ClassCastException for any context that is not a BaseT.
		baseT = (BaseT) context;
		this.profileCompleteData = profileCompleteData;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dim amount zero with FLAG_DIM_BEHIND set means the window behind is not darkened.
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Neither back nor an outside touch closes it, so only the close icon or an allowed coupon
		// tap ends the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_profile_complete);
		initView();
		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_coupon).setOnClickListener(this);
	}

	private void initView() {
		View rootView = findViewById(R.id.root_view);
		// Width is the screen width minus twice dip2px(16), a margin on each side. For example, a
		// 1080px screen with dip2px returning 48 gives 984px.
		int rootViewWidth = DeviceInfo.getScreenWidth(baseT) - DensityUtil.dip2px(baseT, 16) * 2;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(layoutParams);
		TextView tvTitle = findViewById(R.id.tv_title);
		baseT.initViewFont(tvTitle);
		tvTitle.setText(profileCompleteData.optString("windowTitle"));
		TextView tvCoupon = findViewById(R.id.tv_coupon);
		baseT.initViewFont(tvCoupon);
		// optString yields "" for missing keys, so the text is always content, a space, then
		// couponContent.
		SpannableString wordSpan = new SpannableString(profileCompleteData.optString("content") + " " + profileCompleteData.optString("couponContent"));
		// The colour span starts after content plus the space, so only couponContent is coloured.
		// For example, content "Done" makes it start at index 5. An empty couponContent gives an
		// empty span.
		wordSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#5280D5")), (profileCompleteData.optString("content") + " ").length(), wordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCoupon.setText(wordSpan);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_coupon) {
			// When the flag is false the tap only records analytics and the dialog stays open.
			if (profileCompleteData.optBoolean("showMyCoupons")) {
				baseT.open(CouponLT.class);
				dismiss();
			}
		} else if (v.getId() == R.id.iv_close) {
			dismiss();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
