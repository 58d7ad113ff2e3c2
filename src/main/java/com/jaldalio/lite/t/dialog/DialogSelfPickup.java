/*
 * Shows a full-screen dialog listing pickup stations from a JSON array, with the caller's chosen
 * station moved to the top and highlighted. The constructor stores the raw array, the chosen
 * station and a listener. onCreate builds the reordered copy realDatas, which the list adapter,
 * each row's nested grid adapter and the map screen all receive. Tapping a row dismisses the
 * dialog and passes that station's object to the listener. The phone text opens a number picker
 * and the map text opens PickupStationActivity, both without dismissing. refreshDialog only
 * re-renders rows, so it works only after onCreate has created mAdapter.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomGridView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.SelfPickInfoItemsAdapter;
import com.jaldalio.lite.ui.PickupStationActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSelfPickup extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    /**
     * datas is the array as passed in; realDatas is the reordered copy built in onCreate and
     * shared with every row's grid adapter and the map screen.
     */
    private JSONArray datas, realDatas;
    private ShowSelfPickupListener mShowSelfPickupListener;
    /**
     * The station currently chosen by the caller, matched by its "id"; when null, no row is moved
     * to the top or highlighted.
     */
    private JSONObject pickData;
    private PickupAdapter mAdapter;
    /**
     * Scratch list used to reorder stations; it is cleared before each fill so a repeated onCreate
     * does not duplicate rows.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Anchor for the phone-number popup and passed to each row's grid adapter; it is the same view
     * as the resized root.
     */
    private View mRootView;

    /**
     * The context is cast to BaseT, so it must be a BaseT activity or construction throws
     * ClassCastException.
     */
    public DialogSelfPickup(Context context, JSONArray datas, JSONObject data, ShowSelfPickupListener showSelfPickupListener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.datas = datas;
        this.pickData = data;
        mShowSelfPickupListener = showSelfPickupListener;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dim amount is zero while FLAG_DIM_BEHIND is added below, so the content behind the
        // dialog is not visibly darkened.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_self_pickup);
        View v = findViewById(R.id.root_view);
        // The root is sized to the full screen width and to the screen height minus the status
        // bar, e.g. 1080 wide and 2340 - 80 = 2260 high.
        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        v.setLayoutParams(layoutParams);
        TextView freeTipTitleTxt = findViewById(R.id.freeship_title_txt);
        mRootView = findViewById(R.id.root_view);
        freeTipTitleTxt.getPaint().setFakeBoldText(true);
        ImageView closeImg = findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);
        mAdapter = new PickupAdapter(baseT);
        //把选过的值放在第一位
        list.clear();
        // A station whose id string equals the chosen one is inserted at index 0, and the rest
        // keep their order. For example, [A, B, C] with B chosen gives [B, A, C]. A null datas
        // yields an empty list.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject js=datas.optJSONObject(i);
            if(pickData != null && js.optString("id").equals(pickData.optString("id"))) {
                list.add(0,js);
            }else{
                list.add(js);
            }
        }
        realDatas=AppUtil.listToJsonArray(list);
        mAdapter.fillNewData(realDatas);
        ListView freeShipLv = findViewById(R.id.self_pickup_listview);
        freeShipLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // The close icon and the blank area both just dismiss. The tracking call after the switch
        // runs for every click.
        switch (v.getId()) {
            case R.id.dialog_close:
            case R.id.blank_view:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void refreshDialog() {
            mAdapter.notifyDataSetChanged();
    }

    private class PickupAdapter extends JsonArrayAdapter {

        public PickupAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_dialog_pickup_cell, parent, false);
            }
            CardView card = ViewHolder.get(convertView, R.id.cv);
            LinearLayout selfPickLayout = ViewHolder.get(convertView, R.id.self_pick_layout);
            TextView selfPickNameTxt = ViewHolder.get(convertView, R.id.self_pick_name_txt);
            LinearLayout timeLayout = ViewHolder.get(convertView, R.id.time_layout);
            TextView selfPickLocationTxt = ViewHolder.get(convertView, R.id.self_pick_location_txt);
            TextView phoneTxt = ViewHolder.get(convertView, R.id.phone_txt);
            TextView viewMapTxt = ViewHolder.get(convertView, R.id.view_map_txt);
            ImageView positionIcon = ViewHolder.get(convertView, R.id.iv_position);
            ImageView phoneIcon = ViewHolder.get(convertView, R.id.iv_phone);
            LinearLayout phoneLayout = ViewHolder.get(convertView, R.id.phone_layout);
            LinearLayout viewMapLayout = ViewHolder.get(convertView, R.id.view_map_layout);
            CustomGridView  gridView = ViewHolder.get(convertView, R.id.gv_list);
            JSONObject each = (JSONObject) this.getItem(position);
            selfPickNameTxt.setText(each.optString("name"));
            selfPickLocationTxt.setText(each.optString("address"));
            // A fresh grid adapter is created on every bind and given the full list, this station
            // and the mode value 1; it is then filled with this station's stationInfoVOList.
            SelfPickInfoItemsAdapter selfPickInfoItemsAdapter = new SelfPickInfoItemsAdapter(baseT,mRootView, realDatas,each,1);
            gridView.setAdapter(selfPickInfoItemsAdapter);
            JSONArray stationInfoVOList = each.optJSONArray("stationInfoVOList");
            selfPickInfoItemsAdapter.fillData(stationInfoVOList);
            // The phone section appears only when phoneNumber is non-empty, and its icon is loaded
            // from phoneImg; otherwise the section is hidden.
            if(StringUtils.isNotEmpty(each.optString("phoneNumber"))){
                baseT.showView(phoneLayout);
                phoneTxt.setText(each.optString("phoneNumber"));
                baseT.displayGifWithGlide(baseT, phoneIcon, each.optString("phoneImg"));
            }else{
                baseT.hideView(phoneLayout,true);
            }
            if(StringUtils.isNotEmpty(each.optString("positionInfo"))) {
                baseT.showView(viewMapLayout);
                viewMapTxt.setText(each.optString("positionInfo"));
                baseT.displayGifWithGlide(baseT, positionIcon, each.optString("positionIcon"));
            }else {
                baseT.hideView(viewMapLayout,true);
            }
            // Old lines are removed first because a recycled row still holds the previous
            // station's entries. Each contentShow entry is cast to String and becomes one
            // TextView, e.g. two entries give two lines.
            timeLayout.removeAllViews();
            JSONArray contentShow = each.optJSONArray("contentShow");
            for (int i = 0; contentShow != null && i < contentShow.length(); i++) {
                String s = (String) contentShow.opt(i);
                TextView txt = new TextView(baseT);
                txt.setText(s);
                timeLayout.addView(txt);
            }
            //当前选中的地址背景
            selfPickLayout.setBackgroundResource(0);
            // The highlight compares ids as longs through optLong, while the reordering in
            // onCreate compares them as strings.
            if (pickData!=null && pickData.optLong("id") == each.optLong("id")) {
                selfPickLayout.setBackgroundResource(R.drawable.address_choosen2);
            }
            // The dialog is dismissed before the listener receives the tapped station, so the
            // listener runs after dismissal has been requested.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mShowSelfPickupListener.showSelfPickDetails(each);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            phoneTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank number still records the click but opens nothing.
                    if(StringUtils.isBlank(each.optString("phoneNumber"))){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v); return ;
                    }
                    // Several numbers are comma-separated, e.g. "123,456" becomes the array
                    // ["123","456"] shown by the picker at the bottom of mRootView.
                    String[] strings = each.optString("phoneNumber").split(",");
                    JSONArray jsonArray=new JSONArray();
                    for (int i = 0; strings != null && i < strings.length; i++) {
                        jsonArray.put(strings[i]);
                    }
                    PhoneNumberPicker phoneNumberPicker = new PhoneNumberPicker(baseT, null, jsonArray);
                    phoneNumberPicker.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            viewMapTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole station list and the tapped station are passed as JSON strings
                    // under "datas" and "selectData".
                    Map<String, Object> map = new HashMap<>();
                    Map<String,Object> mapParams = new HashMap<>();
                    mapParams.put("datas",realDatas.toString());
                    mapParams.put("selectData",each.toString());
                    baseT.open(PickupStationActivity.class,mapParams);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }
    public interface ShowSelfPickupListener {
        void showSelfPickDetails(JSONObject data);

        void onlyDismissCallback(JSONObject each);
    }
}
