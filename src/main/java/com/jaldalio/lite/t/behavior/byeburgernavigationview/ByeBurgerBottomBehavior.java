/*
 * Slides the child out when nested scrolling moves content up (dy above zero) and back in when dy
 * is below zero, ignoring moves no larger than the touch slop. On the first pre-scroll it gets a
 * TranslateAnimateHelper for the child, records the child's current Y as the start position and
 * sets bottom mode.
 */
package com.jaldalio.lite.t.behavior.byeburgernavigationview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior that hides the child when scrolling down and shows it again when scrolling up.
 */
public class ByeBurgerBottomBehavior extends ByeBurgerBehavior {
    private TranslateAnimateHelper mAnimateHelper;

    public ByeBurgerBottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // Setup waits for the first scroll, when the child has been laid out and its Y is known.
        if (isFirstMove) {//第一次滑动
            isFirstMove = false;
            mAnimateHelper = TranslateAnimateHelper.get(child);
            mAnimateHelper.setStartY(child.getY());
            mAnimateHelper.setMode(TranslateAnimateHelper.MODE_BOTTOM);
        }
        // Example: with a slop of 8, a dy of 5 is ignored and a dy of 12 hides a shown child. The
        // state checks stop an animation from being restarted while it is already in that state.
        if (Math.abs(dy) > mTouchSlop) {
            if (dy < 0) {
                if (mAnimateHelper.getState() == AnimateHelper.STATE_HIDE) {
                    mAnimateHelper.show();
                }
            } else if (dy > 0) {
                if (mAnimateHelper.getState() == AnimateHelper.STATE_SHOW) {
                    mAnimateHelper.hide();
                }
            }
        }
    }
}
