/*
 * Lists the parcels of an order with their tracking entries, plus a header showing the package
 * count. The list comes from the "data" extra when that is given; otherwise a refresh fetches
 * getPackageTrack(storeOrderNo) as task 1. taskDone parses the reply into the count and the item
 * array, and loadData hands the array to the adapter. Pull-to-refresh uses the same listener, and
 * the taskRunning flag keeps two requests from overlapping.
 */
package com.jaldalio.lite.t.logistics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.TrackListAdapter;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：包裹追踪列表
 */
public class PackageTrackDetailListT  extends BaseT
        implements ScreenAutoTracker
{
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;

    private String storeOrderNo;
    private TrackListAdapter mTrackListAdapter;

    /**
     * Header inflated in initView that holds packageCountTxt.
     */
    private View mHeaderView;
    private TextView packageCountTxt;
    /**
     * Latest package array; null until it is preloaded from the extra or filled from a reply.
     */
    private JSONArray datas;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_package_track_detail_list);
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mRecyclerView = findViewById(R.id.recycler_view);
        initNaviHeadView();
        // initView must run before initData, which writes into packageCountTxt; loadData runs last
        // because it needs both the adapter and datas.
        initView();
        initData();
        loadData();
    }

    @Override
    protected void initNaviHeadView()
    {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.logistics_package_track));
        hideViewId(R.id.navi_top_bottom_line,true);
    }

    /**
     * The "storeOrderNo" extra is the order whose parcels a request or a refresh asks for. A
     * non-blank "data" extra preloads the package count and list, so loadData can fill the
     * adapter without a request.
     */
    private void initData(){
        storeOrderNo = getIntentString("storeOrderNo");
        if(StringUtils.isNotBlank(getIntentString("data"))){
            JSONObject joData = AppUtil.toJsonObject(getIntentString("data"));
            packageCountTxt.setText(joData.optString("deliveryOrderCount"));
            datas = joData.optJSONArray("packageTrackItemVOList");
        }
    }

    private void initView(){

        mHeaderView = inflateView(R.layout.track_list_header);
        packageCountTxt = (TextView)mHeaderView.findViewById(R.id.package_count_txt);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        mTrackListAdapter = new TrackListAdapter(this);
        // The track adapter is wrapped so that the header set below can sit above its rows.
        HeaderAndFooterRecyclerViewAdapter  mAdapter = new HeaderAndFooterRecyclerViewAdapter(mTrackListAdapter);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加头部
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A request starts only when none is running, the network is available and an order
            // number exists; in every other case the spinner is stopped so it does not keep
            // spinning.
            if (!taskRunning) {//任务线程是否在执行
                if (isNetOk() && StringUtils.isNotBlank(storeOrderNo)) {
                    // Set before executeWeb so that a second pull during the request takes the
                    // else branch; taskDone clears it.
                    taskRunning = true;
                    executeWeb(1, null);
                }else{
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }else{
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private void refreshDatas() {
        // Measuring first lets the spinner appear even when this is called from onCreate before
        // layout.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        // setRefreshing(true) does not call onRefresh, so the listener is called directly to start
        // the request.
        refreshListener.onRefresh();
    }

    private void loadData() {
        if (!AppUtil.isNull(datas)) {
            // Preloaded or freshly parsed data is shown without another request.
            mTrackListAdapter.refreshDatas(datas);
        }else{
            refreshDatas();
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params)
            throws Exception {
        if (1 == taskId) {//获取物流跟踪的信息
            return HttpService.getPackageTrack(storeOrderNo);
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // Cleared first for every task and every result, null included, so a later refresh can
        // start.
        taskRunning = false;
        mSwipeRefreshLayout.setRefreshing(false);

        if (1 == taskId) {
            if (result == null) {
                // No reply arrived; the list keeps whatever it showed before.
                toast(DEFAULT_HTTP_ERROR);
                return;
            }
            if(result.isSuccess()){
                // The payload is parsed into a JSON object with the same keys as the "data" extra,
                // so both sources fill the list in the same way.
                JSONObject joData = AppUtil.toJsonObject((String)result.payload);
                packageCountTxt.setText(joData.optString("deliveryOrderCount"));
                datas = joData.optJSONArray("packageTrackItemVOList");
                loadData();
            }else{
                toast(result.returnMsg);
            }
        }
        super.taskDone(taskId, result);
    }

    @Override
    public String getScreenUrl()
    {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException
    {
        //在这里增加你需要的自定义属性
        JSONObject properties = new JSONObject();
        // Name under which Sensors records this screen.
        properties.put("$screen_name", "PackageTrackDetailList");
        return properties;
    }
}
