package com.jaldalio.lite.core;

/**
 * Told by a list's scroll listener that the list scrolled, so the screen can update whatever
 * follows the scroll position (the back-to-top button, the staggered spans).
 */
public interface RecycleViewScrollListener {
    void onScrollPositon();
}
