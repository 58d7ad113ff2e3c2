/*
 * Draws its drawable as tiles scaled to the view's height and shifted left by a growing offset.
 * While running, each onDraw advances the offset by speed and posts the next frame, so start()
 * only has to post the first one and stop() takes effect on the next draw. With no drawable, no
 * intrinsic size or zero height, it draws as a plain ImageView.
 */
package com.android.widgets.scrollingimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image (android:src) scaled to the view's height and repeated side by side, sliding
 * left without end between start() and stop().
 */
public class ScrollingImageView extends ImageView {

    /** Pixels moved per frame, per density unit. */
    private static final float SPEED_DP = 1f;

    private final float speed;
    private float offset;
    private boolean running;

    public ScrollingImageView(Context context) {
        this(context, null);
    }

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        speed = SPEED_DP * getResources().getDisplayMetrics().density;
    }

    public void start() {
        if (!running) {
            running = true;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        int dw = d == null ? 0 : d.getIntrinsicWidth();
        int dh = d == null ? 0 : d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        int tileHeight = getHeight();
        int tileWidth = Math.max(1, Math.round(dw * (tileHeight / (float) dh)));
        // Wrapping keeps the offset below one tile, so the first tile starts at or left of 0: dw
        // 200, dh 100 and height 50 give tileWidth 100, and offset 130 becomes 30, putting tiles
        // at -30, 70, 170 and so on.
        offset %= tileWidth;
        for (float x = -offset; x < getWidth(); x += tileWidth) {
            d.setBounds((int) x, 0, (int) x + tileWidth, tileHeight);
            d.draw(canvas);
        }
        if (running) {
            offset += speed;
            postInvalidateOnAnimation();
        }
    }
}
