/*
 * Bottom-sheet dialog that lists caller-supplied discount entries under a given title. The
 * constructor stores the array and title and styles the window. onCreate sizes the root to the
 * screen below the status bar, sets the title and binds the array to a list. Each row shows
 * discountName over discountDesc. The close icon, the blank area, the back key and outside touches
 * all dismiss it, and no network request or listener is involved.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HintListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discount Dialog
 *
 */
public class DialogFreeShip extends Dialog implements android.view.View.OnClickListener {

    private BaseT baseT;
    /**
     * Scratch holder for the row getView bound last; it carries nothing between calls.
     */
    private JSONObject each;
    private JSONArray datas;
    private String title;
    private CounponsAdapter mAdapter;

    public DialogFreeShip(Context context, HintListener confirmClick, JSONArray datas, String title) {
        super(context, R.style.dialog);
        // The context must be a BaseT or the cast throws ClassCastException.
        baseT = (BaseT) context;
        this.datas = datas;
        this.title = title;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With dimAmount 0, FLAG_DIM_BEHIND leaves the content behind undarkened.
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_freeship);
        View rootView = findViewById(R.id.root_view);

        // For example, a 2400 pixel tall screen with a 60 pixel status bar gives a 2340 pixel tall
        // root.
        int w = DeviceInfo.getScreenWidth(baseT), h = DeviceInfo.getScreenHeight(baseT)
                - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(w, h));

        TextView titleTxt = (TextView) findViewById(R.id.freeship_title_txt);

        baseT.initViewFont(titleTxt);
        titleTxt.getPaint().setFakeBoldText(true);
        titleTxt.setText(title);
        ImageView closeImg = (ImageView) findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);

        mAdapter = new CounponsAdapter(baseT);
        // The data is bound once here; later changes to datas show only after notifyDataSetChanged
        // on mAdapter.
        mAdapter.fillNewData(datas);
        ListView listView = (ListView) findViewById(R.id.freeship_listview);
        listView.setAdapter(mAdapter);
    }

    /**
     * Render data
     */
    private class CounponsAdapter extends JsonArrayAdapter {

        public CounponsAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.m0_product_detail_dialog_freeship_tips_cell, parent,
                                false);
            }

            TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
            TextView contentTxt = ViewHolder.get(convertView, R.id.content_txt);

            // The font is applied on every bind, so recycled rows get it as well.
            baseT.initViewFont(titleTxt);
            baseT.initViewFont(contentTxt);

            each = (JSONObject) getItem(position);
            titleTxt.setText(each.optString("discountName"));
            contentTxt.setText(each.optString("discountDesc"));

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids only dismiss, and the analytics call below runs for every click.
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.blank_view:
                dismiss();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
