package com.jaldalio.lite.t.util;

import android.content.Context;
import android.os.Looper;

/**
 * Reads the device's Google advertising id through Google Play services. It blocks while it talks
 * to the Play services process, so it must not run on the main thread.
 */
public class AdvertisingIdClient {

    /**
     * Returns the advertising id, or "" when the user has limited ad tracking. Throws when Play
     * services are missing or can't be reached, and when called on the main thread.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (info.isLimitAdTrackingEnabled()) {
            return "";
        }
        return info.getId();
    }
}
