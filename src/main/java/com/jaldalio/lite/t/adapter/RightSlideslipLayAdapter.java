/*
 * Lists filter groups, each row showing the group's "key" and either "All" or a strip of tags
 * built from its "selectAttriDesc". Tag strings are split on backslashes and laid out left to
 * right until about thirteen eighteenths of the screen width is used, after which one "more" cell
 * ends the strip. Row clicks go to the OnAttriItemClickListener, which must be set before any row
 * is clicked because the click path calls it directly.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomGridView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RightSlideslipLayAdapter extends JsonArrayAdapter {
    private BaseT baseT;
    private OnAttriItemClickListener mOnAttriItemClickListener;

    public RightSlideslipLayAdapter(Activity context) {
        super(context);
        this.baseT = (BaseT) context;
    }

    public void setOnAttriItemClickListener(final OnAttriItemClickListener mOnAttriItemClickListener) {
        this.mOnAttriItemClickListener = mOnAttriItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_right_sideslip_lay, null);
        }
        fillConvertView(convertView, (JSONObject) getItem(position), position);
        return convertView;
    }

    public void fillNewData2(final JSONArray newAdd, final boolean isShowMore) {
        // Returns without change for input AppUtil.isNull rejects. With more than three groups and
        // isShowMore true, only the first three are kept; otherwise the whole array is shown. For
        // example, five groups give three rows with isShowMore true and all five with false.
        if(AppUtil.isNull(newAdd)) return;
        if (newAdd.length() <= 3) {
            this.data = newAdd;
        } else {
            this.data = new JSONArray();
            if (isShowMore) {
                for (int i = 0; i < 3; i++) {
                    this.data.put(newAdd.optJSONObject(i));
                }
            } else {
                this.data = newAdd;
            }
        }
        haveMore = false;
        notifyDataSetChanged();
    }

    public void fillConvertView(View v, final JSONObject each, final int position) {
        TextView itemFrameTv = (TextView) ViewHolder.get(v, R.id.item_frameTv);
        TextView itemSelectTv = (TextView) ViewHolder.get(v, R.id.item_selectTv);
        LinearLayout categoryChildGv = (LinearLayout) ViewHolder.get(v, R.id.selected_category_layout);
        baseT.initViewFont(itemFrameTv);
        baseT.initViewFont(itemSelectTv);
        itemFrameTv.setText(each.optString("key"));
        // The label shows "All" only when no description is set; with a description it is blanked
        // and the tag strip takes its place.
        itemSelectTv.setText(StringUtils.isNotEmpty(each.optString("selectAttriDesc"))?"":"All");

        if (StringUtils.isNotEmpty(each.optString("selectAttriDesc"))) {
            baseT.showView(categoryChildGv);
            addBtns(categoryChildGv, getStrings(each.optString("selectAttriDesc")));
        } else {
            baseT.hideView(categoryChildGv, true);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnAttriItemClickListener.attriItemClick(each, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private List<String> getStrings(String str) {
        // The regex "\\\\" matches one literal backslash, so "Red\Blue" yields ["Red", "Blue"];
        // the list is fixed-size, as Arrays.asList returns.
        return Arrays.asList(str.split("\\\\"));
    }

    private void addBtns(final LinearLayout flow, final List<String> sList) {
        // Old tags are removed first because a recycled row still holds the strip from its
        // previous item.
        flow.removeAllViews();
        int padding = baseT.getDimen(R.dimen.common_8);
        int maxTxtWidth = DeviceInfo.getScreenWidth(baseT);
        int targetHeight = DensityUtil.dip2px(baseT, 24);
        int currentWidth = padding;
        for (int i=0; i<sList.size(); i++) {
            String val = sList.get(i);
            TextView btn = (TextView) baseT.inflateView(R.layout.m0_search_hot_keywords_cell);
            TextView more = (TextView) baseT.inflateView(R.layout.search_filter_more_cell);
            btn.setPadding(0, 0, 0, 0);
            btn.setTextSize(12);
            btn.setText(val);
            btn.setTextColor(Color.parseColor("#777777"));
            btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
            // A tag's width is its measured text width plus padding on both sides, capped at the
            // screen width minus two paddings. With padding 24 and text 100 px wide, the tag is
            // 148 px.
            int width = Math.min(maxTxtWidth - padding * 2, (int) btn.getPaint().measureText(val) + padding * 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, targetHeight);
            params.setMargins(i == 0 ? DensityUtil.dip2px(baseT, 10) : DensityUtil.dip2px(baseT, 8), 0, 0, 0);

            // no room left: show the "more" cell instead and stop
            if (currentWidth + width > maxTxtWidth * 13/18) {
                // The limit is maxTxtWidth * 13 / 18 in integer math: on a 1080 px screen it is
                // 780, so with padding 24 the first 148 px tag fits because 24 + 148 stays at or
                // below 780. The "more" cell is a square of the tag height.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(targetHeight, targetHeight);
                params2.setMargins(DensityUtil.dip2px(baseT, 8), 0, 0, 0);
                flow.addView(more, params2);
                break;
            }
            flow.addView(btn, params);
            // Each tag adds its width and one padding; the left margins set above are not counted
            // toward the limit.
            currentWidth = currentWidth + width + padding;
        }
    }

    private void fillLv2GvViews(CustomGridView gv, JSONObject child, boolean isShowMoreAttri) {
        // Builds a child chip adapter bound to this group, so its clicks reach the group's
        // "searchValue" and "id"; values are loaded only when isShowMoreAttri is true.
        RightSideslipLayChildAdapter adapter = new RightSideslipLayChildAdapter(baseT);
        adapter.setParentData(child);
        gv.setAdapter(adapter);
        if (isShowMoreAttri) {
            adapter.fillNewData(child.optJSONArray("searchValue"));
        }
    }

    public interface OnAttriItemClickListener {
        void attriItemClick(JSONObject categoryChild, int position);
    }
}
