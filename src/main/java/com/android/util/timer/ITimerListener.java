package com.android.util.timer;

/**
 * Called on the Timer's thread each time a BaseTimerTask runs.
 */
public interface ITimerListener {

    void onTimer();
}
