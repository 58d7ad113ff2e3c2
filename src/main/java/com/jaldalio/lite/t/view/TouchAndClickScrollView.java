/*
 * ScrollView that calls an optional listener whenever a finger lifts inside its own touch
 * handling, leaving scrolling itself to the superclass.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
* 重写onTouchEvent，手指抬起时回调监听
* 
*/
public class TouchAndClickScrollView extends ScrollView {
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;
	private Context mContext;
	private TouchClickListener listener;

	public TouchAndClickScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public TouchAndClickScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public TouchAndClickScrollView(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPosX = ev.getX();
			mPosY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mCurPosX = ev.getX();
			mCurPosY = ev.getY();
			break;
		// Fires on every lift, whether the gesture was a tap or a scroll; the stored down and move
		// coordinates play no part. Events that a child consumes never reach this method, so lifts
		// over such children do not fire it.
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onTouchClickHide();// 触发
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	public void setTouchClickListener(TouchClickListener listener) {
		this.listener = listener;
	}

	// 点击隐藏接口
	public interface TouchClickListener {
		public void onTouchClickHide();
	}
}
