/*
 * Draws a translucent black layer over the whole screen with a circular hole that shrinks from
 * wider than the screen down to a target circle over 500 ms. Once the hole's radius falls to
 * pharse2radius, its centre also starts moving from near the screen centre toward the target.
 * setup computes the target for one of twelve type codes, starts the clock, and runs a background
 * thread that requests redraws. dispatchDraw derives each frame from the elapsed time and calls
 * the listener once the time is up.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

public class FocusHintBgView extends View{
	private int fullWidth;
	private int fullHeight;
	private int aimRadius;
	private int fromRadius;
	/**
	 * Radius at which the centre starts to move; fixed at 120 scaled units.
	 */
	private int pharse2radius;
	/**
	 * Total animation time in ms, shared by the shrink and the centre move.
	 */
	private float duration = 500;
	private Point fromPoint;
	private Point aimPoint;

	private boolean animFinished;
	private long startTs;
	private long pharse2Ts;

	private int aimYMarginTop;
	private int aimPointX;
	private int aimPointY;

	private boolean inPharse2;
	private float pharse2Duraction;
	private OnFocusHintAnimListener mAnimListener;

	/**
	 * This and the two setters below must be called before setup, because setup reads them when it
	 * places the target.
	 */
	public void setAimMarignTop(int aimYMarginTop) {
		this.aimYMarginTop = aimYMarginTop;
	}

	public void setAimPointX(int aimPointX) {
		this.aimPointX = aimPointX;
	}

	public void setAimPointY(int aimPointY) {
		this.aimPointY = aimPointY;
	}

	public FocusHintBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FocusHintBgView(Context context) {
		this(context, null);
	}
	public FocusHintBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Target values outside 1 to 12 leave aimPoint at (0,0) and aimRadius as it was.
	 */
	public void setup(BaseT baseT, int aimViewType, OnFocusHintAnimListener animListener){
		this.mAnimListener = animListener;
		fullWidth = DeviceInfo.getScreenWidth(baseT);
		fullHeight = DeviceInfo.getScreenHeight(baseT);
		fromRadius = fullWidth + baseT.getDimen(R.dimen.common_10);
		fromPoint = new Point();
		fromPoint.x = fullWidth /2;
		fromPoint.y = fullHeight/2 + baseT.getDimen(R.dimen.common_20);
		aimPoint = new Point();
		// Positions are written for a 320-unit-wide screen; on a 1080 px screen the scale is
		// 3.375, so type 1 gets a radius of 81 px.
		final float deviceScale = (float) fullWidth/320;
		if (aimViewType == 1){
			aimRadius = (int)(24 * deviceScale);
			aimPoint.x = fullWidth/2;
			aimPoint.y = fullHeight - aimRadius - baseT.getDimen(R.dimen.common_20);
		}else if (aimViewType == 2){
			aimRadius = (int)(45 * deviceScale);
			aimPoint.x = (int)(79 * deviceScale);
			aimPoint.y = aimYMarginTop + aimRadius;
		}else if (aimViewType == 3){
            aimRadius = baseT.getDimen(R.dimen.m3_profile_user_avatar_size) / 2;
			aimPoint.x = fullWidth/2;
			aimPoint.y = aimYMarginTop + aimRadius;
		}else if (aimViewType == 4){
			aimRadius = (int)(37 * deviceScale);
			aimPoint.x = aimPointX;
			aimPoint.y = aimPointY;
		}else if (aimViewType == 5){
			aimRadius = (int)(37 * deviceScale);
			aimPoint.x = fullWidth - aimRadius;
			aimPoint.y= aimYMarginTop + aimRadius - baseT.getDimen(R.dimen.common_20);
		}else if (aimViewType == 6){
			aimRadius = (int)(37 * deviceScale);
			aimPoint.x = fullWidth - aimRadius - 5;
			aimPoint.y = aimYMarginTop + aimRadius - baseT.getDimen(R.dimen.common_20);
		}else if (aimViewType == 7){
			// keeps the current aim point and radius
		}else if (aimViewType == 8){
			aimRadius = (int)(37 * deviceScale);
			aimPoint.x = fullWidth - aimRadius * 2;
			aimPoint.y = aimYMarginTop - baseT.getDimen(R.dimen.common_10);
		}else if (aimViewType == 9){
			aimRadius = (int)(40 * deviceScale);
			aimPoint.x = fullWidth/2 - aimRadius + baseT.getDimen(R.dimen.common_10);
			aimPoint.y = aimYMarginTop;
		}else if (aimViewType == 10){
			aimRadius = (int)(35 * deviceScale);
			aimPoint.x = aimPointX;
			aimPoint.y = fullWidth + aimRadius * 2 - baseT.getDimen(R.dimen.common_5);
		}else if (aimViewType == 11){
			aimRadius = (int)(30 * deviceScale);
			aimPoint.x = aimRadius;
			aimPoint.y = baseT.getDimen(R.dimen.navi_top_layout_height)/2;
		}else if (aimViewType == 12){
			aimRadius = (int)(35 * deviceScale);
			aimPoint.x = aimPointX;
			aimPoint.y = aimPointY;
		}
		// Resetting the flags and startTs lets a later setup call replay the animation.
		animFinished = false;
		inPharse2 = false;
		startTs = System.currentTimeMillis();
		// 120 units becomes 405 px at the 3.375 scale.
		pharse2radius = (int)(120 * deviceScale);
		setAlpha(0.65f);

		// Redraws every 100 ms from a background thread, via postInvalidate, until a draw sets
		// animFinished or a redraw has been requested after the duration has passed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when a draw sets animFinished or when a redraw has been requested
				// after 500 ms. postInvalidate queues the redraw on the UI thread.
				while (!animFinished){
					postInvalidate();
					if (System.currentTimeMillis() - startTs > duration){
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Elapsed time is measured from setup, so frames are placed by the clock rather than by
		// how many frames were drawn.
		float pharse1Elapse = System.currentTimeMillis() - startTs;
		// The listener runs on the first draw from 500 ms on.
		if (pharse1Elapse >= duration && !animFinished){
			animFinished = true;
			if (mAnimListener != null){
				mAnimListener.onAnimFinished();
			}
		}
		// The progress is clamped to 0..1, so late frames stay at aimRadius. With fromRadius 1100
		// and aimRadius 81, the radius at 250 ms is 1100 - 1019 * 0.5, which is 590.5.
		float currentDur1 = Math.max(0, Math.min(1, pharse1Elapse/duration));
		float currentRadius = fromRadius - ((float)(fromRadius - aimRadius)) * currentDur1;
		// The centre move uses whatever time is left when a frame first finds the radius at or
		// below pharse2radius; if that frame is at 350 ms, the centre travels for 150 ms. A target
		// radius above pharse2radius never starts this phase, so the hole stays centred.
		if (!inPharse2 && currentRadius <= pharse2radius){
			pharse2Duraction = duration - pharse1Elapse;
			inPharse2 = true;
			pharse2Ts = System.currentTimeMillis();
		}

		Point currentPhar2CenterOffset = new Point();
		if (inPharse2){
			long pharase2Elapse = System.currentTimeMillis() - pharse2Ts;
			// The centre's offset grows linearly with this progress, from no offset to the full
			// distance between fromPoint and aimPoint.
			float currentDur2 = Math.max(0, Math.min(1, pharase2Elapse / pharse2Duraction));
			currentPhar2CenterOffset.x = (int)((float)(aimPoint.x - fromPoint.x) * currentDur2);
			currentPhar2CenterOffset.y = (int)((float)(aimPoint.y - fromPoint.y) * currentDur2);
		}

		Point currentCenter = new Point();
		currentCenter.x = fromPoint.x + currentPhar2CenterOffset.x;
		currentCenter.y = fromPoint.y + currentPhar2CenterOffset.y;

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(2);
		p.setColor(Color.rgb(0, 0, 0));

		// EVEN_ODD fill leaves the circle unpainted inside the full-screen rectangle, which cuts
		// the hole.
		Path path = new Path();
		path.addRect(new RectF(0, 0, fullWidth, fullHeight), Path.Direction.CW);
		path.addCircle(currentCenter.x, currentCenter.y, currentRadius, Path.Direction.CW);
		path.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(path, p);
		canvas.save();
		canvas.restore();
	}

	public interface OnFocusHintAnimListener{
		void onAnimFinished();
	}
}
