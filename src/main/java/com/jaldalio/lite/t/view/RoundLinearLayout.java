/*
 * Linear layout that hands its corner rounding to RoundViewDelegate. After each layout it gives
 * the delegate the current size, and each draw is wrapped between the delegate's canvasSetLayer
 * call and a canvas restore.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    private RoundViewDelegate mRoundViewDelegate;

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor creates the delegate, so onLayout and draw can call it without a null
        // check.
        if (mRoundViewDelegate == null) {
            mRoundViewDelegate = new RoundViewDelegate(this, this.getContext());
        }
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mRoundViewDelegate == null) {
            mRoundViewDelegate = new RoundViewDelegate(this, this.getContext());
        }
    }

    public RoundLinearLayout(Context context) {
        super(context);
        if (mRoundViewDelegate == null) {
            mRoundViewDelegate = new RoundViewDelegate(this, this.getContext());
        }
    }

    /**
     * 绘制前调用此方法，测量范围
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int mWidth = this.getWidth();
        int mHeight = this.getHeight();
        // Sizes are read after super.onLayout, so the delegate gets the final width and height.
        mRoundViewDelegate.roundRectSet(mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        mRoundViewDelegate.canvasSetLayer(canvas);
        super.draw(canvas);
        // Restore pops the latest canvas save. This method makes no save of its own, so it relies
        // on canvasSetLayer having pushed one; an unmatched restore fails on the platform.
        canvas.restore();
    }

}
