package com.jaldalio.lite.t.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification switches of the app.
 */
public class NotificationUtils {

    /**
     * True when the user lets the app post notifications (the app's switch in the system
     * settings).
     */
    public static boolean isNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
