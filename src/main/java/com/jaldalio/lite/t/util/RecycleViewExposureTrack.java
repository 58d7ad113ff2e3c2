/*
 * All state lives in one shared instance. init stores the list to act on, and getTrack finds or
 * creates that list's Track in a weak map, so init must come before each startTrack, and a
 * startTrack with no list selected does nothing. Each Track holds its listener, its attached
 * lifecycle and a SparseLongArray from adapter position to the time the item became visible.
 * checkCurrentVisibleItems compares that array with the items half on screen now and sends the
 * events, while pause, resume and release work on the same array and listeners.
 */
package com.jaldalio.lite.t.util;

import android.graphics.Rect;
import android.util.SparseLongArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks RecyclerView items that are at least half on screen and reports when each one becomes
 * visible and, with how long it was seen, when it leaves. One track is kept per RecyclerView, so
 * several screens can use the shared instance at once.
 * <p>
 * init selects the list. startTrack(listener) checks the items now (callers run it from their own
 * onScrolled); startTrack(lifecycle, listener) also follows the list's scrolling itself, closes
 * every visible item when the owner pauses, reopens them when it resumes and drops the track when
 * the owner is destroyed.
 */
public class RecycleViewExposureTrack {

    private static RecycleViewExposureTrack mInstance;

    /**
     * Weak keys let a list's entry disappear once its RecyclerView is collected, even if release
     * never ran for it.
     */
    private final Map<RecyclerView, Track> tracks = new WeakHashMap<>();
    /**
     * Set by init and cleared by release of the same list; each startTrack acts on the list named
     * last.
     */
    private RecyclerView mRecyclerView;

    public static RecycleViewExposureTrack getInstance() {
        if (mInstance == null) {
            mInstance = new RecycleViewExposureTrack();
        }
        return mInstance;
    }

    public RecycleViewExposureTrack init(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        return this;
    }

    /**
     * 检查当前可见的item，分发曝光事件
     */
    public void startTrack(ItemExposeListener listener) {
        Track track = getTrack();
        if (track == null) {
            return;
        }
        // Replaces any earlier listener; the events of this check already go to the new one.
        track.listener = listener;
        track.checkCurrentVisibleItems();
    }

    /**
     * 开始监测，跟随页面生命周期
     */
    public void startTrack(Lifecycle lifecycle, ItemExposeListener listener) {
        final Track track = getTrack();
        if (track == null) {
            return;
        }
        track.listener = listener;
        // The scroll listener is added once per track, so repeated calls do not deliver each
        // scroll twice.
        if (!track.scrollAttached) {
            track.scrollAttached = true;
            mRecyclerView.addOnScrollListener(track.scrollListener);
        }
        // A different lifecycle takes over from the old one; passing null only detaches the old
        // one.
        if (track.lifecycle != lifecycle) {
            if (track.lifecycle != null) {
                track.lifecycle.removeObserver(track.lifecycleObserver);
            }
            track.lifecycle = lifecycle;
            if (lifecycle != null) {
                lifecycle.addObserver(track.lifecycleObserver);
            }
        }
        track.checkCurrentVisibleItems();
    }

    private Track getTrack() {
        if (mRecyclerView == null) {
            return null;
        }
        Track track = tracks.get(mRecyclerView);
        if (track == null) {
            track = new Track(mRecyclerView);
            tracks.put(mRecyclerView, track);
        }
        return track;
    }

    /**
     * Runs on ON_DESTROY. It detaches the observer and the scroll listener and drops the map
     * entry, but clears the selection only when it is this list, so another screen's init stays in
     * force. scrollAttached is reset so that a later startTrack attaches again.
     */
    private void release(Track track) {
        RecyclerView recyclerView = track.recyclerView.get();
        if (track.lifecycle != null) {
            track.lifecycle.removeObserver(track.lifecycleObserver);
            track.lifecycle = null;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(track.scrollListener);
            tracks.remove(recyclerView);
            if (mRecyclerView == recyclerView) {
                mRecyclerView = null;
            }
        }
        track.scrollAttached = false;
    }

