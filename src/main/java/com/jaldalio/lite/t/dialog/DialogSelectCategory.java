/*
 * Shows a centered, scaled-in dialog that lists categories from the given JSONArray by
 * "categoryName", with an "others" entry appended whose categoryId is empty. The content panel is
 * sized to the screen inside a full-screen root, and a click on the root dismisses the dialog.
 * Tapping a row passes that row's JSON object to listener.selectCategory when a listener is set,
 * then dismisses.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSelectCategory extends Dialog {
    private BaseT baseT;
    private ListView categoryLv;
    private JSONArray categorys;
    private CategorySelectListener listener;
    private View contentView;
    private CategoryAdpter mAdapter;

    public DialogSelectCategory(BaseT baseT, CategorySelectListener listener, JSONArray categorys) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.categorys = categorys;
        this.listener = listener;

        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.dimAmount = 0f;
        getWindow().setAttributes(lay);
        getWindow().setWindowAnimations(R.style.AnimScale);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_category);

        View rootView = findViewById(R.id.root_view);
        // The root covers the whole usable screen, so a tap that reaches it acts as a cancel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSelectCategory.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        contentView = findViewById(R.id.content_layout);
        // The panel is the screen width minus twice common_30, and 61% of the usable height. For
        // example, a usable height of 1800 gives 1800*61/100 = 1098.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(width - baseT.getDimen(R.dimen.common_30) * 2, height * 61 / 100, Gravity.CENTER));
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        categoryLv = (ListView) findViewById(R.id.category_list);
        categoryLv.setDivider(null);
        categoryLv.setDividerHeight(10);
        mAdapter = new CategoryAdpter(baseT);
        categoryLv.setAdapter(mAdapter);


        // The extra entry is put into the caller's own JSONArray object, so it stays there after
        // the dialog closes.
        JSONObject other = new JSONObject();
        baseT.addKeyValue2JsonObject(other, "categoryName", baseT.id2String(R.string.search_others));
        baseT.addKeyValue2JsonObject(other, "categoryId", "");
        categorys.put(other);

        mAdapter.fillNewData(categorys);
        setCanceledOnTouchOutside(true);
    }

    private class CategoryAdpter extends JsonArrayAdapter {
        public CategoryAdpter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_filter_price_cell, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }


    /**
     * The selection image is always hidden and the text color reset, so every row looks alike even
     * when recycled.
     */
    public void fillConvertView(View convertView, final JSONObject each) {
        ImageView selectedImg = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
        TextView categoryTxt = (TextView) ViewHolder.get(convertView, R.id.category_txt);

        selectedImg.setVisibility(View.GONE);

        categoryTxt.setText(each.optString("categoryName"));
        selectedImg.setVisibility(View.GONE);
        categoryTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still lets the tap dismiss the dialog without reporting
                // anything.
                if (listener != null) {
                    listener.selectCategory(each);
                }
                DialogSelectCategory.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public interface CategorySelectListener {
        public void selectCategory(JSONObject category);
    }
}
