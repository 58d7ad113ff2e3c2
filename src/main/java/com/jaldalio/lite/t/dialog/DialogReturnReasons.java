/*
 * Presents a full-height list of return reasons from which the user picks one. Each reason is a
 * JSON object whose "name" is displayed; the entry whose "value" matches the preselected item is
 * drawn orange and the rest are grey. Tapping a row passes that row's object to the ShowListener
 * and closes the dialog, while tapping the blank area closes it with no callback. The adapter
 * builds its row views in code rather than inflating a layout.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退货原因
 */
public class DialogReturnReasons extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    /**
     * Optional callback; with a null listener, a tapped row still closes the dialog.
     */
    private ShowListener mListener;
    private JSONArray datas;
    /**
     * The reason chosen earlier, or null when nothing has been chosen; only its "value" is read,
     * for highlighting.
     */
    private JSONObject selectItem;
    private ServiceTipsAdapter mAdapter;

    public interface ShowListener {
        void onShow(JSONObject data);
    }

    public DialogReturnReasons(Context context, ShowListener mListener, JSONArray datas, JSONObject selectItem) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.mListener = mListener;
        this.datas = datas;

        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.selectItem=selectItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_return_reason);
        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // Full screen width and the screen height minus the status bar, so 1920 - 72 = 1848 px;
        // the sheet fills the space below the status bar.
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        TextView titleTxt = findViewById(R.id.service_tip_title_txt);
        baseT.initViewFont(titleTxt);
        // The blank view is the area outside the list, and tapping it is the only in-layout way to
        // close without choosing a reason.
        findViewById(R.id.blank_view).setOnClickListener(this);
        mAdapter = new ServiceTipsAdapter(baseT);
        mAdapter.fillNewData(datas);
        ListView listView = findViewById(R.id.service_tip_listview);
        // A one-pixel divider separates the rows.
        listView.setDividerHeight(1);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.blank_view) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private class ServiceTipsAdapter extends JsonArrayAdapter {

        public ServiceTipsAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listener below can capture the row's own object.
            final JSONObject each = (JSONObject) getItem(position);
            // A new TextView is built on every call and convertView is ignored, so rows are never
            // recycled.
            TextView textView = new TextView(baseT);
            // The padding is in raw pixels: 10 left and right, 20 top and bottom.
            textView.setPadding(10, 20, 10, 20);
            if (selectItem!=null){
                // Rows match by "value" read as a long. optLong yields 0 for a missing key, so an
                // item and a selection that both lack "value" also match. For example, a selected
                // value of 3 turns the row with value 3 orange.
                if (each.optLong("value")==selectItem.optLong("value")){
                    textView.setTextColor(baseT.getResources().getColor(R.color.orange));
                }else{
                    textView.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
                }
            }else {
                textView.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
            }
            baseT.initViewFont(textView);
            textView.setText(each.optString("name"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The listener gets the tapped reason before the dialog is dismissed.
                        mListener.onShow(each);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            return textView;
        }
    }
}
