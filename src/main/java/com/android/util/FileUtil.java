package com.android.util;

import android.os.Environment;

public class FileUtil {

    /**
     * True when the external storage is mounted and writable.
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
