// Stand-in for SimpleRatingBar's BaseRatingBar (not served): draws 5 stars (filled up to the rating,
// partly filled for a fraction, outlined beyond) in one row; when a listener is set (a rating input), a tap
// or drag sets a whole-star rating and tells the listener. Without a listener it only displays, so list
// items under it keep their clicks.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The AttributeSet is only passed on to View, so XML attributes such as the star count, starting
 * rating, step size and star drawables are ignored and five stars in fixed colours are always
 * drawn, unlike the library, which reads them.
 */
public class BaseRatingBar extends View {
    private static final int NUM_STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = Color.LTGRAY;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private float rating;
    private OnRatingChangeListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Clamped to 0..5; the listener hears every change.
     */
    public void setRating(float rating) {
        float value = Math.max(0f, Math.min(NUM_STARS, rating));
        if (value == this.rating) {
            return;
        }
        this.rating = value;
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, value);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = (int) (16 * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * NUM_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / NUM_STARS;
        float size = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom());
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            buildStar(cx, cy, size / 2f * 0.9f);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            fillPaint.setColor(EMPTY_COLOR);
            canvas.drawPath(star, fillPaint);
            if (fill > 0f) {
                fillPaint.setColor(FILLED_COLOR);
                canvas.save();
                canvas.clipRect(cx - size / 2f, cy - size / 2f, cx - size / 2f + size * fill, cy + size / 2f);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            strokePaint.setColor(fill > 0f ? FILLED_COLOR : EMPTY_COLOR);
            canvas.drawPath(star, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is handled here only when a listener is set, whereas the library decides it from
        // its indicator, clickable and scrollable settings.
        if (listener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / NUM_STARS;
            if (cell > 0) {
                setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / cell));
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        return true;
    }

    /**
     * A five-pointed star of outer radius r centred on (cx, cy).
     */
    private void buildStar(float cx, float cy, float r) {
        star.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
