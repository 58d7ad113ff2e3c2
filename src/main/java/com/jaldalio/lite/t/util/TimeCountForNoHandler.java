package com.jaldalio.lite.t.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot countdown that needs no Handler from its owner: it counts on a java.util.Timer and
 * reports the end on the main thread to the listener set last (each screen that uses the shared
 * count installs its own). start while a count is running keeps that count; after the end, start
 * counts again.
 */
public class TimeCountForNoHandler {

    private final long millisInFuture;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTimeFinishListener onTimeFinishListener;
    private Timer timer;

    public TimeCountForNoHandler(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public void setOnTimeFinishListener(OnTimeFinishListener listener) {
        this.onTimeFinishListener = listener;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        final Timer t = new Timer("TimeCountForNoHandler", true);
        timer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (TimeCountForNoHandler.this) {
                    if (timer != t) {
                        return;
                    }
                    t.cancel();
                    timer = null;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onTimeFinishListener != null) {
                            onTimeFinishListener.onTimeFinish();
                        }
                    }
                });
            }
        }, millisInFuture);
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface OnTimeFinishListener {
        void onTimeFinish();
    }
}
