/*
 * Shows the product-page version of the guide bubble: same layout sizing and description text, but
 * anchored to the bottom-left corner with a different layout file. Both buttons store true under
 * "SP_SHOW_IM_GUIDE_PRODUCT_DETAIL". The check button then hands control to the caller's callback,
 * which is not done by opening a screen here. Back presses and outside touches do not close it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DialogImGuideFromProduct extends Dialog implements View.OnClickListener {
	private BaseT baseT;
	private String desc;
	private OnClickCheckListener mOnClickCheckListener;

	public DialogImGuideFromProduct(Context context, String desc, OnClickCheckListener back) {
		super(context, R.style.dialog);
		this.baseT = (BaseT) context;
		this.desc = desc;
		this.mOnClickCheckListener = back;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.dimAmount = 0f;
		// With LEFT gravity, x is a 10-pixel offset from the left edge. y is left unchanged, so
		// the bubble sits on the bottom edge.
		getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		attributes.x = 10;
		getWindow().setAttributes(attributes);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_im_guide2);
		initView();
		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.tv_close).setOnClickListener(this);
		findViewById(R.id.tv_check).setOnClickListener(this);
	}

	private void initView() {
		View logoutContentLayout = findViewById(R.id.logout_content_layout);
		int width = DeviceInfo.getScreenWidth(baseT);
		// Same integer sizing as the home guide: 17/24 of the screen width after truncating
		// division, and one fifth of the height.
		width = width / 24 * 17;
		int height = DeviceInfo.getScreenHeight(baseT);
		height = height / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height
		);
		logoutContentLayout.setLayoutParams(params);
		((TextView) findViewById(R.id.desc_txt)).setText(desc);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_close) {
			baseT.setSp("SP_SHOW_IM_GUIDE_PRODUCT_DETAIL", true);
			dismiss();
		} else if (v.getId() == R.id.tv_check) {
			baseT.setSp("SP_SHOW_IM_GUIDE_PRODUCT_DETAIL", true);
			// The callback may be null, in which case the check button only sets the flag and
			// closes.
			if (mOnClickCheckListener != null) {
				mOnClickCheckListener.onClickCheck();
			}
			dismiss();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	public interface OnClickCheckListener {
		void onClickCheck();
	}
}
