/*
 * Image view that clips its drawing to a rectangle with square top corners and rounded bottom
 * corners of 100 pixel radii, and turns on bitmap filtering for the clipped draw.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {
    private int mViewHeight;
    private int mViewWidth;
    private PaintFlagsDrawFilter mSetfil;

    /**
     * Radii pairs (x, y) in Path order: top-left, top-right, bottom-right, bottom-left. Only the
     * bottom corners are rounded.
     */
    private float[] rids = {
            0.0f, 0.0f,
            0.0f, 0.0f,
            100.0f, 100.0f,
            100.0f, 100.0f};

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The draw filter adds FILTER_BITMAP_FLAG and clears no flags, so scaled bitmaps are
        // smoothed when drawn.
        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw from the current size, so a size change needs no extra
        // handling.
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        //向路径中添加圆角矩形。radii数组定义圆角矩形的四个圆角的x,y半径。radii长度必须为8
        path.addRoundRect(new RectF(0, 0, w, h), rids, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.setDrawFilter(mSetfil);
        super.onDraw(canvas);
    }
}
