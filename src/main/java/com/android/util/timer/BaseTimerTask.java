package com.android.util.timer;

import java.util.TimerTask;

/**
 * A TimerTask that calls its listener's onTimer on each run (on the Timer's thread).
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener listener;

    public BaseTimerTask(ITimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTimer();
        }
    }
}
