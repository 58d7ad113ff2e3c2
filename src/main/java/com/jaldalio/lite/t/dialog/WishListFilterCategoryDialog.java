/*
 * Shows a category list in a dialog that slides in without dimming the screen, and hands the
 * tapped category's JSON object to a listener before the dialog closes. The constructor stores the
 * listener and the array and tunes the window. onCreate sizes the root view to fit below the top
 * bars and creates the list and its adapter. Rows come from refreshData, and each row's check mark
 * follows its object's "selected" flag. initSelected clears that flag on the constructor's array
 * and redraws the list.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishListFilterCategoryDialog extends Dialog {
    /**
     * 列表
     */
    private ListView categoryLv_;
    /**
     * 列表适配器
     */
    private CategoryAdapter mAdapter;
    /**
     * 上下文对象
     */
    BaseT context;
    /**
     * 根View
     */
    private View view;
    private CategorySelectListener selectListener;
    private JSONArray datas;

    public WishListFilterCategoryDialog(BaseT context, CategorySelectListener categoryListener, JSONArray categoryArray) {
        super(context);
        this.context = context;
        selectListener = categoryListener;
        datas = categoryArray;
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // A dimAmount of 0 and clearing FLAG_DIM_BEHIND together keep the content behind the
        // dialog undarkened.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimLeft);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_filter_price_pop_view);
        View rootView = findViewById(R.id.root_view);
        int screenWidth = DeviceInfo.getScreenWidth(context);
        // Height is the screen height less the status bar, the top navigation bar and a common_45
        // strip, for example 2000 - 60 - 150 - 135 = 1655 pixels.
        int screenHeight = DeviceInfo.getScreenHeight(context) - DeviceInfo.getStatusBarHeight(context)
                - context.getDimen(R.dimen.navi_top_layout_height) - context.getDimen(R.dimen.common_45);
        // The root sits in the window's content frame, so it takes FrameLayout params at full
        // screen width.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));

        initDateView(context);
    }

    /**
     * Call this only after the dialog has been shown once, because mAdapter is created in
     * onCreate. The same applies to refreshAdapter and initSelected.
     */
    public void refreshData(JSONArray datas) {
        mAdapter.fillNewData(datas);
    }

    protected void initDateView(Activity context) {
        categoryLv_ = (ListView) this.findViewById(R.id.category_list);
        categoryLv_.setDividerHeight(1);
        mAdapter = new CategoryAdapter(context);
        categoryLv_.setAdapter(mAdapter);
    }

    private class CategoryAdapter extends JsonArrayAdapter {
        public CategoryAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so fillConvertView resets the name, background
            // and mark each time to avoid showing another category's state.
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.search_filter_price_cell, null);
            }

            final JSONObject each = (JSONObject) getItem(position);

            fillConvertView(convertView, each);

            return convertView;
        }
    }

    /**
     * The click listener captures this row's own object, so the callback receives the same
     * JSONObject that the adapter holds.
     */
    public void fillConvertView(View convertView, final JSONObject each) {
        final ImageView selectedImg = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
        TextView categoryName = (TextView) ViewHolder.get(convertView, R.id.category_txt);
        ImageView selectCategroy = (ImageView) ViewHolder.get(convertView, R.id.selected_category_img);
        selectedImg.setVisibility(View.GONE);
        context.initViewFont(categoryName);
        categoryName.setText(each.optString("categoryName"));
        selectedImg.setVisibility(View.GONE);
        convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // optBoolean yields false when the key is missing, so a row with no flag shows no check
        // mark.
        if (each.optBoolean("selected")) {
            context.showView(selectCategroy);
        } else {
            context.hideView(selectCategroy, true);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.selectCategory(each);
                }
                // The listener runs before dismiss, so it acts while the dialog is still up.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public void initSelected() {
        // Only the array passed to the constructor is reset. If that array is null, the loop is
        // skipped and the list just redraws.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = datas.optJSONObject(i);
            AppUtil.addKeyValue2JsonObject(each, "selected", false);
        }
        mAdapter.notifyDataSetChanged();
    }

    public interface CategorySelectListener {
        /**
         * 点击分类后item的回调函数
         *
         * @param selectJson 被点击的item
         */
        void selectCategory(JSONObject selectJson);
    }
}
