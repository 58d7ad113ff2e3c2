/*
 * Shows a single list of service tips in a bottom-anchored sheet that spans the full width and
 * wraps its content height. It has a caller-supplied title. Each tip is a JSON object whose title,
 * desc and iconImg fill one row. The close icon and the done button both notify the listener with
 * onDismiss(0) before dismissing. Back presses and outside touches dismiss without notifying it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HintListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogServiceTip extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private String title;
    private JSONArray datas;
    private ServiceTipsAdapter mAdapter;
    private HintListener mListener;


    /**
     * The context must be a BaseT because it is cast. The listener may be null.
     */
    public DialogServiceTip(Context context, HintListener mListener, JSONArray infoArray, String title) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.mListener=mListener;
        this.datas = infoArray;
        this.title = title;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // With a zero dim amount, FLAG_DIM_BEHIND does not visibly darken the screen behind the
        // sheet.
        lp.dimAmount = 0f;
        this.getWindow().setAttributes(lp);
        this.getWindow().setWindowAnimations(R.style.AnimBottom);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setGravity(Gravity.BOTTOM);
        // Cancelling through back or an outside touch skips the onDismiss callback, which only the
        // buttons in onClick send.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_tips);
        View v = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // The height wraps the content, so the sheet grows with the number of tips, unlike the
        // fixed-height dialogs.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);
        TextView tipTitleTxt = findViewById(R.id.service_tip_title_txt);
        baseT.initViewFont(tipTitleTxt);
        tipTitleTxt.getPaint().setFakeBoldText(true);
        tipTitleTxt.setText(title);
        TextView doneBtn = findViewById(R.id.service_done_btn);
        ImageView closeImg = findViewById(R.id.dialog_close);
        baseT.initViewFont(doneBtn);
        doneBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        mAdapter = new ServiceTipsAdapter(baseT);
        // The raw array goes to the adapter; each element must be a JSONObject for getView's cast.
        mAdapter.fillNewData(datas);
        ListView tipListView = findViewById(R.id.service_tip_listview);
        tipListView.setDividerHeight(0);
        tipListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
            // Close and done fall through to the same handling: notify the listener if present,
            // then dismiss.
            case R.id.service_done_btn:
                if(mListener !=null) mListener.onDismiss(0);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private class ServiceTipsAdapter extends JsonArrayAdapter {

        public ServiceTipsAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_product_detail_dialog_service_tips_cell, parent, false);
            }
            ImageView iconImg = ViewHolder.get(convertView, R.id.icon_img);
            TextView nameTxt = ViewHolder.get(convertView, R.id.name_txt);
            TextView descTxt = ViewHolder.get(convertView, R.id.desc_txt);
            baseT.initViewFont(nameTxt);
            baseT.initViewFont(descTxt);
            JSONObject jsonObject= (JSONObject) this.getItem(position);
            nameTxt.setText(jsonObject.optString("title"));
            descTxt.setText(jsonObject.optString("desc"));
            Glide.with(baseT).load(jsonObject.optString("iconImg")).into(iconImg);
            return convertView;
        }
    }

}
