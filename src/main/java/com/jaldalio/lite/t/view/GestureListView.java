/*
 * A ListView that passes each touch event through a GestureDetector and reports a rightward fling
 * of more than 80 pixels to an OnListGestureListener as a close request. Other touches, and any
 * fling when no listener is set, fall through to normal ListView scrolling.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class GestureListView extends ListView {

    Context context;

    GestureDetector gestureDetector;

    private OnListGestureListener mListener;

    public void setOnListGestureListener(OnListGestureListener listener) {
        mListener = listener;
    }

    public interface OnListGestureListener {
        void onFlingClose();
    }

    public GestureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Every constructor builds the detector, so onTouchEvent can use it whichever constructor
        // inflation picks.
        gestureDetector = new GestureDetector(context, new Gesture(context));
    }

    public GestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, new Gesture(context));
    }

    public GestureListView(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, new Gesture(context));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onFling returns true only for a close fling, so only the event that ends it is consumed
        // here and never reaches ListView's own handling.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public class Gesture extends GestureDetector.SimpleOnGestureListener {
        Context context;

        public Gesture(Context context) {
            this.context = context;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // The start event can be missing, in which case no distance is measured and the fling
            // is ignored.
            if (e1 != null && e2 != null) {
                // Positive when the finger moved left: a fling from x 300 to x 150 gives 150 and
                // is ignored, while 150 to 300 gives -150, below -80, and closes.
                float distance = e1.getX() - e2.getX();
                if (distance < -80 && mListener != null) {
                    mListener.onFlingClose();
                    return true;
                }

            }

            // Returns false for other flings so that ListView still handles them.
            return false;
        }

    }

}
