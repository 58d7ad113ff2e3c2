/*
 * Renders one filter attribute's values as selectable text chips, and a click toggles one choice
 * at a time. Each row reads "value" and "isSelect" from its JSON item. A click writes "isSelect"
 * back into the shared JSON, reloads the list through fillNewData, and records or drops the choice
 * in the app-wide filter map keyed by the parent's "id". setParentData must be called before any
 * click, since the click handler reads the parent's "searchValue" array and "id".
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightSideslipLayChildAdapter extends JsonArrayAdapter {
    private BaseT baseT;
    private JSONObject parentData;
    public RightSideslipLayChildAdapter(Activity context) {
        super(context);
        // The Activity passed in must be a BaseT, or this cast throws ClassCastException.
        this.baseT = (BaseT) context;
    }

    public void setParentData(JSONObject parentData){
        this.parentData = parentData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_filter_price_item2, null);
        }
        fillConvertView(convertView, (JSONObject) getItem(position));
        return convertView;
    }

    public void fillConvertView(View v, JSONObject each){
        TextView attrTxt = (TextView)ViewHolder.get(v, R.id.attr_txt);
        baseT.initViewFont(attrTxt);
        attrTxt.setText(each.optString("value"));
        // A missing "isSelect" key reads as false, so unselected styling is the default.
        attrTxt.setBackgroundResource(each.optBoolean("isSelect")?R.drawable.filtered_bg:R.drawable.shop_filter_price_item_style);
        attrTxt.setTextColor(each.optBoolean("isSelect")?baseT.getResources().getColor(R.color.orange):baseT.getResources().getColor(R.color.color_gray_99));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a selected chip clears "isSelect" on every value of the parent and
                // reloads the full list. Clicking an unselected chip marks it and reloads a
                // one-element array holding only that value.
                if (each.optBoolean("isSelect")) {
                    for (int i = 0; i<parentData.optJSONArray("searchValue").length(); i++) {
                        baseT.addKeyValue2JsonObject(parentData.optJSONArray("searchValue").optJSONObject(i), "isSelect", false);
                    }
                    fillNewData(parentData.optJSONArray("searchValue"));
                    App.getInstance().getFilterCategoryDatas().remove(parentData.optString("id"));
                }else {
                    JSONArray ja = new JSONArray();
                    baseT.addKeyValue2JsonObject(each, "isSelect", true);
                    ja.put(each);
                    fillNewData(ja);
                    App.getInstance().getFilterCategoryDatas().put(parentData.optString("id"), each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
