/*
 * ViewDragHelper slides the last child between 0 and minus the first child's measured width, and
 * the left edge it reports is kept in mSurfaceLeft. onLayout re-applies that offset after each
 * layout, so a relayout does not shut an open row. The touch methods record the down point: a
 * clear sideways drag keeps the parent from intercepting, and an up near the down point counts as
 * a tap. With fewer than two children the menu width is 0, so the surface cannot move.
 */
package com.android.widgets.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * A list row whose surface (its last child) can be dragged left to uncover the menu beneath (its
 * first child, kept at the right edge). Released past half the menu's width, or flung left, it
 * stays open; otherwise it closes. A tap on an open row closes it; a tap on a closed row clicks
 * the row in its AdapterView.
 */
public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    private final int mTouchSlop;
    /**
     * Last left edge the drag helper reported for the surface; 0 means closed and a negative value
     * means open by that many pixels. isOpen and onLayout both read it.
     */
    private int mSurfaceLeft;
    private float mDownX;
    private float mDownY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getBottomWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Clamp example: with a 120px menu, a drag to -150 gives -120 and a drag to 20
                // gives 0, so the surface stays within the menu's span.
                return Math.max(-getBottomWidth(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mSurfaceLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                float minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                // The row opens when flung left faster than the minimum fling velocity, or when
                // not flung right and past halfway; with a 120px menu, left -70 and xvel 0, it
                // opens, and any fast rightward fling closes it.
                boolean open = xvel < -minFling || (xvel <= minFling && mSurfaceLeft < -getBottomWidth() / 2);
                mDragHelper.settleCapturedViewAt(open ? -getBottomWidth() : 0, releasedChild.getTop());
                // invalidate leads to computeScroll, which drives the settle animation frame by
                // frame.
                invalidate();
            }
        });
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getBottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public boolean isOpen() {
        return mSurfaceLeft != 0;
    }

    /**
     * Slides the surface back over the menu.
     */
    public void close() {
        View surface = getSurfaceView();
        if (surface == null || mSurfaceLeft == 0) return;
        // The row animates only when it is laid out and the helper actually starts a slide;
        // otherwise the state is set directly and the next layout puts the surface back.
        if (isLaidOut() && mDragHelper.smoothSlideViewTo(surface, 0, surface.getTop())) {
            invalidate();
        } else {
            mSurfaceLeft = 0;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int r = getWidth() - getPaddingRight();
            // The menu is pinned to the inner right edge at its measured width, whatever gravity
            // FrameLayout gave it.
            bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r, bottomView.getBottom());
        }
        View surface = getSurfaceView();
        if (surface != null && mSurfaceLeft != 0) {
            // super.onLayout has put the surface back at its closed place, so it is shifted by the
            // stored offset to keep an open row open.
            surface.offsetLeftAndRight(mSurfaceLeft + getPaddingLeft() - surface.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // The helper returns true while the slide is still moving, so the view keeps asking for
        // frames until it comes to rest.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            // Only a move past touch slop that is more sideways than vertical stops the parent
            // intercepting, so vertical scrolls still reach the list.
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                // A sideways drag is the row's, not the list's.
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the helper first so a drag can go on, and the method returns true so
        // the rest of the gesture keeps coming here.
        mDragHelper.processTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_UP
                && Math.abs(ev.getX() - mDownX) <= mTouchSlop && Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
            // Reached on a tap, where the up lies within touch slop of the down point on both
            // axes: an open row closes, and a closed row clicks through to the list.
            if (isOpen()) {
                close();
            } else {
                performAdapterViewItemClick();
            }
        }
        return true;
    }

    /**
     * Clicks the AdapterView row that holds this layout, as a tap on a plain row would.
     */
    private void performAdapterViewItemClick() {
        View row = this;
        ViewParent parent = getParent();
        // Walks up to the AdapterView and keeps the view just below it, which is the row the
        // adapter knows; in list, then row container, then SwipeLayout, the row container is the
        // one clicked.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            // If the list cannot place the row, getPositionForView gives INVALID_POSITION and
            // nothing is clicked.
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        }
    }
}
