/*
 * Splits the padded width into one equal column per label and centres each step's icon on a line
 * halfway down a 30dp indicator band, with its label 6dp below the band. Every setter stores one
 * value and calls update(), which requests a layout as well as a redraw, because the text size
 * changes the measured height. onDraw draws the connecting lines first and then the icons and
 * labels over them, picking colours and icons by comparing each index with mComplectingPosition.
 */
package com.android.widgets.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of steps: each step is an icon on a line with its name under it, all steps equally
 * wide. Steps before the complecting position are completed, the step at it is the current
 * ("attention") one, later steps are not reached yet. Sizes are fractions of the indicator
 * height: the icon radius (RadiusNum), the line thickness (CompletedLineHeightNum) and the gap
 * between a line and an icon, in line thicknesses (LinePaddingNum). Setters return this, so calls
 * chain.
 */
public class HorizontalStepView extends View {

    private final float density;
    private List<String> mTexts = new ArrayList<>();
    /**
     * Index of the current step, 0 by default; below 0 every step looks unreached, and at or past
     * the step count every step and line is drawn as completed.
     */
    private int mComplectingPosition;
    private float mTextSizePx;
    private float mCompletedLineHeightNum = 0.05f;
    private float mRadiusNum = 0.3f;
    private float mLinePaddingNum = 2f;
    private int mCompletedLineColor = 0xFFFFFFFF;
    private int mUnCompletedLineColor = 0xFFCCCCCC;
    private int mComplectedTextColor = 0xFF333333;
    private int mUnComplectedTextColor = 0xFF999999;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalStepView(Context context) {
        this(context, null);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        mTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public HorizontalStepView setStepViewTexts(List<String> texts) {
        // A null list becomes empty, so onDraw draws nothing; the given list itself is kept, so
        // later changes to it appear at the next redraw.
        mTexts = texts == null ? new ArrayList<String>() : texts;
        return update();
    }

    public HorizontalStepView setStepsViewIndicatorComplectingPosition(int position) {
        mComplectingPosition = position;
        return update();
    }

    /**
     * @param textSize in sp
     */
    public HorizontalStepView setTextSize(int textSize) {
        mTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        return update();
    }

    public HorizontalStepView setStepsViewCompletedLineHeightNum(float num) {
        mCompletedLineHeightNum = num;
        return update();
    }

    public HorizontalStepView setStepsViewRadiusNum(float num) {
        mRadiusNum = num;
        return update();
    }

    public HorizontalStepView setStepsViewLinePaddingNum(float num) {
        mLinePaddingNum = num;
        return update();
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedLineColor = color;
        return update();
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedLineColor = color;
        return update();
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        mComplectedTextColor = color;
        return update();
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        mUnComplectedTextColor = color;
        return update();
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        mCompleteIcon = icon;
        return update();
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        mDefaultIcon = icon;
        return update();
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        mAttentionIcon = icon;
        return update();
    }

    private HorizontalStepView update() {
        requestLayout();
        invalidate();
        return this;
    }

    private float indicatorHeight() {
        return 30 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.setTextSize(mTextSizePx);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // For example, at density 2 with no padding: a 60px band plus a 12px gap plus a text span
        // of, say, 38px gives 110px, which resolveSize then fits to the parent's limit.
        int height = (int) (getPaddingTop() + getPaddingBottom() + indicatorHeight() + 6 * density + fm.descent - fm.ascent);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTexts.size();
        if (count == 0) return;
        float unit = indicatorHeight();
        float radius = mRadiusNum * unit;
        // At least 1px, so a tiny or zero fraction still draws a visible line.
        float lineHeight = Math.max(1, mCompletedLineHeightNum * unit);
        // The gap is counted in line thicknesses, so it scales with the line.
        float gap = mLinePaddingNum * lineHeight;
        float stepWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float cy = getPaddingTop() + unit / 2f;

        // Line i joins icon i to icon i+1, running from one circle's edge to the next, less the
        // gap on each end. With stepWidth 100, radius 18, gap 6 and no padding, it runs from x 74
        // to 126. Lines with no room left are skipped.
        for (int i = 0; i < count - 1; i++) {
            float startX = getPaddingLeft() + stepWidth * (i + 0.5f) + radius + gap;
            float endX = getPaddingLeft() + stepWidth * (i + 1.5f) - radius - gap;
            if (endX <= startX) continue;
            // A line counts as completed when it leaves a completed step, so the line into the
            // current step is completed and the one out of it is not.
            mLinePaint.setColor(i < mComplectingPosition ? mCompletedLineColor : mUnCompletedLineColor);
            canvas.drawRect(startX, cy - lineHeight / 2f, endX, cy + lineHeight / 2f, mLinePaint);
        }

        mTextPaint.setTextSize(mTextSizePx);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Since ascent is negative, subtracting it puts the tops of the glyphs 6dp below the
        // indicator band, the same space onMeasure reserves.
        float textBaseline = getPaddingTop() + unit + 6 * density - fm.ascent;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + stepWidth * (i + 0.5f);
            // Icons go completed before the position, attention at it and default after it; where
            // the chosen icon is null, a filled circle is drawn instead.
            Drawable icon = i < mComplectingPosition ? mCompleteIcon : i == mComplectingPosition ? mAttentionIcon : mDefaultIcon;
            if (icon != null) {
                icon.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
                icon.draw(canvas);
            } else {
                // The fallback circle and the label use <=, so the current step takes the
                // completed colours, unlike the line leaving it.
                mLinePaint.setColor(i <= mComplectingPosition ? mCompletedLineColor : mUnCompletedLineColor);
                canvas.drawCircle(cx, cy, radius, mLinePaint);
            }
            mTextPaint.setColor(i <= mComplectingPosition ? mComplectedTextColor : mUnComplectedTextColor);
            canvas.drawText(mTexts.get(i), cx, textBaseline, mTextPaint);
        }
    }
}
