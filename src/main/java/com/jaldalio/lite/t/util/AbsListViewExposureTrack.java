/*
 * Tracks how long each item of an AbsListView stays exposed, meaning at least half its height and
 * half its width are on screen. After init stores the list, startTrack installs a scroll listener
 * that calls checkCurrentVisibleItem on each scroll. That method ends exposure for recorded
 * positions that left the visible range and then tests each visible child's on-screen rectangle.
 * timeSparseArray is the shared state: a positive value is the start time of a running exposure
 * and -1 marks one that has ended, with a listener callback fired on each change.
 */
package com.jaldalio.lite.t.util;

import android.graphics.Rect;
import android.util.SparseLongArray;
import android.view.View;
import android.widget.AbsListView;

public class AbsListViewExposureTrack {

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance after release
     * returns a new tracker with an empty time array.
     */
    private static AbsListViewExposureTrack mInstance;

    //key是当前可见item的position，value是可见开始的时间
    private SparseLongArray timeSparseArray = new SparseLongArray(10);
    private AbsListView mAbsListView;
    private AbsListViewItemExposeListener listener;

    /**
     * Must run before startTrack, which dereferences the stored list; returns this so calls can be
     * chained.
     */
    public AbsListViewExposureTrack init(AbsListView mAbsListView) {
        this.mAbsListView = mAbsListView;
        return this;
    }

    public static AbsListViewExposureTrack getInstance() {
        if (mInstance == null) {
            mInstance = new AbsListViewExposureTrack();
        }
        return mInstance;
    }

    /**
     * Drops the tracked list, its listener and positions when their screen is destroyed.
     */
    public static void release() {
        mInstance = null;
    }

    /**
     * 开始监测
     */
    public void startTrack(AbsListViewItemExposeListener listener ) {
        // Replaces any scroll listener already set on the list, since an AbsListView holds only
        // one.
        this.listener = listener;
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                checkCurrentVisibleItem(absListView);
            }
        });
    }


    public void checkCurrentVisibleItem(AbsListView absListView) {
        try {
            int[] visibleRange = {absListView.getFirstVisiblePosition(), absListView.getLastVisiblePosition()};
            long now = System.currentTimeMillis();
            // Walks backwards over recorded positions and closes only those with a positive start
            // outside [first, last]; for example, with visible range 3..8, an item at position 2
            // exposed since 1000 ms reports now - 1000.
            for (int k = timeSparseArray.size() - 1; k >= 0; k--) {
                int pos = timeSparseArray.keyAt(k);
                long start = timeSparseArray.valueAt(k);
                if (start > 0 && (pos < visibleRange[0] || pos > visibleRange[1])) {
                    dispatchInvisible(pos, start, now);
                }
            }
            // Each position now on screen is re-tested; an item already counted is closed only if
            // it dropped below the half-size threshold.
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                View view = getViewByPosition(i, absListView);
                dispatchViewVisible(view, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据位置获取View
     */
    private View getViewByPosition( int position, AbsListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = listView.getLastVisiblePosition();
        if (position < firstListItemPosition || position > lastListItemPosition ) {
            // Positions off screen get a newly built view from the adapter that is not attached to
            // the list.
            return listView.getAdapter().getView(position, null, listView);
        } else {
            // Visible positions map to child indexes by their offset from the first visible one,
            // e.g. first 5 and position 7 gives child 2.
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    /**
     * 当前某个View进行了移动，可见或隐藏的状态需要进行改变
     */
    private void dispatchViewVisible(View view, int curViewPos) {

        if (view == null) {
            return;
        }
        Rect currentViewRect = new Rect();
        // Returns false when no part of the view is on screen, which alone rules out exposure even
        // if the rectangle sizes pass.
        boolean result = view.getGlobalVisibleRect(currentViewRect);
        // Half of both axes is needed. For example, a 200px tall item counts once 100px of its
        // height is on screen.
        boolean vVisible = currentViewRect.height() >= view.getMeasuredHeight() / 2;
        // Measured sizes are halved with integer division, so a 201px wide item needs 100px on
        // screen.
        boolean hVisible = currentViewRect.width() >= view.getMeasuredWidth() / 2;
        //true:曝光的情况
        boolean currentViewVisible = (vVisible && hVisible) && result;


        //如果可见返回可见的开始时间，否则返回-1或0
        long viewVisibleStartTime = timeSparseArray.get(curViewPos);
        //用来表示可见结束时间
        long currentTime = System.currentTimeMillis();

        // A zero from a missing key or -1 from an ended exposure both count as not exposed, so
        // only a positive start can be closed and only a non-positive one can start a new
        // exposure.
        if (viewVisibleStartTime > 0) {
            if (!currentViewVisible) {
                dispatchInvisible(curViewPos, viewVisibleStartTime, currentTime);
            }
        } else if (currentViewVisible) {
            dispatchVisible(curViewPos, currentTime);
        }
    }

    /**
     * Closes every running exposure and deletes entries that are not running; counting down keeps
     * lower indexes valid after a delete, and put on an existing key leaves the size unchanged.
     */
    private void dispatchPause() {
        int i = timeSparseArray.size() - 1;
        while (i >= 0) {
            int key = timeSparseArray.keyAt(i);
            long viewVisibleStartTime = timeSparseArray.valueAt(i);
            if (viewVisibleStartTime > 0) {
                dispatchInvisible(key, viewVisibleStartTime, System.currentTimeMillis());
            } else {
                timeSparseArray.delete(key);
            }
            i--;
        }
    }

    /**
     * Restarts exposure for every recorded position at one shared timestamp, whether or not it is
     * on screen.
     */
    private void dispatchResume() {
        //对所有已记录的位置重新分发可见事件
        int size = timeSparseArray.size();
        long curResumeTime = System.currentTimeMillis();
        for (int i = size - 1; i >= 0; i--) {
            int curVisiblePos = timeSparseArray.keyAt(i);
            dispatchVisible(curVisiblePos, curResumeTime);
        }
    }

    private void dispatchInvisible(int pos, long beginTime, long exToTime) {
        // A zero-length interval leaves the entry unchanged, so the item stays exposed from the
        // same start.
        if (beginTime == exToTime) {
            return;
        }
        // -1 keeps the position recorded, so dispatchResume can restart it, while failing the
        // positive-start checks elsewhere.
        timeSparseArray.put(pos, -1);
        if (listener != null) {
            // Duration is in milliseconds: exposed at 1000 and hidden at 3500 gives 2500.
            listener.onItemViewInvisible(pos, exToTime - beginTime);
        }
    }

    private void dispatchVisible(int pos, long curResumeTime) {
        timeSparseArray.put(pos, curResumeTime);
        if (listener != null) {
            listener.onItemViewVisible(pos);
        }
    }

    /**
     * 事件change监听回调
     */
    public interface AbsListViewItemExposeListener {
        /**
         * 当前View进入可见
         */
        void onItemViewVisible(int pos);

        /**
         * 当前View离开可见
         */
        void onItemViewInvisible(int pos, long dur);

    }

}
