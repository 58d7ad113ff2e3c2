/*
 * ListView that, when a finger lifts after a vertical drag longer than the system touch slop,
 * calls an optional listener without changing how the list handles the touch.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class TouchListView extends ListView{
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;
	private Context mContext;
	private TouchListener listener;

	public TouchListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public TouchListView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Working in dispatch rather than onTouchEvent means it sees every event, including ones its
	 * rows consume.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPosX = ev.getX();
			mPosY = ev.getY();
			// Starting the current point at the down point makes a tap with no move measure 0, so
			// it never fires.
			mCurPosX = mPosX;
			mCurPosY = mPosY;
			break;
		case MotionEvent.ACTION_MOVE:
			mCurPosX = ev.getX();
			mCurPosY = ev.getY();
			break;
		// Only vertical distance from down to the last move counts; e.g. with a slop of 24 px a 30
		// px drag fires and a 20 px one does not.
		case MotionEvent.ACTION_UP:
			// 纵向滑动超过阈值
			if (Math.abs(mCurPosY-mPosY)>ViewConfiguration.get(mContext).getScaledTouchSlop()) {
				if (listener != null) {
					listener.onTouchHide();// 触发
				}
			}
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}

	public void setTouchListener(TouchListener listener) {
		this.listener = listener;
	}

	// 滑动隐藏接口
	public interface TouchListener {
		public void onTouchHide();
	}
}
