package com.android.util;

import android.os.Handler;
import android.os.Message;

/**
 * Wraps a Toast's internal handler: messages are handled by the original handler, and an
 * exception it throws (e.g. BadTokenException when the window is gone) is logged instead of
 * crashing the app.
 */
public class SafelyHandlerWarpper extends Handler {

    private final Handler impl;

    public SafelyHandlerWarpper(Handler impl) {
        super(impl.getLooper());
        this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            impl.dispatchMessage(msg);
        } catch (Exception e) {
            ALog.e(e);
        }
    }
}
