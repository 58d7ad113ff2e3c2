/*
 * Shows one category tab of a store as a two-column product grid, with sort buttons,
 * pull-to-refresh, endless paging and wishlist toggles. Results are cached in the host activity's
 * allDatas map under this tab's "value", and the grid is always drawn from that cache by loadData.
 * Page fetches go through executeWeb(0), which leads to doTask and then taskDone; taskDone writes
 * or appends to the cache and then calls loadData again. The flags taskRunning, loadMore and
 * haveMore, together with page, are shared by the refresh listener, the scroll listener and
 * doTask, and they decide whether a fetch replaces the list or adds the next page.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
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
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.adapter.StoreProductAdapter;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment implements View.OnClickListener, StoreProductAdapter.Add2WishlistCallback, RecycleViewScrollListener {

    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView filterDefaultTxt;
    TextView filterSaleTxt;
    TextView filterNewTxt;
    TextView filterPriceTxt;

    RecyclerView mRecycleView;

    LinearLayout noDatasLayout;
    ImageView noDatasImg;

    ImageView scrollTopImg;

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_PAGE1 = "ARG_PAGE1";

    /**
     * data describes this tab: its "value" is the cache key and its "key" is sent as the category
     * to the query. allData carries the store object whose sellerId is queried.
     */
    private JSONObject data, allData;
    private JSONObject filterCategorys, selectFilterCategory;
    private boolean priceUp = true;
    private int page = 1;
    public String category, selectedProductId;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private StoreProductAdapter mShopAdapter;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    /**
     * taskRunning blocks overlapping fetches. loadMore marks the current fetch as a next-page
     * fetch. haveMore turns false once a page comes back empty.
     */
    private boolean taskRunning, haveMore, loadMore;
    private StoreDT parentT;

    /**
     * Both arguments are required: args[0] is the tab and args[1] is the store-wide data. They
     * travel as JSON strings and are parsed back in onCreate.
     */
    public static StoreFragment newInstance(JSONObject... args) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE, args[0].toString());
        bundle.putString(ARG_PAGE1, args[1].toString());
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a StoreDT; any other activity makes this cast throw.
        parentT = (StoreDT) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = AppUtil.toJsonObject(getArguments().getString(ARG_PAGE));
        allData = AppUtil.toJsonObject(getArguments().getString(ARG_PAGE1));
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_page;
    }

    @Override
    protected void onBindView(Bundle mBundle, View mView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        filterDefaultTxt = (TextView) mView.findViewById(R.id.default_txt);
        filterSaleTxt = (TextView) mView.findViewById(R.id.sale_txt);
        filterNewTxt = (TextView) mView.findViewById(R.id.new_txt);
        filterPriceTxt = (TextView) mView.findViewById(R.id.price_txt);
        mRecycleView = (RecyclerView) mView.findViewById(R.id.rv);
        noDatasLayout = (LinearLayout) mView.findViewById(R.id.no_data_hint_layout);
        noDatasImg = (ImageView) mView.findViewById(R.id.no_data_hint_img);
        scrollTopImg = (ImageView) mView.findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        filterDefaultTxt.setOnClickListener(this);
        filterSaleTxt.setOnClickListener(this);
        filterNewTxt.setOnClickListener(this);
        filterPriceTxt.setOnClickListener(this);
        // Sort options are read as one JSON string saved under SP_STORE_SORT_TYPE. An empty
        // default yields no options.
        filterCategorys = AppUtil.toJsonObject(parentT.getSp("SP_STORE_SORT_TYPE", ""));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Skips a second fetch while one is running or when there is no network, and stops
                // the spinner so it does not spin forever.
                if (taskRunning || !parentT.isNetOk()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                taskRunning = true;
                loadMore = false;
                // A refresh always starts over at page 1 and replaces the cached list rather than
                // appending to it.
                page = 1;
                executeWeb(0, null);
            }
        });

        initSortType();

        Glide.with(parentT).load(App.INSTANCE.getBaseData().optString("noListImage")).into(noDatasImg);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mShopAdapter = new StoreProductAdapter(parentT, 2, this);
        final HeaderAndFooterRecyclerViewAdapter top_adapter = new HeaderAndFooterRecyclerViewAdapter(mShopAdapter);
        mRecycleView.setAdapter(top_adapter);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        mSwipeRefreshLayout.setRefreshing(true);
        // mOnScrollListener is a field initialised at construction, so it already exists here. It
        // also reports scroll positions back through onScrollPositon.
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        // Runs after the adapter is attached, because loadData may hand cached items to
        // mShopAdapter at once.
        loadData();
    }

    private void loadData() {
        showNoDataHint(false);
        // A cached list, including an empty one, is shown without any network call. Only a missing
        // key starts a fetch. Since taskDone stores the key before calling this method again, a
        // fetch leads to at most one extra pass.
        if (parentT.allDatas.containsKey(data.optString("value"))) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mShopAdapter.refreshDatas(parentT.allDatas.get(data.optString("value")), allData);
            if (mShopAdapter.getItemCount() == 0) {
                showNoDataHint(true);
            }
        } else {
            executeWeb(0, null);
        }
    }

    private void initSortType() {
        // When no sort options are stored, the buttons get no tag. Tapping default, sale or new
        // then does nothing, price only recolours and refreshes, and the query sends key 0.
        selectFilterCategory = !AppUtil.isNull(filterCategorys) ? filterCategorys.optJSONArray("1").optJSONObject(0) : null;
        // Highlights default as selected at first; its option is entry 0 of group "1".
        setBtnSelected(filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt);
        if (!AppUtil.isNull(filterCategorys)) {
            filterDefaultTxt.setTag(filterCategorys.optJSONArray("1").optJSONObject(0));
            filterSaleTxt.setTag(filterCategorys.optJSONArray("2").optJSONObject(0));
            filterNewTxt.setTag(filterCategorys.optJSONArray("3").optJSONObject(0));
        }
    }

    /**
     * Expects exactly four views: the first turns orange as the selected one and the other three
     * turn grey.
     */
    private void setBtnSelected(TextView... txts) {
        txts[0].setTextColor(getResources().getColor(R.color.orange));
        txts[1].setTextColor(getResources().getColor(R.color.color_gray_66));
        txts[2].setTextColor(getResources().getColor(R.color.color_gray_66));
        txts[3].setTextColor(getResources().getColor(R.color.color_gray_66));
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    private void showNoDataHint(boolean show) {
        if (noDatasLayout != null) {
            noDatasLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        JSONObject tag = (JSONObject) v.getTag();
        switch (v.getId()) {
            case R.id.sale_txt:
                if (!AppUtil.isNull(tag)) {
                    // Tapping the button whose option is already selected does nothing, so no
                    // duplicate refresh is sent.
                    if (tag.optLong("key") != selectFilterCategory.optLong("key")) {
                        selectFilterCategory = tag;
                        setBtnSelected(filterSaleTxt, filterDefaultTxt, filterNewTxt, filterPriceTxt);
                        // Choosing a non-price sort resets the price arrow, but priceUp keeps its
                        // value, so the next price tap continues the alternation.
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                        refreshDatas();
                    }
                }
                break;
            case R.id.new_txt:
                if (!AppUtil.isNull(tag)) {
                    if (tag.optLong("key") != selectFilterCategory.optLong("key")) {
                        selectFilterCategory = tag;
                        setBtnSelected(filterNewTxt, filterDefaultTxt, filterSaleTxt, filterPriceTxt);
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                        refreshDatas();
                    }
                }
                break;
            case R.id.default_txt:
                if (!AppUtil.isNull(tag)) {
                    if (tag.optLong("key") != selectFilterCategory.optLong("key")) {
                        selectFilterCategory = tag;
                        setBtnSelected(filterDefaultTxt, filterSaleTxt, filterNewTxt, filterPriceTxt);
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_default, 0);
                        refreshDatas();
                    }
                }
                break;
            case R.id.price_txt:
                setBtnSelected(filterPriceTxt, filterDefaultTxt, filterSaleTxt, filterNewTxt);
                if (!AppUtil.isNull(filterCategorys)) {
                    // Price alternates between two entries of group "4". The first tap picks entry
                    // 0 with the price_up icon, the next picks entry 1 with price_down, and so on.
                    // Unlike the other buttons, it refreshes on every tap.
                    if (this.priceUp) {
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_up, 0);
                        selectFilterCategory = filterCategorys.optJSONArray("4").optJSONObject(0);
                    } else {
                        filterPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_down, 0);
                        selectFilterCategory = filterCategorys.optJSONArray("4").optJSONObject(1);
                    }
                    this.priceUp = !this.priceUp;
                }
                refreshDatas();
                break;
            case R.id.scroll_top_img:
                mRecycleView.scrollToPosition(0);
                scrollTopImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(final int TASK, final Object... params) throws Exception {
        taskRunning = true;
        // The page number only advances for a next-page fetch while more pages are expected. For
        // example, after a refresh (page 1, loadMore false), a scroll to the end sets loadMore and
        // page becomes 2. Tasks 13 and 14 return before reaching the query.
        if (!loadMore || !haveMore || 13 == TASK || 14 == TASK) {
            if (13 == TASK) {
                return HttpService.collectProduct(wishlistData != null ? wishlistData.optLong("id") : 0l, "");
            }

            if (14 == TASK) {
                return HttpService.unCollectProduct(wishlistData != null ? wishlistData.optLong("id") : 0l);
            }
        } else
            page++;
        // Without a selected sort option, key 0 is sent.
        return HttpService.queryStoreProduct(allData.optJSONObject("store").optString("sellerId"), data.optString("key"), "",
                selectFilterCategory != null ? selectFilterCategory.optLong("key") : 0, page);
    }

    @Override
    public void taskDone(final int TASK, final HttpResult hr) {
        taskRunning = false;
        if (mRecycleView != null) {
            // The footer is set to TheEnd after every result, whether it succeeded or failed,
            // which clears the Loading state that onLoadNextPage checks.
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        // A null result toasts and returns without notifying the host's taskDone.
        if (null == hr) {
            parentT.toast("Sorry, the page you requested was not found!");
            return;
        }
        if (hr.isSuccess()) {
            if (1 == TASK) return;
            if (TASK == 0) {// page data.
                JSONArray datas = AppUtil.toJsonArray((String) hr.payload);
                // A refresh replaces the cached list. A next-page fetch appends each new item to
                // the existing one, starting a new array when none is cached.
                if (!loadMore) parentT.allDatas.put(data.optString("value"), datas);
                else {
                    JSONArray datas_load = parentT.allDatas.get(data.optString("value"));
                    if (null == datas_load) datas_load = new JSONArray();
                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        datas_load.put(datas.optJSONObject(i));
                    }
                    parentT.allDatas.put(data.optString("value"), datas_load);
                }
                // An empty page ends paging: with 20 items haveMore stays true, while with 0 items
                // further scrolls fetch nothing.
                haveMore = datas.length() > 0;
                loadData();
            } else if (13 == TASK || 14 == TASK) {
                mShopAdapter.refreshWishListState(wishlistData, TASK == 13);
            }
        } else {
            parentT.toast(hr.returnMsg);
        }
        // The host also sees results for task 0 and failures, but not task 1 or a null result.
        parentT.taskDone(TASK, hr);
    }

    private void refreshDatas() {
        // Measures the refresh layout before turning its spinner on. onRefresh may then stop the
        // spinner straight away if a fetch is running or there is no network.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // While the footer still shows Loading, the previous page has not come back yet, so
            // the request is dropped.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            // The flags are set before executeWeb so that doTask sees loadMore and advances page.
            // Setting taskRunning keeps a second scroll or a refresh from overlapping.
            if (!taskRunning && haveMore && parentT.isNetOk()) {
                // loading more
                if (mRecycleView != null) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 20, LoadingFooter.State.Loading, null);
                }
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    };

    @Override
    public void onScrollPositon() {
        // With GAP_HANDLING_NONE, span assignments are recalculated on each scroll report.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
        if (null != mRecycleView && null != mRecycleView.getLayoutManager()) {
            StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) mRecycleView.getLayoutManager();
            int[] into = mLayoutManager.findFirstVisibleItemPositions(null);
            // Uses the first visible position of the first span: at 12 the scroll-to-top button
            // shows, and at 8 it hides.
            scrollTopImg.setVisibility(into[0] < 9 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The item last passed to add2Wishlist. doTask reads its "id" for tasks 13 and 14, and
     * taskDone passes it to the adapter.
     */
    private JSONObject wishlistData;

    @Override
    public void add2Wishlist(JSONObject wishlistData) {
        // Does nothing unless the host's login check passes. An item already marked isCollect is
        // removed (task 14), and any other item is added (task 13). doTask is called directly here
        // and its result is not used.
        if (parentT.checkLoginAndRegStateFinsh()) {
            this.wishlistData = wishlistData;
            try {
                if (wishlistData.optBoolean("isCollect")) {
                    doTask(14);
                } else {
                    doTask(13);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
