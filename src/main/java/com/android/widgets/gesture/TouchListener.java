package com.android.widgets.gesture;

/**
 * Told by CustomGestureView about a sideways fling or a tap.
 */
public interface TouchListener {
    void touchLeft();

    void touchRight();

    void touchClick();
}
