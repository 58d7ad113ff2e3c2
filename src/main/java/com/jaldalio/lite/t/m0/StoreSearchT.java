/*
 * Store search entry screen: it optionally prefills the keyword passed in, and on Enter or a tap
 * on the right navigation button it trims the input and opens StoreSearchResultT with that keyword
 * and the incoming sellerId. An empty input only shows a toast, and any open results screen is
 * removed from tTaskManager before the new one opens.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.widgets.ClearableEditText;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSearchT extends BaseT implements ScreenAutoTracker {

    ClearableEditText mSearchEt;//搜索关键字

    private String keyword;
    private JSONArray hints;
    private JSONArray historys;
    private String searchKey;
    private String belongCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search);
        initViewFont(mSearchEt = findViewById(R.id.search_input_et));
        initTextFont(R.id.search_txt);
        String searchTip = App.getInstance().getBaseData().optString("searchInputTip");
        mSearchEt.setHint(searchTip);
        mSearchEt.requestFocus();
        mSearchEt.setOnKeyListener(onKeyListener);
        belongCategory = getIntentString("belongCategory");
        // A keyword passed back from the results screen is shown in the input with the cursor
        // placed after its last character.
        if (StringUtils.isNotEmpty(keyword = getIntentString("keyword"))) {
            mSearchEt.setText(keyword);
            mSearchEt.setSelection(keyword.length());
        }
    }

    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);
        hotKeywordClick(etTxt(mSearchEt));
    }

    private void hotKeywordClick(String key) {
        // Input that is blank after trimming shows a hint toast and opens nothing.
        if (StringUtils.isEmpty(key.trim())) {
            toast(id2String(R.string.search_select_keywords));
            return;
        }
        searchKey = key.trim();
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", searchKey);
        // The sellerId this screen was opened with is passed straight through, so results stay
        // limited to the same store.
        map.put("sellerId", getIntentString("sellerId"));
        if (tTaskManager.containsName("StoreSearchResultT")) {
            tTaskManager.removeActivity("StoreSearchResultT");
        }
        open(StoreSearchResultT.class, map);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void goBack() {
        hideKb();
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter starts a search, so one press does not fire twice;
            // returning true keeps the key from reaching the input.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideKb();
                hotKeywordClick(etTxt(mSearchEt));
                return true;
            }
            return false;
        }
    };

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "Search");
        return properties;
    }
}
