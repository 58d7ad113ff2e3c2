/*
 * Shows one tab's product list in a staggered grid, loading pages from the server and caching them
 * in the parent activity's allDatas map under the tab's "value" field. onCreate reads the
 * arguments that newInstance packed, and onCreateView builds the list, pull-to-refresh and endless
 * scrolling before calling loadData, which either renders the cached array or starts task 0.
 * doTask chooses the request from type and page, and taskDone replaces or extends the cache and
 * then calls loadData again to render it. Tasks 13 and 14 toggle wishlist state, and item
 * impressions are logged as items leave view while the page is visible. The taskRunning, loadMore
 * and haveMore flags are shared by the refresh, scroll and task callbacks and gate them.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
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
import com.jaldalio.lite.t.adapter.FloorProductAdapter;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloorFragment extends BaseFragment implements View.OnClickListener,
        FloorProductAdapter.AddToWishCallbak, RecycleViewScrollListener, RecycleViewExposureTrack.ItemExposeListener {
    /**
     * Argument keys: ARG_PAGE holds the tab JSON, ARG_PAGE1 the activity JSON, ARG_PAGE2
     * floorCardId, ARG_PAGE3 the int type, ARG_PAGE4 the tab position and ARG_PAGE5 entranceType.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_PAGE1 = "ARG_PAGE1";
    public static final String ARG_PAGE2 = "ARG_PAGE2";
    public static final String ARG_PAGE3 = "ARG_PAGE3";
    public static final String ARG_PAGE4 = "ARG_PAGE4";
    public static final String ARG_PAGE5 = "ARG_PAGE5";
    /**
     * Column counts for the grid; onCreateView uses two columns when the stored "isSingleRow" flag
     * is true or absent, and one otherwise.
     */
    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_TWO = 2;
    /**
     * Assigned in onAttach by a cast, so the host activity must be a HomeActivityFloorT or
     * attaching throws ClassCastException.
     */
    private HomeActivityFloorT parentT;
    public String category;
    private JSONObject activityData;
    private JSONObject wishlistData;
    private int type;
    private String entranceType;
    private JSONObject data;
    private FloorProductAdapter mFloorAdapter;
    private String floorCardId;
    /**
     * True when the last page request returned at least one item; next-page loads and page
     * increments require it.
     */
    private boolean haveMore;
    private boolean isPageShow;
    /**
     * Selects append mode (true, from endless scroll) or replace mode (false, from refresh) for
     * the next page result.
     */
    private boolean loadMore;
    private boolean taskRunning;
    /**
     * One-based page number, incremented in doTask before an append request and decremented in
     * taskDone if that request fails.
     */
    private int page = 1;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView scrollTopImg;

    /**
     * Request start time, set only for the promotion request and passed to the parent's timing
     * report in taskDone.
     */
    private long startTime;

    public FloorFragment() {
    }

    /**
     * Needs at least six entries with objs[0] non-null; entries 3 and 4 must be integer strings or
     * parseInt throws. Null entries are left out, so onCreate later reads 0 for the ints and null
     * for the strings.
     */
    public static FloorFragment newInstance(Object... objs) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, objs[0].toString());
        if (objs[1] != null) {
            args.putString(ARG_PAGE1, objs[1].toString());
        }
        if (objs[2] != null) {
            args.putString(ARG_PAGE2, objs[2].toString());
        }
        if (objs[3] != null) {
            args.putInt(ARG_PAGE3, Integer.parseInt(objs[3].toString()));
        }
        if (objs[4] != null) {
            args.putInt(ARG_PAGE4, Integer.parseInt(objs[4].toString()));
        }
        if (objs[5] != null) {
            args.putString(ARG_PAGE5, objs[5].toString());
        }
        FloorFragment fragment = new FloorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentT = (HomeActivityFloorT) activity;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        isPageShow = true;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        isPageShow = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = AppUtil.toJsonObject(getArguments().getString(ARG_PAGE));
        activityData = AppUtil.toJsonObject(getArguments().getString(ARG_PAGE1));
        floorCardId = getArguments().getString(ARG_PAGE2);
        type = getArguments().getInt(ARG_PAGE3);
        tabPos = getArguments().getInt(ARG_PAGE4);
        entranceType = getArguments().getString(ARG_PAGE5);
        // Stores the cache key under "value": typeName for type 1, nameEn otherwise, so a type 1
        // tab with typeName "Shoes" caches its products under "Shoes".
        if (!AppUtil.isNull(data)) {
            if (type == 1) {
                parentT.addKeyValue2JsonObject(data, "value", data.optString("typeName"));
            } else {
                parentT.addKeyValue2JsonObject(data, "value", data.optString("nameEn"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.floor_fragment_page, container, false);
        mRecycleView = (RecyclerView) rootView.findViewById(R.id.rv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        scrollTopImg = (ImageView) rootView.findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh restarts at page 1 in replace mode; if a task is running or the network
                // is down, the spinner is stopped at once.
                if (!taskRunning && parentT.isNetOk()) {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(0, null);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager((parentT.getSp("isSingleRow", true) ? SPAN_COUNT_TWO : SPAN_COUNT_ONE), StaggeredGridLayoutManager.VERTICAL);
        // 防止item位置发生交换，必须添加此代码
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        // The adapter is wrapped so that RecyclerViewStateUtils can show a loading or end footer
        // under the products.
        mFloorAdapter = new FloorProductAdapter(parentT, mRecycleView, this);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter =
                new HeaderAndFooterRecyclerViewAdapter(mFloorAdapter);
        mRecycleView.setAdapter(headerAndFooterRecyclerViewAdapter);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        // The spinner starts on here; loadData stops it on a cache hit, otherwise taskDone stops
        // it when the request ends.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        loadData();
        return rootView;
    }

    /**
     * Loads the next page when scrolling reaches the end and tracks item exposure on every scroll.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // A footer already in the Loading state means a page request is in flight, so this
            // call is ignored.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }

            // loading more
            if (!taskRunning && haveMore && parentT.isNetOk()) {
                // The footer shows Loading until taskDone switches it to TheEnd.
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Restarts exposure tracking on every scroll event; results arrive in
            // onItemViewVisible and onItemViewInvisible.
            RecycleViewExposureTrack.getInstance().init(recyclerView).startTrack(FloorFragment.this);
        }
    };

    /**
     * Toggles between one and two columns; any count other than 1 becomes 1.
     */
    public void switchLayout() {
        mStaggeredGridLayoutManager.setSpanCount(mStaggeredGridLayoutManager.getSpanCount() == 1 ? 2 : 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public com.android.http.HttpResult doTask(int taskId, Object... input) throws Exception {
        if (13 == taskId) {
            // Tasks 13 and 14 collect or uncollect the product from add2Wish, using its "id"
            // unless that is 0, then "productId"; with no wishlistData the id sent is 0.
            return HttpService.collectProduct((wishlistData != null ? (wishlistData.optLong("id") == 0L ? wishlistData.optLong("productId") : wishlistData.optLong("id")) : 0), "");
        } else if (14 == taskId) {
            return HttpService.unCollectProduct((wishlistData != null ? (wishlistData.optLong("id") == 0L ? wishlistData.optLong("productId") : wishlistData.optLong("id")) : 0));
        }
        taskRunning = true;
        // Only append mode moves the page forward: page 2 becomes 3 here, and a failed result puts
        // it back to 2 in taskDone.
        if (loadMore && haveMore) {
            page++;
        }
        // Type 1 queries floor products by tab id and floorCardId; other types need both the
        // activity and tab JSON for the promotion request.
        if (type == 1) {
            if (data != null) {
                return HttpService.queryFloorProduct(data.optString("id"), floorCardId, page);
            }
        } else if (activityData != null && this.data != null) {
            startTime = System.currentTimeMillis();
            return HttpService.getPromotionProductData4PageTurn(activityData.optString("activityId"), this.data.optString("id"), entranceType, page);
        }
        // Reached when the JSON needed for the request is absent.
        return super.doTask(taskId, input);
    }

    /**
     * Zero-based tab index, shown one-based in impression positions.
     */
    private int tabPos;

    @Override
    public void taskDone(int taskId, com.android.http.HttpResult httpResult) {
        taskRunning = false;
        // Undoes the page increment from doTask when an append request returns nothing or fails.
        if (0 == taskId && loadMore && haveMore && (httpResult == null || !httpResult.isSuccess())) {
            page--;
        }
        if (mRecycleView != null) {
            // Every task outcome, wishlist ones included, resets the footer to TheEnd and
            // re-enables refresh.
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        // A null result shows a toast and is not forwarded to the parent.
        if (httpResult == null) {
            parentT.toast("Sorry, the page you requested was not found!");
            return;
        }

        if (httpResult.isSuccess()) {
            if (0 == taskId) {
                if (type != 1) {
                    parentT.doSensorsTask2("getPromotionProductData4PageTurn", true, startTime);
                }
                JSONArray datas = AppUtil.toJsonArray((String) httpResult.payload);
                JSONObject shareJson = AppUtil.toJsonObject((String) httpResult.shareModel);
                if (!AppUtil.isNull(shareJson)) {
                    initShareView(shareJson);
                }
                // Replace mode overwrites the cached array; append mode copies the new items onto
                // the end of the existing array under the same key, creating it if absent.
                if (!loadMore) {
                    parentT.allDatas.put(data.optString("value"), datas);
                } else {
                    JSONArray dd = parentT.allDatas.get(data.optString("value"));
                    if (dd == null) {
                        dd = new JSONArray();
                    }
                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        dd.put(datas.optJSONObject(i));
                    }
                    parentT.allDatas.put(data.optString("value"), dd);
                }
                // An empty page turns paging off until the next refresh result arrives.
                this.haveMore = datas.length() > 0;
                // The key is now cached, so loadData renders it without another request.
                loadData();
            }
            // Wishlist results update the item's state and return without reaching the parent's
            // taskDone.
            if (13 == taskId || 14 == taskId) {
                mFloorAdapter.refreshWishListState(wishlistData, taskId == 13);
                return;
            }
        } else {
            parentT.toast(httpResult.returnMsg);
        }
        parentT.taskDone(taskId, httpResult);
    }

    private void initShareView(JSONObject shareJson) {
        parentT.setShareMsg(shareJson.optString("icon"), shareJson.optString("url"));
    }

    /**
     * The cache lives in the parent activity, so a recreated view for a tab that already loaded
     * renders its stored array with no request.
     */
    private void loadData() {
        if (parentT.allDatas.containsKey(data.optString("value"))) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mFloorAdapter.refreshDatas(parentT.allDatas.get(data.optString("value")));
        } else {
            executeWeb(0, null);
        }
    }

    RecyclerView mRecycleView;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    public String selectedProductId;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scroll_top_img:
                // Jumps to the first item and hides the button until scrolling shows it again.
                mRecycleView.scrollToPosition(0);
                scrollTopImg.setVisibility(View.GONE);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onScrollPositon() {
        // 使StaggeredGridLayoutManager的缓存失效
        mStaggeredGridLayoutManager.invalidateSpanAssignments();

        // The button appears once the first visible item of the first column is at position 3 or
        // later, so position 5 shows it and position 2 hides it.
        if (mRecycleView != null && mRecycleView.getLayoutManager() != null) {
            int firstVisibleItemPositions[] = ((StaggeredGridLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPositions(null);

            scrollTopImg.setVisibility(firstVisibleItemPositions[0] < 3 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void add2Wish(JSONObject data) {
        // Acts only when the login check passes; an item already marked isCollect runs task 14 to
        // uncollect it, otherwise task 13 collects it.
        if (parentT.checkLoginAndRegStateFinsh()) {
            wishlistData = data;
            if (data.optBoolean("isCollect")) {
                doTask(14);
            } else {
                doTask(13);
            }
        }
    }

    @Override
    public void onItemViewVisible(int position) {
    }

    /**
     * Logs an impression when an item leaves view, only while the page is visible and the adapter
     * has data.
     */
    @Override
    public void onItemViewInvisible(int position, long duration) {
        if (!isPageShow || null == mFloorAdapter || AppUtil.isNull(mFloorAdapter.getCommonDatas())) {
            return;
        }
        JSONObject json = mFloorAdapter.getCommonDatas().optJSONObject(position);

        if (!AppUtil.isNull(json)) {
            HashMap<String, String> params = new HashMap<>();
            // Position is tab and item index, both one-based: tabPos 0 and position 4 give
            // "tab1_5".
            params.put("GetProductImp_position", String.format("tab%s_%s", tabPos + 1, position + 1));
            params.put("GetProductImp_browseFrom", parentT.getOrderFrom());
            params.put("GetProductImp_duration", duration + "");
            params.put("GetProductImp_productId", json.optString("productId"));
            params.put("GetProductImp_productNo", json.optString("productNo"));
            params.put("GetProductImp_storeId", json.optString("storeId"));
            LogServiceUtils.getInstance().send(params);
        }
    }
}
