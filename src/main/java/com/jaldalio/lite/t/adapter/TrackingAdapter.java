/*
 * Shows an order's tracking history as a vertical timeline in a ListView-style adapter. getItem
 * reads the underlying array from the end, so the newest entry, assumed to be last, appears at the
 * top. Each row fixes its connector lines and dot from its position and shows the message and time
 * text.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

import org.json.JSONObject;

public class TrackingAdapter extends JsonArrayAdapter {

    private BaseT baseT;

    public TrackingAdapter(Activity activity) {
        super(activity);
        this.baseT = (BaseT) activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused, so both connector lines are made visible again below before the
        // position rules hide them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_tracking_cell, null);
        }

        View orderTrackingTopLine = ViewHolder.get(convertView, R.id.order_tracking_top_line);
        View orderTrackingBottomLine = ViewHolder.get(convertView, R.id.order_tracking_bottom_line);
        ImageView orderTrackingImg = ViewHolder.get(convertView, R.id.order_tracking_img);
        TextView orderTrackingInfoTxt = ViewHolder.get(convertView, R.id.order_tracking_info_txt);
        TextView orderTrackingTsTxt = ViewHolder.get(convertView, R.id.order_tracking_ts_txt);

        baseT.initViewFont(orderTrackingInfoTxt);
        baseT.initViewFont(orderTrackingTsTxt);

        orderTrackingTopLine.setVisibility(View.VISIBLE);
        orderTrackingBottomLine.setVisibility(View.VISIBLE);

        // The top row hides its upper line and shows the orange dot.
        if (position == 0) {
            orderTrackingTopLine.setVisibility(View.INVISIBLE);
            orderTrackingImg.setImageResource(R.drawable.circle_color_orange);
        } else {
            // Only rows after the first set the round image; row 0 restores the layout's image.
            orderTrackingImg.setImageResource(R.drawable.round);
        }
        // The bottom row hides its lower line; a single-row list hides both lines.
        if (position == getCount() - 1) {
            orderTrackingBottomLine.setVisibility(View.INVISIBLE);
        }

        // This goes through the overridden getItem, so row 0 is the last array element.
        JSONObject item = (JSONObject) getItem(position);
        orderTrackingInfoTxt.setText(item.optString("msg"));
        orderTrackingTsTxt.setText(item.optString("gmtCreateShowMan"));

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Reverses the order; e.g. with 5 entries, position 0 reads index 4 and position 4 reads
        // index 0.
        return super.getItem(getCount() - 1 - position);
    }

}