    private class Track {
        // Weak, so the map's value does not keep its own key alive.
        final WeakReference<RecyclerView> recyclerView;
        ItemExposeListener listener;
        Lifecycle lifecycle;
        boolean scrollAttached;
        /**
         * While true, checkCurrentVisibleItems does nothing; it is set on ON_PAUSE and cleared on
         * ON_RESUME.
         */
        boolean paused;
        //key是当前可见item的position，value是可见开始的时间
        final SparseLongArray timeSparseArray = new SparseLongArray(10);

        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkCurrentVisibleItems();
            }
        };

        final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    dispatchPause();
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    dispatchResume();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    release(Track.this);
                }
            }
        };

        Track(RecyclerView recyclerView) {
            this.recyclerView = new WeakReference<>(recyclerView);
        }

        /**
         * Values in timeSparseArray are a start time while an item is open and -1 once it was
         * closed; a position never seen has no key. Example: with {3:1000, 4:1000}, now 5000 and
         * items 4 and 5 half on screen, item 3 gets onItemViewInvisible with 4000 ms and becomes
         * -1, item 5 gets onItemViewVisible and 5000, and item 4 keeps 1000.
         */
        void checkCurrentVisibleItems() {
            RecyclerView recyclerView = this.recyclerView.get();
            if (paused || recyclerView == null) {
                return;
            }
            long now = System.currentTimeMillis();
            SparseLongArray visibleNow = new SparseLongArray();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && isHalfVisible(child)) {
                    visibleNow.put(position, now);
                }
            }
            // Items seen before and gone now are closed first.
            for (int i = timeSparseArray.size() - 1; i >= 0; i--) {
                int position = timeSparseArray.keyAt(i);
                long start = timeSparseArray.valueAt(i);
                if (start > 0 && visibleNow.indexOfKey(position) < 0) {
                    dispatchInvisible(position, start, now);
                }
            }
            for (int i = 0; i < visibleNow.size(); i++) {
                int position = visibleNow.keyAt(i);
                // get returns 0 for a missing key, so both a new position and a closed one (-1)
                // are opened here.
                if (timeSparseArray.get(position) <= 0) {
                    dispatchVisible(position, now);
                }
            }
        }

        private boolean isHalfVisible(View view) {
            Rect rect = new Rect();
            // getGlobalVisibleRect returns false for a view wholly off screen, and the halves use
            // integer division: a 201px item needs 100px.
            boolean result = view.getGlobalVisibleRect(rect);
            // Half of each axis is needed: a 200px tall item counts once 100px of it is shown.
            boolean vVisible = rect.height() >= view.getMeasuredHeight() / 2;
            boolean hVisible = rect.width() >= view.getMeasuredWidth() / 2;
            return result && view.isShown() && (vVisible && hVisible);
        }

        void dispatchPause() {
            paused = true;
            long now = System.currentTimeMillis();
            // Iterates backwards because entries that were already closed (-1) are deleted inside
            // the loop; only the items open at the pause stay keyed, each reported with its time
            // so far and marked -1.
            for (int i = timeSparseArray.size() - 1; i >= 0; i--) {
                int position = timeSparseArray.keyAt(i);
                long start = timeSparseArray.valueAt(i);
                if (start > 0) {
                    dispatchInvisible(position, start, now);
                } else {
                    timeSparseArray.delete(position);
                }
            }
        }

        void dispatchResume() {
            paused = false;
            // The items closed by dispatchPause (kept with -1) are visible again.
            long now = System.currentTimeMillis();
            for (int i = timeSparseArray.size() - 1; i >= 0; i--) {
                dispatchVisible(timeSparseArray.keyAt(i), now);
            }
            // Reopened items that are no longer half on screen are closed again at once by this
            // check, with the short time since the resume.
            checkCurrentVisibleItems();
        }

        private void dispatchInvisible(int position, long beginTime, long endTime) {
            // -1 keeps the key so dispatchResume can reopen it.
            timeSparseArray.put(position, -1);
            // The array is updated even when no listener is set, so the state stays right if a
            // listener is set later.
            if (listener != null) {
                listener.onItemViewInvisible(position, endTime - beginTime);
            }
        }

        private void dispatchVisible(int position, long time) {
            timeSparseArray.put(position, time);
            if (listener != null) {
                listener.onItemViewVisible(position);
            }
        }
    }

    /**
     * 事件change监听回调
     */
    public interface ItemExposeListener {
        /**
         * 当前View进入可见
         */
        void onItemViewVisible(int position);

        /**
         * 当前View离开可见，duration为可见时长（毫秒）
         */
        void onItemViewInvisible(int position, long duration);
    }
}
