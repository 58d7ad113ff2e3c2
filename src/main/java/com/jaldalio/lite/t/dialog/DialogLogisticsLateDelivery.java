/*
 * Shows a bottom sheet about a late delivery that can reveal a coupon section. The JSON data
 * decides whether the apply button is visible and whether the "got coupon" text shows. Tapping
 * apply swaps the button for the coupon section and notifies the listener. Tapping the coupon
 * section opens the coupon list screen and notifies the listener again. Tapping the full-screen
 * root area outside the content closes the sheet.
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
import com.jaldalio.lite.t.m3.CouponLT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class DialogLogisticsLateDelivery extends Dialog implements View.OnClickListener {
	private BaseT baseT;
	private JSONObject data;
	private LogisticsLateDeliveryListener mLogisticsLateDeliveryListener;
	View contentView;
	View rootView;
	TextView applyBtn;
	TextView getCouponTxt;
	LinearLayout couponLayout;

	/**
	 * Takes a BaseT directly, so no cast of a plain Context is needed. The listener may be null;
	 * each callback is guarded.
	 */
	public DialogLogisticsLateDelivery(BaseT baseT, JSONObject data,
									   LogisticsLateDeliveryListener back) {
		super(baseT, R.style.dialog);
		this.baseT = baseT;
		this.data = data;
		this.mLogisticsLateDeliveryListener = back;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.dimAmount = 0f;
		getWindow().setAttributes(attributes);
		getWindow().setWindowAnimations(R.style.AnimBottom);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logistics_late_compensation);
		initView();
		applyBtn.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		// The root view fills the window, so taps on it act as outside taps and close the sheet.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogLogisticsLateDelivery.this.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void initView() {
		contentView = findViewById(R.id.content_layout);
		rootView = findViewById(R.id.root_view);
		applyBtn = findViewById(R.id.apply_btn);
		getCouponTxt = findViewById(R.id.get_coupon_txt);
		couponLayout = findViewById(R.id.coupon_layout);

		int width = DeviceInfo.getScreenWidth(baseT);
		// Full screen width, with height equal to screen height minus status bar. For example,
		// 1920 - 72 = 1848px, pinned to the bottom.
		int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width, height, Gravity.BOTTOM
		);
		rootView.setLayoutParams(params);
		setCanceledOnTouchOutside(true);

		// optBoolean returns false when the key is missing, so the apply button is hidden by
		// default.
		if (data.optBoolean("isCouponButtonShow")) {
			baseT.showView(applyBtn);
		} else {
			baseT.hideView(applyBtn, true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.apply_btn:
				// Apply is one-way: the button hides itself and the coupon section appears. The
				// "got coupon" text follows "haveGetCoupon" as read at tap time, then goCoupon is
				// called.
				baseT.hideView(applyBtn, true);
				baseT.showView(couponLayout);
				if (data.optBoolean("haveGetCoupon")) {
					baseT.showView(getCouponTxt);
				} else {
					baseT.hideView(getCouponTxt, true);
				}

				if (mLogisticsLateDeliveryListener != null) {
					mLogisticsLateDeliveryListener.goCoupon();
				}
				break;
			case R.id.coupon_layout:
				// Opens the coupon list before calling applyClaim. The case then falls into
				// default, which only breaks.
				baseT.open(CouponLT.class);
				if (mLogisticsLateDeliveryListener != null) {
					mLogisticsLateDeliveryListener.applyClaim();
				}
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	public interface LogisticsLateDeliveryListener {
		void applyClaim();

		void goCoupon();
	}
}
