/*
 * Shows a full-screen popup of labelled phone entries and returns the value of the tapped one. The
 * constructor inflates the layout and installs a touch handler that closes the popup on taps above
 * the content. It then configures the window and adds one cell per JSON object, showing "key" as
 * text and sending "value" to the listener. The cancel control and each cell both end in dismiss.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonesAlert extends PopupWindow implements OnClickListener{
	private View view;
	private PhoneBackListener listener;
	
	public interface PhoneBackListener {  
        public void callBack(String tel);  
    }

	@SuppressWarnings("deprecation")
	public PhonesAlert(Context context,PhoneBackListener listener ,JSONArray datas) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_phones, null);
		// 设置弹出窗体的View
		this.setContentView(view);
		// Needs the view field set just above, since the touch handler reads it.
		this.setOutClose();
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		// Cleared before filling so the layout holds only the rows built here.
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.pop_content_layout);
		contentLayout.removeAllViews();	
		LayoutInflater popLayoutInflater = LayoutInflater.from(context);
		for(int i = 0; datas != null && i < datas.length(); i ++){
			final JSONObject data = datas.optJSONObject(i);
			View convertView = popLayoutInflater.inflate(R.layout.popup_list_cell, null);
			TextView titleView = (TextView)ViewHolder.get(convertView, R.id.btn);
			View lineView = ViewHolder.get(convertView, R.id.line_view);
			// The separator is hidden on the first cell only, so lines appear between entries and
			// not above the first one.
			if(i == 0){
				lineView.setVisibility(View.GONE);
			}else{
				lineView.setVisibility(View.VISIBLE);
			}
			titleView.setText(data.optString("key"));
			// The value is stored as the text view's tag and is also captured for the click
			// handler.
			titleView.setTag(data.optString("value"));
            convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.callBack(data.optString("value"));
					}
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
            contentLayout.addView(convertView);
		}
	}
	
	// 点击弹出内容区域上方时关闭
	protected void setOutClose(){
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release point with the content block's top edge in the root's
				// coordinates: with the top at 600, a release at y 400 closes the popup and one at
				// 700 leaves it open.
				int height = view.findViewById(R.id.pop_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                    	dismiss();  
                    }  
                }                 
                // Returning true consumes every touch on the root, including touches below the
                // content edge.
                return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dismisses for any view routed here, not only for the cancel control.
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
