/*
 * Asks the user to rate the app. Both buttons report a choice to GoRateListener, 1 for rate and 2
 * for dismiss, then close the dialog. What happens after the choice is left to the listener.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class RateAppAlert extends Dialog implements View.OnClickListener{

	private BaseT baseT;
	private View contentView;
	private GoRateListener listener;

	public RateAppAlert(Context context, GoRateListener listener) {
		super(context,R.style.dialog);
		baseT = (BaseT) context;
		this.listener = listener;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_rate_app);
		// Outside touches do not close it, but the back key still can, and that path calls no
		// listener.
		setCanceledOnTouchOutside(false);
		contentView = findViewById(R.id.logout_content_layout);
		baseT.initViewFont((TextView) findViewById(R.id.rate_desc_txt));
		baseT.initViewFont((TextView) findViewById(R.id.dismiss_btn));

		Button rateUsBtn = (Button) findViewById(R.id.rate_us_btn);
		Button dismissBtn = (Button) findViewById(R.id.dismiss_btn);
		baseT.initViewFont(dismissBtn);

		rateUsBtn.setOnClickListener(this);
		dismissBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rate_us_btn){
			if (listener != null){
				listener.goRate(1);
			}
		}else if (v.getId() == R.id.dismiss_btn){
			if (listener != null){
				listener.goRate(2);
			}
		}
		// Dismiss runs for any click, even when the listener is null.
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public interface GoRateListener{
		/**
		 * 1.Rate
		 * 2.Dismiss
		 */
		void goRate(int type);
	}
}
