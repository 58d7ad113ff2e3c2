package com.android.util.timer;

import java.util.TimerTask;

/**
 * A TimerTask that calls onTimer(type) on its listener on each run (on the Timer's thread), so
 * one listener can tell its timers apart.
 */
public class FlashSaleTimerTask extends TimerTask {

    private final IFlashSaleListener listener;
    private final int type;

    public FlashSaleTimerTask(IFlashSaleListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTimer(type);
        }
    }
}
