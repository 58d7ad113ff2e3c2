/*
 * Shows self-pickup station details as icon-and-text rows and turns taps into actions chosen by
 * each item's numeric "type". Types 30 and 10 split "info" on commas into a number picker shown at
 * the bottom of mRootView, and type 30 also asks before opening WhatsApp with the chosen entry.
 * Type 20 either opens PickupStationActivity with the full station list or starts map navigation,
 * depending on showType. realDatas and obj are read only for that hand-off.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.PhoneNumberPicker;
import com.jaldalio.lite.ui.PickupStationActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfPickInfoItemsAdapter extends JsonArrayAdapter {

    private BaseT baseT;
    private JSONArray realDatas;
    private JSONObject obj;
    private int showType;
    private View mRootView;
    /**
     * showType selects the mode. With 1, type 20 rows open the station list screen; with 2, their
     * icon and text become a route label and a tap navigates. Any other value also navigates.
     */
    public SelfPickInfoItemsAdapter(Activity context, View mRootView, JSONArray realDatas, JSONObject obj, int showType) {
        super(context);
        this.baseT = (BaseT) context;
        this.mRootView = mRootView;
        this.realDatas = realDatas;
        this.obj = obj;
        this.showType = showType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_self_pick_info, null);
        }
        fillConvertView(convertView, (JSONObject) getItem(position));
        return convertView;
    }

    public void fillConvertView(View v, final JSONObject each) {
        ImageView ivIcon = (ImageView) ViewHolder.get(v, R.id.iv_icon);
        TextView tvTxt = (TextView) ViewHolder.get(v, R.id.tv_txt);
        if (showType == 2 && each.optInt("type") == 20) {
            ivIcon.setImageResource(R.drawable.cell_route);
            tvTxt.setText(baseT.getString(R.string.pickup_station_route));
        } else {
            // Other rows load "icon" through the Glide GIF helper and show "info" as given.
            baseT.displayGifWithGlide(baseT, ivIcon, each.optString("icon"));
            tvTxt.setText(each.optString("info"));
        }
        // "color" must be a colour string that Color.parseColor accepts, such as "#333333"; an
        // empty or malformed value throws IllegalArgumentException.
        tvTxt.setTextColor(Color.parseColor(each.optString("color")));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = each.optInt("type");
                switch (type) {
                    case 30: {
                        // For example, info "12345,67890" gives two picker tabs, and info without
                        // a comma gives one tab holding the whole string.
                        String telOrWxArr[] = each.optString("info").split(",");
                        JSONArray tabTitles = new JSONArray();
                        for (int i=0; telOrWxArr!=null&&i<telOrWxArr.length; i++) {
                            tabTitles.put(telOrWxArr[i]);
                        }
                        PhoneNumberPicker pp = new PhoneNumberPicker(baseT, new PhoneNumberPicker.PhoneNumberPickListener() {
                            @Override
                            public void callBack(String selectMsg) {
                                // Returns early when the activity is no longer valid, so no dialog
                                // is built on it.
                                if (!baseT.isValidContext(baseT)) return;
                                new AlertDialog.Builder(baseT).setMessage(baseT.getString(R.string.open_whatsapp_msg)).setNegativeButton(baseT.getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).setPositiveButton(baseT.getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button opens WhatsApp with the picked
                                        // entry; the other three arguments are passed as empty
                                        // strings.
                                        baseT.openWhatsApp(selectMsg,"","","");
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).show();
                            }
                        }, tabTitles);
                        pp.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                    case 10: {
                        String telNumArr[] = each.optString("info").split(",");
                        JSONArray tabTitles = new JSONArray();
                        for (int i=0; telNumArr!=null && i<telNumArr.length; i++) {
                            tabTitles.put(telNumArr[i]);
                        }
                        // Phone numbers use the same picker with no pick listener, so no dialog
                        // follows a choice.
                        PhoneNumberPicker pp = new PhoneNumberPicker(baseT, null, tabTitles);
                        pp.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                    case 20:
                        if (showType == 1) {
                            Map<String, Object> params = new HashMap<>();
                            // Both values travel as JSON strings in the params map, so the
                            // receiving screen gets serialized text rather than the live objects.
                            params.put("datas", realDatas.toString());
                            params.put("selectData", obj.toString());
                            baseT.open(PickupStationActivity.class, params);
                        } else {
                            navi4GoogleMap(each);
                        }
                        break;
                }
                // Types other than 10, 20 and 30 match no case and are only tracked.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void fillData(JSONArray data) {
        // Replaces the backing array without calling notifyDataSetChanged, so the caller must
        // refresh the list afterwards.
        this.data = data;
    }

    private void navi4GoogleMap(JSONObject obj) {
        // The parameter obj is the tapped row and shadows the field of the same name. Missing
        // coordinates read as NaN through optDouble. Latitude 1.29 and longitude 103.85 format as
        // "q=loc:1.29, 103.85".
        Uri gmmIntentUri = Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", obj.optDouble("latitude"), obj.optDouble("longitude")));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        baseT.startActivity(mapIntent);
    }
}
