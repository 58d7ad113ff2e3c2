package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldalio.lite.R;

/**
 * Horizontal bar of the rating summary: a grey track with an orange block whose length is this
 * star level's share of all ratings. Row index 0 is five stars, 4 is one star.
 */
public class ColorBlockView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int total;
    private int count;

    public ColorBlockView(Context context) {
        this(context, null);
    }

    public ColorBlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0xFFEEEEEE);
        blockPaint.setColor(0xFFFF9E1F);
    }

    /**
     * total is the number of all ratings and count the number at this level; with total 0 only the
     * track shows. index is the row (0 = five stars); every row uses the app's orange.
     */
    public void setRatings(int total, int count, Context context, int index) {
        this.total = total;
        this.count = Math.max(0, Math.min(count, total));
        blockPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = h / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (total > 0 && count > 0) {
            rect.right = getPaddingLeft() + w * (float) count / total;
            canvas.drawRoundRect(rect, radius, radius, blockPaint);
        }
    }
}
