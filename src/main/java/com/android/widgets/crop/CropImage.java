/*
 * Decodes the chosen image at a reduced size, shows it in a full-screen CropView with a Cancel and
 * Done row overlaid at the bottom, and returns the result to the caller. CropView fits the bitmap
 * inside itself and keeps a frame of the requested proportions within the shown image. A
 * one-finger drag moves the frame, and a pinch resizes it around its centre. On Done the frame is
 * mapped from screen to bitmap pixels, that region is copied out, and it is scaled to outputX by
 * outputY when both are given. If there is no image, or it can't be decoded, the screen ends at
 * once as cancelled.
 */
package com.android.widgets.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen. Opened with the image as the intent's data and the extras aspectX/aspectY (the
 * frame's proportions), outputX/outputY (the result's size in pixels) and circleCrop ("true"
 * draws the frame as a circle). The user drags the frame and pinches to resize it; Done returns
 * RESULT_OK with the cropped Bitmap in the "data" extra, Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {

    /** Longest side the image is decoded to, to keep the bitmap small. */
    private static final int MAX_DECODE_SIDE = 1024;

    private CropView cropView;
    private TextView cancelBtn;
    private TextView doneBtn;
    private int outputX;
    private int outputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A bare intent may have no extras; an empty bundle makes every lookup fall back to its
        // default.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // A missing output size reads as 0, which crop takes to mean keeping the frame's own pixel
        // size.
        outputX = extras.getInt("outputX");
        outputY = extras.getInt("outputY");
        Bitmap bitmap = decode(intent.getData());
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Aspect values below 1 are raised to 1, so the ratio is never zero or negative and never
        // divides by zero. Missing values default to 1, a square frame.
        cropView = new CropView(this, bitmap, Math.max(1, extras.getInt("aspectX", 1)), Math.max(1, extras.getInt("aspectY", 1)),
                "true".equals(extras.getString("circleCrop")));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout btnRow = new LinearLayout(this);
        cancelBtn = newButton(R.string.cancel_txt);
        doneBtn = newButton(R.string.done_txt);
        // Zero width with weight 1 each splits the row evenly between the two buttons.
        btnRow.addView(cancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnRow.addView(doneBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The row overlays the bottom of the crop view rather than shrinking it.
        root.addView(btnRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private TextView newButton(int textId) {
        TextView btn = new TextView(this);
        AppUtil.initViewFont(btn);
        btn.setText(textId);
        btn.setTextColor(Color.WHITE);
        btn.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        btn.setPadding(padding, padding, padding, padding);
        btn.setOnClickListener(this);
        return btn;
    }

    /**
     * Decodes the image at uri, subsampled so its longest side is at most MAX_DECODE_SIDE; null
     * when it can't be read.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's size and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until the longest side fits. For a 4000x3000 image: 4000/1 and
            // 4000/2 are too big, 4000/4 = 1000 fits, so the sample is 4 and the bitmap is
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            // A fresh Options drops inJustDecodeBounds, so the second pass decodes the pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            // Errors while opening or decoding are logged and reported as null, which makes
            // onCreate cancel.
            ALog.e("CropImage can not read " + uri + ": " + e);
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == doneBtn) {
            Intent data = new Intent();
            // The cropped bitmap goes back to the caller in the result intent's extras.
            data.putExtra("data", cropView.crop(outputX, outputY));
            setResult(RESULT_OK, data);
            finish();
        } else if (v == cancelBtn) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // Reports every click to the analytics helper after the result has been set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Shows the bitmap fitted to the view, dimmed outside the crop frame.
     */
    private static class CropView extends View {

        private final Bitmap bitmap;
        /**
         * Frame width over frame height; aspectX 4 and aspectY 3 give about 1.333.
         */
        private final float aspect;
        private final boolean circle;
        /**
         * The smallest frame width a pinch can produce: 48 dp in pixels.
         */
        private final float minFrameSide;
        /**
         * Where the bitmap is drawn, in view coordinates; set in onSizeChanged.
         */
        private final RectF imageRect = new RectF();
        /**
         * The crop frame in view coordinates, held inside imageRect by moveFrameBy.
         */
        private final RectF frame = new RectF();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Reused on each draw instead of being allocated per frame.
         */
        private final Path dimPath = new Path();
        private final ScaleGestureDetector scaleDetector;
        /**
         * The last pointer position, so each move shifts the frame by the distance covered since
         * then.
         */
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY, boolean circle) {
            super(context);
            this.bitmap = bitmap;
            this.aspect = aspectX / (float) aspectY;
            this.circle = circle;
            minFrameSide = 48 * context.getResources().getDisplayMetrics().density;
            dimPaint.setColor(0x99000000);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The new width is at least minFrameSide and at most the widest frame of this
                    // aspect that fits in the image; the height follows from the aspect.
                    float w = frame.width() * detector.getScaleFactor();
                    w = Math.max(minFrameSide, Math.min(w, Math.min(imageRect.width(), imageRect.height() * aspect)));
                    float h = w / aspect;
                    float cx = frame.centerX();
                    float cy = frame.centerY();
                    frame.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
                    // A zero move pushes the resized frame back inside the image when growing it
                    // carried an edge past the image's.
                    moveFrameBy(0, 0);
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Uses the smaller ratio so the whole bitmap shows. A 1000x500 bitmap in a 400x600
            // view scales by 0.4 to 400x200, centred at y 200 to 400.
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            // The frame starts at 80% of the largest one that fits, centred.
            float fw = Math.min(imageRect.width(), imageRect.height() * aspect) * 0.8f;
            // Continuing that example with aspect 1: fw = min(400, 200) * 0.8 = 160, giving a
            // 160x160 frame centred on the image.
            float fh = fw / aspect;
            frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        }

        /**
         * Moves the frame, keeping it inside the image.
         */
        private void moveFrameBy(float dx, float dy) {
            // Clamps the shift so no frame edge passes the image's; with 30 pixels of room on the
            // right, a drag of 50 moves the frame only 30.
            dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
            dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first, so a pinch resizes the frame while the
            // switch below handles drags.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, tracking moves to a remaining pointer so the next move
                    // doesn't jump: index 1 if the first pointer lifted, otherwise index 0.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags happen only with one finger and no pinch running. lastX and lastY
                    // still update, so a drag after a pinch starts from the current point.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        moveFrameBy(event.getX() - lastX, event.getY() - lastY);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
            // Consumes every event so the whole gesture stays with this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            dimPath.reset();
            // Even-odd filling turns the frame into a hole in the full-view rectangle, so only the
            // area outside it is dimmed.
            dimPath.setFillType(Path.FillType.EVEN_ODD);
            dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (circle) {
                dimPath.addOval(frame, Path.Direction.CW);
            } else {
                dimPath.addRect(frame, Path.Direction.CW);
            }
            canvas.drawPath(dimPath, dimPaint);
            if (circle) {
                canvas.drawOval(frame, borderPaint);
            } else {
                canvas.drawRect(frame, borderPaint);
            }
        }

        /**
         * The part of the bitmap under the frame, scaled to outX x outY when both are positive.
         */
        Bitmap crop(int outX, int outY) {
            // The inverse of the fit scale maps view pixels to bitmap pixels. With a scale of 0.4,
            // a frame 160 wide that starts 120 in from the image's left maps to bitmap x 300 and
            // width 400.
            float scale = imageRect.width() / bitmap.getWidth();
            int x = Math.max(0, Math.round((frame.left - imageRect.left) / scale));
            int y = Math.max(0, Math.round((frame.top - imageRect.top) / scale));
            // Width and height are cut to what is left of the bitmap past x or y, and kept at
            // least 1, so rounding never asks createBitmap for a region outside the bitmap.
            int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(frame.width() / scale)));
            int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(frame.height() / scale)));
            Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
            if (outX > 0 && outY > 0) {
                // Stretched to exactly outX by outY, even when those proportions differ from the
                // frame's.
                cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
            }
            return cropped;
        }
    }
}
