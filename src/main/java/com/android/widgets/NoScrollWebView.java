/*
 * Makes a WebView share vertical drags with a scrolling parent: it keeps the gesture while the
 * page can still scroll in the drag direction and hands it to the parent at the top or bottom
 * edge. onTouchEvent decides on each move using isTop and isBottom and tells the parent through
 * requestDisallowInterceptTouchEvent; onMeasure can also cap the height.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NoScrollWebView extends WebView {


	private Context context;
	private boolean isScroll = false;

	public NoScrollWebView(Context context) {
		super(context);
	}

	public NoScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	PointF downP = new PointF();
	PointF curP = new PointF();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means this view never takes touches away from its own children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isScroll = true;
				// curP is recorded only on ACTION_DOWN, so every move is compared with the
				// touch-down point, not the previous move.
				curP.x = event.getX();
				curP.y = event.getY();
				getParent().requestDisallowInterceptTouchEvent(isScroll);
				break;

			case MotionEvent.ACTION_MOVE: {
				float curSlideY = event.getY(event.getPointerCount() - 1);
				if (isBottom() ) {
					isScroll = false;
				}

				// Order matters: the edge check releases the gesture and the direction check can
				// take it back; e.g. at the bottom, a finger moving down from y=100 to y=140 gives
				// 100-140=-40<0, so the WebView keeps the drag to scroll back up, while moving up
				// hands it to the parent.
				if (isBottom() && curP.y - curSlideY < 0) {
					isScroll = true;
				}

				if (isTop()) {
					isScroll = false;
				}

				if (isTop() && curP.y - curSlideY > 0) {
					isScroll = true;
				}

				getParent().requestDisallowInterceptTouchEvent(isScroll);

				break;
			}

			case MotionEvent.ACTION_UP:
				isScroll = false;
				break;

		}

		return super.onTouchEvent(event);
	}

	/**
	 * 是不是已经到底了？
	 *
	 * @return
	 */
	private boolean isBottom() {
		// getContentHeight is in CSS pixels, so it is scaled to compare with view pixels; being
		// within one pixel of the end counts as the bottom.
		float webcontent = getContentHeight() * getScale();// webview的高度
		float webnow = getHeight() + getScrollY();// 当前webview的高度
		if ((webcontent - webnow) < 1) {// 这里我认为两个值在一定误差内相等就是到底了
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 是不是到顶?
	 *
	 * @return
	 */
	private boolean isTop() {
		if (this.getScrollY() == 0) {
			return true;
		} else {
			return false;
		}
	}
	private int maxHeightPixels = -1;
	/**
	 * 重写onMeasure方法，限制控件的最大高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// -1 disables the cap; with a cap of 400 and a measured height of 650, the height becomes
		// 400 and the width is kept.
		if (maxHeightPixels > -1 && getMeasuredHeight() > maxHeightPixels) {
			setMeasuredDimension(getMeasuredWidth(), maxHeightPixels);
		}
	}
}
