/*
 * Shows a maintenance notice whose title and text come from an optional JSON object. The close
 * button calls the CloseListener and then dismisses. An outside touch dismisses without calling
 * the listener.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class RepairingAlert extends Dialog implements View.OnClickListener{

	private BaseT baseT;
	private View contentView;
	private CloseListener listener;
	private JSONObject data;

	/**
	 * data may be null; onCreate then shows empty texts instead of failing.
	 */
	public RepairingAlert(Context context,CloseListener listener,JSONObject data) {
		super(context,R.style.dialog);
		baseT = (BaseT) context;
		this.listener = listener;
		this.data = data;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_repairing);
		// Closing by an outside touch skips listener.close(), so the caller only hears about the
		// close button.
		setCanceledOnTouchOutside(true);

		contentView = findViewById(R.id.logout_content_layout);
		TextView tipTitleTv = findViewById(R.id.tip_title_txt);
		TextView descTv = findViewById(R.id.desc_txt);
		// 维护标题
		tipTitleTv.setText(AppUtil.isNull(data) ? "" : data.optString("maintenanceTip"));
		//维护内容
		descTv.setText(!AppUtil.isNull(data)?data.optString("maintenanceDateTip"):"");
		TextView cancelBtn = (TextView) findViewById(R.id.close_btn);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the close button notifies the listener, while dismiss runs for any click.
		if (v.getId() == R.id.close_btn){
			if (listener != null){
				listener.close();
			}
		}
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public interface CloseListener{
		void close();
	}
}
