/*
 * Shows a full-screen popup that offers taking a photo, choosing one from the album or cancelling,
 * and reports the choice to a callback. The constructor inflates the layout, wires the three
 * buttons to onClick, applies the app font and makes the popup focusable over a translucent dark
 * background. A tap above the pop_layout panel closes it, and every button press closes it after
 * any callback.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PhotoPicker extends PopupWindow implements View.OnClickListener {

	private View view;
	private CallBackListener listener;

	public PhotoPicker(Context context, CallBackListener listener) {
		super(context);

		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_photo, null);

		this.setContentView(view);

		// setOutClose reads the view field, so it must run after view is inflated.
		setOutClose();


		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		Button item_popupwindows_camera=(Button) view.findViewById(R.id.item_popupwindows_camera);
		Button item_popupwindows_Photo=(Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button item_popupwindows_cancel=(Button) view.findViewById(R.id.item_popupwindows_cancel);
		AppUtil.initViewFont(item_popupwindows_camera);
		AppUtil.initViewFont(item_popupwindows_Photo);
		AppUtil.initViewFont(item_popupwindows_cancel);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// An ARGB colour: black at alpha 0xb0 (176 of 255), dimming the screen behind the panel.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	protected void setOutClose() {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only a release above the panel's top edge dismisses; e.g. with the panel top at
				// 900, a release at y=500 closes the popup while y=1000 does not. Returning true
				// consumes every touch on the root.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Cancel matches neither branch, so it only dismisses; the callback runs before dismiss,
		// and a null listener just skips it.
		if (v.getId() == R.id.item_popupwindows_camera) {

			if (listener != null)
				listener.callBack(TypeEnum.CAMERA);

		} else if (v.getId() == R.id.item_popupwindows_Photo) {

			if (listener != null)
				listener.callBack(TypeEnum.ALBUM);
		}

		dismiss();
		// Reports the click to the Sensors Data analytics helper after the popup is dismissed.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public enum TypeEnum {
		CAMERA, ALBUM
	}

	public interface CallBackListener {
		void callBack(TypeEnum type);
	}
}
