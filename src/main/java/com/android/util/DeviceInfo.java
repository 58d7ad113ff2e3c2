package com.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Screen sizes, the status bar height and the device identifiers sent with every request.
 */
public class DeviceInfo {

    private static String deviceId;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status_bar_height dimension, or 0 when the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The telephony device id when the phone permission allows it; otherwise a random id made
     * once and kept in the app's preferences, so it stays the same across launches.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static synchronized String getDeviceId(Context context) {
        if (StringUtils.isNotBlank(deviceId)) {
            return deviceId;
        }
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // Since Android 10 the id is refused to normal apps.
            deviceId = null;
        }
        if (StringUtils.isBlank(deviceId)) {
            SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            deviceId = sp.getString("device_id", "");
            if (StringUtils.isBlank(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                sp.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Free bytes on the external storage, 0 when it is not mounted.
     */
    public static long getSDCardLeftSpace() {
        if (!FileUtil.hasSdcard()) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
