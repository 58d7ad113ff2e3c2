/*
 * Shows a registration-complete card whose background image URL, title and content come from a
 * server JSON object. The single shop-now action records a Sensors event and closes the card. The
 * card is sized to the screen width minus side margins in onCreate.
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
import android.widget.TextView;

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class RegisterCompleteDialog extends Dialog implements View.OnClickListener {

	private BaseT baseT;
	private JSONObject registerCompleteData;

	public RegisterCompleteDialog(Context context, JSONObject registerCompleteData) {
		super(context, R.style.dialog);
		baseT = (BaseT) context;
		this.registerCompleteData = registerCompleteData;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Order matters: in Android's Dialog, setCanceledOnTouchOutside(true) makes a
		// non-cancelable dialog cancelable again, so outside taps and back do close it.
		setCancelable(false);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_register_complete);
		initView();
		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.shop_now_txt).setOnClickListener(this);
	}

	private void initView() {
		View rootView = findViewById(R.id.root_view);
		ImageView bgIv = findViewById(R.id.pop_bg_img);
		TextView tvTitle = findViewById(R.id.tv_title);
		TextView tvContent = findViewById(R.id.tv_content);
		// Screen width minus twice dip2px(16), the same side margin the other profile dialogs use.
		int rootViewWidth = DeviceInfo.getScreenWidth(baseT) - DensityUtil.dip2px(baseT, 16) * 2;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(layoutParams);
		// Glide loads the image asynchronously, so the card can appear before its background does.
		Glide.with(baseT).load(registerCompleteData.optString("popupBg")).into(bgIv);
		// The key is read exactly as popupTile.
		tvTitle.setText(registerCompleteData.optString("popupTile"));
		tvContent.setText(registerCompleteData.optString("popupContent"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shop_now_txt) {
			// Records the popup event with a fixed button-name label before closing. Only this
			// view has a listener, so this branch handles every click.
			SensorsUtil.track("PopupRegistered", "PopupRegistered_ButtonName", "去购物");
			dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
