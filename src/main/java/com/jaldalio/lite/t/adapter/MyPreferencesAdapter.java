/*
 * Shows preference categories from one flat JSONArray as a two-column grid, where list row n holds
 * items 2n and 2n+1. getCount rounds up, so an odd item count gets a last row whose right cell is
 * invisible. Each cell shows its category image and a check mark driven by the item's "selected"
 * flag. A tap passes the flat index and the object to SelectListener, and the adapter never
 * changes "selected" itself.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPreferencesAdapter extends JsonArrayAdapter {

    private BaseT baseT;
    private SelectListener mSelectListener;

    public MyPreferencesAdapter(Activity activity) {
        super(activity);
        this.baseT = (BaseT) activity;
    }

    public interface SelectListener {
        void selectCallBack(int position, JSONObject data);
    }

    public void setSelectListener(SelectListener selectListener) {
        mSelectListener = selectListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_preferences_cell, null);
        }
        fillConvertView(convertView, position, (JSONObject) getItem(position));
        return convertView;
    }

    @Override
    public int getCount() {
        JSONArray datas = getDatas();
        if (datas == null)
            return 0;
        // Counts two items per row, rounded up. For example, 5 items give 2 + 1 = 3 rows.
        return datas.length() / 2 + (datas.length() % 2 != 0 ? 1 : 0);
    }

    public void fillConvertView(View convertView, int position, JSONObject each) {
        FrameLayout left_layout = ViewHolder.get(convertView, R.id.reg_fav_left_Layout);
        ImageView left_img = ViewHolder.get(convertView, R.id.reg_fav_left_img);
        ImageView left_select_img = ViewHolder.get(convertView, R.id.left_select_img);
        // The left cell takes the even flat index and the right cell the next odd one.
        fillCellView(position * 2, left_layout, left_img, left_select_img);

        FrameLayout right_layout = ViewHolder.get(convertView, R.id.reg_fav_right_Layout);
        ImageView right_img = ViewHolder.get(convertView, R.id.reg_fav_right_img);
        ImageView right_select_img = ViewHolder.get(convertView, R.id.right_select_img);
        fillCellView(position * 2 + 1, right_layout, right_img, right_select_img);
    }

    private void fillCellView(final int pos, FrameLayout cellItemLayout, ImageView cellItemImg, ImageView cellItemSelectImg) {
        // optJSONObject returns null past the end of the array. The cell is made INVISIBLE rather
        // than GONE, so the row keeps its two-column spacing.
        final JSONObject obj = getDatas().optJSONObject(pos);
        if (obj == null) {
            cellItemLayout.setVisibility(View.INVISIBLE);
            return;
        }
        cellItemLayout.setVisibility(View.VISIBLE);

        cellItemSelectImg.setImageResource(obj.optBoolean("selected") ? R.drawable.preference_select_checked : R.drawable.preference_select_nomal);
        // categoryImage is read as an int and passed to Glide as a resource id. A missing value
        // gives 0.
        Glide.with(baseT)
                .asBitmap()
                .load(obj.optInt("categoryImage"))
                .into(cellItemImg);
        cellItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must be set before any tap, because mSelectListener is called without
                // a null check.
                mSelectListener.selectCallBack(pos, obj);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }


}
