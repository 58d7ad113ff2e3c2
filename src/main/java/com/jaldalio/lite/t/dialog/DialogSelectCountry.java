/*
 * Shows a country or region picker dialog built from the JSONArray passed in. onCreate splits the
 * entries into hot countries and all countries, sorts each group by the sortNum string in its
 * "value" object, and lays them out as hot entries, then a gray header row with key -100, then
 * every entry, so a hot country's JSONObject appears twice. Typing in the search box replaces the
 * list with a name filter over the original array, and clearing the box restores the combined
 * list. Tapping a real entry marks its value object with isChoosed, reports it through
 * setCountryListener and closes the dialog.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择国家或地区
 */
public class DialogSelectCountry extends Dialog {
    private BaseT baseT;
    /**
     * Raw entries as passed in, each read for a "key" and a "value" object holding name, id, icon,
     * sortNum and hotCountry; search always filters this array, never the combined list.
     */
    private JSONArray countrys;
    private ListView countryLv;
    private CountryAdapter mAdapter;
    private View contentView;
    /**
     * Combined list shown while the search box is empty: hot entries, the header row, then all
     * entries.
     */
    private JSONArray datas;
    private JSONArray detailsDatas;
    private JSONObject updateInfo, country;
    // 热门国家或地区列表
    private List<JSONObject> tempList1;
    // 所有国家或地区列表
    private List<JSONObject> tempList2;
    // 热门国家或地区列表
    private JSONArray tempDatas1;
    // 所有国家或地区列表
    private JSONArray tempDatas2;
    private setCountryListener listener;
    private EditText searchCountryEt;
    private LinearLayout noDatasLayout;
    private TextView noDatasTxt;

