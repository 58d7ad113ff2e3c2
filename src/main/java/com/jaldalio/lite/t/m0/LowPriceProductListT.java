/*
 * Lists discounted products page by page, with pull to refresh, loading of further pages when the
 * list is scrolled to its end, a button that scrolls back to the top, and product taps that open
 * the product detail screen. Every fetch runs as task 16: doTask derives the page to request
 * without changing state, and taskDone advances page, replaces or appends datas, updates haveMore
 * and calls loadData to render. The flags loadMore and haveMore and the inherited taskRunning are
 * shared by the refresh listener, the scroll listener and those two callbacks.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.LowPriceProductLinearLayoutAdapter;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowPriceProductListT extends BaseT implements ScreenAutoTracker,
        RecycleViewScrollListener, ShopItemClickListener, View.OnClickListener {
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecycleView;

    private LowPriceProductLinearLayoutAdapter mLowPriceProductLinearLayoutAdapter;

    LinearLayout noDatasLayout;
    ImageView noDatasImg;
    ImageView scrollTopImg;
    TextView descTxt;

    /**
     * Number of the page last applied to datas; moved forward only in taskDone after a successful
     * append, so a failed load-more asks for the same page again.
     */
    private int page = 1;
    private boolean loadMore;
    /**
     * False until a non-empty page arrives, which blocks scroll loading before the first result.
     */
    private boolean haveMore;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Null until the first page arrives; loadData starts a fetch while it is null.
     */
    private JSONArray datas;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.low_price_list_get_special));
        // Uses descTxt, so it must run after the view lookups in onCreate.
        descTxt.setText(id2String(R.string.cart_special_offer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.low_price_product_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecycleView = (RecyclerView) findViewById(R.id.rv);
        noDatasLayout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
        scrollTopImg = (ImageView) findViewById(R.id.scroll_top_img);
        descTxt = (TextView) findViewById(R.id.desc_txt);
        scrollTopImg.setOnClickListener(this);
        initNaviHeadView();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override

            public void onRefresh() {
                // When a task runs or the network is down, the spinner is turned off here since no
                // taskDone follows. Otherwise page resets to 1 and loadMore to false, so the
                // response replaces the list.
                if (!taskRunning && isNetOk()) {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(16, null);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mLowPriceProductLinearLayoutAdapter = new LowPriceProductLinearLayoutAdapter(LowPriceProductListT.this);
        mLowPriceProductLinearLayoutAdapter.setShopItemClickListener(this);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mLowPriceProductLinearLayoutAdapter);
        mRecycleView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(LowPriceProductListT.this));
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(LowPriceProductListT.this);
        // datas is null at this point, so this starts the first request, for page 1.
        loadData();
        // Attaches item exposure tracking to the list and to this activity's lifecycle.
        RecycleViewExposureTrack.getInstance().init(mRecycleView).startTrack(getLifecycle(), new RecycleViewExposureTrack.ItemExposeListener() {

            @Override
            public void onItemViewInvisible(int start, long end) {
            }

            @Override
            public void onItemViewVisible(int position) {

            }
        });
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // The footer shows Loading while a page request is in flight, so a second end-of-list
            // event issues nothing.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Dorvan", "the state is Loading, just wait..");
                return;
            }
            if (!taskRunning && haveMore && isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(LowPriceProductListT.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                // loadMore is set before executeWeb so doTask requests the next page. For example,
                // page 2 after page 1.
                loadMore = true;
                taskRunning = true;
                executeWeb(16, null);
            }
        }
    };

    @Override
    public void onShopItemClick(JSONObject data, Object... params) {
        Map<String, Object> p = new HashMap<>();
        // The id is sent as a decimal string; optLong gives 0 when the item has no numeric id, so
        // that case sends "0".
        p.put("selectedProductId", data.optLong("id") + "");
        goProductDetailTest(p);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scroll_top_img) {
            // Bound only to the scroll-to-top image in onCreate.
            mRecycleView.smoothScrollToPosition(0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showNoDataHint(boolean b) {
        noDatasLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        showNoDataHint(false);
        if (datas != null) {
            if (null != mSwipeRefreshLayout) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mLowPriceProductLinearLayoutAdapter.refreshDatas(datas);
            // Shows the empty hint when the replaced or extended list has no rows.
            if (mLowPriceProductLinearLayoutAdapter.getItemCount() == 0)
                showNoDataHint(true);
        } else {
            executeWeb(16, null);
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (taskId == 16) {
            // Example: with page 1 and both loadMore and haveMore true, this asks for page 2;
            // after a refresh loadMore is false and page 1 is asked for.
            int nextPage = (loadMore && haveMore) ? page + 1 : page;
            return HttpService.getLowPriceProductList(nextPage);
        }

        // Any other task id is left to the base class.
        return super.doTask(taskId,params);
    }

    @Override
    public void taskDone(int taskId, HttpResult object) {
        taskRunning = false;
        // Set to the end marker on every response before it is checked, so the Loading state from
        // a scroll request does not persist; loadData here does not set the footer again.
        RecyclerViewStateUtils.setFooterViewState(LowPriceProductListT.this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (object == null) {
            toast(DEFAULT_HTTP_ERROR);
            // Stops before super.taskDone when there is no result.
            return;
        }
        if (object.isSuccess()) {
            JSONArray array = AppUtil.toJsonArray((String) object.payload);
            if (!loadMore) {
                datas = array;
            } else {
                // haveMore still holds the previous response's value, the same condition doTask
                // used, so page ends up equal to the page just received.
                if (haveMore)
                    page++;
                if (datas == null) {
                    datas = new JSONArray();
                }

                for (int i = 0; array != null && i < array.length(); i++) {
                    datas.put(array.optJSONObject(i));
                }
            }

            if (datas != null) {
                int len = datas.length();
            }
            // An empty page means there is nothing further to load.
            haveMore = array.length() > 0;
            loadData();
        } else {
            toast(object.returnMsg);
        }
        super.taskDone(taskId, object);
    }

    /**
     * Runs the pull-to-refresh path from code: shows the spinner, then calls the stored listener
     * directly.
     */
    private void refreshDatas() {
        mSwipeRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollPositon() {

    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name is read from the title text view, so it matches the title set in
        // initNaviHeadView.
        properties.put("$screen_name", tvTxt(R.id.navi_title_txt));
        return properties;
    }
}
