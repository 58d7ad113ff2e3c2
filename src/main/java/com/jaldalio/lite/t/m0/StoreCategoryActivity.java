/*
 * Shows one store category's products in a two-column staggered grid, sortable by default, sales,
 * newness or price, with paging and wishlist toggling. onCreate reads the tab and store JSON from
 * the intent and the saved sort groups from preferences, then loads the first page.
 * Pull-to-refresh, sort taps and end-of-list scrolling all run the flag 0 product query in doTask,
 * and its result is handled in taskDone. The fields page, loadMore, haveMore and taskRunning are
 * shared by these paths: a refresh resets page to 1 and replaces the list, while loading more
 * bumps page and appends to it.
 */
package com.jaldalio.lite.t.m0;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the sort buttons, the adapter's wishlist callback and the
 * scroll listener's span callback.
 */
public class StoreCategoryActivity extends BaseT implements View.OnClickListener, StoreProductAdapter.Add2WishlistCallback, RecycleViewScrollListener {

    TextView searchTitleTxt, cartAmountTxt;
    LinearLayout noDatasLayout;
    ImageView noDatasImg;

    private RecyclerView mRecycleView;
    private StoreProductAdapter mShopAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private TextView filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt;
    /**
     * Sort entry whose "key" is sent with the product query; null makes the query send 0.
     */
    private JSONObject selectFilterCategory;
    private JSONObject filterCategorys;
    /**
     * tabTitle supplies the category key and allData supplies the "store" object with its
     * sellerId; wishlistData is the item being collected or uncollected.
     */
    private JSONObject tabTitle, allData, wishlistData;
    /**
     * Every product row loaded so far, across all pages; null until the first successful query,
     * which makes loadData fetch instead of bind.
     */
    public JSONArray loadDatas;
    public String category, selectedProductId;

    /**
     * Decides which price entry the next price tap picks; it is flipped on each price tap and
     * never reset by the other sort buttons.
     */
    private boolean priceUp = true;
    private int page = 1;
    /**
     * haveMore starts false, so scrolling to the end loads nothing until a non-empty page has
     * arrived; taskRunning blocks overlapping queries.
     */
    private boolean haveMore, taskRunning, loadMore;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    @Override
    public void onNaviRightClick(View view) {
        if (checkLoginAndRegState())
            open(ShoppingCartT.class);
    }

    public void onNaviSearchClick(View view) {
        Intent intent = new Intent(INSTANCE, StoreSearchT.class);
        // Passes an empty sellerId when allData has no "store" object, so the search screen still
        // opens.
        intent.putExtra("sellerId", allData.optJSONObject("store") != null ? allData.optJSONObject("store").optString("sellerId") : "");
        startActivity(intent);
        // Zero animation resources disable the transition for this screen change.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_category_item_activity);
        cartAmountTxt = findViewById(R.id.shopping_cart_amount_txt);
        searchTitleTxt = findViewById(R.id.navi_title_txt);
        noDatasLayout = findViewById(R.id.no_data_hint_layout);
        noDatasImg = findViewById(R.id.no_data_hint_img);
        initViewFont(cartAmountTxt);
        cartAmountTxt.getPaint().setFakeBoldText(true);
        initViewFont(searchTitleTxt);


        // The app-wide search input tip is shown as the bar title, so the bar reads like a search
        // field.
        String title = App.getInstance().getBaseData().optString("searchInputTip");

        searchTitleTxt.setText(title);
        noDatasImg.setImageResource(R.drawable.serach_no_results_image);
        // All list, sort and refresh setup sits inside this check, so without an intent only the
        // bar views are bound.
        if (getIntent() != null) {
            tabTitle = AppUtil.toJsonObject(getIntentString("ARG_PAGE"));
            allData = AppUtil.toJsonObject(getIntentString("ARG_PAGE1"));
            mRecycleView = findViewById(R.id.rv);
            filterDefaultTxt = findViewById(R.id.default_txt);
            filterSaleTxt = findViewById(R.id.sale_txt);
            filterNewTxt = findViewById(R.id.new_txt);
            filterPriceTxt = findViewById(R.id.price_txt);

            initViewFont(filterDefaultTxt);
            initViewFont(filterSaleTxt);
            initViewFont(filterNewTxt);
            initViewFont(filterPriceTxt);

            filterDefaultTxt.setOnClickListener(this);
            filterSaleTxt.setOnClickListener(this);
            filterNewTxt.setOnClickListener(this);
            filterPriceTxt.setOnClickListener(this);

            // The saved sort types arrive as a JSON string; an empty default leaves
            // filterCategorys empty, and initSortType then skips tagging the buttons.
            filterCategorys = AppUtil.toJsonObject(getSp("SP_STORE_SORT_TYPE", ""));
            initSortType();

            mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
            mSwipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A query already in flight or no network stops the spinner at once, so no
                    // second request is started.
                    if (taskRunning || !isNetOk()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    taskRunning = true;
                    loadMore = false;
                    // Refresh always restarts at the first page and, with loadMore false, taskDone
                    // replaces the list.
                    page = 1;
                    executeWeb(0, null);

                }
            });

