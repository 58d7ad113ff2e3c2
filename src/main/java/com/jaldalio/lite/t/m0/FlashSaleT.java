/*
 * Shows flash-sale groups as tabs linked to a ViewPager, with one page per group. When the network
 * is available, onCreate requests the group list (task 1). Otherwise a connection-failure layout
 * is shown, and tapping it retries. taskDone stores the returned array in datas and rebuilds the
 * tabs and pager adapter from it. Analytics screen tracking reports the navigation title as the
 * screen name.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.FlashSalePagerAdapter;
import com.jaldalio.lite.t.sub.AdsT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flash Sale
 */
public class FlashSaleT extends AdsT implements ScreenAutoTracker, View.OnClickListener {

    ViewPager mViewPager;
    TabLayout tabLayout;
    private FlashSalePagerAdapter vpAdapter;
    public Map<String, JSONArray> allDatas = new HashMap<>();
    public JSONArray datas;
    LinearLayout connectFailLayout;

    @Override
    protected void initNaviHeadView() {
        // The title comes from the "title" intent extra.
        addTextViewByIdAndStr(R.id.navi_title_txt, getIntentString("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_sale);
        mViewPager = findViewById(R.id.main_vp_container);
        tabLayout = findViewById(R.id.toolbar_tab);
        connectFailLayout = findViewById(R.id.ll_connect_fail);
        findViewById(R.id.ll_connect_fail).setOnClickListener(this);
        initNaviHeadView();
        // The two listeners keep the tabs and the pager in step in both directions: swiping
        // selects the tab, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        if (isNetOk()) {
            connectFailLayout.setVisibility(View.GONE);
            doTask(1);
        } else {
            connectFailLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshPage() {
        doTask(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_connect_fail:
                // A tap retries only when the network is available; otherwise the failure layout
                // stays visible.
                if (isNetOk()) {
                    connectFailLayout.setVisibility(View.GONE);
                    doTask(1);
                } else {
                    connectFailLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        // Task 0 leads to updatePage, which also sets the offscreen limit. Task 1 leads to
        // updateTabLayout only.
        if (taskId == 0) {
            return HttpService.queryFlashSaleProductGroup();
        } else if (1 == taskId) {
            return HttpService.listFlashSaleProductGroup();
        } else {
            return super.doTask(taskId, args);
        }
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        taskRunning = false;
        // On a null result the failure layout keeps its current state and the base taskDone is not
        // called.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // Any successful result hides the failure layout. A failed result shows it and toasts
            // the server message.
            connectFailLayout.setVisibility(View.GONE);
            if (taskId == 0) {
                datas = AppUtil.toJsonArray((String) result.payload);
                updatePage();
            } else if (1 == taskId) {
                datas = AppUtil.toJsonArray((String) result.payload);
                updateTabLayout();
            }
        } else {
            connectFailLayout.setVisibility(View.VISIBLE);
            toast(result.returnMsg);
        }
        super.taskDone(taskId, result);
    }

    private void updatePage() {
        updateTabLayout();
        updateAdapter();
    }

    private void updateTabLayout() {
        if (AppUtil.isNull(datas)) {
            hideView(tabLayout, true);
        } else {
            showView(tabLayout);
            // Old tabs are removed first, so a repeated refresh does not duplicate them.
            tabLayout.removeAllTabs();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject dt = datas.optJSONObject(i);
                TabLayout.Tab tab = tabLayout.newTab();
                View view = LayoutInflater.from(this).inflate(R.layout.tab_flash_sale_layout, null);
                TextView textView = view.findViewById(R.id.tab_text);
                textView.setText(dt.optString("saleStartDateShow"));
                LinearLayout linearLayout = view.findViewById(R.id.ll_tab);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                // The first tab gets 18 sp text and the rest 14 sp.
                if (i == 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                // Every tab's content is given the same fixed height from the common_48 dimension.
                params.height = (int) getResources().getDimension(R.dimen.common_48);
                tab.setCustomView(view);
                tabLayout.addTab(tab);
            }
            // A new adapter is created for each rebuild, so the pager always holds one page per
            // entry in the current datas.
            vpAdapter = new FlashSalePagerAdapter(getSupportFragmentManager(), datas);
            mViewPager.setAdapter(vpAdapter);
        }
    }

    private void updateAdapter() {
        FlashSalePagerAdapter arrayPagerAdapter = new FlashSalePagerAdapter(getSupportFragmentManager(), datas);
        mViewPager.setAdapter(arrayPagerAdapter);
        // All other pages are kept alive, e.g. 4 groups give a limit of 3, so switching tabs does
        // not reload pages.
        mViewPager.setOffscreenPageLimit(datas.length() - 1);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name is read from the title view, so it matches whatever initNaviHeadView put
        // there.
        properties.put("$screen_name", tvTxt(R.id.navi_title_txt));
        return properties;
    }
}
