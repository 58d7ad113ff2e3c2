package com.android.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Holds a list that can be pulled down from its top to refresh. The refresh indicator is the
 * list's first header view (so list positions are one ahead of adapter indices); its height
 * follows the pull, and a release past the refreshing height starts a refresh.
 */
public abstract class PullToRefreshBase<T extends ListView> extends FrameLayout {

    public interface OnRefreshListener<V extends ListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The header grows by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final FrameLayout mHeaderLayout;
    private final int mRefreshingHeight;
    private final int mTouchSlop;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshingHeight = (int) (56 * getResources().getDisplayMetrics().density);

        mRefreshableView = createRefreshableView(context);
        mHeaderLayout = new FrameLayout(context);
        int size = mRefreshingHeight * 4 / 7;
        mHeaderLayout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mRefreshableView.addHeaderView(mHeaderLayout, null, false);
        addView(mRefreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * The listener is told when scrolling stops with the last item (or the one before it,
     * typically a footer) on screen. It takes over the list's OnScrollListener.
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the refreshing header and tells the OnRefreshListener, as a pull would. With doScroll
     * the list also jumps to its top so the header is seen. Ignored while already refreshing.
     */
    public void setRefreshing(boolean doScroll) {
        if (mRefreshing) return;
        mRefreshing = true;
        setHeaderHeight(mRefreshingHeight);
        if (doScroll) {
            mRefreshableView.setSelection(0);
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Ends the refresh and hides the header.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeaderLayout.setLayoutParams(lp);
        }
    }

    /**
     * True when the list shows its very top, so a downward drag means a pull.
     */
    private boolean isReadyForPull() {
        if (mRefreshableView.getChildCount() == 0) return true;
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && !mBeingDragged && isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                    mInitialY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight((int) Math.max(0, (ev.getY() - mInitialY) / FRICTION));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (mHeaderLayout.getLayoutParams().height >= mRefreshingHeight) {
                    setRefreshing(false);
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }
}
