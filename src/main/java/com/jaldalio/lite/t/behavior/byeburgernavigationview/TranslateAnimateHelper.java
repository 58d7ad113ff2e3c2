package com.jaldalio.lite.t.behavior.byeburgernavigationview;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides a view out of sight and back by animating its Y position. In MODE_BOTTOM the view leaves
 * through the bottom edge (its height plus bottom margin below its start), in MODE_TITLE through
 * the top edge. The state switches at the start of each move, so a second call in the same
 * direction does nothing.
 */
public class TranslateAnimateHelper implements AnimateHelper {

    public static final int MODE_TITLE = 233;
    public static final int MODE_BOTTOM = 2333;

    private final View mTarget;
    private float mStartY;
    private int mMode = MODE_TITLE;
    private int mState = STATE_SHOW;
    private ObjectAnimator mAnimator;

    private TranslateAnimateHelper(View view) {
        mTarget = view;
        mStartY = view.getY();
    }

    public static TranslateAnimateHelper get(View target) {
        return new TranslateAnimateHelper(target);
    }

    @Override
    public void show() {
        mState = STATE_SHOW;
        animateTo(mStartY);
    }

    @Override
    public void hide() {
        mState = STATE_HIDE;
        if (mMode == MODE_BOTTOM) {
            int margin = 0;
            ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                margin = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            }
            animateTo(mStartY + mTarget.getHeight() + margin);
        } else {
            int margin = 0;
            ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                margin = ((ViewGroup.MarginLayoutParams) lp).topMargin;
            }
            animateTo(mStartY - mTarget.getHeight() - margin);
        }
    }

    private void animateTo(float y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofFloat(mTarget, "y", mTarget.getY(), y);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();
    }

    public int getState() {
        return mState;
    }

    public void setStartY(float startY) {
        mStartY = startY;
    }

    public void setMode(int mode) {
        mMode = mode;
    }
}
