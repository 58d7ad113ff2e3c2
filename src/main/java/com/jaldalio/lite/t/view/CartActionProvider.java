/*
 * The badge view is built lazily: onCreateActionView makes a frame holding a text label and a
 * badge, keeps the badge in countTxt and then replays the last count given to setCartCount. So
 * setCartCount may be called before the view exists; the count waits in cartCount until the view
 * is built. A tap on the frame reaches the listener only if setOnClickListener was called.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;

import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.service.MenuClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Toolbar action showing the cart icon with a round badge holding the number of items in the
 * cart; a tap calls MenuClickListener.onCartClick.
 */
public class CartActionProvider extends ActionProvider {

    private MenuClickListener mListener;
    private TextView countTxt;
    /**
     * The last count given, "0" until set; it is what a newly created view shows first.
     */
    private String cartCount = "0";

    public CartActionProvider(Context context) {
        super(context);
    }

    public void setOnClickListener(MenuClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The badge shows the count and hides for 0 or a blank count; counts above 99 show "99+".
     */
    public void setCartCount(String count) {
        this.cartCount = count;
        // Before onCreateActionView has run there is no badge to update, so the count is only
        // stored here and shown by the call at the end of that method.
        if (countTxt == null) {
            return;
        }
        // A null count trims to "" and text that is not a whole number, such as "abc" or "3.5",
        // falls back to 0, so the badge hides; " 120 " trims and parses to 120 and shows "99+".
        int n = NumberUtils.toInt(StringUtils.trimToEmpty(count), 0);
        if (n <= 0) {
            countTxt.setVisibility(View.GONE);
        } else {
            countTxt.setVisibility(View.VISIBLE);
            countTxt.setText(n > 99 ? "99+" : String.valueOf(n));
        }
    }

    @Override
    public View onCreateActionView() {
        Context context = getContext();
        FrameLayout layout = new FrameLayout(context);
        int padding = DensityUtil.dip2px(context, 12);

        TextView icon = new TextView(context);
        icon.setPadding(padding, padding, padding, padding);
        // The icon font's glyph draws as an empty box here, so the button shows its word.
        icon.setText(R.string.cart_txt);
        icon.setTextColor(ContextCompat.getColor(context, R.color.color_22));
        icon.setContentDescription("Cart");
        layout.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        countTxt = new TextView(context);
        countTxt.setTextSize(10);
        countTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
        countTxt.setGravity(Gravity.CENTER);
        int badgePadding = DensityUtil.dip2px(context, 4);
        countTxt.setPadding(badgePadding, 0, badgePadding, 0);
        // With the 16dp height and 8dp corner radius below, this minimum width makes a one-digit
        // badge a circle, while "99+" stretches it into a pill.
        countTxt.setMinWidth(DensityUtil.dip2px(context, 16));
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(ContextCompat.getColor(context, R.color.orange));
        badge.setCornerRadius(DensityUtil.dip2px(context, 8));
        countTxt.setBackground(badge);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 16), Gravity.TOP | Gravity.END);
        lp.topMargin = DensityUtil.dip2px(context, 6);
        lp.rightMargin = DensityUtil.dip2px(context, 4);
        layout.addView(countTxt, lp);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener may have been set yet, so a tap then does nothing but the tracking
                // call.
                if (mListener != null) {
                    mListener.onCartClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Shows the stored count on the badge just built, including one set before this view
        // existed.
        setCartCount(cartCount);
        return layout;
    }
}
