/*
 * Lists the payment trace of the order passed as JSON in the "order" extra, in a pull-to-refresh
 * list. Each refresh with network runs one request for the traces by order id. taskDone then
 * replaces the adapter's rows and shows the empty hint when none came back. The list is put into
 * its refreshing state 200 ms after creation.
 */
package com.jaldalio.lite.t.m3;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.TrackingAdapter;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付追踪
 */
public class PaymentTrackingT extends BaseT implements ScreenAutoTracker {

    PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private TrackingAdapter mTrackingAdapter;
    private JSONObject order;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.payment_txt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_pull_to_refresh_listview);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        initNaviHeadView();

        // This must be set before any refresh, because doTask reads the order id from it.
        order = AppUtil.toJsonObject(getIntentString("order"));
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without network the request is skipped and the refresh is ended at once, so the
                // list does not stay in its refreshing state.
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

        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 200);
    }

    @Override
    public HttpResult doTask(int action, Object... p) throws Exception {
        // The action number is ignored, and every call fetches the traces for the order's id,
        // which is 0 if the order JSON lacks one.
        return HttpService.trackingPayment(order.optLong("id"));
    }

    @Override
    public void taskDone(int action, HttpResult hr) {
        super.taskDone(action, hr);
        // Ends the refresh before any early return, so it also stops on a null or failed reply.
        mPullToRefreshListView.onRefreshComplete();
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            JSONArray traces = AppUtil.toJsonArray((String) hr.payload);
            mTrackingAdapter.fillNewData(traces);
            // The no-data hint is visible exactly when the adapter holds no rows after the fill.
            int visibility = mTrackingAdapter.getCount() > 0 ? View.GONE : View.VISIBLE;
            findViewById(R.id.no_data_hint_txt).setVisibility(visibility);
        } else {
            toast(hr.returnMsg);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Sets the analytics screen name for this page, alongside the empty string that
        // getScreenUrl returns.
        jsonObject.put("$screen_name", "PaymentTracking");
        return jsonObject;
    }
}
