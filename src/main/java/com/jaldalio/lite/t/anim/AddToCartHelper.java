package com.jaldalio.lite.t.anim;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.util.DensityUtil;

/**
 * Layer for the "fly to cart" animation: a transparent full-window layout on top of the activity's
 * content, in which the flying view is placed at window coordinates.
 */
public class AddToCartHelper {

    /**
     * Adds an empty, transparent layout over the whole window and returns it.
     */
    public static ViewGroup createAnimLayout(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(activity);
        animLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        animLayout.setBackgroundColor(Color.TRANSPARENT);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places view (already a child of animLayout) at location, the window position [x, y] the
     * flight starts from, and returns it. With fixedSize the view is a 30dp square, otherwise it
     * keeps its own size.
     */
    public static View addViewToAnimLayout(Activity activity, ViewGroup animLayout, View view, int[] location, boolean fixedSize) {
        int size = fixedSize ? DensityUtil.dip2px(activity, 30) : LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        view.setLayoutParams(lp);
        return view;
    }
}
