/*
 * Shows a category list in a popup that slides in from the left, sized to the space below the top
 * bars, with an image for an empty list. The constructor inflates the layout, builds the list and
 * adapter at once, and starts loading the empty-state image, so refreshData can be called as soon
 * as the object exists. refreshData replaces the rows and shows or hides the image by row count.
 * Tapping a row passes its JSON object to the listener and then dismisses the popup. Each row's
 * check mark follows its object's "selected" flag, which initSelected resets on the constructor's
 * array.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishListFilterCategoryPop extends PopupWindow {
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
    private ImageView noDatasImg;
    private CategorySelectListener selectListener;
    private JSONArray datas;

    public WishListFilterCategoryPop(BaseT context, CategorySelectListener categoryListener, JSONArray categoryArray) {
        super(context);
        this.context = context;
        selectListener = categoryListener;
        datas = categoryArray;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.search_filter_price_pop_view2, null);
        // initDateView needs only the inflated view, not the window, so it can run before
        // setContentView.
        initDateView(context);
        setContentView(view);
        // Width is 32/45 of the screen, for example 1080 * 32 / 45 = 768 pixels.
        setWidth((DeviceInfo.getScreenWidth(context)) * 32 / 45);
        // The height is fixed rather than wrapped, using the same bar subtraction as the dialog
        // variant, so a long list scrolls inside the window.
        setHeight(DeviceInfo.getScreenHeight(context) - DeviceInfo.getStatusBarHeight(context)
                - context.getDimen(R.dimen.navi_top_layout_height) - context.getDimen(R.dimen.common_45));
        setFocusable(true);
        setAnimationStyle(R.style.AnimLeft);
        // From API 21 on, the window casts a 16-pixel elevation shadow over spinner_drawable.
        // Older versions draw the shadow with the drop_down_shadow drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(16.0F);
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.spinner_drawable));
        } else {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.drop_down_shadow));
        }
    }

    public void refreshData(JSONArray datas) {
        mAdapter.fillNewData(datas);
        // The image is checked after filling, so it appears exactly when the adapter ends up with
        // no rows.
        noDatasImg.setVisibility(mAdapter.getCount() > 0 ? View.GONE: View.VISIBLE);
    }

    protected void initDateView(Activity context) {
        categoryLv_ = (ListView) view.findViewById(R.id.category_list);
        noDatasImg = view.findViewById(R.id.no_data_hint_img);
        categoryLv_.setDividerHeight(1);
        mAdapter = new CategoryAdapter(context);
        categoryLv_.setAdapter(mAdapter);
        // The image stays hidden until the first refreshData decides whether the list is empty.
        this.context.hideView(noDatasImg, true);
        // Glide loads the image from the noCouponImage entry of the app's base data in the
        // background, so it may show up later than the view.
        Glide.with(this.context).load(App.INSTANCE.getBaseData().optString("noCouponImage")).into(noDatasImg);
    }

    private class CategoryAdapter extends JsonArrayAdapter {
        public CategoryAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row keeps its old content until fillConvertView resets every field.
                convertView = mInflater.inflate(R.layout.search_filter_price_cell, null);
            }
            final JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    public void fillConvertView(View convertView, final JSONObject each) {
        final ImageView selectedImg = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
        TextView categoryName = (TextView) ViewHolder.get(convertView, R.id.category_txt);
        ImageView selectCategroy = (ImageView) ViewHolder.get(convertView, R.id.selected_category_img);
        selectedImg.setVisibility(View.GONE);
        context.initViewFont(categoryName);
        categoryName.setText(each.optString("categoryName"));
        selectedImg.setVisibility(View.GONE);
        convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // optBoolean yields false when the key is missing, so an unflagged row shows no check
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
                // The listener runs before dismiss, so it acts while the popup is still on screen.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public void initSelected() {
        // Only the constructor's array is reset, and a null array simply skips to the redraw.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = datas.optJSONObject(i);
            AppUtil.addKeyValue2JsonObject(each, "selected", false);
        }
        mAdapter.notifyDataSetChanged();
    }

    public interface CategorySelectListener {
        /**
         * 点击分类后item的回调函数
         * @param selectJson 被点击的item
         */
        void selectCategory(JSONObject selectJson);
    }
}
