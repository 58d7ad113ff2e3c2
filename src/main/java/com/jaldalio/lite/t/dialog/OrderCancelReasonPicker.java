/*
 * Shows a full-screen bottom popup that lists cancellation reasons and reports the chosen one. The
 * constructor inflates the layout, builds one text row per JSON object in the given array, then
 * sets the size, focus, animation and a translucent background. Tapping a row sends that row's
 * object to the listener and closes the popup, while the cancel control only closes it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCancelReasonPicker extends PopupWindow implements OnClickListener{

		private View view;
		private CancelReasonPickListener mListener;
		private BaseT context;
		private JSONArray datas;
		private LinearLayout mLayout;
		
		public interface CancelReasonPickListener {  
	        public void callBack(JSONObject json);  
	    }
		
		public OrderCancelReasonPicker(BaseT context, CancelReasonPickListener mListener,JSONArray datas) {
			super(context);
			this.context = context;
			this.mListener = mListener;
			this.datas = datas;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_order_cancel_reason, null);
			context.initTextFont(view, R.id.item_popupwindows_cancel);
			context.initTextFont(view, R.id.select_reason_txt);
			// mLayout must be assigned before initReasonLayout runs, because that method clears it
			// and fills it.
			mLayout = (LinearLayout) view.findViewById(R.id.popup_order_cancel_reason_layout);
			view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
			initReasonLayout();
			// 设置弹出窗体的View
			this.setContentView(view);
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
		}
		
		private void initReasonLayout(){
			// Clearing first keeps repeated calls from stacking duplicate rows.
			mLayout.removeAllViews();
			// A null array yields no rows; each entry is expected to be an object whose "value"
			// string becomes the row text.
			for(int i = 0;datas != null && i < datas.length();i++){
				TextView msgTxv = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_order_cancel_reason_cell, null);
				context.initViewFont(msgTxv);
				// Declared final so that each row's click handler keeps its own entry; a click
				// with no listener still dismisses the popup.
				final JSONObject each = datas.optJSONObject(i);
				msgTxv.setText(each.optString("value"));
				msgTxv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mListener != null){
							mListener.callBack(each);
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
