/*
 * Reuses the cancel-reason popup layout to show a full-screen list of phone numbers. The
 * constructor hides the header text, builds one row per entry in the array and configures the
 * window. Tapping a row passes the number to the listener, or to the host's tel method when no
 * listener was given, and then closes the popup. The cancel control only closes it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;

public class PhoneNumberPicker extends PopupWindow implements OnClickListener{

		private View view;
		private PhoneNumberPickListener mListener;
		private BaseT context;
		private JSONArray datas;
		private LinearLayout mLayout;
		
		public interface PhoneNumberPickListener {
	        public void callBack(String message);
	    }
		
		public PhoneNumberPicker(BaseT context, PhoneNumberPickListener mListener, JSONArray datas) {
			super(context);
			this.context = context;
			this.mListener = mListener;
			this.datas = datas;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_order_cancel_reason, null);
			context.hideViewWithHeaderById(view, R.id.select_reason_txt, true);
			mLayout = (LinearLayout) view.findViewById(R.id.popup_order_cancel_reason_layout);
			view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
			// mLayout and the cancel handler are set up first, because initReasonLayout clears
			// mLayout and fills it.
			initReasonLayout();
			// 设置弹出窗体的View
			this.setContentView(view);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.FILL_PARENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
		}
		
		private void initReasonLayout(){
			mLayout.removeAllViews();
			// A null array yields no rows, and the rows are rebuilt from scratch after the layout
			// is cleared.
			for(int i = 0;datas != null && i < datas.length();i++){
				TextView msgTxv = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_order_cancel_reason_cell, null);
				// optString turns each entry into text whatever its JSON type, and the final copy
				// lets each row's handler keep its own number.
				final String each = datas.optString(i);
				msgTxv.setText(each);
				msgTxv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no listener the number goes to context.tel instead, so a null
						// listener is a supported case.
						if(mListener != null){
							mListener.callBack(each);
						}else{
							context.tel(each);
						}
						dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				mLayout.addView(msgTxv);
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_popupwindows_cancel) {
				dismiss();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

}
