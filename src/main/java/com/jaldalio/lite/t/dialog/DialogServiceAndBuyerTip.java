/*
 * Shows a bottom-anchored sheet with two lists, buyer protection entries and service commitment
 * entries. Each entry is a JSON object whose title, desc and iconImg fill one row. The sheet takes
 * four fifths of the height below the status bar. Each section heading is hidden when
 * AppUtil.isNull reports its array as null or empty. The close icon notifies the listener with
 * onDismiss(0) and then dismisses. Back and outside touches dismiss without calling the listener.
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
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HintListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogServiceAndBuyerTip extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    /**
     * buyerDatas comes from the first array argument and serviceDatas from the second; the order
     * of the constructor arguments matters.
     */
    private JSONArray buyerDatas,serviceDatas;
    private ServiceTipsAdapter mAdapter1,mAdapter2;
    private HintListener mListener;

    /**
     * The context must be a BaseT. The listener may be null, since it is null-checked before use.
     */
    public DialogServiceAndBuyerTip(Context context, HintListener mListener, JSONArray infoArray1, JSONArray infoArray2) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.mListener=mListener;
        this.buyerDatas = infoArray1;
        this.serviceDatas = infoArray2;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0f;
        this.getWindow().setAttributes(lp);
        this.getWindow().setWindowAnimations(R.style.AnimBottom);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Bottom gravity places the sheet at the bottom edge, which pairs with its reduced height.
        this.getWindow().setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_buyer_tips);
        View v = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // The multiplication happens before the integer division, e.g. (2340 - 80) * 4 / 5 = 1808
        // pixels, which avoids losing precision to truncation first.
        int height = (DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT))*4/5;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        v.setLayoutParams(layoutParams);
        TextView tipTitleTxt = findViewById(R.id.service_tip_title_txt);
        baseT.initViewFont(tipTitleTxt);
        tipTitleTxt.getPaint().setFakeBoldText(true);
        ImageView closeImg = findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(this);
        TextView buyerProtectionTxt = findViewById(R.id.buyer_protection_txt);
        TextView serviceCommitmentTxt = findViewById(R.id.service_commitment_txt);
        //判空
        if(AppUtil.isNull(buyerDatas)){
            baseT.hideView(buyerProtectionTxt,true);
        }else{
            baseT.showView(buyerProtectionTxt);
        }
        if(AppUtil.isNull(serviceDatas)){
            baseT.hideView(serviceCommitmentTxt,true);
        }else{
            baseT.showView(serviceCommitmentTxt);
        }

        // Two separate adapter instances are needed because each one holds its own data array.
        mAdapter1 = new ServiceTipsAdapter(baseT);
        mAdapter2 = new ServiceTipsAdapter(baseT);
        mAdapter1.fillNewData(buyerDatas);
        mAdapter2.fillNewData(serviceDatas);
        CustomListView tipListView1 = findViewById(R.id.buyer_protection_listview);
        CustomListView tipListView2 = findViewById(R.id.service_tip_listview);
        // Zero divider height removes separator lines between tip rows.
        tipListView1.setDividerHeight(0);
        tipListView2.setDividerHeight(0);
        tipListView1.setAdapter(mAdapter1);
        tipListView2.setAdapter(mAdapter2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                // The listener is told before dismissal, and always with the value 0.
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
            // Each item must be a JSONObject. Missing title or desc keys show as empty text,
            // through optString.
            JSONObject jsonObject= (JSONObject) this.getItem(position);
            nameTxt.setText(jsonObject.optString("title"));
            descTxt.setText(jsonObject.optString("desc"));
            Glide.with(baseT).load(jsonObject.optString("iconImg")).into(iconImg);
            return convertView;
        }
    }

}
