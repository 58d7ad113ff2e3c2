/*
 * Shows one store's home tab: a header built from the store page JSON passed in the arguments
 * (store info, follow button, coupon and promotion entries, ad banners) above a two-column
 * staggered grid of recommended products fetched page by page. Every network action goes through
 * executeWeb with a task id, doTask performs the request for that id, and taskDone applies the
 * result, both switching on the same ids: 0 products, 1 coupon claim, 2 follow or unfollow, 13 and
 * 14 wishlist add and remove. The fields page, taskRunning, loadMore and haveMore are shared by
 * pull-to-refresh, endless scrolling and these tasks, so that the refresh and scroll triggers do
 * not start a product request while one is running. The host activity is cast to StoreDT in
 * onAttach and supplies view helpers, toasts, shared prefs and login checks.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.StoreProductAdapter;
import com.jaldalio.lite.t.dialog.DialogCoupons;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.sub.AboutUsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class StoreHomeFragment extends BaseFragment implements View.OnClickListener, StoreProductAdapter.Add2WishlistCallback, RecycleViewScrollListener {

    /**
     * Bundle key under which newInstance stores the store page JSON as a string, read back and
     * parsed in onCreate.
     */
    public static final String ARG_HOME_PAGE = "ARG_HOME_PAGE";

    /**
     * Store page JSON from the arguments; every header section and the sellerId of the product
     * request are read from it.
     */
    private JSONObject originalData;

    /**
     * Page for task 0; pull-to-refresh sets it back to 1, doTask advances it in load-more mode,
     * and revertFailedTask steps it back when that request fails.
     */
    private int page = 1;

    public String category, selectedProductId;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private StoreProductAdapter mShopAdapter;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    /**
     * filterCategorys comes from the shared pref SP_STORE_SORT_TYPE; selectFilterCategory is the
     * first object of its array "1", whose "key" is sent as the category of the product query, or
     * 0 when there is none.
     */
    private JSONObject filterCategorys, selectFilterCategory;

    /**
     * Host activity, set in onAttach by a cast, so attaching this fragment to any other activity
     * throws ClassCastException.
     */
    private StoreDT parentT;
    /**
     * taskRunning blocks refresh and load-more from starting a second product request; loadMore
     * makes the next task 0 append instead of replace; haveMore is true when the last page
     * returned at least one product.
     */
    private boolean taskRunning, loadMore, haveMore;
    private LinearLayout freeShipMainLayout;
    private DialogFreeShip mDialogFreeShip;
    private JSONArray freeShipTipList;
    private String freeShipTitle;

    private CustomListView mCustomListView;
    private JSONArray storeCouponList;
    private LinearLayout couponLayout;
    private DialogCoupons mDialogCoupons;
    private JSONObject storeData;
    private boolean isFollowed;
    private View headerView;
    private TextView recommendedTitleTxt;
    /**
     * Recommended products shown in the grid, built up page by page; it stays null until the first
     * successful task 0, which is how loadData knows whether to fetch.
     */
    private JSONArray recommededProductList;

    /**
     * Index in storeCouponList of the coupon chosen in the dialog; both doTask and taskDone read
     * it for task 1.
     */
    private int selectPos;
    /**
     * Product whose wishlist state is being toggled; tasks 13 and 14 send its "id", or 0 when it
     * is null.
     */
    private JSONObject wishlistData;

    /**
     * Only args[0] is used, so a call with no arguments throws ArrayIndexOutOfBoundsException; the
     * object is stored as a string because a Bundle cannot hold a JSONObject.
     */
    public static StoreHomeFragment newInstance(JSONObject... args) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_HOME_PAGE, args[0].toString());
        StoreHomeFragment instance = new StoreHomeFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentT = (StoreDT) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was made through newInstance or given
        // arguments some other way.
        originalData = AppUtil.toJsonObject(getArguments().getString(ARG_HOME_PAGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_home_page, container, false);
        // The header is inflated through the activity and later attached to the list as its
        // header, so adapter position 0 is this header.
        View mHeaderView = parentT.inflateView(R.layout.fragment_store_home_page_header);
        filterCategorys = AppUtil.toJsonObject(parentT.getSp("SP_STORE_SORT_TYPE", ""));
        if (!AppUtil.isNull(filterCategorys) && !AppUtil.isNull(filterCategorys.optJSONArray("1")))
            selectFilterCategory = filterCategorys.optJSONArray("1").optJSONObject(0);
        scrollTopImg = rootView.findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        // A refresh while a task runs or the network is down just stops the spinner; otherwise it
        // switches to replace mode from page 1 and starts task 0.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!taskRunning && parentT.isNetOk()) {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(0, null);
                } else mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // columns on its own, and onScrollPositon asks it to reassign spans instead.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mShopAdapter = new StoreProductAdapter(parentT, 1, this);
        // The wrapper adds header support, which shifts every product by one position; the
        // exposure callback below subtracts that one.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(mShopAdapter);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        // The spinner is started here because the first loadData of a fresh fragment always
        // fetches, and taskDone stops it.
        mSwipeRefreshLayout.setRefreshing(true);
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        // The same listener both triggers load-more and, through setRecycleViewScrollListener,
        // calls onScrollPositon to toggle the scroll-to-top button.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        // Fills the header from originalData before the list data is requested.
        initStoreDT(mHeaderView);
        loadData();
        // Exposure tracking is tied to the fragment lifecycle; only the invisible event is logged,
        // with how long the item was on screen.
        RecycleViewExposureTrack.getInstance().init(mRecyclerView).startTrack(getLifecycle(), new RecycleViewExposureTrack.ItemExposeListener() {
            @Override
            public void onItemViewVisible(int position) {
            }

            @Override
            public void onItemViewInvisible(int position, long duration) {
                if (!AppUtil.isNull(recommededProductList)) {
                    // Position 0 is the header, so position 1 maps to product index 0; the header
                    // itself gives index -1, for which optJSONObject returns null and nothing is
                    // sent.
                    JSONObject product = recommededProductList.optJSONObject(position - 1);
                    if (product != null) {
                        // Example of the position string: position 1 gives "1_1", 2 gives "1_2", 3
                        // gives (3+1)/2 = 2 and column 1, so "2_1", and 4 gives "2_2".
                        HashMap<String, String> exposeDataMap = new HashMap<>();
                        // position is reported as "row_column" for the two-column grid
                        exposeDataMap.put("GetProductImp_position", String.format("%s_%s", (position + 1) / 2, position % 2 == 0 ? 2 : 1));
                        exposeDataMap.put("GetProductImp_browseFrom", "Recommend_Store");
                        exposeDataMap.put("GetProductImp_duration", duration + "");
                        exposeDataMap.put("GetProductImp_productId", product.optString("id"));
                        exposeDataMap.put("GetProductImp_productNo", product.optString("productNo"));
                        exposeDataMap.put("GetProductImp_storeId", product.optString("storeId"));
                        LogServiceUtils.getInstance().send(exposeDataMap);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * If the product list is already loaded, the spinner is stopped and the whole list is handed
     * to the adapter; otherwise task 0 is started. After each successful task 0 the list is
     * non-null, so this refreshes the grid, and a view recreated after loading reuses the list
     * without a request.
     */
    private void loadData() {
        if (recommededProductList != null) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            // The full list is passed each time, including all appended pages, not only the newest
            // page.
            mShopAdapter.refreshDatas(recommededProductList);
        } else executeWeb(0, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the runtime for a garbage collection at every pause; the runtime may ignore the
        // request.
        System.gc();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Scroll-to-top button; onScrollPositon shows it once the first visible item is at position 9
     * or beyond, and tapping it jumps to the top and hides it.
     */
    private ImageView scrollTopImg;

    /**
     * Handles the scroll-to-top button, the coupon entry and the promotion entry; the early
     * returns for empty lists still report the click to analytics, as the final line does for the
     * other paths.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scroll_top_img:
                mRecyclerView.scrollToPosition(0);
                scrollTopImg.setVisibility(View.GONE);
                break;
            case R.id.ll_coupons:
                if (AppUtil.isNull(storeCouponList)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                SensorsUtil.track("StoreHomeFeaturesClick", "StoreHomeFeaturesClick_ButtonName", "Coupons");
                // The coupon dialog is kept while it exists and reused on later taps; closeDialog
                // clears it, so the next tap builds a new one from the current storeCouponList.
                if (mDialogCoupons == null) {
                    mDialogCoupons = new DialogCoupons(parentT, null, storeCouponList);
                    mDialogCoupons.setCouponListener(new DialogCoupons.CouponListener() {
                        @Override
                        public void onGetCoupon(int pos) {
                            // selectPos must be set before executeWeb(1) because doTask reads it
                            // to pick the coupon id.
                            selectPos = pos;
                            executeWeb(1, null);
                        }

                        @Override
                        public void closeDialog() {
                            mDialogCoupons = null;
                        }

                        @Override
                        public void notLogin() {
                            parentT.checkLoginAndRegStateFinsh();
                        }
                    });
                }
                // The dialog is only shown while the host activity is still a valid context for
                // it.
                if (parentT.isValidContext(parentT)) mDialogCoupons.show();
                break;
            case R.id.ll_freeship:
                if (AppUtil.isNull(freeShipTipList)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                SensorsUtil.track("StoreHomeFeaturesClick", "StoreHomeFeaturesClick_ButtonName", "Discount");
                // Unlike the coupon dialog, the promotion dialog is built once and reused for the
                // fragment's lifetime.
                if (mDialogFreeShip == null)
                    mDialogFreeShip = new DialogFreeShip(parentT, null, freeShipTipList, freeShipTitle);
                if (parentT.isValidContext(parentT)) mDialogFreeShip.show();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters: storeCouponList is set before initCouponsLayout reads it, and the coupon and
     * promotion layouts must be initialized before their visibility is checked below. headerView
     * is kept so a failed follow request can redraw the button.
     */
    private void initStoreDT(View mHeaderView) {
        storeCouponList = originalData.optJSONArray("storeCouponList");
        headerView = mHeaderView;
        recommendedTitleTxt = mHeaderView.findViewById(R.id.product_recommended_title_txt);
        initStoreInfo(mHeaderView);
        initCouponsLayout(mHeaderView);
        initFreeShopLayout(mHeaderView);
        initStoreAd(mHeaderView);
        LinearLayout llCouponAndFreeship = mHeaderView.findViewById(R.id.ll_coupon_and_freeship);
        // The shared row is hidden only when both the coupon and the promotion entries are hidden.
        if (couponLayout.getVisibility() == View.VISIBLE || freeShipMainLayout.getVisibility() == View.VISIBLE) {
            llCouponAndFreeship.setVisibility(View.VISIBLE);
        } else llCouponAndFreeship.setVisibility(View.GONE);
    }

    /**
     * storeData is kept for the follow request and for banner click analytics; tapping the logo,
     * name or grade image opens the store info page through mListener.
     */
    private void initStoreInfo(View mHeaderView) {
        storeData = originalData.optJSONObject("store");
        ImageView storeLogoImg = mHeaderView.findViewById(R.id.store_logo_img);
        TextView storeNameTxt = mHeaderView.findViewById(R.id.store_name_txt);
        ImageView storeGradeImg = mHeaderView.findViewById(R.id.store_grade_img);
        storeNameTxt.getPaint().setFakeBoldText(true);
        TextView followerCountTxt = mHeaderView.findViewById(R.id.follower_count_txt);
        Glide.with(parentT).load(storeData.optString("storeHeadImg")).transform(new CropCircleTransformation()).into(storeLogoImg);
        storeNameTxt.setText(storeData.optString("storeName"));
        Glide.with(parentT).load(originalData.optString("gradeShow")).into(storeGradeImg);
        parentT.initViewFont(followerCountTxt);
        // Example: a followerCount of "120" shows as "120" followed by a space and the localized
        // followers word.
        followerCountTxt.setText(String.format("%s %s", originalData.optString("followerCount"), parentT.id2String(R.string.product_detail_followers)));
        // The preferred-store image is only loaded when a non-blank URL is present; otherwise the
        // view keeps what the layout gives it.
        if (StringUtils.isNotBlank(originalData.optString("preferredStoreImage"))) {
            Glide.with(parentT).load(originalData.optString("preferredStoreImage")).into((ImageView) mHeaderView.findViewById(R.id.prefer_store_img));
        }
        storeLogoImg.setOnClickListener(mListener);
        storeNameTxt.setOnClickListener(mListener);
        storeGradeImg.setOnClickListener(mListener);
        isFollowed = originalData.optBoolean("isFollowed");
        updateFollowBtn(mHeaderView);
    }

    /**
     * Called again after every follow state change; it looks up the button in the given header,
     * redraws text and background from isFollowed, and sets a fresh click listener each time.
     */
    private void updateFollowBtn(View mHeaderView) {
        TextView followBtn = mHeaderView.findViewById(R.id.store_follow_btn);
        followBtn.setText(isFollowed ? parentT.id2String(R.string.store_following) : parentT.id2String(R.string.store_follow));
        followBtn.setBackgroundResource(isFollowed ? R.drawable.round_gray_full_100 : R.drawable.round_orange_full_100);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and the button redrawn before the request, because doTask
                // reads isFollowed to choose between collectStore and unCollectStore. Reordering
                // these lines would send the opposite call. A failed request reverts the flag.
                if (parentT.checkLoginAndRegStateFinsh()) {
                    isFollowed = !isFollowed;
                    updateFollowBtn(mHeaderView);
                    executeWeb(2, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The coupon entry is shown only when the store has coupons; its text is the copywriting label
     * followed by the count, for example a count of 3 gives the label then "(3)".
     */
    private void initCouponsLayout(View mHeaderView) {
        couponLayout = mHeaderView.findViewById(R.id.ll_coupons);
        if (!AppUtil.isNull(storeCouponList)) {
            parentT.showView(couponLayout);
            TextView couponCountTxt = mHeaderView.findViewById(R.id.tv_coupon_count);
            couponCountTxt.setText(String.format(parentT.getCopywritingData().optString("storeDetailCoupon") + "(%s)", originalData.optString("couponCount")));
            couponLayout.setOnClickListener(this);
        } else parentT.hideView(couponLayout, true);
    }

    private void initFreeShopLayout(View mHeaderView) {
        // Promotions come from "storePromotionList"; when originalData is null both values stay
        // null and the entry is hidden.
        freeShipTipList = originalData == null ? null : originalData.optJSONArray("storePromotionList");
        freeShipTitle = originalData == null ? null : originalData.optString("storePromotionTitle");
        freeShipMainLayout = mHeaderView.findViewById(R.id.ll_freeship);
        if (!AppUtil.isNull(freeShipTipList)) {
            parentT.showView(freeShipMainLayout);
            TextView discountCountTxt = mHeaderView.findViewById(R.id.tv_discount_count);
            parentT.initViewFont(discountCountTxt);
            // Example: a title "X" with 3 promotion entries shows "X(3)"; the count is the list
            // length, not a server field.
            discountCountTxt.setText(freeShipTitle + String.format("(%s)", freeShipTipList.length()));
            freeShipMainLayout.setOnClickListener(this);
        } else parentT.hideView(freeShipMainLayout, true);
    }

    /**
     * Called as the list nears its end; while the footer already shows Loading it only waits,
     * otherwise it starts a load-more when no task runs, another page may exist and the network is
     * up.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@LoadMore", "the state is Loading, just wait..");
            } else {
                if (!taskRunning && haveMore && parentT.isNetOk()) {
                    // loading more
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 20, LoadingFooter.State.Loading, null);
                    loadMore = true;
                    taskRunning = true;
                    executeWeb(0, null);
                }
            }
        }
    };

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        HashMap<String, Object> map;
        if (1 == taskId) {
            return HttpService.fetchStoreCoupon(storeCouponList.optJSONObject(selectPos).optLong("id"), "Store");
        } else if (taskId == 0) {
            // Set here as well because the first load from loadData reaches this task without
            // setting the flag.
            taskRunning = true;
            // The page only advances in load-more mode while more pages are expected; example:
            // page 1 is loaded, a scroll to the end asks for page 2, while a refresh resets to
            // page 1 with loadMore false and sends page 1 unchanged.
            if (loadMore && haveMore) {
                page++;
            }
            // "-3" and the empty string are passed as they stand; the category is the selected
            // filter key or 0.
            return HttpService.queryStoreProduct(originalData.optJSONObject("store").optString("sellerId"), "-3", "", selectFilterCategory != null ? selectFilterCategory.optLong("key") : 0, page);

        } else if (2 == taskId) {
            map = new HashMap<>();
            map.put("storeId", storeData.optLong("id"));
            // isFollowed was already flipped by the button, so true here means the user just chose
            // to follow and collectStore is called.
            return HttpService.doHttp(isFollowed ? "StorePortal/collectStore" : "StorePortal/unCollectStore", map);

        }else if (13 == taskId) {
            return HttpService.collectProduct(wishlistData != null ? wishlistData.optLong("id") : 0, "");
        } else if (14 == taskId) {
            return HttpService.unCollectProduct(wishlistData != null ? wishlistData.optLong("id") : 0);

        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult hr) {
        taskRunning = false;
        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        // With no result, a toast is shown and parentT.taskDone is never reached.
        if (hr == null) {
            revertFailedTask(taskId);
            parentT.toast("Sorry, the page you requested was not found!");
            return;
        }

        if (hr.isSuccess()) {
            JSONObject obj;
            if (1 == taskId) {
                obj = storeCouponList.optJSONObject(selectPos);
                // The chosen coupon entry in storeCouponList is marked as fetched, then an open
                // dialog is asked to refresh.
                parentT.addKeyValue2JsonObject(obj, "fetched", true);
                if (mDialogCoupons != null) mDialogCoupons.refreshDialog();
                parentT.toast(getResources().getString(R.string.success_coupon_txt));
                // The store screen's own task 1 is its store info, which this reply would replace.
                return;
            } else if (taskId == 0) {
                // On refresh the new page replaces the list; on load-more it is appended, so pages
                // of 20 and 20 items give a list of 40.
                JSONArray jsonArray = AppUtil.toJsonArray((String) hr.payload);
                if (!loadMore) {
                    recommededProductList = jsonArray;
                } else {
                    if (recommededProductList == null) recommededProductList = new JSONArray();
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        recommededProductList.put(jsonArray.optJSONObject(i));
                    }
                }
                // An empty page sets haveMore to false, which stops onLoadNextPage from requesting
                // further pages until a refresh.
                haveMore = jsonArray.length() > 0 ? true : false;
                loadData();
                // The recommended title is hidden first and shown again only when the list has at
                // least one product.
                parentT.hideView(recommendedTitleTxt, true);
                if (recommededProductList != null && recommededProductList.length() > 0) {
                    parentT.initViewFont(recommendedTitleTxt);
                    recommendedTitleTxt.getPaint().setFakeBoldText(true);
                    parentT.showView(recommendedTitleTxt);
                }
            } else if (2 == taskId) {
                // The button already shows the new state, so a successful follow call needs no
                // further work and skips parentT.taskDone.
                return;
            }else if (13 == taskId || 14 == taskId) {
                // The adapter updates that product's wishlist state; true for task 13 means it is
                // now collected.
                mShopAdapter.refreshWishListState(wishlistData, 13 == taskId);
            }
        } else {
            // A failed result undoes local changes for its task and shows the server message, then
            // still reaches parentT.taskDone.
            revertFailedTask(taskId);
            parentT.toast(hr.returnMsg);
        }

        // Reached by successful tasks other than 1 and 2 and by every non-null failed result.
        parentT.taskDone(taskId, hr);
    }

    /**
     * Example: a load-more for page 2 fails, page returns to 1, so the next scroll asks for page 2
     * again.
     */
    private void revertFailedTask(int taskId) {
        // A failed load-more gives back the page it advanced, and a failed follow call restores
        // the previous state.
        if (0 == taskId && loadMore && haveMore) page--;
        if (2 == taskId) {
            isFollowed = !isFollowed;
            if (headerView != null) updateFollowBtn(headerView);
        }
    }

    /**
     * Opens the store info web page only when the store page JSON has a "storeInfoUrl" object,
     * passing its title and url plus share text and the shop URL.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isNull(originalData.optJSONObject("storeInfoUrl"))) {
                Map<String, Object> parmasTemp = new HashMap<String, Object>();
                parmasTemp.put("title", originalData.optJSONObject("storeInfoUrl").optString("title"));
                parmasTemp.put("url", originalData.optJSONObject("storeInfoUrl").optString("url"));
                parmasTemp.put("moreShareContent", parentT.gl("Check out this cool store on ShopHub", "Voir ce super magasin dans ShopHub ?") + "\n");
                parmasTemp.put("moreShareContentUrl", originalData.optString("shopUrl"));
                parmasTemp.put("moreType", 1);
                parentT.openWebView(parmasTemp);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onScrollPositon() {
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            int[] firstVisible = ((StaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
            scrollTopImg.setVisibility(firstVisible[0] < 9 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void add2Wishlist(JSONObject product) {
        if (!parentT.checkLoginAndRegStateFinsh()) return;
        wishlistData = product;
        if(wishlistData.optBoolean("isCollect")){
            executeWeb(14, null);
        }else{
            executeWeb(13, null);
        }
    }

    /**
     * Turns goStoreTag into the "orderFrom" source tag for banner clicks and saves it in shared
     * prefs; a missing or unlisted code leaves it empty, and code 3 uses "browseStoreFrom", or a
     * single space when that is blank.
     */
    private void initStoreAd(View mHeaderView) {
        JSONArray adBanners = originalData.optJSONArray("bannerList");
        // source tag of the store visit, used as "orderFrom" for banner clicks
        String tag = "";
        switch (originalData.optInt("goStoreTag")) {
            case 1:
                tag = "Store_FromProductDT_FromBanner";
                break;
            case 11:
                tag = "Store_FromWishlist_FromBanner";
                break;
            case 4:
                tag = "Store_FromCart_FromBanner";
                break;
            case 6:
                tag = "Store_FromOrderDT_FromBanner";
                break;
            case 5:
                tag = "Store_FromCoupon_FromBanner";
                break;
            case 2:
                tag = "Store_FromStoreFollowed_FromBanner";
                break;
            case 9:
                tag = "Store_ScanCode_FromBanner";
                break;
            case 8:
                tag = "Store_Search_FromBanner";
                break;
            case 7:
                tag = "Store_FromCheckout_FromBanner";
                break;
            case 3:
                tag = String.format("Store_%s_FromBanner", StringUtils.isNotBlank(originalData.optString("browseStoreFrom")) ? originalData.optString("browseStoreFrom") : " ");
                break;
            case 12:
                tag = "Store_Messages_FromBanner";
                break;
            case 10:
                tag = "Store_StoreCollections_FromBanner";
                break;
        }
        // Saved before the null checks below, so the tag is stored even when there is no banner
        // list view.
        parentT.setSp("orderFrom", tag);
        if (mHeaderView == null) return;
        mCustomListView = mHeaderView.findViewById(R.id.store_ad_listview);
        if (mCustomListView == null) return;
        // The banner list is hidden first and shown only when the store has banners.
        parentT.hideView(mCustomListView, true);
        if (!AppUtil.isNull(adBanners)) {
            parentT.showView(mCustomListView);
            BannerAdapter mBannerAdapter = new BannerAdapter(parentT);
            mCustomListView.setAdapter(mBannerAdapter);
            mBannerAdapter.fillNewData(adBanners);
        }
    }

    /**
     * Shows each banner as a full-width image of fixed ratio; a tap reports the banner to
     * analytics and then routes by its target.
     */
    public class BannerAdapter extends JsonArrayAdapter {
        private int imgW, imgH, screenWidth;
        private BaseT baseT;

        public BannerAdapter(Activity context) {
            super(context);
            baseT = (BaseT) context;
            screenWidth = DeviceInfo.getScreenWidth(context);
            imgW = screenWidth;
            // The height is a fixed fraction of the screen width; a 1080 pixel screen gives 1080 *
            // 0.3888889 = 420 pixels.
            imgH = (int) (imgW * 0.3888889F);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when none is given.
            if (convertView == null) convertView = mInflater.inflate(R.layout.product_detail_feedback_image_cell2, null);
            fillConvertView(convertView, (JSONObject) getItem(position), position);
            return convertView;
        }

        public void fillConvertView(View convertView, JSONObject each, int position) {
            FrameLayout layout = ViewHolder.get(convertView, R.id.shop_image_layout);
            GifImageView imageView = ViewHolder.get(convertView, R.id.feedback_img);
            // Sizes are set on every bind so a reused row always gets the banner dimensions.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(imgW, imgH));
            layout.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));
            Glide.with(baseT).load(each.optString("src")).into(imageView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppUtil.isNull(each)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("StoreBannerClick_StoreId", storeData != null ? storeData.optString("id") : "");
                        map.put("StoreBannerClick_StoreName", storeData != null ? storeData.optString("storeName") : "");
                        map.put("StoreBannerClick_BannerName", each.optString("title"));
                        map.put("StoreBannerClick_BannerId", each.optString("id"));
                        SensorsUtil.track("StoreBannerClick", map);
                        // A banner with a blank target is only reported to analytics and opens
                        // nothing.
                        String s = each.optString("target");
                        if (StringUtils.isBlank(s)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        Map<String, Object> parmasTemp = new HashMap<String, Object>();
                        parmasTemp.put("title", each.optString("title"));
                        parmasTemp.put("url", s);
                        // With jumpType 0, a non-blank requestParameter whose activityId is 0
                        // routes by the target like the else branch does; any other
                        // requestParameter opens HomeActivityFloorT with the banner's data. A
                        // non-zero jumpType always routes by the target.
                        if (each.optInt("jumpType") == 0) {
                            if (StringUtils.isNotBlank(each.optString("requestParameter")) && each.optJSONObject("requestParameter").optLong("activityId") == 0) {
                                // A target starting with "banner" opens a native page and one
                                // starting with "http" opens a web view. A target containing
                                // "aboutJaldalio" opens AboutUsT. Any other target does nothing.
                                if (s.startsWith("banner")) {
                                    parentT.goNativePage(s, baseT.getSp("orderFrom", ""), 0);
                                } else if (s.startsWith("http") || s.startsWith("https")) {
                                    parmasTemp.put("orderFrom", baseT.getSp("orderFrom", ""));
                                    parmasTemp.put("moreShareContent", parentT.gl("Check out this cool store on ShopHub", "Voir ce super magasin dans ShopHub ?") + "\n");
                                    parmasTemp.put("moreShareContentUrl", originalData.optString("shopUrl"));
                                    parmasTemp.put("moreType", 1);
                                    parentT.openWebView(parmasTemp);
                                } else if (s.contains("aboutJaldalio")) {
                                    open(AboutUsT.class);
                                }
                            } else {
                                // The floor page receives the banner title, image, id, raw
                                // requestParameter, entrance type and the stored orderFrom;
                                // position 0 and type 2 are passed as they stand.
                                Map<String, Object> objectMap = new HashMap<>();
                                objectMap.put("title", each.optString("title"));
                                objectMap.put("img", each.optJSONObject("requestParameter") != null ? each.optJSONObject("requestParameter").optString("bannerImg") : "");
                                objectMap.put("id", each.optString("id"));
                                objectMap.put("requestParameter", each.optString("requestParameter"));
                                objectMap.put("position", 0);
                                objectMap.put("type", 2);
                                objectMap.put("orderFrom", baseT.getSp("orderFrom", ""));
                                objectMap.put("entranceType",each.optString("entranceType"));
                                open(HomeActivityFloorT.class, objectMap);
                            }
                        } else {
                            // A target starting with "banner" opens a native page, one starting
                            // with "http" a web view, one containing "aboutJaldalio" the about
                            // screen, and any other target nothing.
                            if (s.startsWith("banner")) {
                                parentT.goNativePage(s, baseT.getSp("orderFrom", ""), 0);
                            } else if (s.startsWith("http") || s.startsWith("https")) {
                                parmasTemp.put("orderFrom", baseT.getSp("orderFrom", ""));
                                parmasTemp.put("moreShareContent", parentT.gl("Check out this cool store on ShopHub", "Voir ce super magasin dans ShopHub ?") + "\n");
                                parmasTemp.put("moreShareContentUrl", originalData.optString("shopUrl"));
                                parmasTemp.put("moreType", 1);
                                parentT.openWebView(parmasTemp);
                            } else if (s.contains("aboutJaldalio")) {
                                open(AboutUsT.class);
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
