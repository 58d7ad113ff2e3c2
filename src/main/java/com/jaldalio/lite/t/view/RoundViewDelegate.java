package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.jaldalio.lite.R;

/**
 * Clips a view and its children to a rounded rectangle (corner radius common_10). The view passes
 * its size after each layout (roundRectSet) and wraps its drawing in canvasSetLayer ...
 * canvas.restore().
 */
public class RoundViewDelegate {

    private final float radius;
    private final RectF roundRect = new RectF();
    private final Path clipPath = new Path();

    public RoundViewDelegate(View view, Context context) {
        this.radius = context.getResources().getDimension(R.dimen.common_10);
    }

    /**
     * 从新设置圆角的范围
     */
    public void roundRectSet(int width, int height) {
        roundRect.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(roundRect, radius, radius, Path.Direction.CW);
    }

    /**
     * Saves the canvas once (the caller restores it after drawing) and clips it to the rounded
     * rectangle. Before the first layout nothing is clipped.
     */
    public void canvasSetLayer(Canvas canvas) {
        canvas.save();
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
    }
}
