/*
 * Shows a focusable popup, half the screen wide, that lists JSON option objects by their "value"
 * text and hands the tapped object to a CategorySelectListener before dismissing itself. The
 * constructor keeps the caller's array and inflates the content view. It must run initDateView
 * before setContentView, since that method reads the inflated view and the context field.
 * refreshData swaps the adapter's rows and toggles the empty-state image, while initSelected
 * clears the "selected" flag on the kept array and redraws.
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

public class SearchFilterPricePop extends PopupWindow {

    /**
     * Host activity, assigned before initDateView runs because that method and every row binding
     * call its helpers.
     */
    BaseT        context;

    /**
     * Array given to the constructor; initSelected resets flags only on these objects, not on
     * arrays later passed to refreshData.
     */
    private JSONArray datas;
    private CategorySelectListener selectListener;
    private View view;
    private ListView categoryLv_;
    private CategoryAdapter mAdapter;
    private ImageView noDatasImg;

    public SearchFilterPricePop(BaseT context, CategorySelectListener listener, JSONArray datas) {
        super(context);

        this.context = context;
        this.selectListener = listener;
        this.datas = datas;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.search_filter_price_pop_view2, null);

        initDateView(context);

        this.setContentView(view);
        // Half the screen width in pixels, e.g. 540 on a 1080-wide screen; the height follows the
        // list content.
        this.setWidth(DeviceInfo.getScreenWidth(context)/2);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        // Elevation exists only from API 21, so older versions get a separate background drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(16f);
            this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.spinner_drawable));
        } else {
            this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.drop_down_shadow));
        }
    }

    /**
     * Replaces the adapter rows with the new array and shows the empty-state image only when the
     * adapter then holds zero items.
     */
    public void refreshData(JSONArray datas) {

        mAdapter.fillNewData(datas);
        noDatasImg.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    protected void initDateView(Activity activity) {
        categoryLv_ = (ListView) view.findViewById(R.id.category_list);
        noDatasImg = (ImageView)view.findViewById(R.id.no_data_hint_img);
        categoryLv_.setDivider(null);
        categoryLv_.setDividerHeight(0);
        mAdapter = new CategoryAdapter(activity);
        categoryLv_.setAdapter(mAdapter);

        context.hideView(noDatasImg, true);
        // The empty-state picture is loaded from the app's base data under "noCouponImage".
        Glide.with(context).load(App.INSTANCE.getBaseData().optString("noCouponImage")).into(noDatasImg);
    }

    public interface CategorySelectListener {
        void selectCategory(final JSONObject jsonObject);
    }

    private class CategoryAdapter extends JsonArrayAdapter {

        public CategoryAdapter(Activity activity) {
            super(activity);
            this.context = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_filter_price_cell, null);
            }
            JSONObject jsonObject = (JSONObject) getItem(position);
            fillConvertView(convertView, jsonObject);

            return convertView;
        }

    }

    /**
     * Binds one row: it shows the item's "value", colors it orange when "selected" is true and
     * black otherwise, and wires the tap. The listener receives the adapter's own JSONObject, so
     * changes it makes land in the shown data.
     */
    public void fillConvertView(View convertView, final JSONObject jsonObject) {
        ImageView selectImage = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
        TextView categoryValue = (TextView) ViewHolder.get(convertView, R.id.category_txt);
        context.initViewFont(categoryValue);
        categoryValue.setText(jsonObject.optString("value"));
        selectImage.setVisibility(View.GONE);

        if (jsonObject.optBoolean("selected")){
            selectImage.setVisibility(View.GONE);
            categoryValue.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            selectImage.setVisibility(View.GONE);
            categoryValue.setTextColor(context.getResources().getColor(R.color.black));
        }

        // The listener runs before dismiss, so the caller gets the choice while the popup is still
        // showing; with a null listener the tap only closes it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectListener) {
                    selectListener.selectCategory(jsonObject);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void refreshAdapter(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets "selected" to false on every object of the constructor array, skipping the loop when
     * that array is null, then redraws so each row turns black.
     */
    public void initSelected(){
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject jsonObject = datas.optJSONObject(i);
            AppUtil.addKeyValue2JsonObject(jsonObject,"selected",false);
        }
        mAdapter.notifyDataSetChanged();
    }
}
