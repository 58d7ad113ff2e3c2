/*
 * Lets the user search one store's products by keyword, lists the matches page by page, and
 * returns the product the user picks to the calling screen. The store id is read from the JSON in
 * the "data" intent extra. The keyboard search action, pull-to-refresh and reaching the list end
 * all lead to request tag 0. doTask builds that request and taskDone either replaces or extends
 * datas. loadData then refreshes the adapter. The fields page, loadMore, haveMore and taskRunning
 * carry the paging state between these callbacks.
 */
package com.jaldalio.lite.t.m0;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.ImProductAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImSearchProductT extends BaseT implements RecycleViewScrollListener, ImProductAdapter.SendClickListener {
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecycleView;
    View statusView;
    AppCompatEditText searchInputEt;
    private ImProductAdapter mImProductAdapter;
    /**
     * JSON from the "data" intent extra; only storeId is used, and it goes into every search
     * request.
     */
    private JSONObject data;
    /**
     * Empty until the user searches, so the request sent from onCreate carries an empty keyword.
     */
    private String searchContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_search_orders);
        mSwipeRefreshLayout = findViewById(R.id.srl_orders);
        mRecycleView = findViewById(R.id.rv_orders);
        statusView = findViewById(R.id.status_view);
        searchInputEt = findViewById(R.id.search_input_et);
        // The keyboard's search key runs the same search as the search button.
        searchInputEt.setOnEditorActionListener((v, actionId, event) -> {
            onNaviSearchClick(v);
            return true;
        });

        data = AppUtil.toJsonObject(getIntentString("data"));

        // The status view takes the status bar height and stays transparent, pushing the layout
        // below the bar.
        statusView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        layoutParams.height = AppService.getStatueBarHeight(this);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(Color.TRANSPARENT);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        // Adapter
        mImProductAdapter = new ImProductAdapter(this, this);
        // The wrapper adds the footer whose state the scroll listener reads to decide whether to
        // page.
        HeaderAndFooterRecyclerViewAdapter mHeadAndFootAdapter = new HeaderAndFooterRecyclerViewAdapter(mImProductAdapter);
        mRecycleView.setAdapter(mHeadAndFootAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));

        mSwipeRefreshLayout.setRefreshing(true);

        mHeadScrollListener.setRecycleViewScrollListener(this);
        mRecycleView.addOnScrollListener(mHeadScrollListener);

        // Because datas is null at this point, this sends the first request instead of filling the
        // list.
        loadData();
    }

    /**
     * Whitespace-only input does nothing. A real keyword restarts paging at page 1 in replace mode
     * and empties the collected results before the search runs.
     */
    public void onNaviSearchClick(View view) {
        if (searchInputEt != null) {
            String content = searchInputEt.getText().toString();
            if (StringUtils.isNotBlank(content)) {
                searchContent = content;
                page = 1;
                loadMore = false;
                datas = new JSONArray();
                doTask();
            }
        }
    }

    private JSONArray datas;

    /**
     * When results exist it ends the refresh spinner and gives the whole array to the adapter;
     * when datas is null it sends request tag 0.
     */
    private void loadData() {
        if (datas != null) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mImProductAdapter.refreshDatas(datas);
        } else {
            executeWeb(0, null);
        }
    }

    // 刷新Task
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // No new refresh while a request is running or without network; the spinner is
            // cancelled so it does not spin forever.
            if (!taskRunning && isNetOk()) {
                taskRunning = true;
                loadMore = false;
                page = 1;
                executeWeb(0, null);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    // 滑动加载
    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Jordanthe state is Loading, just wait..");

                return;
            } else if (state == LoadingFooter.State.Normal) {
                ALog.i("@Jordanthe state is Normal, just wait..");
            } else if (state == LoadingFooter.State.TheEnd) {
                ALog.i("@Jordanthe state is TheEnd, just wait..");
            }

            // Footer state Loading means a page is already being fetched, so the call stops here
            // to avoid a duplicate request.
            if (state == LoadingFooter.State.Loading) {
                return;
            }

            // haveMore becomes true only after a successful response with items, so paging cannot
            // start before the first result.
            if (!taskRunning && haveMore && isNetOk()) {
                // 设置底部Footer加载中状态
                RecyclerViewStateUtils.setFooterViewState(ImSearchProductT.this,
                        mRecycleView, 20, LoadingFooter.State.Loading, null);

                // loadMore makes doTask move to the next page and makes taskDone append the
                // result.
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    };


    private int page = 1;
    private boolean loadMore;
    private boolean haveMore;

    @Override
    public HttpResult doTask(int tag, Object... params) throws Exception {
        // Only tag 0 is handled here. With loadMore and haveMore set, the page number is increased
        // first, e.g. from 1 to 2 for the first scroll load.
        if (tag == 0) {
            if (loadMore && haveMore) {
                page = page + 1;
            }

            HttpResult httpResult = HttpService.searchProduct(data.optString("storeId"), searchContent, page);


            return httpResult;
        }
        return super.doTask(tag, params);
    }

    @Override
    public void taskDone(int tag, HttpResult result) {
        // Every outcome clears the running flag, puts the footer in TheEnd and stops the refresh
        // spinner.
        taskRunning = false;

        RecyclerViewStateUtils.setFooterViewState(ImSearchProductT.this,
                mRecycleView, 0, LoadingFooter.State.TheEnd, null);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }

        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            JSONArray newItems = AppUtil.toJsonArray((String) result.payload);
            // New searches and refreshes swap in the returned array, while scroll loads copy each
            // returned object onto the end of the current list.
            if (!loadMore) {
                this.datas = newItems;
            } else {
                if (datas == null) {
                    datas = new JSONArray();
                }
                for (int i = 0; newItems != null && i < newItems.length(); i++) {
                    JSONObject jsonObject = newItems.optJSONObject(i);
                    datas.put(jsonObject);
                }
            }


            int listSize = datas != null ? datas.length() : 0;
            // 当前页没有数据了
            haveMore = newItems.length() > 0;

            // 加载数据
            loadData();
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(tag, result);
    }

    @Override
    public void onScrollPositon() {
        int position = ((LinearLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPosition();
    }


    /**
     * Hands the chosen product back with RESULT_OK, putting its productNo and its full JSON in
     * "productNo" and "productData", and closes the screen.
     */
    @Override
    public void onClickSend(JSONObject data) {
        Intent intent = new Intent();
        intent.putExtra("productNo", data.optString("productNo"));
        intent.putExtra("productData", data.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
