package com.jaldalio.lite.core;

import android.os.Handler;

/**
 * Holds the handler of the settings screen that is in the foreground (SetT, CountryPickT install it
 * in onResume and clear it in onPause), so background work can tell it that data changed: message
 * 10 when the base data (countries, languages) has been reloaded, 100 to finish clearing the
 * cache.
 */
public class ReceiverHandler {

    public static Handler handler;

    /**
     * Sends what to the installed handler; does nothing while no screen listens.
     */
    public static void sendMessage(int what) {
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }
}
