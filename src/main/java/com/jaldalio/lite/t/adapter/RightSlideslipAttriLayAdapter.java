/*
 * Shows attribute values as rows with a checkbox and lets the user toggle several of them. The
 * "isChoosed" flag on each JSON item is the only selection state: clicks flip it and redraw, and
 * getSellectAttri collects every flagged item.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightSlideslipAttriLayAdapter extends JsonArrayAdapter {
    private BaseT baseT;
    public RightSlideslipAttriLayAdapter(Activity context) {
        super(context);
        this.baseT = (BaseT) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_right_slideslip_category_child, null);
        }
        fillConvertView(convertView, (JSONObject) getItem(position));
        return convertView;
    }

    public void fillConvertView(View v, final JSONObject product) {
        TextView categoryChildTxt = (TextView) ViewHolder.get(v, R.id.category_child_txt);
        final CheckBox cb = (CheckBox) ViewHolder.get(v, R.id.check_box);
        baseT.initViewFont(categoryChildTxt);
        categoryChildTxt.setText(product.optString("value"));
        cb.setChecked(product.optBoolean("isChoosed"));
        // The checkbox ignores direct taps, so only the row listener flips the flag, which keeps
        // the checkbox and the JSON in step.
        cb.setClickable(false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the inverse of the checkbox as last bound; notifyDataSetChanged
                // then rebinds every row from the JSON.
                baseT.addKeyValue2JsonObject(product, "isChoosed", !cb.isChecked());
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        } );
    }

    public JSONArray getSellectAttri() {
        JSONArray ja = new JSONArray();
        // Returns an empty array when data is null; the result holds the same JSONObject instances
        // as data, in list order.
        for (int i = 0; data != null && i < data.length(); i ++) {
            if (data.optJSONObject(i).optBoolean("isChoosed")) {
                ja.put(data.optJSONObject(i));
            }
        }
        return ja;
    }
}
