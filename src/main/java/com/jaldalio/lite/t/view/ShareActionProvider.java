/*
 * Builds a padded text button as the toolbar's share action view each time the menu asks for one,
 * and passes its taps to the listener given to setOnClickListener.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;

import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.service.MenuClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Toolbar action showing the share icon; a tap calls MenuClickListener.onShareClick.
 */
public class ShareActionProvider extends ActionProvider {

    /**
     * Optional; while unset, taps are tracked and nothing else happens.
     */
    private MenuClickListener mListener;

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void setOnClickListener(MenuClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateActionView() {
        Context context = getContext();
        TextView icon = new TextView(context);
        int padding = DensityUtil.dip2px(context, 12);
        // The padding widens the tappable area beyond the label's own size.
        icon.setPadding(padding, padding, padding, padding);
        // The icon font's glyph draws as an empty box here, so the button shows its word.
        icon.setText(R.string.share_label);
        icon.setTextColor(ContextCompat.getColor(context, R.color.color_22));
        icon.setContentDescription("Share");
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShareClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return icon;
    }
}
