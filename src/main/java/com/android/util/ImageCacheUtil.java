package com.android.util;

import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;

import java.io.File;
import java.util.Locale;

/**
 * Size of Glide's disk cache of images.
 */
public class ImageCacheUtil {

    private static final ImageCacheUtil INSTANCE = new ImageCacheUtil();

    public static ImageCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The size of the image cache folder, e.g. "12.3 MB" (KB below one MB, GB from one GB).
     */
    public String getCacheSize() {
        File dir = Glide.getPhotoCacheDir(App.getInstance());
        return formatSize(dir == null ? 0 : getFolderSize(dir));
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024d;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.1f GB", mb / 1024d);
    }
}
