/*
 * Passes every touch to a GestureDetector and then to the children as usual, but always claims the
 * event itself, so the detector sees the whole gesture even where no child takes it. The
 * detector's listener turns a tap into touchClick and a fling whose horizontal travel beats its
 * vertical travel into touchLeft or touchRight. With no TouchListener set, taps and flings are
 * dropped.
 */
package com.android.widgets.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layer over a swipeable card: a mostly horizontal fling reports touchLeft or touchRight, a
 * tap reports touchClick. It takes every touch that lands on it.
 */
public class CustomGestureView extends FrameLayout {

    private TouchListener touchListener;
    private final GestureDetector gestureDetector;

    public CustomGestureView(Context context) {
        this(context, null);
    }

    public CustomGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (touchListener != null) touchListener.touchClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchListener == null || e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                // Direction comes from the sign of dx, not from the velocity: start (100,50) and
                // end (40,70) give dx -60 against dy 20, so touchLeft fires; a tie or a steeper
                // path returns false.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) return false;
                if (dx < 0) {
                    touchListener.touchLeft();
                } else {
                    touchListener.touchRight();
                }
                return true;
            }
        });
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }
}
