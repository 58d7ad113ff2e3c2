/*
 * ScrollView that, on finger lift, calls an optional listener when the last move point lies more
 * than the scaled touch slop above or below the down point; horizontal distance is ignored and
 * every event still goes on to the superclass.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
* 重写dispatchTouchEvent，纵向滑动超过阈值时回调监听
* 
*/
public class TouchScrollView extends ScrollView {
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;
	private Context mContext;
	private TouchListener listener;

	public TouchScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public TouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public TouchScrollView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Running in dispatch means drags that start over children which consume touches are measured
	 * too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPosX = ev.getX();
			mPosY = ev.getY();
			// Reset to the down point so a lift with no move gives a distance of 0.
			mCurPosX = mPosX;
			mCurPosY = mPosY;
			break;
		case MotionEvent.ACTION_MOVE:
			mCurPosX = ev.getX();
			mCurPosY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// abs makes upward and downward drags count alike, e.g. from y 100 to y 60 is 40 px.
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
