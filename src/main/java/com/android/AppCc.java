package com.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application base: holds the running instance and the app-wide SharedPreferences store that
 * every screen reads and writes through getSp/setSp.
 */
public class AppCc extends Application {

    public static AppCc INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }

    /**
     * One preferences file for the whole app, named after the package.
     */
    public static SharedPreferences getAppSharedPreferences() {
        return INSTANCE.getSharedPreferences(INSTANCE.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getSp(String key, String defValue) {
        return getAppSharedPreferences().getString(key, defValue);
    }

    public static boolean getSp(String key, boolean defValue) {
        return getAppSharedPreferences().getBoolean(key, defValue);
    }

    public static int getSp(String key, int defValue) {
        return getAppSharedPreferences().getInt(key, defValue);
    }

    public static long getSp(String key, long defValue) {
        return getAppSharedPreferences().getLong(key, defValue);
    }

    public static float getSp(String key, float defValue) {
        return getAppSharedPreferences().getFloat(key, defValue);
    }

    public static void setSp(String key, String value) {
        getAppSharedPreferences().edit().putString(key, value).apply();
    }

    public static void setSp(String key, boolean value) {
        getAppSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static void setSp(String key, int value) {
        getAppSharedPreferences().edit().putInt(key, value).apply();
    }

    public static void setSp(String key, long value) {
        getAppSharedPreferences().edit().putLong(key, value).apply();
    }

    public static void setSp(String key, float value) {
        getAppSharedPreferences().edit().putFloat(key, value).apply();
    }

    public static void removeSp(String key) {
        getAppSharedPreferences().edit().remove(key).apply();
    }
}
