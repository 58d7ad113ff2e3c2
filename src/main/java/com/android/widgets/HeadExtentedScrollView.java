/*
 * Turns a ScrollView into one whose header image grows as the user drags down and springs back on
 * release. dispatchTouchEvent resizes the image through its RelativeLayout params while a finger
 * moves, then starts a Scroller whose Y value stands for the image height; computeScroll copies
 * that value into the height each frame. Until setHeadImageView is called, touches go straight to
 * ScrollView.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 可拉伸图片封面的ScrollView
 * 
 */
public class HeadExtentedScrollView extends ScrollView {
	
	/** 上下文 */
	private Context mContext;
	
	/** 按下时记录的触摸点位置 */
	private final PointF mTouchPoint = new PointF();
	
	private ImageView headImgView;// 头图片
	private float headImgViewOrigHeight;// 头图片原始高度
	private Scroller mScroller;// 动画
	private OnHeadExtentedPulledListener mObserver;// 通知高度拉伸超过一定长度的监听器
	
	public HeadExtentedScrollView(Context context) {
		super(context);
		init(context);
	}
	
	public HeadExtentedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HeadExtentedScrollView(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// The Scroller animates a height, not a scroll offset, so getCurrY is the image height to
		// apply this frame.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			if (headImgView != null ) {
				RelativeLayout.LayoutParams layoutParams = 
						(RelativeLayout.LayoutParams)headImgView.getLayoutParams();
				layoutParams.height = currY;
				headImgView.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (headImgView == null) 
			return super.dispatchTouchEvent(ev);
		
		// [1] 判断条件, 如果容处于到底时,就继续由父类处理事件
		if (getChildCount() > 0 
				&& getChildAt(0).getMeasuredHeight() - getMeasuredHeight() 
						== getScrollY()) {
			return super.dispatchTouchEvent(ev);
		}
		
		// 获取触摸点
		final float touchX = ev.getX();
		final float touchY = ev.getY();
		
		// [2] 按下对图片的点进行记录
		int curAction = ev.getAction();
		if (curAction == MotionEvent.ACTION_DOWN) {
			mTouchPoint.x = touchX;
			mTouchPoint.y = touchY;
			
			// Captured once, at the first press, so later presses keep measuring stretch from the
			// same resting height.
			if (headImgViewOrigHeight <= 0) {
				headImgViewOrigHeight = headImgView.getMeasuredHeight();
			}
		}
		
		
		// [3] 在移动的时候
		if (curAction == MotionEvent.ACTION_MOVE ) {
			
			RelativeLayout.LayoutParams layoutParams = 
					(RelativeLayout.LayoutParams)headImgView.getLayoutParams();
		
			float curYDelta = touchY - mTouchPoint.y;
			// The image grows at 1/2.5 of finger travel: a 100px drag down adds 40px. Upward drags
			// are clamped below to the resting height.
			int newHeight = (int)(curYDelta / 2.5f + headImgViewOrigHeight);
			layoutParams.height = 
					(int)Math.max(headImgViewOrigHeight, newHeight);
			headImgView.setLayoutParams(layoutParams);
			
		// [4] 在释放的时候
		} else if (curAction == MotionEvent.ACTION_UP 
				|| curAction == MotionEvent.ACTION_CANCEL) {
			
			// On release, a 400ms animation runs from the current height back to rest, e.g. 300 to
			// 200 gives dy -100.
			RelativeLayout.LayoutParams layoutParams = 
				(RelativeLayout.LayoutParams)headImgView.getLayoutParams();
			// 状态判断 
			if (mObserver != null 
					&& curAction == MotionEvent.ACTION_UP
					&& layoutParams.height - headImgViewOrigHeight > 
						dpToPx(mContext, 80)) {
				mObserver.onPulled();
			}
			// 启动动画 
			mScroller.startScroll(
					0, layoutParams.height, 
					0, -(int)(layoutParams.height - headImgViewOrigHeight), 400);
		}
		
		// Every event is still forwarded, so the content keeps scrolling normally.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 装换像素
	 * @return 像素值, 获取屏幕密度失败时返回原值
	 */
	private int dpToPx(Context mContext, int dp) {
		float scale = 1.0f;
		
		try {
			scale = mContext.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			// Without a density, the dp value is used as pixels.
			return dp;
		}
		// Adding 0.5 before truncating rounds: 80dp at density 1.5 gives 120px.
		return (int) (dp * scale + 0.5f);
	}

	protected void init(Context context) {
		mContext = context;
		// Every constructor calls this, so mScroller exists before any touch arrives.
		mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}


	/**
	 * 设置头视图
	 * @param imgView
	 */
	public void setHeadImageView(ImageView imgView) {
		headImgView = imgView;
	}
	
	/**
	 * 设置监听器
	 * @param mObserver
	 */
	public void setOnHeadExtentedPulled(OnHeadExtentedPulledListener mObserver) {
		this.mObserver = mObserver;
	}

	/** 观察该视图高度变化一定的高度观察类 */
	public interface OnHeadExtentedPulledListener {
		/**
		 * 释放时候执行
		 */
		void onPulled();
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Returning 0 stops ScrollView from scrolling itself to bring a requested child rectangle
		// on screen.
		return 0;
	}

}
