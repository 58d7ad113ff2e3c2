/*
 * Declares one no-argument callback, onTimer, for a timer to invoke.
 */
package com.jaldalio.lite.t.view;

/** 计时器回调接口 */
public interface ITimerListener {
    public void onTimer();
}
