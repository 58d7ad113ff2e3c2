package com.android.util.timer;

/**
 * A timer listener that also tells which of its countdowns ticked (FlashSaleTimerTask's type).
 */
public interface IFlashSaleListener extends ITimerListener {

    void onTimer(int type);
}