            //设置layout管理器
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // With gap handling off, the grid does not rebalance itself; onScrollPositon asks it
            // to recompute spans instead.
            mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

            mShopAdapter = new StoreProductAdapter(this, 3, this);
            // Wrapped so the footer utilities can attach and switch the loading footer under the
            // grid.
            HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mShopAdapter);
            mRecycleView.setAdapter(adapter);
            mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
            mSwipeRefreshLayout.setRefreshing(true);

            mRecycleView.addOnScrollListener(mOnScrollListener);
            // Routes scroll-position callbacks back to onScrollPositon.
            mOnScrollListener.setRecycleViewScrollListener(this);

            loadData();
        }
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // A footer already showing Loading means a page request is pending, so this scroll
            // event is ignored.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@EndlessScroll", "the state is Loading, just wait..");
                return;
            }

            // Next-page requests need an idle task, a non-empty previous page and a network;
            // loadMore makes doTask advance the page and taskDone append.
            if (!taskRunning && haveMore && isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(StoreCategoryActivity.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Cart badge count comes from preferences each time the screen resumes, so changes made in
        // the cart show on return.
        int cartAmount = Integer.parseInt(getSp("SP_CART_COUNT", "0"));
        if (App.isLogin() && cartAmount > 0) {
            showView(cartAmountTxt);
            // Counts of two digits get the oval background, e.g. 12 uses the orange oval while 5
            // uses the red circle; a count of 0 or a logged-out user hides the badge.
            if (cartAmount > 9) {
                cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
            }
            cartAmountTxt.setText(String.valueOf(cartAmount));

        } else {
            hideView(cartAmountTxt, true);
        }
    }

    private void loadData() {
        showNoDataHint(false);
        // Cached rows are bound without a network call; the empty hint is shown only when the
        // adapter ends up with no items.
        if (loadDatas != null) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mShopAdapter.refreshDatas(loadDatas, allData);

            if (mShopAdapter.getItemCount() == 0) {
                showNoDataHint(true);
            }
        } else {
            executeWeb(0, null);
        }
    }

    private void showNoDataHint(boolean needShow) {
        noDatasLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }


    private void initSortType() {
        // The default selection is the first entry of group "1". The saved sort types are keyed
        // "1" to "4", one group per sort button. With none saved it stays null and the query
        // sends key 0.
        selectFilterCategory = !AppUtil.isNull(filterCategorys) ? filterCategorys.optJSONArray("1").optJSONObject(0) : null;
        // Marks the default button as active, matching the group "1" selection above.
        setBtnSelected(filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt);

        if (!AppUtil.isNull(filterCategorys)) {
            // Each of the first three buttons carries the first entry of its group as its tag,
            // which onClick reads as the new sort; the price button has no tag and picks from
            // group "4" itself.
            filterDefaultTxt.setTag(filterCategorys.optJSONArray("1").optJSONObject(0));
            filterSaleTxt.setTag(filterCategorys.optJSONArray("2").optJSONObject(0));
            filterNewTxt.setTag(filterCategorys.optJSONArray("3").optJSONObject(0));
        }

    }


    /**
     * Needs at least four views: the first is coloured as selected and the next three as
     * unselected.
     */
    private void setBtnSelected(TextView... button) {
        button[0].setTextColor(getResources().getColor(R.color.orange));
        button[1].setTextColor(getResources().getColor(R.color.color_gray_66));
        button[2].setTextColor(getResources().getColor(R.color.color_gray_66));
        button[3].setTextColor(getResources().getColor(R.color.color_gray_66));
    }

    @Override
    public void onClick(View v) {
        JSONObject o = (JSONObject) v.getTag();
        switch (v.getId()) {
            case R.id.default_txt:
                // Re-tapping the button whose key is already selected does nothing, so no
                // duplicate query is sent.
                if (!AppUtil.isNull(o) && o.optLong("key") != selectFilterCategory.optLong("key")) {
                    selectFilterCategory = o;

                    setBtnSelected(filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt);
                    // Leaving price sorting resets the price arrow to its neutral icon.
                    filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                    refreshDatas();
                }
                break;
            case R.id.new_txt:
                if (!AppUtil.isNull(o) && o.optLong("key") != selectFilterCategory.optLong("key")) {
                    selectFilterCategory = o;
                    setBtnSelected(filterNewTxt, filterDefaultTxt, filterSaleTxt, filterPriceTxt);
                    filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                    refreshDatas();
                }
                break;
            case R.id.price_txt:
                setBtnSelected(filterPriceTxt, filterDefaultTxt, filterSaleTxt, filterNewTxt);

                // Price sorting alternates between the two entries of group "4": with priceUp true
                // the tap picks entry 0 and shows the up arrow, and the next tap picks entry 1 and
                // the down arrow. Unlike the other buttons, price always refreshes, even with no
                // saved sort types.
                if (!AppUtil.isNull(filterCategorys)) {
                    if (priceUp) {
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_up, 0);
                        selectFilterCategory = filterCategorys.optJSONArray("4").optJSONObject(0);
                    } else {
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_down, 0);
                        selectFilterCategory = filterCategorys.optJSONArray("4").optJSONObject(1);

                    }
                    priceUp = !priceUp;
                }
                refreshDatas();
                break;
            case R.id.sale_txt:
                if (!AppUtil.isNull(o) && o.optLong("key") != selectFilterCategory.optLong("key")) {
                    selectFilterCategory = o;
                    setBtnSelected(filterSaleTxt, filterDefaultTxt, filterNewTxt, filterPriceTxt);
                    filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                    refreshDatas();

                }
                break;
        }
        // Click analytics is recorded for every tapped view, including taps that change nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {
        if (13 == taskFlag) {//收藏
            return HttpService.collectProduct(wishlistData != null ? wishlistData.optLong("id") : 0L, "");
        } else if (14 == taskFlag) {//取消收藏
            return HttpService.unCollectProduct(wishlistData != null ? wishlistData.optLong("id") : 0L);
        }
        taskRunning = true;
        // The page advances only for a next-page load after a non-empty page, e.g. page 2 becomes
        // 3; taskDone steps it back if the request fails.
        if (loadMore && haveMore)
            page++;
        // Query arguments are the store's sellerId, the tab key, an empty string, the sort key or
        // 0, and the page number.
        return HttpService.queryStoreProduct(allData.optJSONObject("store").optString("sellerId"), tabTitle.optString("key"), "", selectFilterCategory != null ? selectFilterCategory.optLong("key") : 0, page);
    }

    @Override
    public void taskDone(int taskFlag, HttpResult result) {
        taskRunning = false;
        // Every finished task, wishlist ones included, clears the refresh spinner and sets the
        // footer to its end state.
        RecyclerViewStateUtils.setFooterViewState(StoreCategoryActivity.this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (null == result) {
            // Undoes the page bump from doTask so the same page is asked for again next time, e.g.
            // a failed page 3 leaves page at 2.
            if (taskFlag == 0 && loadMore && haveMore)
                page--;
            toast("Sorry, the page you requested was not found!");
            return;
        }
        if (result.isSuccess()) {
            if (taskFlag == 0) {
                JSONArray array = AppUtil.toJsonArray((String) result.payload);
                // A refresh or first load replaces the rows; a next-page load appends each row,
                // skipping the loop when the payload does not parse.
                if (!loadMore) loadDatas = array;
                else {
                    if (loadDatas == null)
                        loadDatas = new JSONArray();
                    for (int i = 0; null != array && i < array.length(); i++) {
                        loadDatas.put(array.optJSONObject(i));
                    }
                }
                if (loadDatas != null)
                    loadDatas.length();
                // An empty page stops further next-page loads until a refresh brings back a
                // non-empty one.
                haveMore = array.length() > 0;
                loadData();
            } else if (13 == taskFlag || 14 == taskFlag) {
                // Flag 13 marks the item as collected and 14 as no longer collected.
                mShopAdapter.refreshWishListState(wishlistData, taskFlag == 13);
            }
        } else {
            if (taskFlag == 0 && loadMore && haveMore)
                page--;
            toast(result.returnMsg);
        }
        super.taskDone(taskFlag, result);
    }

    private void refreshDatas() {
        // 主动触发下拉刷新
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollPositon() {
        // Recomputes the column placement of the items.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();

    }

    @Override
    public void add2Wishlist(JSONObject item) {
        if (checkLoginAndRegStateFinsh()) {
            // Stored before the task runs because doTask reads the item's id from wishlistData; an
            // item already collected gets flag 14 to uncollect, otherwise 13.
            wishlistData = item;
            if (item.optBoolean("isCollect")) {
                doTask(14);
            } else {
                doTask(13);

            }
        }
    }
}