    /**
     * Only stores references; the lists are built in onCreate, so the arrays are read when the
     * dialog is first shown, not when it is constructed.
     */
    public DialogSelectCountry(BaseT baseT, JSONObject country, JSONArray countrys, setCountryListener listener) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.countrys = countrys;
        this.country = country;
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
        setContentView(R.layout.dialog_select_country);
        View vRoot = findViewById(R.id.root_view);
        noDatasLayout = findViewById(R.id.no_data_hint_layout);
        noDatasTxt = findViewById(R.id.no_data_hint_txt);
        // The root view spans the screen around the smaller content panel, so a tap that reaches
        // it closes the dialog without choosing.
        vRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        int screenHeight = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        searchCountryEt = (EditText) findViewById(R.id.search_country_et);
        searchCountryEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so the list is rebuilt once per keystroke.
                updateSearchContent();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        vRoot.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.CENTER));
        contentView = findViewById(R.id.content_layout);
        // Panel width is the screen width less twice common_30; height is 66% of the screen height
        // below the status bar, e.g. (2000 - 80) * 66 / 100 = 1267 after integer division.
        contentView.setLayoutParams(
                new FrameLayout.LayoutParams(screenWidth - baseT.getDimen(R.dimen.common_30) * 2, screenHeight * 66 / 100, Gravity.CENTER));
        countryLv = (ListView) findViewById(R.id.country_list);
        countryLv.setDivider(null);
        countryLv.setDividerHeight(5);
        mAdapter = new CountryAdapter(baseT);
        datas = new JSONArray();
        tempDatas1 = new JSONArray();
        tempDatas2 = new JSONArray();
        tempList1 = new ArrayList<JSONObject>();
        tempList2 = new ArrayList<JSONObject>();

        for (int i = 0; countrys != null && i < countrys.length(); i++) {
            JSONObject country = countrys.optJSONObject(i);
            JSONObject value = country.optJSONObject("value");
            // An entry without a value object counts as not hot but still goes into the full list.
            if (value == null) {
                value = new JSONObject();
            }
            if (value.optBoolean("hotCountry")) {
                tempList1.add(country);
            }
            tempList2.add(country);
        }
        //获取热门列表及所有列表以sortNum的大小实现排序
        sortDatas(tempList1);
        sortDatas(tempList2);
        //把排序好的list添加到JSONArray中以供adapter使用
        addList2JSONArray(tempList1, tempDatas1);
        // Header row between the hot block and the full block; its negative key makes the adapter
        // draw it gray with no icon and ignore taps on it.
        JSONObject item = new JSONObject();
        baseT.addKeyValue2JsonObject(item, "key", -100);
        baseT.addKeyValue2JsonObject(item, "content", baseT.id2String(R.string.choose_country_territories));
        tempDatas1.put(item);
        addList2JSONArray(tempList2, tempDatas2);

        // The order of these calls sets the display order; a hotCountry entry is added in both
        // blocks as the same object, so changes to its value show in both rows.
        putDatas(datas, tempDatas1);
        putDatas(datas, tempDatas2);

        countryLv.setAdapter(mAdapter);
        mAdapter.fillNewData(datas);

        setCanceledOnTouchOutside(true);
        // The hint text comes from the app's base data and is set once; search only toggles its
        // visibility.
        noDatasTxt.setText(App.INSTANCE.getBaseData().optString("noCountryMatchTips"));
    }

    private void updateSearchContent() {
        // Keeps entries whose key is 0 or more and whose value name contains the typed text
        // ignoring case, e.g. "an" matches "Canada" and "JAPAN"; results follow the order of
        // countrys, not sortNum, and each hot entry appears once.
        if (!baseT.etIsNull(searchCountryEt)) {
            JSONArray update = new JSONArray();
            for (int i = 0; !AppUtil.isNull(countrys) && i < countrys.length(); i++) {
                if (countrys.optJSONObject(i).optLong("key") >= 0
                        && countrys.optJSONObject(i).optJSONObject("value").optString("name").toLowerCase()
                        .contains(baseT.etTxt(searchCountryEt).toLowerCase())) {
                    update.put(countrys.optJSONObject(i));
                }
            }
            mAdapter.fillNewData(update);
        } else {
            mAdapter.fillNewData(datas);
        }
        // Shows the empty hint whenever the adapter has no rows, which with text entered means no
        // name matched.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            showNoDataHint(false);
        } else {
            showNoDataHint(true);
        }
    }

    /**
     * Appends each element of addArray to resultArray in order; a null addArray adds nothing.
     */
    private void putDatas(JSONArray resultArray, JSONArray addArray) {
        for (int i = 0; addArray != null && i < addArray.length(); i++) {
            resultArray.put(addArray.optJSONObject(i));
        }
    }

    /**
     * Sorts in place by comparing sortNum as strings, not numbers, so "10" sorts before "9".
     */
    private void sortDatas(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return o1.optJSONObject("value").optString("sortNum").compareTo(o2.optJSONObject("value").optString("sortNum"));
            }
        });
    }

    private void addList2JSONArray(List<JSONObject> list, JSONArray jsonArray) {
        for (JSONObject jsonObject : list) {
            jsonArray.put(jsonObject);
        }
    }

    private void showNoDataHint(boolean show) {
        noDatasLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the entry whose value id equals the preset country's id as chosen and clears the rest;
     * with no preset country the match is against id 0. Header rows have no value object and are
     * skipped. Hot entries share objects, so both copies change together.
     */
    public void setDefaultCountry() {
        for (int i = 0; datas != null && i < datas.length(); i++) {
            if (datas.optJSONObject(i).optJSONObject("value") != null) {
                if (datas.optJSONObject(i).optJSONObject("value").optLong("id") == (country != null
                        ? country.optLong("id")
                        : 0)) {
                    baseT.addKeyValue2JsonObject(datas.optJSONObject(i).optJSONObject("value"), "isChoosed", true);
                } else {
                    baseT.addKeyValue2JsonObject(datas.optJSONObject(i).optJSONObject("value"), "isChoosed", false);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds rows from either the combined list or a search result; a key below 0 marks a header
     * row.
     */
    private class CountryAdapter extends JsonArrayAdapter {
        public CountryAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.choose_country_cell, null);
            }
            final JSONObject each = (JSONObject) getItem(position);
            // Header rows have no value object; an empty one lets the lookups below fall back to
            // their defaults.
            JSONObject data = each.optJSONObject("value") == null ? new JSONObject() : each.optJSONObject("value");
            ImageView ivCountryIcon = (ImageView) com.android.util.ViewHolder.get(convertView, R.id.country_img);
            TextView tvName = (TextView) com.android.util.ViewHolder.get(convertView, R.id.country_txt);
            TextView tvChoose = (TextView) com.android.util.ViewHolder.get(convertView, R.id.checked_txt);
            if (each.optLong("key") < 0) {
                baseT.hideView(ivCountryIcon, true);
                tvName.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
                tvName.setText(each.optString("content"));
            } else {
                tvName.setTextColor(baseT.getResources().getColor(R.color.color_33));
                tvName.setText(data.optString("name"));
                baseT.showView(ivCountryIcon);
            }
            baseT.initViewFont(tvName);
            Glide.with(baseT).load(data.optString("icon")).placeholder(R.drawable.icon_country).into(ivCountryIcon);
            // 显示是否选择
            tvChoose.setVisibility(data.optBoolean("isChoosed") ? View.VISIBLE : View.GONE);
            // Final copy so the click handler can mark and report this entry.
            final JSONObject data2 = data;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Header rows only record the click; they neither select nor close.
                    if (each.optLong("key") < 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Clears isChoosed on every entry of datas before setting the tapped one, so
                    // only one entry shows the check; search results are the same objects, so they
                    // are cleared too.
                    initCheckBoxStatus();
                    baseT.addKeyValue2JsonObject(data2, "isChoosed", true);
                    notifyDataSetChanged();
                    // Called without a null check, so callers must pass a listener.
                    listener.setCountry(data2);
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }

        private void initCheckBoxStatus() {
            for (int i = 0; i < datas.length(); i++) {
                baseT.addKeyValue2JsonObject(datas.optJSONObject(i).optJSONObject("value"), "isChoosed", false);
            }
        }
    }

    /**
     * Receives the value object of the tapped entry, now carrying isChoosed true.
     */
    public interface setCountryListener {
        void setCountry(JSONObject country);
    }
}
