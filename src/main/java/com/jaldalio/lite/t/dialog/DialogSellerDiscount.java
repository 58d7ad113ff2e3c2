/*
 * Shows a full-screen, bottom-animated dialog with a caller-supplied title and one row per string
 * in a JSON array. Each row shows only its title line, because the content line is always hidden.
 * The close icon, the blank area, back and outside touches all dismiss the dialog, and no callback
 * is sent.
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

public class DialogSellerDiscount extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private String title;
    private JSONArray datas;
    private LogisticAdapter mAdapter;
    /**
     * Overwritten on every row bind, so it only holds the string of the most recently bound row.
     */
    private String each;

    /**
     * The context must be a BaseT, because it is cast. Only datas and title are kept from the
     * arguments.
     */
    public DialogSellerDiscount(Context context, HintListener mListener, JSONArray datas, String title) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.datas = datas;
        this.title = title;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A zero dim amount alongside FLAG_DIM_BEHIND leaves the background undarkened.
        lp.dimAmount = 0f;
        this.getWindow().setAttributes(lp);
        this.getWindow().setWindowAnimations(R.style.AnimBottom);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // These make back presses and touches outside the window dismiss the dialog as well as the
        // explicit close controls.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_freeship);
        View v = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // Height is the screen height minus the status bar, e.g. 2340 - 80 = 2260 pixels, so the
        // root fills the area below the status bar.
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        v.setLayoutParams(layoutParams);
        TextView freeTipTitleTxt = findViewById(R.id.freeship_title_txt);
        baseT.initViewFont(freeTipTitleTxt);
        freeTipTitleTxt.getPaint().setFakeBoldText(true);
        freeTipTitleTxt.setText(title);
        ImageView closeImg = findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);
        mAdapter = new LogisticAdapter(baseT);
        // The raw array is handed to the adapter unchanged; each element is expected to be a
        // string.
        mAdapter.fillNewData(datas);
        ListView freeShipLv = findViewById(R.id.freeship_listview);
        freeShipLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both branches only dismiss. Tracking runs afterwards for any click.
        switch (v.getId()) {
            case R.id.blank_view:
                dismiss();
                break;
            case R.id.dialog_close:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private class LogisticAdapter extends JsonArrayAdapter {

        public LogisticAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_product_detail_dialog_logistic_cell, parent, false);
            }
            TextView nameTxt = ViewHolder.get(convertView, R.id.title_txt);
            TextView contentTxt = ViewHolder.get(convertView, R.id.content_txt);
            baseT.initViewFont(nameTxt);
            baseT.initViewFont(contentTxt);
            // The content line is hidden on every bind, so rows show only the name text.
            baseT.hideView(contentTxt, true);
            each = (String) this.getItem(position);
            nameTxt.setText(each);
            return convertView;
        }
    }
}
