package com.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.jaldalio.lite.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** Longest side a decoded picture gets when no limit is given. */
    private static final int DEFAULT_MAX_SIDE = 1280;
    /** compressImage lowers the JPEG quality until the picture is at most this many KB. */
    private static final int MAX_COMPRESSED_KB = 100;

    /**
     * The app's folder with that name: under the app's external Downloads folder from Android 11
     * on, under /sdcard/jaldalio_v3 before (the same places the downloads are written to). It is
     * not created here.
     */
    public static File getDir(String dirName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dirName);
        }
        return new File("/sdcard/jaldalio_v3", dirName);
    }

    public static File getFileInDir(String dirName, String fileName) {
        return new File(getDir(dirName), fileName);
    }

    /**
     * Decodes the picture scaled down by a power of two so that neither side exceeds maxSide
     * pixels (DEFAULT_MAX_SIDE when maxSide is 0 or less). Null when the file is missing or is
     * not a picture.
     */
    public static Bitmap getMaxSizeBitmap(File file, int maxSide) {
        if (file == null || !file.exists()) {
            return null;
        }
        if (maxSide <= 0) {
            maxSide = DEFAULT_MAX_SIDE;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        return PhotoBitmapUtils.rotaingImageView(degree, bitmap);
    }

    /**
     * Re-encodes as JPEG, lowering the quality in steps of 10 until it fits MAX_COMPRESSED_KB
     * (or the quality reaches 10), and decodes the result back.
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > MAX_COMPRESSED_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
        return bitmap != null ? bitmap : image;
    }

    /**
     * Writes the bitmap into the "cameracache" folder under the name (PNG, or JPEG for a .jpg or
     * .jpeg name) and returns the file; null when it cannot be written.
     */
    public static File saveToLocal(String fileName, Bitmap bitmap) {
        File dir = getDir("cameracache");
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName);
        String name = fileName.toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            ALog.e(e);
            return null;
        }
    }
}
