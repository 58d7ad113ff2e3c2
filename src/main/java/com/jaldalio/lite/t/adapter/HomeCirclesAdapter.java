/*
 * Shows each JSON object of the adapter's array as a square image cell a quarter of the screen
 * wide, loading its "src" image through the hosting activity. Clicks go back to that activity's
 * fourBtnOnItemClick with the object and its position. The constructor casts the activity to AdsT,
 * so any other activity type fails with ClassCastException.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.AdsT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

/**
 * <b>功能描述：首页数据·四个按钮</b> <br>
 */
public class HomeCirclesAdapter extends JsonArrayAdapter {
    private AdsT baseT;
    private int screenWidth;

    public HomeCirclesAdapter(Activity activity) {
        super(activity);
        // The activity must be an AdsT, since image loading, view hiding and click handling all go
        // through it.
        this.baseT = (AdsT) activity;
        screenWidth = DeviceInfo.getScreenWidth(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so the item's size comes only from the layout params set
            // in fillConvertView.
            convertView = mInflater.inflate(R.layout.home_four_btn_item, null);
        }

        final JSONObject each = (JSONObject) getItem(position);
        fillConvertView(convertView, position, each);

        return convertView;
    }

    public void fillConvertView(View convertView, final int position, final JSONObject each) {
        final ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.home_activity_img0);
        final ImageView newIv = (ImageView) ViewHolder.get(convertView, R.id.home_activity_new_img0);


        // Quarter of the screen width, rounded to nearest: 1080 gives 270.0 + 0.5, truncated to
        // 270, and 1082 gives 270.5 + 0.5 = 271.
        iv.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth / 4.f + 0.5f),
                (int) (screenWidth / 4.f + 0.5f)));

        baseT.hideView(newIv, true);
        String imgUrl = each.optString("src");
        baseT.displayGifWithPlaceholderGlide(baseT, iv, imgUrl, R.drawable.home_round_placeholder);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseT.fourBtnOnItemClick(each, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


}
