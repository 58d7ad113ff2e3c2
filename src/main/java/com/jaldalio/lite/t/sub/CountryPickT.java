/*
 * Lets the user pick a country from the base data's "countrys" array and returns the pick to the
 * caller as JSON. If that array is empty, it shows a loading dialog and asks App to fetch base
 * data. While resumed it installs its handler in ReceiverHandler.handler, and a message with what
 * 10 closes the dialog and reloads the list. The previously chosen country, passed in as "data",
 * is marked, and tapping it does nothing.
 */
package com.jaldalio.lite.t.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ReceiverHandler;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryPickT extends BaseT {

    ListView mListView;

    /**
     * Country passed in by the caller; its id decides which row shows the selected mark and which
     * tap is ignored.
     */
    private JSONObject existData;
    private CountryAdapter mAdapter;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, gl("Select Country", "Choisir votre pays"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_listview);
        mListView = (ListView) findViewById(R.id.listview);

        initNaviHeadView();

        existData = AppUtil.toJsonObject(getIntentString("data"));
        mAdapter = new CountryAdapter(INSTANCE, gDatas4Base("countrys"));
        mListView.setAdapter(mAdapter);
        // An empty list means base data is not loaded yet; the list is filled later by the
        // handler.
        if (mAdapter.getCount() == 0) {
            showDialog();
            App.getInstance().tryFetchBaseData();
        }
    }

    /**
     * Message 10 closes the loading dialog and refills the adapter from the current base data;
     * other messages are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    closeDialog();
                    mAdapter.fillNewData(gDatas4Base("countrys"));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The shared handler is set only while this screen is in the foreground and cleared in
        // onPause, so messages arriving in between are not delivered here.
        ReceiverHandler.handler = mHandler;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReceiverHandler.handler = null;
    }

    private class CountryAdapter extends JsonArrayAdapter {
        public CountryAdapter(Activity context, JSONArray objs) {
            super(context, objs);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.country_cell, null);
            }
            ImageView iconImg = (ImageView) ViewHolder.get(convertView, R.id.country_icon_img);
            ImageView selectedImg = (ImageView) ViewHolder.get(convertView, R.id.country_selected_img);
            TextView nameTxt = (TextView) ViewHolder.get(convertView, R.id.country_name_txt);
            initViewFont(nameTxt);

            JSONObject each = (JSONObject) getItem(position);
            JSONObject obj = each.optJSONObject("value") == null ? new JSONObject() : each.optJSONObject("value");
            Glide.with(CountryPickT.this).load(obj.optString("icon")).into(iconImg);
            nameTxt.setText(obj.optString("name"));

            // Views are reused, so the mark is reset to invisible before it is shown for the
            // matching id.
            selectedImg.setVisibility(View.INVISIBLE);
            if (existData != null && existData.optLong("id") == obj.optLong("id"))
                selectedImg.setVisibility(View.VISIBLE);

            final JSONObject data = obj;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the already chosen country or on an entry whose id is zero, negative
                    // or missing do nothing.
                    if (existData != null && existData.optLong("id") == data.optLong("id") || data.optLong("id") <= 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Returns code 200 with the tapped country's value object as a JSON string
                    // under "data".
                    setResult(200, new Intent().putExtra("data", data.toString()));
                    goBack();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }
}
