/*
 * Shows one category tab's products in a two-column staggered grid. Each tab's product array and
 * has-more flag are cached in maps on the host activity, so reopening a tab renders from the cache
 * instead of requesting again. Requests are started with executeWeb using the same codes that
 * doTask and taskDone branch on: 0 loads a product page, 13 adds to the wishlist, and 14 removes
 * from it. A list response replaces or extends the cache, then loadData renders it. EventBus
 * strings reset or re-render the list, and scrolling near the end requests the next page.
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

public class HomeProductFragment extends BaseFragment implements View.OnClickListener, HomeProductFragmentAdapter.HomeProductInterface, RecycleViewScrollListener, RecycleViewExposureTrack.ItemExposeListener {

    /**
     * Argument key for the category string that becomes belongCategory.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_PAGE1 = "ARG_PAGE1";
    /**
     * Set by addProductToWishlist before a 13 or 14 request, then read twice: in doTask for the
     * product id (0 when null) and in taskDone to update the item's state.
     */
    private JSONObject wishlistData;//收藏商品和取消收藏传过来的参数
    private HomeProductFragmentAdapter mShopAdapter;
    RecyclerView mRecycleView;
    private LinearLayout noDatasLayout;//空数据时
    private ImageView noDatasImg;//空数据时
    GifImageView loadingIv;
    /**
     * Last page confirmed by a successful load-more. It starts at 1 and is put back to 1 by the
     * refresh events.
     */
    private int page = 1;//请求数据时的页码
    /**
     * taskRunning is set before a list request and cleared only when a code-0 task finishes, which
     * blocks overlapping load-more calls. loadMore makes the next response append instead of
     * replace, and only the refresh events set it back to false.
     */
    private boolean haveMore, loadMore, taskRunning; // 标志位
    /**
     * The value "-1" selects the queryProduct endpoint and the TodaysDeal labels in analytics. Any
     * other value uses searchHomeProduct and the ThumbsUpItems labels.
     */
    private String belongCategory;//这个页面所选的tab
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;


    /**
     * At least one argument is required; only the first is stored.
     */
    public static HomeProductFragment newInstance(String... param) {
        HomeProductFragment fragment = new HomeProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, param[0]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AdsT, or this cast throws. parentT owns the caches shared by all
        // tabs.
        parentT = (AdsT) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance.
        belongCategory = getArguments().getString(ARG_PAGE);
    }

    @Override
    protected Object setLayout() {
        return R.layout.home_product_fragment_page;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, View contentView) {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mRecycleView = contentView.findViewById(R.id.rv);
        loadingIv = contentView.findViewById(R.id.loading_iv);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Without gap handling, items do not move between columns by themselves; onScrollPositon
        // asks for a reassignment instead.
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mShopAdapter = new HomeProductFragmentAdapter(parentT, 2, this);
        // Wrapping the adapter provides the footer that RecyclerViewStateUtils switches between
        // Loading and Normal.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(mShopAdapter);
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        loadData();
    }

    @Subscribe
    public void onEvent(String data) {
        // Clears the cache for every tab, not just this one. Each registered tab gets the same
        // event and refetches its own page 1.
        if (data.equals("REFRESH_PRODUCT_LIST")) {
            parentT.allDatas.clear();
            if (mShopAdapter != null)
                mShopAdapter.refreshDatas(parentT.allDatas.get(belongCategory));
            loadMore = false;
            page = 1;
            executeWeb(0, null);
        } else if (data.equals("REFRESH_PRODUCT_LIST_FROM_CLICK_HOME")) {
            // Re-renders from the cache without a request. The page counter resets only when this
            // tab has nothing cached.
            if (mShopAdapter != null)
                mShopAdapter.refreshDatas(parentT.allDatas.get(belongCategory));
            loadMore = false;
            if (parentT.allDatas.get(belongCategory) == null)
                page = 1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //加载数据
    private void loadData() {
        // A cached entry means a response already arrived for this tab, so no request is made.
        if (parentT.allDatas.containsKey(belongCategory))
            mShopAdapter.refreshDatas(parentT.allDatas.get(belongCategory));
        else {
            executeWeb(0, null);
        }
    }

    //没有数据提示
    private void showNoDataHint(boolean isNoData) {
        if (null != loadingIv) {
            loadingIv.setVisibility(isNoData ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public HttpResult doTask(int what, Object... param) throws Exception {
        // Wishlist calls send the id of wishlistData, or 0 when none is set.
        if (13 == what) {//加入收藏
            return HttpService.collectProduct(wishlistData != null ? wishlistData.optLong("id") : 0, "");
        } else if (14 == what) {//取消收藏
            return HttpService.unCollectProduct(wishlistData != null ? wishlistData.optLong("id") : 0);
        } else {
            taskRunning = true;
            // Example: page is 1, loadMore is true and the cached flag is true, so page 2 is
            // requested. taskDone then raises page to 2.
            int requestPage = page;
            if (loadMore) {//加载更多
                // The next page is requested only while loading more and the last response for this
                // category was not empty; otherwise the same page is requested again. The counter
                // advances once the response succeeds.
                if (isHaveMore()) requestPage = page + 1;
            }
            return belongCategory.equals("-1") ? HttpService.queryProduct(belongCategory, requestPage) : HttpService.searchHomeProduct(belongCategory, requestPage);
        }
    }

    private boolean isHaveMore() {
        // A missing entry counts as false, so load-more stays disabled until this tab's first
        // response is recorded.
        return parentT == null ? false : (parentT.allHaveMore.get(belongCategory) == null ? false : parentT.allHaveMore.get(belongCategory));
    }

    //这个页面对应着可上拉刷新和加载更多的列表
    @Override
    public void taskDone(int what, HttpResult r) {
        // Only list requests clear the running flag; wishlist tasks leave it unchanged.
        if (0 == what) taskRunning = false;
        // The footer goes back to Normal after every task, including failures and null results.
        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 0, LoadingFooter.State.Normal, null);
        EventBus.getDefault().post("REFRESH_HOME_PRODUCT_LIST_END");
        // A null result shows a toast and ends here, before parentT.taskDone.
        if (r == null) {
            parentT.toast("Sorry, the page you requested was not found!");
            return;
        }

        if (r.isSuccess()) {
            if (0 == what) {
                //更新这个页面对应的数据
                JSONArray array = AppUtil.toJsonArray((String) r.payload);
                // A first load or refresh replaces the cached array. A load-more appends each new
                // object to it.
                if (!loadMore) {
                    parentT.allDatas.put(belongCategory, array);
                } else {
                    JSONArray allArray = parentT.allDatas.get(belongCategory);
                    if (allArray == null) allArray = new JSONArray();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        allArray.put(array.optJSONObject(i));
                    }
                    parentT.allDatas.put(belongCategory, allArray);
                }
                // This checks the flag from the previous response, the same one doTask used to
                // choose the page. It must run before the flag is overwritten below. Otherwise an
                // empty last page would still raise page, and page would drift from the page
                // actually requested.
                if (loadMore && isHaveMore()) page += 1;
                // An empty page turns off further load-more for this tab.
                haveMore = array.length() > 0;
                parentT.allHaveMore.put(belongCategory, haveMore);
                // The key now exists, so this only re-renders from the cache.
                loadData();
                return;
            } else if (13 == what || 14 == what) {
                // Code 13 marks the item as collected; 14 marks it as not collected.
                mShopAdapter.refreshWishListState(wishlistData, what == 13 ? true : false);
                return;
            }
        } else {
            parentT.toast(r.returnMsg);
        }
        // Failed results and unhandled codes go on to the host.
        parentT.taskDone(what, r);
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (mRecycleView == null) return;
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // Skips the call while the footer already shows a load in progress.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            // Loads the next page only when no list request is running, this tab's last response
            // had items and the network is available.
            if (!taskRunning && isHaveMore() && parentT.isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(HomeProductFragment.this.getActivity(), mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 列表item曝光监听处理
            RecycleViewExposureTrack.getInstance().init(recyclerView).startTrack(HomeProductFragment.this);
        }
    };

    @Override
    public void onScrollPositon() {
        // Recomputes column placement for the staggered grid.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }

    @Override
    public void addProductToWishlist(JSONObject data) {
        // Does nothing unless the login check passes. An item already collected sends code 14,
        // otherwise 13.
        if (parentT.checkLoginAndRegStateFinsh()) {
            wishlistData = data;
            if (data.optBoolean("isCollect")) {
                executeWeb(14, null);
            } else {
                executeWeb(13, null);
            }
        }
    }

    private JSONArray getCurrentData() {
        // Returns an empty array instead of null, so callers can index it directly.
        return parentT.allDatas.get(belongCategory) == null ? new JSONArray() : parentT.allDatas.get(belongCategory);
    }

    public String orderFrom;//下单来源
    public String source;//下单来源
    public String selectedProductId;

    @Override
    public void onShopItemClick(String productId, JSONObject data, int realPosition) {
        selectedProductId = productId;
        if ("-1".equals(belongCategory)) {
            orderFrom = "Home_TodaysDeal";
            source = "Activity";
        } else {
            orderFrom = "Home_ThumbsUpItems";
            source = "ThumbsUpItems";
        }
        Map<String, Object> para = new HashMap<>();
        orderFrom = orderFrom == null ? "" : orderFrom;
        para.put("orderFrom", orderFrom);
        para.put("source", source);
        para.put("selectedProductId", selectedProductId);
        parentT.goProductDetailTest(para);

        /** 神策统计:首页商品点击 **/
        Map<String, Object> prop = new HashMap<>();
        // Finds the clicked product by id. If no match is found, position stays 0 and the name
        // sent comes from the first item.
        int position = 0;
        for (int i = 0; getCurrentData() != null && i < getCurrentData().length(); i++) {
            if (StringUtils.equals(productId, getCurrentData().optJSONObject(i).optString("id"))) {
                position = i;
                break;
            }
        }
        JSONObject product = null;
        if (!AppUtil.isNull(getCurrentData())) {
            product = getCurrentData().optJSONObject(position);
        }
        prop.put("clickPositionName", product == null ? "" : product.optString("productName"));//运营位名称
        prop.put("HomeClick_ProductNo", data.optString("productNo"));//商品编号
        prop.put("clickPositionID", productId);//运营位ID
        // The position is one-based: realPosition 0 on the "-1" tab gives "part50_1".
        prop.put("clickPosition", "-1".equals(belongCategory) ? "part50_" + (realPosition + 1) : "part4502_" + (realPosition + 1));//运营位置
        SensorsUtil.track("HomeClick", prop);
    }

    //为你推荐item点击
    @Override
    public void onHotKeyClick(JSONObject obj, int position) {
        if (!AppUtil.isNull(obj)) {
            String keyword = obj.optString("key");
            // Items without a keyword open nothing.
            if (StringUtils.isEmpty(keyword)) {
                return;
            }
            Map<String, Object> others = new HashMap<>();
            others.put("globalSearch", 6);
            others.put("keyword", keyword);
            others.put("belongCategory", obj.optString("categoryId"));
            others.put("caAttribute", obj.optString("caAttribute"));
            others.put("pageFrom", "TDRecommendKey");
            open(SearchResultT.class, others);
        }
    }

    //推荐列表产生曝光
    @Override
    public void onItemViewInvisible(int exposeview, long duration) {
        // exposeview indexes the cached array. An index with no object there gives null and sends
        // nothing.
        JSONArray data = getCurrentData();
        if (!AppUtil.isNull(data)) {
            JSONObject product = data.optJSONObject(exposeview);
            if (!AppUtil.isNull(product)) {
                Map<String, String> prop = new HashMap<>();
                prop.put("GetProductImp_position", "-1".equals(belongCategory) ? "part50_" + (exposeview + 1) : "part4502_" + (exposeview + 1));//曝光所在位置
                prop.put("GetProductImp_browseFrom", "-1".equals(belongCategory) ? "Home_TodaysDeal" : "Home_ThumbsUpItems");//曝光所在页面
                prop.put("GetProductImp_duration", duration + "");//曝光时长
                // Recommended-keyword cells have no product, so a fixed id is sent in its place.
                if ("RECOMMEND_KEY".equals(product.optString("showType"))) {//为你推荐时productId传000000
                    prop.put("GetProductImp_productId", "000000");//曝光的商品ID
                } else {
                    prop.put("GetProductImp_productId", product.optString("id"));//曝光的商品ID
                }
                prop.put("GetProductImp_productNo", product.optString("productNo"));//商品货号
                prop.put("GetProductImp_storeId", product.optString("storeId"));//店铺id
                LogServiceUtils.getInstance().send(prop);
            }
        }
    }

    /**
     * Only the end of an exposure is reported, because that is when its duration is known.
     */
    @Override
    public void onItemViewVisible(int exposeview) {
    }

}
