/*
 * Shows a small guide bubble anchored to the top-right corner, with a description text and two
 * buttons. Both the close button and the check button store true under the
 * "SP_SHOW_IM_GUIDE_HOME_PAGE" preference before closing. The check button also opens the chat
 * message list screen. Back presses and outside touches do not close it.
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

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.ChatMessageListT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DialogImGuide extends Dialog implements View.OnClickListener {
	private BaseT baseT;
	private String desc;
	private OnClickCheckListener mOnClickCheckListener;

	public DialogImGuide(Context context, String desc, OnClickCheckListener back) {
		super(context, R.style.dialog);
		this.baseT = (BaseT) context;
		this.desc = desc;
		this.mOnClickCheckListener = back;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.dimAmount = 0f;
		// With RIGHT gravity, x is measured from the right edge. Here x is 20 raw pixels, while y
		// is converted from 10dp.
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		attributes.x = 20;
		attributes.y = DensityUtil.dip2px(baseT, 10f);
		getWindow().setAttributes(attributes);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_im_guide);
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
		// Dividing first keeps the int from growing. For example, 1080 / 24 = 45 and 45 * 17 =
		// 765px; a 1920px height / 5 = 384px. The remainder is dropped, so the result can be a few
		// pixels narrower than 17/24 of the screen.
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
			// Both buttons set the same preference key before dismissing.
			baseT.setSp("SP_SHOW_IM_GUIDE_HOME_PAGE", true);
			dismiss();
		} else if (v.getId() == R.id.tv_check) {
			baseT.setSp("SP_SHOW_IM_GUIDE_HOME_PAGE", true);
			baseT.open(ChatMessageListT.class);
			dismiss();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	public interface OnClickCheckListener {
		void onClickCheck();
	}
}
