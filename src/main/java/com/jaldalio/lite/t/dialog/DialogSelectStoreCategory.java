/*
 * Shows a store category list where each row displays the text under the entry's "value" key.
 * Tapping a row reports its position to CategoryListener and closes the dialog, so callers map the
 * index back into the array they passed in. Tapping outside the panel cancels without calling the
 * listener.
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

public class DialogSelectStoreCategory extends Dialog {
    private BaseT baseT;

    private ListView countryLv;
    private View contentView;
    private CategoryListener listener;
    /**
     * Categories as passed in; the positions reported to the listener index into this array.
     */
    private JSONArray categorys;
    private StoreCategroyAdapter mAdapter;

    public DialogSelectStoreCategory(BaseT baseT, JSONArray categorys, CategoryListener listener) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.categorys = categorys;
        this.listener = listener;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0; // 0为完全透明,去除阴影
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.AnimScale);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_store_category);
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        // Full screen height here, status bar included.
        int screenHeight = DeviceInfo.getScreenHeight(baseT);
        contentView = findViewById(R.id.content_layout);
        contentView.setLayoutParams(
                new FrameLayout.LayoutParams(screenWidth - baseT.getDimen(R.dimen.common_25) * 2, screenHeight * 93 / 160, Gravity.CENTER));
        // The rounded background is set in code on the resized panel.
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);
        baseT.initTextFont(R.id.tv_category_title);
        countryLv = (ListView) findViewById(R.id.country_list);
        countryLv.setDivider(null);
        countryLv.setDividerHeight(0);
        mAdapter = new StoreCategroyAdapter(baseT);
        countryLv.setAdapter(mAdapter);
        mAdapter.fillNewData(categorys);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Gets the tapped row's index, not the entry itself.
     */
    public interface CategoryListener {
        void choseCategory(int position);
    }

    private class StoreCategroyAdapter extends JsonArrayAdapter {
        public StoreCategroyAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.choose_store_category_cell, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_category_name);
            baseT.initViewFont(tvName);
            tvName.setText(each.optString("value"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the tap only closes the dialog.
                    if (listener != null) {
                        listener.choseCategory(position);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }
}
