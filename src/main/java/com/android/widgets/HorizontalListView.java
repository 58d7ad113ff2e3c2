/*
 * Measures and lays out every adapter view side by side, then scrolls the whole row with scrollTo,
 * clamped between 0 and the content width minus the view's width. A data change only sets
 * mDataChanged; the next onMeasure or onLayout then calls fillViews, which asks the adapter for
 * each position's view and passes the current child in as convertView. Touch handling starts a
 * horizontal drag once the finger passes the touch slop and then scrolls by the finger's movement.
 * On release it may fling through an OverScroller, which computeScroll drives frame by frame.
 */
package com.android.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that lays its adapter's views out in one row, left to right, and scrolls sideways when
 * they are wider than itself. Each cell is as wide as its layout params say (or its content) and
 * as tall as the list. Every adapter view is kept, so it suits short lists such as tabs.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by setAdapter and by the data observer, and cleared by fillViews. Measure and layout
     * both check it so the children match the adapter before they are sized.
     */
    private boolean mDataChanged;
    /**
     * The right edge of the last child plus the right padding, set by onLayout. It is zero before
     * the first layout, so maxScroll is zero then too.
     */
    private int mContentWidth;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Created on the first tracked event and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * X of the last event handled, so each move scrolls by the distance covered since then.
     */
    private float mLastX;
    /**
     * Where the gesture began; a drag starts once the finger is more than mTouchSlop away from
     * here.
     */
    private float mDownX;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag started in one is continued by
     * the other.
     */
    private boolean mBeingDragged;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Defers refilling to the next measure pass instead of rebuilding the children here.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Treated the same as a change: the next pass asks the adapter for its views again.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // The old children came from the previous adapter, so none of them are offered for reuse.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is never a selected view.
        return null;
    }

    /**
     * Scrolls so the cell at position starts at the left edge, as far as the row allows.
     */
    @Override
    public void setSelection(int position) {
        // Child indices match adapter positions after fillViews. Before the first layout there are
        // no children, and the call does nothing.
        if (position >= 0 && position < getChildCount()) {
            // With no padding, five cells 100 wide and a list 300 wide, maxScroll is 200: position
            // 4 starts at 400 but the scroll stops at 200.
            scrollTo(clampScroll(getChildAt(position).getLeft()), 0);
        }
    }

    /**
     * Asks the adapter for every view again, handing each the view it gave before at that
     * position to reuse.
     */
    private void fillViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child now at index i is handed back as convertView. An adapter that reuses it
            // returns the same object, and nothing is moved.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = mAdapter.getView(i, old, this);
            // A new view replaces the old one at the same index, so child indices keep matching
            // adapter positions.
            if (view != old) {
                if (old != null) removeViewInLayout(old);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null) {
                    // Views without params default to their content width and the list's height.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Passing true adds the child without requesting another layout while one is
                // already running.
                addViewInLayout(view, i, lp, true);
            }
        }
        // Drops the trailing children when the adapter has shrunk.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) fillViews();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width comes from the child's own params; height comes from the list's spec minus the
            // padding.
            child.measure(childWidthSpec(child), getChildMeasureSpec(heightMeasureSpec, verticalPadding, child.getLayoutParams().height));
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // An exact height is kept as given; otherwise the tallest cell plus the padding is used,
        // limited by the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
        // The list's width never depends on its children; the row simply scrolls when it is wider.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
        // Every cell takes the list's inner height.
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(height - verticalPadding, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only cells not already at the inner height are measured again. For example, in a
            // list 120 high with 10 padding top and bottom, a 100-high cell is left alone and a
            // 60-high cell is re-measured at exactly 100.
            if (child.getMeasuredHeight() != height - verticalPadding) {
                child.measure(childWidthSpec(child), cellHeightSpec);
            }
        }
    }

    private int childWidthSpec(View child) {
        int w = child.getLayoutParams().width;
        // A width set in pixels is used as it is. MATCH_PARENT and WRAP_CONTENT are negative, so
        // both let the child take its natural width.
        return w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            // A data change after measuring; the next pass measures the new views.
            fillViews();
            // Exact specs at the current size keep the list's own dimensions and only re-measure
            // the children.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Cells sit edge to edge from the left padding; with no padding, widths 80 and 120
            // occupy x 0 to 80 and 80 to 200.
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        // Re-clamps the scroll so a shrunk row or a widened view does not leave it past the end.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int maxScroll() {
        // Zero when everything fits, which keeps every scroll at 0.
        return Math.max(0, mContentWidth - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // True while a fling is running. Each frame moves to the scroller's position and asks for
        // another frame until the fling finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clampScroll(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A down during a running fling stops the row at once and counts as a drag, so the
                // children don't get the tap.
                mBeingDragged = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the children only when the row can actually scroll, then
                // asks the ancestors not to steal it.
                if (!mBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop && maxScroll() > 0) {
                    mBeingDragged = true;
                    // Resets the reference point so the first scroll step doesn't jump by the slop
                    // distance.
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // Never intercepts on release, so a tap falls through to the child.
                return false;
        }
        trackVelocity(ev);
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event, the first one included, feeds the tracker so the release velocity covers
        // the whole drag.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mScroller.forceFinished(true);
                // Claiming the down is what makes the later moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mBeingDragged = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mBeingDragged) {
                    // Moving the finger left scrolls the content right: a move from x 300 to 260
                    // raises the scroll by 40.
                    scrollTo(clampScroll(getScrollX() + (int) (mLastX - ev.getX())), 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged && mVelocityTracker != null) {
                    // Pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because a rightward finger fling scrolls toward
                        // 0. The fling stays within 0 to maxScroll.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
        }
        // Other actions, such as a second pointer going down, are consumed with no effect.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }
}
