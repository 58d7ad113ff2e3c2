package com.jaldalio.lite.t.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ActionProvider;

import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.service.MenuClickListener;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Toolbar action showing the search icon; a tap calls MenuClickListener.onSearchClick.
 */
public class SearchActionProvider extends ActionProvider {

    private MenuClickListener mListener;

    public SearchActionProvider(Context context) {
        super(context);
    }

    public void setOnClickListener(MenuClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateActionView() {
        Context context = getContext();
        ImageView icon = new ImageView(context);
        int padding = DensityUtil.dip2px(context, 12);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageDrawable(new IconicsDrawable(context).icon(EcIconics.kuu_md_btn_search).colorRes(R.color.color_22).sizeDp(24));
        icon.setContentDescription("Search");
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSearchClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return icon;
    }
}
