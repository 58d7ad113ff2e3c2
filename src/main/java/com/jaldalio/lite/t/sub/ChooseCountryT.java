/*
 * Shows a country list for the user to choose from, then saves the choice and moves on. onCreate
 * builds the rows in this order: the hot countries, then a grey divider row, then every country.
 * Typing in the search box swaps in a filtered list. Tapping a country row saves it and related
 * settings in shared preferences. If the language changed, it refetches the app's base data. It
 * then either binds the country to a third-party account through doTask(10) and taskDone, or opens
 * the deep link or the main screen.
 */
package com.jaldalio.lite.t.sub;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.user.RegMyPreferencesT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCountryT extends BaseT implements ScreenAutoTracker {

    ListView mListView;
    FrameLayout noDatasLayout;
    TextView chooseCountryTxt;
    EditText searchCountryEt;

    private CountryAdapter mAdapter;
    /**
     * Raw country entries, from base data or the bundled country_json resource; search filters
     * this unsorted array, not the sorted rows.
     */
    private JSONArray countrys;

    /**
     * Rows shown when the search box is empty: tempDatas1 (hot countries plus the divider)
     * followed by tempDatas2 (all countries), so a hot country appears twice.
     */
    private JSONArray datas;
    private JSONArray tempDatas1;
    private JSONArray tempDatas2;
    /**
     * Sortable copies used to order the entries by sortNum before they are copied into tempDatas1
     * and tempDatas2.
     */
    private List<JSONObject> tempList1;
    private List<JSONObject> tempList2;

    private boolean oldLang;
    /**
     * Language preference read at creation; a tap compares the new defaultLocale against it to
     * decide whether app data must be refetched.
     */
    private String oldLangType;
    /**
     * Set only when the launching intent carries a non-empty fbDeeplinkUri; a tap then opens it
     * instead of the main screen.
     */
    private Uri fbDeeplinkUri;
    private String thirdPartAccount;

    /**
     * Value object of the last tapped country; doTask(10) reads its areaCode, so it must be
     * assigned before the task starts.
     */
    private JSONObject selectCountry;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        hideViewId(R.id.navi_left_layout, false);
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.register_select_your_country));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_country);
        mListView = (ListView) findViewById(R.id.listview);
        noDatasLayout = (FrameLayout) findViewById(R.id.no_data_hint_layout);
        chooseCountryTxt = (TextView) findViewById(R.id.choose_country_txt);
        searchCountryEt = (EditText) findViewById(R.id.search_country_et);

        initNaviHeadView();
        initTextFont(R.id.choose_country_txt);
        chooseCountryTxt.getPaint().setFakeBoldText(true);

        mAdapter = new CountryAdapter(this);
        datas = new JSONArray();
        tempDatas1 = new JSONArray();
        tempDatas2 = new JSONArray();
        tempList1 = new ArrayList<JSONObject>();
        tempList2 = new ArrayList<JSONObject>();
        // Cached base data comes first; the string resource is the fallback when that array is
        // null or empty.
        countrys = gDatas4Base("countrys");
        if (AppUtil.isNull(countrys)) {
            countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).optJSONArray("countrys");
        }
        for (int i = 0; countrys != null && i < countrys.length(); i++) {
            JSONObject objectData = countrys.optJSONObject(i);
            // Entries without a value object get an empty one, so hotCountry reads false and the
            // entry lands only in the full list.
            JSONObject valObj = objectData.optJSONObject("value") == null ? new JSONObject() : objectData.optJSONObject("value");
            if (valObj.optBoolean("hotCountry")) tempList1.add(objectData);
            tempList2.add(objectData);
        }

        // sortNum is compared as text, so for example "10" sorts before "9".
        sortDatas(tempList1);
        sortDatas(tempList2);
        addList2JSONArray(tempList1, tempDatas1);
        // Divider row with the negative key -100; the adapter and search both treat negative keys
        // as non-country rows.
        JSONObject objTemp = new JSONObject();
        addKeyValue2JsonObject(objTemp, "key", -100);
        addKeyValue2JsonObject(objTemp, "content", id2String(R.string.choose_country_territories));
        tempDatas1.put(objTemp);
        addList2JSONArray(tempList2, tempDatas2);
        // Order matters: hot countries and divider first, then the full list.
        putDatas(datas, tempDatas1);
        putDatas(datas, tempDatas2);

        mListView.setAdapter(mAdapter);
        mAdapter.fillNewData(datas);

        searchCountryEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSearchContent();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addTextViewByIdAndStr(R.id.no_data_hint_txt, App.INSTANCE.getBaseData().optString("noCountryMatchTips"));

        oldLang = isEn();
        oldLangType = getSp("SP_APP_LANGUAGE", "en");

        if (StringUtils.isNotEmpty(getIntentString("fbDeeplinkUri"))) {
            fbDeeplinkUri = Uri.parse(getIntentString("fbDeeplinkUri"));
        }

        // The email of a pending third-party sign-up is kept only when the flag is set and the
        // stored SSDKUser JSON is not blank.
        if (getSp("isFromThirdPartReg", false) && StringUtils.isNotBlank(getSp("SSDKUser", ""))) {
            thirdPartAccount = AppUtil.toJsonObject(getSp("SSDKUser", "")).optString("email");
        }
    }

    /**
     * Appends each element of sourceDatas to targetDatas in order; a null source adds nothing.
     */
    private void putDatas(JSONArray targetDatas, JSONArray sourceDatas) {
        for (int i = 0; sourceDatas != null && i < sourceDatas.length(); i++) {
            targetDatas.put(sourceDatas.optJSONObject(i));
        }
    }

    private void sortDatas(List<JSONObject> sourceDatas) {
        Collections.sort(sourceDatas, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                // Throws if either entry has no value object, since optJSONObject returns null
                // there.
                return o1.optJSONObject("value").optString("sortNum").compareTo(o2.optJSONObject("value").optString("sortNum"));
            }
        });
    }

    private void addList2JSONArray(List<JSONObject> sourceDatas, JSONArray targetDatas) {
        for (JSONObject jsonObject : sourceDatas) {
            targetDatas.put(jsonObject);
        }
    }

    private void showNoDataHint(boolean show) {
        noDatasLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on each text change: an empty box restores the full prepared rows, otherwise a new
     * array is built from the raw entries.
     */
    private void updateSearchContent() {
        if (etIsNull(searchCountryEt)) {
            mAdapter.fillNewData(datas);
        } else {
            JSONArray tempDatas = new JSONArray();
            for (int i = 0; !AppUtil.isNull(countrys) && i < countrys.length(); i++) {
                // Negative keys, such as a divider, are skipped. A name matches if it contains the
                // query ignoring case, so "gh" matches "Ghana".
                if (countrys.optJSONObject(i).optLong("key") >= 0) {
                    if (countrys.optJSONObject(i)
                            .optJSONObject("value").optString("name")
                            .toLowerCase()
                            .contains(etTxt(searchCountryEt).toLowerCase())) {
                        tempDatas.put(countrys.optJSONObject(i));
                    }
                }
            }
            mAdapter.fillNewData(tempDatas);
        }
        // The no-match hint shows whenever the adapter ends up empty, including when there are no
        // countries at all.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            showNoDataHint(false);
        } else
            showNoDataHint(true);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        // Request code 10 sends the selected country's areaCode to bind it to the third-party
        // account; other codes go to BaseT.
        if (10 == what)
            return HttpService.thirdAccountBindingCountry(selectCountry.optString("areaCode"));
        return super.doTask(what, params);
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // A null result means no response arrived; a generic error is shown and BaseT's taskDone
        // is not called.
        if (null == result) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (10 == what) {
                // The payload is read as a JSON string; an empty or unparsable one stops here and
                // leaves the sign-up flags stored.
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                // The pending third-party sign-up data is cleared before login is handled, so a
                // later tap will not bind again.
                removeSp("isFromThirdPartReg");
                removeSp("SSDKUser");
                handleThirdPartLoginPayload(jsonObject);
                // Navigation after binding: go back if the caller asked for it; else open the
                // preferences screen when base data enables showFavoriteCategorys; else clear
                // cached home data and go to the main screen.
                if (getIntentBoolean("backWhenFinish")) {
                    goBack();
                } else if (App.getInstance().getBaseData().optBoolean("showFavoriteCategorys"))
                    open(RegMyPreferencesT.class, true);
                else {
                    App.gHomeData = null;
                    goMain();
                }
            }
        } else toast(result.returnMsg);
        super.taskDone(what, result);
    }

    /**
     * Binds rows from the JSON array to choose_country_cell views and owns the tap handling that
     * applies a selection.
     */
    private class CountryAdapter extends JsonArrayAdapter {
        private BaseT baseT;

        public CountryAdapter(BaseT context) {
            super(context);
            this.baseT = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.choose_country_cell, null);
            }

            final JSONObject each = (JSONObject) getItem(position);
            JSONObject obj = each.optJSONObject("value") == null ? new JSONObject() : each.optJSONObject("value");
            ImageView countryImg = (ImageView) ViewHolder.get(convertView, R.id.country_img);
            TextView countryTxt = (TextView) ViewHolder.get(convertView, R.id.country_txt);
            TextView checkedTxt = (TextView) ViewHolder.get(convertView, R.id.checked_txt);
            baseT.initViewFont(countryTxt);

            // Rows with a negative key are the divider: grey text from "content", no flag image,
            // and taps are ignored.
            if (each.optLong("key") < 0) {
                baseT.hideView(countryImg, true);
                countryTxt.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
                countryTxt.setText(each.optString("content"));
            } else {
                countryTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
                countryTxt.setText(obj.optString("name"));
                baseT.showView(countryImg);
            }

            final JSONObject data = obj;
            // The check mark shows only when the stored SP_SELECT_COUNTRY string equals this row's
            // value id.
            if (StringUtils.isNotBlank(getSp("SP_SELECT_COUNTRY", "")) && getSp("SP_SELECT_COUNTRY", "").equals(data.optString("id"))) {
                checkedTxt.setVisibility(View.VISIBLE);
            } else {
                checkedTxt.setVisibility(View.GONE);
            }
            // Loads the flag from the icon URL, showing the default country icon until it arrives.
            Glide.with(baseT).load(data.optString("icon")).placeholder(R.drawable.icon_country).into(countryImg);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (each.optLong("key") < 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    selectCountry = data;
                    doSelectCountrySensorsTask(data.optString("name"));
                    // isSameCountry is set when the user taps the country already stored, and
                    // cleared otherwise.
                    if (getSp("SP_SELECT_COUNTRY", "").equals(data.optString("id"))) {
                        setSp("isSameCountry", true);
                    } else removeSp("isSameCountry");
                    // The id is stored as a long turned into text, so a missing id is saved as
                    // "0".
                    setSp("SP_SELECT_COUNTRY", data.optLong("id") + "");
                    setSp("SP_APP_LANGUAGE", data.optString("defaultLocale"));
                    // Any id other than 4 sets SP_SELECT_NOT_GHANA; the flag is never cleared
                    // here.
                    if (!"4".equals(data.optLong("id") + ""))
                        setSp("SP_SELECT_NOT_GHANA", true);
                    removeSp("initCountryData");
                    setSp("SP_COUNTRY_FLAG_URL", data.optString("icon"));
                    setSp("SP_APP_LANGUAGE", data.optString("defaultLocale"));
                    // A change of language forces a base-data refetch and reloads categories,
                    // search filters and copywriting.
                    if (!oldLangType.equals(getSp("SP_APP_LANGUAGE", "en"))) {
                        App.forceTryFetchBaseData = true;
                        App.getInstance().tryFetchBaseData(7);
                        App.getInstance().tryFetchNewCategory();
                        App.getInstance().tryFetchSearchFilterCategory();
                        App.getInstance().tryFetchCopywriting();
                    }
                    App.gHomeData = null;
                    // Third-party sign-up continues with the binding request; a normal choice goes
                    // straight to the deep link or the main screen.
                    if (selectCountry != null && getSp("isFromThirdPartReg", false)) {
                        doTask(10);
                    } else {
                        if (fbDeeplinkUri != null)
                            openTargetwithDeeplink(fbDeeplinkUri);
                        else
                            goMain();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            return convertView;
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Screen name reported to the analytics SDK for this page.
        properties.put("$screen_name", "ChooseCountry");
        return properties;
    }
}
