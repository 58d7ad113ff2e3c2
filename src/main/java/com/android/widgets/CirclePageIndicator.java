/*
 * Listens to a ViewPager and draws one grey dot per page, plus an orange dot at the current
 * position that includes the fractional scroll offset. setViewPager registers this view as the
 * pager's page-change listener and removes it from any earlier pager. The scroll callbacks store
 * the page and offset, forward them to an optional outer listener and ask for a redraw. The dot
 * count is read from the pager's adapter on every measure and draw, so adapter or hint-mode
 * changes show up after requestLayout.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.jaldalio.lite.R;

/**
 * A row of dots under a ViewPager, one per page, centred; the current page's dot is orange and
 * slides along with the scroll. In hint mode the pager's last page is a "pull for more" hint and
 * gets no dot.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Grey fill used for every dot; mPaintFill then draws the current dot over it.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 3dp and the gap 5dp, converted to pixels once at construction. At density 2
     * they are 6 and 10.
     */
    private final float mRadius;
    private final float mGap;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private boolean mHintMode;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 5 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0xFFD8D8D8);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(ContextCompat.getColor(context, R.color.orange));
    }

    /**
     * With hint mode on, the last page of the pager (the hint) is not counted.
     */
    public void setHintMode(boolean hintMode) {
        mHintMode = hintMode;
        requestLayout();
        invalidate();
    }

    private int getDotCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) return 0;
        int count = mViewPager.getAdapter().getCount();
        // A single page in hint mode still gets its dot, while 5 pages in hint mode give 4 dots.
        return mHintMode && count >= 2 ? count - 1 : count;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again does nothing, so this view is never added to it as a
        // listener twice.
        if (mViewPager == view) return;
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            // Starts from the pager's current item. The offset keeps its last value until the next
            // scroll or select callback.
            mCurrentPage = mViewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) return;
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the scroll and positionOffset is the fraction from 0 to 1
        // towards the next page, so while dragging the orange dot sits between two dots.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // The width fits the row exactly, plus one pixel so that truncating the float does not
        // clip the last dot. For example, 4 dots at radius 6 and gap 10 give 48 + 30 + 1 = 79 plus
        // padding; resolveSize then lets the parent's spec limit it.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mGap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) return;
        float step = 2 * mRadius + mGap;
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        // The row is centred in the padded width, and left is the centre of the first dot. With
        // width 200, no padding and a row of 78, left = 61 + 6 = 67.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPageFill);
        }
        // On or past the last dot (the hint page in hint mode), the dot stays on the last one.
        float current = mCurrentPage >= count - 1 ? count - 1 : mCurrentPage + mPageOffset;
        // current may be fractional, so the orange dot slides between dots. Page 1 at offset 0.5
        // with a step of 22 is drawn at left + 33.
        canvas.drawCircle(left + current * step, cy, mRadius, mPaintFill);
    }
}
