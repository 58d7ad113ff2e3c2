/*
 * Base CoordinatorLayout behavior that takes part only in vertical nested scrolls and keeps the
 * system touch slop, so subclasses can ignore small finger moves.
 */
package com.jaldalio.lite.t.behavior.byeburgernavigationview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class ByeBurgerBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Lets subclasses run one-time setup on the first scroll event.
     */
    protected boolean isFirstMove = true;
    protected final int mTouchSlop;

    public ByeBurgerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // The bitmask test accepts any scroll whose axes include vertical, including one that is
        // both vertical and horizontal.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
