/*
 * A dropdown popup that lists countries from the screen's base data and reports the one the user
 * taps. initCountry runs from the constructor before setContentView. It reads the "countrys" array
 * through gDatas4Base, keeps the entries whose "value" object has a positive "id", and hands them
 * to the adapter. Each row shows the icon, loaded with Glide, and the name from that "value"
 * object. A click passes that inner object, not the whole entry, to the listener and closes the
 * popup.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryPicker extends PopupWindow {

    public interface CountryPickListener {
        public void onCountryPicked(JSONObject jGroup);
    }

    private ListView mListView;
    private View view;
    private CountryAdapter mAdapter;
    private CountryPickListener countryPickListener;
    private BaseT baseT;

    @SuppressWarnings("deprecation")
    public CountryPicker(Activity context, CountryPickListener groupPicker) {
        super(context);
        // The cast throws ClassCastException unless the activity is a BaseT, whose helpers supply
        // the sizes, fonts and data.
        this.baseT = (BaseT) context;
        countryPickListener = groupPicker;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.v4_popup_country, null);
        initCountry();
        setContentView(view);

        // The height is the width plus common_30; for example, a 200-pixel width gives a 230-pixel
        // height with a 30-pixel common_30.
        setWidth(baseT.getDimen(R.dimen.reg_country_width));
        setHeight(baseT.getDimen(R.dimen.reg_country_width) + baseT.getDimen(R.dimen.common_30));
        // Because the popup is not focusable, key focus stays with the screen underneath.
        setFocusable(false);
        setAnimationStyle(R.style.AnimFade);
        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x0));
        setOutsideTouchable(true);
    }

    protected void initCountry() {
        baseT.initTextFont(view, R.id.country_txt);
        mListView = (ListView) view.findViewById(R.id.country_listview);

        mAdapter = new CountryAdapter(baseT);

        JSONArray datas = new JSONArray();
        JSONArray countryList = baseT.gDatas4Base("countrys");
        // A null list leaves the adapter with an empty array, and the popup shows no rows.
        if (countryList != null){
            for (int i = 0; i < countryList.length(); i++){
                JSONObject country = countryList.optJSONObject(i);
                // A missing "value" becomes an empty object whose optLong("id") is 0, so that
                // entry is dropped by the check below.
                JSONObject jCountry = country.optJSONObject("value") == null ? new JSONObject() : country.optJSONObject("value");
                // The outer entry is kept. {"value":{"id":3}} stays, while {"value":{"id":0}} or
                // an entry with no "value" is dropped.
                if (jCountry.optLong("id") > 0) datas.put(country);
            }
        }

        mAdapter.fillNewData(datas);
        mListView.setAdapter(mAdapter);

    }

    private class CountryAdapter extends JsonArrayAdapter {
        private BaseT baseT;
        public CountryAdapter(BaseT context) {
            super(context);
            this.baseT = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.v4_country_cell, null);
            }
            JSONObject country = (JSONObject) getItem(position);
            // This repeats the same fallback as the filter, so a row never sees a null object.
            final JSONObject jCountry = country.optJSONObject("value") == null ? new JSONObject() : country.optJSONObject("value");

            ImageView countryImg = (ImageView) ViewHolder.get(convertView, R.id.country_img);
            TextView countryTxt = (TextView) ViewHolder.get(convertView, R.id.country_txt);
            baseT.initViewFont(countryTxt);
            Glide.with(baseT).load(jCountry.optString("icon")).into(countryImg);
            countryTxt.setText(jCountry.optString("name"));

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener the tap is only reported to analytics, and the popup
                    // stays open.
                    if (countryPickListener != null) {
                        countryPickListener.onCountryPicked(jCountry);
                        dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }
}
