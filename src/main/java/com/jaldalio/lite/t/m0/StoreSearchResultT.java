/*
 * Shows a store's product search results for a keyword and seller id in a two-column staggered
 * grid, with sort tabs, pull-to-refresh, endless paging, wishlist toggling and a cart badge.
 * Refresh, scroll-to-end and tab taps set loadMore, page and taskRunning and then call executeWeb.
 * doTask builds the query from sellerId, keyword, the selected sort key and the page, and taskDone
 * replaces or appends to datas before loadData hands them to the adapter. taskRunning keeps
 * requests from overlapping, and haveMore stops paging once a page comes back empty. Sort options
 * come from the JSON stored under SP_STORE_SORT_TYPE, in groups "1" to "4", and items are reported
 * to the log service when they scroll out of view.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.StoreProductAdapter;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSearchResultT extends BaseT implements ScreenAutoTracker, StoreProductAdapter.Add2WishlistCallback, RecycleViewScrollListener, View.OnClickListener {

    FrameLayout mRootView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecycleView;
    LinearLayout noDatasLayout;
    ImageView noDatasImg;
    ImageView scrollTopImg;
    TextView cartAmountTxt;
    TextView searchTxt;
    TextView filterDefaultTxt;
    TextView filterSaleTxt;
    TextView filterNewTxt;
    TextView filterPriceTxt;

    /**
     * Holds every page fetched so far in list order; exposure tracking reads items from it by
     * adapter position.
     */
    private JSONArray datas;//产品数据
    private boolean loadMore;//是否加载更多
    private boolean haveMore;//是否有更多数据
    private StoreProductAdapter mShopAdapter;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    public String keyword;//查询的关键字

    /**
     * Direction for the next price tap: true picks entry 0 of sort group "4" with the up icon,
     * false picks entry 1 with the down icon.
     */
    private boolean priceUp = true;
    private String sellerId;

    /**
     * Sort options parsed from SP_STORE_SORT_TYPE; each group "1" to "4" is an array of objects
     * whose numeric "key" is sent as the sort parameter.
     */
    private JSONObject categorys;
    /**
     * Current sort option; its key goes into every product query, and 0 is sent when it is null.
     */
    private JSONObject selectCategory;
    private int page = 1;//数据页码

    private JSONObject wishlistData;//当前收藏的数据~


    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, keyword);
    }

    @Override
    public void onNaviRightClick(View v) {
        if (checkLoginAndRegState()) {
            open(ShoppingCartT.class);
        }
    }

    @Override
    public void onNaviLeftClick(View v) {
        super.onNaviLeftClick(v);
        // Removes the registered "StoreSearchT" screen from tTaskManager, so it is not kept after
        // leaving the results.
        if (tTaskManager.containsName("StoreSearchT")) {
            tTaskManager.removeActivity("StoreSearchT");
        }
    }

    public void onNaviSearchClick(View v) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        // Any registered search screen is removed before a new one is opened; StoreSearchT
        // prefills its input from this "keyword" entry.
        if (tTaskManager.containsName("StoreSearchT")) {
            tTaskManager.removeActivity("StoreSearchT");
        }
        open(StoreSearchT.class, map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search_result);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecycleView = findViewById(R.id.rv);
        noDatasLayout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
        scrollTopImg = (ImageView) findViewById(R.id.scroll_top_img);
        cartAmountTxt = (TextView) findViewById(R.id.shopping_cart_amount_txt);
        searchTxt = findViewById(R.id.navi_title_txt);
        filterDefaultTxt = findViewById(R.id.default_txt);
        filterSaleTxt = findViewById(R.id.sale_txt);
        filterNewTxt = findViewById(R.id.new_txt);
        filterPriceTxt = findViewById(R.id.price_txt);

        scrollTopImg.setOnClickListener(this);
        filterDefaultTxt.setOnClickListener(this);
        filterSaleTxt.setOnClickListener(this);
        filterNewTxt.setOnClickListener(this);
        filterPriceTxt.setOnClickListener(this);

        keyword = getIntentString("keyword");
        sellerId = getIntentString("sellerId");
        initNaviHeadView();
        categorys = AppUtil.toJsonObject(getSp("SP_STORE_SORT_TYPE", ""));
        haveMore = getIntentBoolean("haveMore");
        mRecycleView = (RecyclerView) findViewById(R.id.rv);
        // The default sort is the first option of group "1", and it is only used when the stored
        // JSON string is non-blank.
        selectCategory = (categorys != null) && StringUtils.isNotBlank(getSp("SP_STORE_SORT_TYPE", "")) ? categorys.optJSONArray("1").optJSONObject(0) : null;
        setBtnSelected(filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt);
        initViewFont(cartAmountTxt);
        cartAmountTxt.getPaint().setFakeBoldText(true);
        initViewFont(filterDefaultTxt);
        initViewFont(filterNewTxt);
        initViewFont(filterSaleTxt);
        initViewFont(filterPriceTxt);
        // Each tab's tag is the first option of its group, so onClick can compare its key with
        // selectCategory; the price tab gets no tag because it picks from group "4" itself.
        if (!AppUtil.isNull(categorys)) {
            filterDefaultTxt.setTag(categorys.optJSONArray("1").optJSONObject(0));
            filterSaleTxt.setTag(categorys.optJSONArray("2").optJSONObject(0));
            filterNewTxt.setTag(categorys.optJSONArray("3").optJSONObject(0));
        }
        String searchTip = App.getInstance().getBaseData().optString("searchInputTip");
        searchTxt.setHint(searchTip);
        hideView(scrollTopImg, true);
        noDatasImg.setImageResource(R.drawable.serach_no_results_image);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is dropped, and the spinner cleared, while a request is running or the
                // network is down; otherwise it restarts from page 1 and replaces the list.
                if (taskRunning || !isNetOk()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(0, null);
                }
            }
        });
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // The product adapter is wrapped so RecyclerViewStateUtils can show a loading or end
        // footer under the grid.
        mShopAdapter = new StoreProductAdapter(StoreSearchResultT.this, 4, this);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mShopAdapter);
        mRecycleView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        // The spinner is shown before loadData because datas is still null here, so loadData
        // starts the first fetch.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        // Registers this screen as the listener's scroll callback, which lands in onScrollPositon.
        mOnScrollListener.setRecycleViewScrollListener(this);
        loadData();

        //浏览事件统计
        RecycleViewExposureTrack.getInstance()
                .init(mRecycleView)
                .startTrack(getLifecycle(), new RecycleViewExposureTrack.ItemExposeListener() {
                    @Override
                    public void onItemViewVisible(int position) {

                    }

                    @Override
                    public void onItemViewInvisible(int position, long duration) {
                        if (!AppUtil.isNull(datas)) {
                            JSONObject item = datas.optJSONObject(position);
                            if (item != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("GetProductImp_position", (position + 1) + ""); //在列表中所处的位置。
                                map.put("GetProductImp_browseFrom", String.format("Search_Store_%s", keyword));//数据来源
                                map.put("GetProductImp_duration", duration + "");//产品浏览时长
                                map.put("GetProductImp_productId", item.optString("id") + "");
                                map.put("GetProductImp_productNo", item.optString("productNo") + "");
                                map.put("GetProductImp_storeId", item.optString("storeId") + "");//产品所属店铺id
                                LogServiceUtils.getInstance().send(map);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The tag is null for the scroll-to-top button; only the sort tabs read it.
        JSONObject item = (JSONObject) v.getTag();
        switch (v.getId()) {
            case R.id.default_txt:
                // A tab refreshes only when it has sort data and its key differs from the current
                // one, so tapping the selected tab again does nothing.
                if (!AppUtil.isNull(item) && !AppUtil.isNull(selectCategory) && item.optLong("key") != selectCategory.optLong("key")) {
                    selectCategory = item;
                    setBtnSelected(filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt);
                    // Only the price icon is reset, not priceUp, so the next price tap continues
                    // alternating from its last direction.
                    filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                    refreshDatas();
                }
                break;
            case R.id.sale_txt:
                if (!AppUtil.isNull(item) && !AppUtil.isNull(selectCategory) && item.optLong("key") != selectCategory.optLong("key")) {
                    selectCategory = item;
                    setBtnSelected(filterSaleTxt, filterDefaultTxt, filterNewTxt, filterPriceTxt);
                    filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                    refreshDatas();
                }
                break;
            case R.id.new_txt:
                if (!AppUtil.isNull(item) && !AppUtil.isNull(selectCategory) && item.optLong("key") != selectCategory.optLong("key")) {
                    selectCategory = item;
                    setBtnSelected(filterNewTxt, filterDefaultTxt, filterSaleTxt, filterPriceTxt);
                    filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                    refreshDatas();
                }
                break;
            case R.id.price_txt:
                // Unlike the other tabs, price always refreshes, even when categorys is missing;
                // with data, taps alternate between ascending and descending: entry 0 on the first
                // tap, entry 1 on the second.
                setBtnSelected(filterPriceTxt, filterDefaultTxt, filterSaleTxt, filterNewTxt);
                if (!AppUtil.isNull(categorys)) {
                    if (priceUp) {
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_up, 0);
                        selectCategory = categorys.optJSONArray("4").optJSONObject(0);
                    } else {
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_down, 0);
                        selectCategory = categorys.optJSONArray("4").optJSONObject(1);
                    }
                    priceUp = !priceUp;
                }
                refreshDatas();
                break;
            case R.id.scroll_top_img:
                mRecycleView.smoothScrollToPosition(0);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void setBtnSelected(TextView btn1, TextView btn2, TextView btn3, TextView btn4) {
        btn1.setTextColor(getResources().getColor(R.color.orange));
        btn2.setTextColor(getResources().getColor(R.color.color_gray_66));
        btn3.setTextColor(getResources().getColor(R.color.color_gray_66));
        btn4.setTextColor(getResources().getColor(R.color.color_gray_66));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is hidden when logged out or the stored count is 0 or less; counts above 9 get
        // the oval background, for example 12, and 1 to 9 get the round one.
        int amount = Integer.parseInt(getSp("SP_CART_COUNT", "0"));
        if (!App.isLogin() || amount <= 0) {
            hideView(cartAmountTxt, true);
        } else {
            showView(cartAmountTxt);
            if (amount > 9) {
                cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
            }
            cartAmountTxt.setText(String.valueOf(amount));
        }
    }

    private void showNoDataHint(boolean isShow) {
        noDatasLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * When data exist they are pushed to the adapter and the empty hint shows for zero items; when
     * datas is still null a fetch starts instead.
     */
    private void loadData() {
        showNoDataHint(false);
        if (datas != null) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mShopAdapter.refreshDatas(datas, keyword);
            if (mShopAdapter.getItemCount() == 0) {
                showNoDataHint(true);
            }
        } else {
            if (isNetOk()) taskRunning = true;
            executeWeb(0, null);
        }
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // The footer state guards against starting a second page while one is still loading.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@EndlessList", "the state is Loading, just wait..");
                return;
            }
            // Paging needs no running task, a non-empty previous page and a network; loadMore
            // makes doTask advance the page and taskDone append.
            if (!taskRunning && haveMore && isNetOk()) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(StoreSearchResultT.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    };

    @Override
    public HttpResult doTask(int action, Object... p) throws Exception {
        // 13: 收藏, 14: 取消收藏, 其他: 查询店铺产品
        if (13 == action) {
            return HttpService.collectProduct(wishlistData != null ? wishlistData.optLong("id") : 0, "");
        }
        if (14 == action) {
            return HttpService.unCollectProduct(wishlistData != null ? wishlistData.optLong("id") : 0);
        }
        // The page moves forward only for load-more; for example, after page 2 has loaded,
        // scrolling to the end requests page 3.
        if (loadMore && haveMore) {
            page += 1;
        }
        return HttpService.queryStoreProduct(sellerId, "", keyword, selectCategory != null ? selectCategory.optLong("key") : 0, page);
    }

    @Override
    public void taskDone(int action, HttpResult result) {
        taskRunning = false;
        // A failed or missing load-more response rolls the page back, so page 3 failing returns
        // page to 2 and the next scroll asks for page 3 again.
        if (13 != action && 14 != action && loadMore && haveMore && (result == null || !result.isSuccess())) {
            page -= 1;
        }
        // The footer is set to the end state after every response; the next load-more sets it back
        // to loading.
        RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (13 == action || 14 == action) {
                // A successful wishlist call only updates that item's state in the adapter; action
                // 13 marks it collected and 14 uncollected.
                mShopAdapter.refreshWishListState(wishlistData, 13 == action);
                return;
            }
            JSONArray dataList = AppUtil.toJsonArray((String) result.payload);
            // A refresh or first load replaces the list, while load-more appends each new item to
            // the end of the existing datas.
            if (!loadMore) {
                datas = dataList;
            } else {
                if (datas == null) {
                    datas = new JSONArray();
                }
                for (int i = 0; dataList != null && i < dataList.length(); i++) {
                    datas.put(dataList.optJSONObject(i));
                }
            }
            // An empty or unparsable page ends paging until the next refresh.
            haveMore = dataList != null && dataList.length() > 0;
            loadData();
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(action, result);
    }

    /**
     * Shows the spinner and then runs the same path as a pull-to-refresh, so a tab tap is ignored
     * while a request is running or offline.
     */
    private void refreshDatas() {
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollPositon() {
        // With GAP_HANDLING_NONE the grid does not rebalance columns itself, so span assignments
        // are recomputed on this scroll callback.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name carries the keyword, for example Search 'shoes'.
        properties.put("$screen_name", String.format("Search '%s'", keyword));
        return properties;
    }

    @Override
    public void add2Wishlist(JSONObject item) {
        if (checkLoginAndRegStateFinsh()) {
            wishlistData = item;
            if (item.optBoolean("isCollect")) {
                doTask(14);
            } else {
                doTask(13);
            }
        }
    }
}
