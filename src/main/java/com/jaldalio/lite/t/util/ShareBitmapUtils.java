package com.jaldalio.lite.t.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps for image sharing: a view or a whole web page drawn into a bitmap, a watermark laid on
 * it, and the result written to a JPEG file.
 */
public class ShareBitmapUtils {

    /**
     * Draws the view at its laid-out size on a white background. Returns null for a view that has
     * no size yet.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the whole page, not only the part on screen: the content height (in CSS pixels) is
     * scaled by the screen density. Falls back to the view's height when the page reports none.
     */
    public static Bitmap loadBitmapFromWebView(Context context, WebView webView) {
        if (webView == null || webView.getWidth() <= 0) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int height = (int) (webView.getContentHeight() * density);
        if (height <= 0) {
            height = webView.getHeight();
        }
        if (height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Drawn directly, the web view puts the page at its own place from the top whatever its
        // scroll position, so the canvas is not moved.
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a copy of src with the watermark in its bottom-right corner, inset by 10dp. The
     * watermark is scaled down to at most a quarter of src's width. Null src gives null; a null
     * watermark gives src unchanged.
     */
    public static Bitmap createWaterMaskImage(Context context, Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        if (watermark == null) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap mark = watermark;
        int maxMarkWidth = width / 4;
        if (maxMarkWidth > 0 && mark.getWidth() > maxMarkWidth) {
            int markHeight = Math.max(1, mark.getHeight() * maxMarkWidth / mark.getWidth());
            mark = Bitmap.createScaledBitmap(watermark, maxMarkWidth, markHeight, true);
        }
        int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mark, Math.max(0, width - mark.getWidth() - margin), Math.max(0, height - mark.getHeight() - margin), null);
        return result;
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to file, creating its folder, and returns the file,
     * or null when it could not be written.
     */
    public static File saveBitmapForSdCard(File file, Bitmap bitmap) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
