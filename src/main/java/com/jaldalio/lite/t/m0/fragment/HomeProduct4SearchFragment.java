/*
 * Shows one category's products in a two-column staggered grid, loads them page by page from a
 * search endpoint, and reports clicks and impressions. Results are cached per category in the
 * host's allDatas and allHaveMore maps. onBindView calls loadData, which either redraws from that
 * cache or requests a page with task type 0. doTask builds that request, and taskDone stores or
 * appends the result, records whether more pages exist, then calls loadData again to redraw.
 * Reaching the end of the list sets loadMore and taskRunning before the next page is requested,
 * and EventBus string events reset or redraw the list.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.adapter.HomeProductFragmentAdapter;
import com.jaldalio.lite.t.m0.SearchResultT;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class HomeProduct4SearchFragment extends BaseFragment implements View.OnClickListener, HomeProductFragmentAdapter.HomeProductInterface, RecycleViewScrollListener,
        RecycleViewExposureTrack.ItemExposeListener {

    /**
     * Only the first string is stored, as the category key; calling this with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static HomeProduct4SearchFragment newInstance(String... strings) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE, strings[0]);
        HomeProduct4SearchFragment fragment = new HomeProduct4SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an AdsT, otherwise this cast throws ClassCastException; every
        // cache, network check and toast below goes through it.
        parentT = (AdsT) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was built through newInstance, so that
        // factory is a precondition for creating it.
        belongCategory = getArguments().getString(ARG_PAGE);
    }

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_PAGE1 = "ARG_PAGE1";
    RecyclerView mRecycleView;
    GifImageView loadingIv;
    private ImageView noDatasImg;
    private LinearLayout noDatasLayout;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private HomeProductFragmentAdapter mShopAdapter;
    /**
     * Drives paging: it asks for the next page when the list end is reached and restarts exposure
     * tracking on every scroll.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (mRecycleView == null) return;
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // A footer already in the Loading state means a request is in flight, so returning
            // here avoids a duplicate page request.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            // All three guards must pass: no task running, the last response for this category had
            // items, and the host reports a network connection.
            if (!taskRunning && (isHaveMore()) && parentT.isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Tracking is re-initialised on each scroll so that items scrolling out of view reach
            // onItemViewInvisible.
            RecycleViewExposureTrack.getInstance().init(recyclerView)
                    .startTrack(HomeProduct4SearchFragment.this);
        }
    };
    private boolean loadMore;

    public String category;
    /**
     * Number of the last page fetched in load-more mode; it starts at 1 and is reset to 1 by the
     * refresh events.
     */
    private int page = 1;
    /**
     * Set in doTask and by the scroll listener, and cleared in taskDone; it blocks further
     * load-more calls while a request is pending.
     */
    private boolean taskRunning;
    //此页面代表的分类
    private String belongCategory;

    @Override
    protected Object setLayout() {
        return R.layout.home_product_fragment_page;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, View container) {
        EventBus.getDefault().register(this);
        mRecycleView = (RecyclerView) container.findViewById(R.id.rv);
        loadingIv = (GifImageView) container.findViewById(R.id.loading_iv);
        // Two vertical columns; with GAP_HANDLING_NONE items are not moved between columns on
        // their own, so onScrollPositon invalidates span assignments explicitly.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mShopAdapter = new HomeProductFragmentAdapter(parentT, 2, this);
        // The wrapper gives the list the footer that RecyclerViewStateUtils switches between
        // Loading and Normal.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mShopAdapter);
        mRecycleView.setAdapter(adapter);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        // Runs after the adapter and listeners exist because loadData writes into mShopAdapter.
        loadData();
    }

    @Subscribe
    public void onEvent(String event) {
        // Full refresh: clears the host's cache, redraws from it and drops load-more mode, so the
        // next request fetches page 1 and replaces the list.
        if (event.equals("REFRESH_PRODUCT_LIST")) {
            parentT.allDatas.clear();
            if (mShopAdapter != null) {
                mShopAdapter.refreshDatas(parentT.allDatas.get(belongCategory));
            }
            loadMore = false;
            page = 1;
        } else if (event.equals("REFRESH_PRODUCT_LIST_FROM_CLICK_HOME")) {
            // Unlike REFRESH_PRODUCT_LIST, this keeps the cache and only redraws it; paging is
            // reset only when nothing is cached for this category.
            if (mShopAdapter != null) {
                mShopAdapter.refreshDatas(parentT.allDatas.get(belongCategory));
            }
            loadMore = false;
            if (parentT.allDatas.get(belongCategory) == null) {
                page = 1;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        // The loading image is shown first and hidden only when cached items exist; after a
        // network request it stays visible until taskDone calls loadData again.
        showNoDataHint(true);
        if (parentT.allDatas.containsKey(belongCategory)) {
            mShopAdapter.refreshDatas(parentT.allDatas.get(belongCategory));
            if (mShopAdapter.getItemCount() == 0) {
                showNoDataHint(true);
            } else {
                showNoDataHint(false);
            }
        } else {
            executeWeb(0, null);
        }

    }

    /**
     * true shows the loading GIF and false hides it; only loadingIv is toggled.
     */
    private void showNoDataHint(boolean b) {
        if (loadingIv != null) {
            loadingIv.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public HttpResult doTask(int taskType, Object... params) throws Exception {
        taskRunning = true;
        // Types 13 and 14 add or remove the product held in wishlistData, sending id 0 when none
        // is held; any other type runs the product search.
        if (13 == taskType) {
            return HttpService.collectProduct(wishlistData == null ? 0 : wishlistData.optLong("id"), "");
        } else if (14 == taskType) {
            return HttpService.unCollectProduct(wishlistData == null ? 0 : wishlistData.optLong("id"));
        }
        // The next page is requested only in load-more mode and only if the last response had
        // items. For example, page 1 returns items, so the next load-more requests page 2.
        // page itself advances in taskDone once that request succeeds.
        int requestPage = page;
        if (loadMore) {//只有滑到最后一页才会执行
            if (isHaveMore()) {
                requestPage = page + 1;
            }
        }
        return HttpService.searchHomeProduct(
                belongCategory,
                requestPage);
    }

    private boolean isHaveMore() {
        // A missing entry counts as no more pages, so a category with no recorded response never
        // triggers load-more.
        if (parentT != null && parentT.allHaveMore.get(belongCategory) != null)
            return parentT.allHaveMore.get(belongCategory);
        return false;
    }

    private boolean haveMore;

    @Override
    public void taskDone(int taskType, HttpResult result) {
        // The flag and footer are reset before the null check so that a failed request does not
        // leave the footer spinning or block paging.
        taskRunning = false;
        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 0, LoadingFooter.State.Normal, null);
        if (result == null) {
            parentT.toast("Sorry, the page you requested was not found!");
            return;
        }
        if (result.isSuccess()) {
            if (0 == taskType) {
                JSONArray dataArray = AppUtil.toJsonArray((String) result.payload);
                // A fresh load replaces the cached list, while load-more appends. For example, 20
                // cached items plus a 20-item page give 40.
                if (!loadMore) {/*非加载模式 更新全部*/
                    parentT.allDatas.put(belongCategory, dataArray);
                } else {/*加载模式 追加*/
                    JSONArray old = parentT.allDatas.get(belongCategory);
                    if (old == null)
                        old = new JSONArray();
                    for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                        old.put(dataArray.optJSONObject(i));
                    }
                    parentT.allDatas.put(belongCategory, old);
                }
                // Uses the same condition doTask used to choose requestPage, so page ends up equal
                // to the page just fetched: page 1, request for 2, success, page becomes 2.
                if (loadMore && isHaveMore()) {
                    page++;
                }
                // An empty or missing array marks the category as exhausted, which stops further
                // load-more requests.
                haveMore = dataArray != null && dataArray.length() > 0;
                parentT.allHaveMore.put(belongCategory, haveMore);
                // Redraws from the updated cache, which also hides the loading image when items
                // exist.
                loadData();
                return;
            } else if (13 == taskType || 14 == taskType) {
                // true marks the product as added, for task 13, and false as removed, for task 14.
                mShopAdapter.refreshWishListState(wishlistData, 13 == taskType);
                return;
            }
        } else {
            parentT.toast(result.returnMsg);
        }
        // Reached on failure, or on success of a task type other than 0, 13 or 14.
        parentT.taskDone(taskType, result);
    }

    @Override
    public void onScrollPositon() {
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }

    @Override
    public void addProductToWishlist(JSONObject data) {
        // Stores the product first so that doTask and taskDone know which item to change;
        // isCollect chooses removal (14) over adding (13).
        if (parentT.checkLoginAndRegStateFinsh()) {
            wishlistData = data;
            if (data.optBoolean("isCollect")) {
                doTask(14);
            } else {
                doTask(13);
            }
        }
    }

    /**
     * 得到当前页面的数据
     */
    private JSONArray getCurrentData() {
        // Returns an empty array rather than null, so callers can index into it without a null
        // check.
        return parentT.allDatas.get(belongCategory) == null ? new JSONArray() : parentT.allDatas.get(belongCategory);
    }

    private JSONObject wishlistData;

    @Override
    public void onShopItemClick(String productId, JSONObject data, int position) {
        selectedProductId = productId;
        // Category "-1" gets the TodaysDeal labels and every other category the ThumbsUpItems
        // labels; the same split picks the part50 or part4502 position prefix below.
        if ("-1".equals(belongCategory)) {
            orderFrom = "Home_TodaysDeal";
            source = "Activity";
        } else {
            orderFrom = "Home_ThumbsUpItems";
            source = "ThumbsUpItems";
        }
        Map<String, Object> tmpParam = new HashMap<String, Object>();
        orderFrom = orderFrom == null ? "" : orderFrom;
        tmpParam.put("orderFrom", orderFrom);
        tmpParam.put("source", source);
        tmpParam.put("selectedProductId", selectedProductId);
        parentT.goProductDetailTest(tmpParam);

        HashMap<String, Object> map = new HashMap<>();
        int pos = 0;
        // Finds the clicked product's index by id; if no item matches, pos stays 0 and the first
        // item's name is reported.
        for (int i = 0; getCurrentData() != null && i < getCurrentData().length(); i++) {
            if (StringUtils.equals(productId, getCurrentData().optJSONObject(i).optString("id"))) {
                pos = i;
                break;
            }
        }
        JSONObject jsonObject = null;
        if (!AppUtil.isNull(getCurrentData())) {
            jsonObject = getCurrentData().optJSONObject(pos);
        }
        map.put("clickPositionName", jsonObject != null ? jsonObject.optString("productName") : "");
        map.put("HomeClick_ProductNo", data.optString("productNo"));
        map.put("clickPositionID", productId);
        // Positions are reported one-based, so position 0 in category "-1" becomes "part50_1".
        map.put("clickPosition", "-1".equals(belongCategory) ? "part50_" + (position + 1) : "part4502_" + (position + 1));
        SensorsUtil.track("HomeClick", map);
    }

    @Override
    public void onHotKeyClick(JSONObject data, int position) {
        // Hot keys with no data or an empty key open nothing.
        if (!AppUtil.isNull(data)) {
            String key = data.optString("key");
            if (StringUtils.isEmpty(key)) {
                return;
            }
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("globalSearch", 6);
            param.put("keyword", key);
            param.put("belongCategory", data.optString("categoryId"));
            param.put("caAttribute", data.optString("caAttribute"));
            param.put("pageFrom", "TDRecommendKey");
            open(SearchResultT.class, param);
        }
    }

    public String selectedProductId;
    public String orderFrom;
    public String source;

    @Override
    public void onItemViewInvisible(int position, long duration) {
        // position indexes the cached list; an out-of-range position gives a null object and
        // nothing is sent.
        JSONArray currentAllData = getCurrentData();
        JSONObject jsonObject;
        if (AppUtil.isNull(currentAllData)) {
            return;
        }
        jsonObject = currentAllData.optJSONObject(position);
        if (AppUtil.isNull(jsonObject)) {
            return;
        }
        HashMap map = new HashMap<>();
        map.put("GetProductImp_position", "-1".equals(belongCategory) ? "part50_" + (position + 1) : "part4502_" + (position + 1));
        map.put("GetProductImp_browseFrom", "-1".equals(belongCategory) ? "Home_TodaysDeal" : "Home_ThumbsUpItems");
        map.put("GetProductImp_duration", duration + "");
        // RECOMMEND_KEY entries are not products, so a fixed id is reported in place of theirs.
        if ("RECOMMEND_KEY".equals(jsonObject.optString("showType"))) {
            map.put("GetProductImp_productId", "000000");
        } else {
            map.put("GetProductImp_productId", jsonObject.optString("id"));
        }
        map.put("GetProductImp_productNo", jsonObject.optString("productNo"));
        map.put("GetProductImp_storeId", jsonObject.optString("storeId"));
        LogServiceUtils.getInstance().send(map);
    }

    /**
     * Left empty: impressions are logged only when an item leaves view, once its visible duration
     * is known.
     */
    @Override
    public void onItemViewVisible(int position) {

    }
}
