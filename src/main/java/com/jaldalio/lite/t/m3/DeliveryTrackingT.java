/*
 * Shows shipment tracking for one order, whose JSON arrives in the "order" intent extra. A
 * pull-to-refresh list starts the logistics request for that order's id, and the first pull is
 * triggered automatically just after creation. Each successful response yields a list of
 * deliveries, shown as horizontal tabs through an adapter that has this activity as its listener.
 * onCategoryClick takes the adapter's current delivery and fills the header: status image and
 * text, current city, expected info, and either a share or a customer-service button. It also
 * passes that delivery's detailList to the tracking list.
 */
package com.jaldalio.lite.t.m3;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.HorizontalListView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.TabCategoryAdapter;
import com.jaldalio.lite.t.adapter.TrackingAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryTrackingT extends BaseT implements TabCategoryAdapter.TabCategoryListener, ScreenAutoTracker, View.OnClickListener {

    private ListView mListView;
    private TrackingAdapter mTrackingAdapter;
    private TabCategoryAdapter mTabCategoryAdapter;
    PullToRefreshListView mPullToRefreshListView;
    HorizontalListView mTabListView;
    /**
     * Deliveries from the last successful response, replaced on each refresh.
     */
    private JSONArray allDatas;
    /**
     * Parsed once in onCreate; only its id is used, for the request.
     */
    private JSONObject order;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.order_detail_track));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tracking);
        mTabListView = (HorizontalListView) findViewById(R.id.horizontal_listview);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        findViewById(R.id.track_customer_service_btn).setOnClickListener(this);
        findViewById(R.id.track_share_btn).setOnClickListener(this);
        this.initNaviHeadView();
        order = AppUtil.toJsonObject(getIntentString("order"));

        // The header stays hidden until updateHeadUI draws the first delivery.
        hideViewId(R.id.track_info_layout, false);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, the pull completes at once instead of leaving the spinner running.
                if (isNetOk()) {
                    executeWeb(0, null);
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mTrackingAdapter = new TrackingAdapter(INSTANCE);
        mListView.setAdapter(mTrackingAdapter);
        // Posted with a 200 ms delay, so it runs after onCreate has returned.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 设置显示刷新中状态并触发加载数据,通过调用下面的方法
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 200);
    }

    private void loadTab() {
        // A new tab adapter is built on every successful response, so the tabs follow the latest
        // list. The header is then drawn right away instead of waiting for a tab tap.
        mTabCategoryAdapter = new TabCategoryAdapter(INSTANCE, allDatas, true, this);
        mTabListView.setAdapter(mTabCategoryAdapter);
        onCategoryClick();
    }

    @Override
    public void onCategoryClick() {
        JSONObject currentCategory = mTabCategoryAdapter.getCurrentCategory();
        updateHeadUI(currentCategory);
    }

    private void updateHeadUI(JSONObject obj) {
        showViewById(R.id.track_info_layout);
        ImageView statusImg = (ImageView) findViewById(R.id.track_status_img);
        TextView statusTxt = (TextView) findViewById(R.id.track_status_txt);
        TextView placeTxt = (TextView) findViewById(R.id.track_place_txt);
        TextView descTxt = (TextView) findViewById(R.id.track_desc_txt);
        TextView customerBtn = (TextView) findViewById(R.id.track_customer_service_btn);
        TextView shareBtn = (TextView) findViewById(R.id.track_share_btn);
        this.initViewFont(statusTxt);
        statusTxt.getPaint().setFakeBoldText(true);
        this.initViewFont(placeTxt);
        this.initViewFont(descTxt);
        this.initViewFont(customerBtn);
        this.initViewFont(shareBtn);
        customerBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        int state = obj.optInt("deliveryStatus");
        // optString returns an empty string for an absent key, so missing fields give a blank
        // image URL or blank text rather than an error.
        Glide.with(this).load(obj.optString("deleveryStatusFlag")).into(statusImg);
        statusTxt.setText(obj.optString("deliveryStatusShow"));
        // The status colour is the same for every status.
        statusTxt.setTextColor(getResources().getColor(R.color.track_state0));

        placeTxt.setText(obj.optString("currentCity"));
        descTxt.setText(obj.optString("expectedInfo"));
        boolean canshare = obj.optBoolean("canShare");
        // Exactly one of the share and customer-service buttons is shown. When sharing is not
        // allowed, the customer-service button's label is the callPhoneNum value.
        if (canshare) {
            showView(shareBtn);
            hideView(customerBtn, true);
        } else {
            hideView(shareBtn, true);
            showView(customerBtn);
            customerBtn.setText(obj.optString("callPhoneNum"));
        }
        mTrackingAdapter.fillNewData(obj.optJSONArray("detailList"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.track_customer_service_btn) {
            // Dials whatever text the button shows, which updateHeadUI set to callPhoneNum.
            tel(((TextView) v).getText().toString());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int tid, Object... ps) throws Exception {
        // Ignores tid: every task here fetches logistics for the order id, and optLong reads that
        // id as 0 if the order has none.
        return HttpService.getOrderLogistic(order.optLong("id"));
    }

    @Override
    public void taskDone(int tid, HttpResult result) {
        // super.taskDone runs first here, even for a null result, and the refresh indicator is
        // cleared before any outcome is handled.
        super.taskDone(tid, result);
        mPullToRefreshListView.onRefreshComplete();
        if (result == null) {
            this.toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            String payload = (String) result.payload;
            JSONObject jo = AppUtil.toJsonObject(payload);
            allDatas = jo.optJSONArray("orderDeliveryList");
            loadTab();
        } else {
            this.toast(result.returnMsg);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Names this screen "DeliveryTracking" in automatic page-view tracking.
        properties.put("$screen_name", "DeliveryTracking");
        return properties;
    }

}
