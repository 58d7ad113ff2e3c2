/*
 * Shows the shopping cart as an expandable list of stores and their products inside the header of
 * a grid RecyclerView, with pages of recommended products below it. Cart detail from the server is
 * split into mStoreGroups and a shopId-keyed map of product arrays. The "isChoosed" flags on those
 * JSON objects drive selection, totals, deletion and checkout, and every selection change ends in
 * calucate, which rebuilds the selected-sku collections and asks the server for prices. Numbered
 * tasks passed to executeWeb match the branches of doTask, which builds each request, and
 * taskDone, which applies each result. parentT.taskRunning is shared with the host activity so
 * that refreshes and page loads do not overlap, and choices are mirrored into a global status
 * object saved to preferences so they survive a reload.
 */
package com.jaldalio.lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CustomExpandableListView;
import com.android.widgets.CustomListView;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderSpanSizeLookup;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.LowPriceProductAdapter;
import com.jaldalio.lite.t.adapter.ShopCartAdapter;
import com.jaldalio.lite.t.adapter.ShopCartInvalidAdapter;
import com.jaldalio.lite.t.dialog.CartSKUPop;
import com.jaldalio.lite.t.dialog.DialogAccountRecommend;
import com.jaldalio.lite.t.dialog.DialogCoupons;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.m0.CartCheckOutT;
import com.jaldalio.lite.t.m0.LowPriceProductListT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.user.VerifyMobileT;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.t.util.TimeCountForNoHandler;
import com.jaldalio.lite.t.view.WrapContentLinearLayoutManager;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the listener for its adapters, dialogs, SKU popup, gesture view and timer, so each cart
 * edit routes back into this class and ends in calucate or in one of the numbered server tasks.
 */
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener, ShopCartAdapter.ModifyCountInterface, ShopCartAdapter.CheckInterface, ShopCartAdapter.GoStoreInterface, ShopCartAdapter.GoProductDTInterface, ShopCartAdapter.SelectCouponInterface, ShopCartAdapter.SelectSKUInterface, ShopCartAdapter.TapStoreDialogInterface, ShopItemClickListener, EnterQuantityAlert.UpdateQuantityListener, ShopCartInvalidAdapter.GoProductFromInvalidInterface, ScreenAutoTracker,
        TouchListener, ITimerListener ,RecycleViewScrollListener, CartSKUPop.ConfirmSKUListener, LowPriceProductAdapter.AddLowPriceProductListener {
    /**
     * Set to true when the user swipes the tip card away; onTimer animates the card out only while
     * this is still false, so a swiped card is not animated twice.
     */
    private boolean isStartAnimator;
    /**
     * Created lazily by initTimers; onTimer and onDestroy both cancel it and set it back to null,
     * so the next tip gets a fresh Timer.
     */
    private Timer mTimer;
    /**
     * Floating-layer payload from task 23; its showType, value, closeTime, actionType and url keys
     * decide how the tip looks, whether it closes itself and what a tap opens.
     */
    private JSONObject tipsData;
    FrameLayout mRootView;
    /**
     * The product picked for a single delete or wishlist change; tasks 11, 12 and 13 read it, and
     * refreshCart drops its skuId from the selection maps.
     */
    private JSONObject deleteProduct;
    /**
     * Store that holds deleteProduct; task 11 sends its shopId and uses it to find the product
     * array to shrink.
     */
    private JSONObject deleteProductFromShop;
    /**
     * Store index recorded when the delete was started; task 11 removes the store at this index
     * once its product array is empty.
     */
    private int deleteProductFromShopIndex;
    /**
     * Product index inside the store's array, recorded when the delete was started and used by
     * task 11 to remove the row locally after the server succeeds.
     */
    private int deleteProductIndex;
    LinearLayout topBgLayout;
    ImageView cartTopBgImg;
    TextView naviRightTxt;
    ImageView naviLeftImg;
    ImageView naviRightImg;
    TextView naviTitleTxt;
    /**
     * Either "Recommend" or "ShoppingCart", set by the product click handlers; task 15 turns it
     * into the orderFrom value passed to the detail page.
     */
    private String source = "";
    TextView mTotalPriceTxt;
    LinearLayout bottomLayout;
    /**
     * Number of chosen products counted by calucate; it is sent to checkout as itemTotalCount and
     * shown on the checkout button.
     */
    private int totalCount;
    TextView priceUseVoucherTxt;
    TextView checkoutBtn;
    CheckBox allChekbox;
    CardView cvTip;
    CustomGestureView gestureView;
    TextView tvTip;
    ImageView ivTip;
    LinearLayout llTips;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    /**
     * Parsed cart detail from task 10 or 26; while it is null, loadDatas starts a full refresh
     * instead of refilling the adapter.
     */
    private JSONObject data;
    /**
     * Visible stores in display order; taskDone leaves out stores flagged shouldHide and removes
     * stores flagged isInvalid before the adapter is filled.
     */
    private JSONArray mStoreGroups;
    private CustomExpandableListView mCustomExpandableListView;
    private CustomListView mCustomListView;
    private ShopCartAdapter mShopCartAdapter;
    private ShopCartInvalidAdapter mShopCartInvalidAdapter;
    private JSONObject goSelectStore;
    /*Map<store，List<product>>*/
    private Map<Long, JSONArray> mGoodsChildren = new HashMap<>();
    /**
     * skuId to chosen quantity (stockSelected), rebuilt by calucate; when it is empty the checkout
     * button shows a toast instead of checking out.
     */
    private Map<Long, Long> map = new HashMap<>();
    /**
     * Chosen product objects in store then product order, rebuilt by calucate; task 18 and
     * checkout send this list as JSON.
     */
    private List<JSONObject> selectProductList = new ArrayList<>();
    /*map for CheckOut*/
    private Map<Long, Long> map1 = new HashMap<>();
    /**
     * skuIds for the batch deletes; calucate fills it with the chosen skus, while the
     * clear-invalid button refills it with the invalid ones before task 21.
     */
    private List<String> deleteSkuIds = new ArrayList<>();
    /**
     * Product last tapped or picked for a SKU change; tasks 15, 25 and 26 read its productId,
     * falling back to its id, and its skuId.
     */
    private JSONObject selectedProduct;
    private ProductAdapter mProductAdapter;
    /**
     * Coupons returned by task 19 for goSelectStore; selectPos picks the entry that task 20
     * fetches and marks as fetched.
     */
    private JSONArray productCouponList;
    private int selectPos;
    private DialogCoupons mDialogCoupons;
    private long startTime;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    View tryAgainImg;
    View naviRightLayout;
    View naviLeftLayout;
    /**
     * Products with productState 3 found after a cart load; the clear-invalid button deletes their
     * skus through task 21, which then empties this array.
     */
    private JSONArray invalidDatas;
    LinearLayout cartLayout;
    private View viewLayout;
    private DialogFreeShip mDialogFreeShip;
    /**
     * Recommendation list behind ProductAdapter; a refresh replaces it with page 1 and a load-more
     * appends the next page to it.
     */
    private JSONArray mightLikeDatas;
    /**
     * Transport choice from the SKU popup; addProduct2CartArg sends its "value" as
     * transportationType when it is not empty.
     */
    private JSONObject transType;
    /**
     * Turns false once a recommendation page comes back empty, which stops further load-more
     * requests; a cart load sets it back to true.
     */
    private boolean haveMore;
    /**
     * True while the pending recommendation request is a load-more, so task 16 appends instead of
     * replacing and taskDone can step page back on failure.
     */
    private boolean loadMore;
    /**
     * Group and child positions saved by doEditCount so updateQuantityShow can find the same
     * product after the quantity dialog closes.
     */
    private int selectGroupFromDialog;
    private int selectChildFromDialog;
    /**
     * SKU picked in the popup; its id becomes productSkuId in the task 26 update.
     */
    private JSONObject selectSku;
    /**
     * Quantity text from the SKU popup, sent unchanged as the quantity argument of task 26.
     */
    private String skuNumber;
    ImageView scrollTopImg;
    /**
     * Top banner from the price result of task 18; its url opens when the more-discount row is
     * clicked, and that row is only visible when this object is not empty.
     */
    private JSONObject cartTop;
    LinearLayout moreDiscountLl;
    ImageView moreDiscountImg;
    TextView moreDiscountTv;
    LinearLayout bottomTotalDiscountLl;
    TextView bottomTotalDiscountName;
    TextView bottomTotalDiscountPrice;
    ImageView tagImg;
    /**
     * Guards task 23 so the tip is requested only once per fragment, after the first successful
     * cart load.
     */
    private boolean hasTips;
    View statusView;
    private LinearLayout bannerLayout;

    /**
     * Scratch state for one product at a time: initWholeSalePrice refills priceMap and numberList,
     * and compareCountPrice must run right after it on the same product.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<>();//the map of priceLadder
    private List<Integer> numberList = new ArrayList<>();//the numberList of priceLadder
    /**
     * Recommendation page number, starting at 1; task 16 advances it for a load-more and taskDone
     * steps it back when that load fails.
     */
    private int page = 1;
    /**
     * Pull-to-refresh handler, also called directly by refreshDatas, that reloads the whole page
     * from the first recommendation page.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Starts only when no other task holds parentT.taskRunning and the network is up;
            // otherwise the spinner is turned off here, because no taskDone will come to stop it.
            if (!parentT.taskRunning && parentT.isNetOk()) {
                parentT.taskRunning = true;
                // Clearing loadMore with page 1 makes task 16 fetch the first page and replace
                // mightLikeDatas rather than append to it.
                loadMore = false;
                page = 1;
                startTime = System.currentTimeMillis();
                // Cart detail (10), banner (24), recommendations (16) and low-price products (28)
                // are all requested; taskDone clears taskRunning when any of them finishes.
                executeWeb(10, null);
                executeWeb(24, null);
                executeWeb(16, null);
                executeWeb(28, null);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    private LinearLayout hotSalesLayout;
    private View mHeaderView;
    private FrameLayout noDatasLayout;
    private ImageView noDatasImg;
    private LinearLayout lowPriceProductHeaderLayout;
    private RecyclerView lowPriceRecyclerView;
    private LowPriceProductAdapter mLowPriceProductAdapter;
    private TextView lowPriceProductTitle;

    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {

        // Runs when the recommendation grid scrolls to its end and asks for the next page through
        // task 16.
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Cundongthe state is Loading, just wait..");
            } else if (state == LoadingFooter.State.Normal) {
                ALog.i("@Cundongthe state is Normal, just wait..");
            } else if (state == LoadingFooter.State.TheEnd) {
                ALog.i("@Cundongthe state is TheEnd, just wait..");
            }
            // A footer already in the Loading state means a page request is in flight, so a second
            // one is not started.
            if (state == LoadingFooter.State.Loading) {
                return;
            }

            // taskRunning is shared with the host, so a page load waits until no other task runs;
            // haveMore is false after an empty page, which ends paging.
            if (!parentT.taskRunning && haveMore && parentT.isNetOk()) {
                // The footer shows a loading row until taskDone puts it back to Normal when the
                // request finishes.
                RecyclerViewStateUtils.setFooterViewState(parentT, mRecyclerView, 20, LoadingFooter.State.Loading,null);
                loadMore = true;
                parentT.taskRunning = true;
                executeWeb(16, null);
            }
        }
    };

    public static ShoppingCartFragment newInstance(JSONObject... params) {
        Bundle b = new Bundle();
        ShoppingCartFragment f = new ShoppingCartFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AdsT; attaching to any other activity throws ClassCastException
        // here, and every later call goes through parentT.
        parentT = (AdsT) activity;
    }

    @Override
    protected Object setLayout() {
        return R.layout.shopping_cart_rv;
    }

    /**
     * Finds the views of the page and of the inflated list header, wires click handlers, exposure
     * tracking and EventBus; onLazyInitView builds the adapters on top of the views found here.
     */
    @Override
    protected void onBindView(Bundle savedInstanceState, View rootView) {
        mRootView = rootView.findViewById(R.id.root_view);
        topBgLayout = rootView.findViewById(R.id.navi_top_bg_layout);
        cartTopBgImg = rootView.findViewById(R.id.cart_top_bg);
        naviRightTxt = rootView.findViewById(R.id.navi_right_txt);
        naviLeftImg = rootView.findViewById(R.id.navi_left_img);
        naviRightImg = rootView.findViewById(R.id.navi_right_img);
        naviTitleTxt = rootView.findViewById(R.id.navi_title_txt);
        mTotalPriceTxt = rootView.findViewById(R.id.product_total_price_txt);
        bottomLayout = rootView.findViewById(R.id.product_bottom_layout);
        priceUseVoucherTxt = rootView.findViewById(R.id.price_use_voucher_txt);
        checkoutBtn = rootView.findViewById(R.id.product_checkout_btn);
        allChekbox = rootView.findViewById(R.id.all_chekbox);
        cvTip = rootView.findViewById(R.id.cv_tip);
        gestureView = rootView.findViewById(R.id.cgv);
        tvTip =  rootView.findViewById(R.id.tv_tip);
        ivTip =  rootView.findViewById(R.id.iv_tip);
        llTips =  rootView.findViewById(R.id.ll_tip);
        mSwipeRefreshLayout = rootView.findViewById(R.id.srl_products);
        mRecyclerView = rootView.findViewById(R.id.rv_products);
        scrollTopImg = rootView.findViewById(R.id.scroll_top_img);
        moreDiscountLl = rootView.findViewById(R.id.ll_more_discount);
        moreDiscountImg = rootView.findViewById(R.id.iv_more_discount);
        moreDiscountTv = rootView.findViewById(R.id.tv_more_discount);
        bottomTotalDiscountLl = rootView.findViewById(R.id.ll_bottom_total_discount);
        bottomTotalDiscountName = rootView.findViewById(R.id.tv_bottom_total_discount_name);
        bottomTotalDiscountPrice = rootView.findViewById(R.id.tv_bottom_total_discount_price);
        tagImg = rootView.findViewById(R.id.tag_checkout_btn_click_img);
        statusView = rootView.findViewById(R.id.status_view);
        /* the status bar placeholder is only shown below API level 30 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            statusView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            // The placeholder takes the status bar height and a transparent color (0), so content
            // starts below the bar.
            layoutParams.height = AppService.getStatueBarHeight(parentT);
            statusView.setLayoutParams(layoutParams);
            statusView.setBackgroundColor(0);
        }

        cartLayout = rootView.findViewById(R.id.cart_layout);

        tryAgainImg = rootView.findViewById(R.id.try_again_img);
        naviRightLayout = rootView.findViewById(R.id.navi_right_layout);
        naviLeftLayout = rootView.findViewById(R.id.navi_left_layout);

        rootView.findViewById(R.id.navi_right_txt).setOnClickListener(this);
        rootView.findViewById(R.id.navi_right_img).setOnClickListener(this);
        rootView.findViewById(R.id.product_checkout_btn).setOnClickListener(this);
        rootView.findViewById(R.id.all_chekbox).setOnClickListener(this);
        rootView.findViewById(R.id.scroll_top_img).setOnClickListener(this);
        rootView.findViewById(R.id.try_again_img).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_discount).setOnClickListener(this);
        // Offline at bind time: the retry image shows and the cart hides; taskDone reverses this
        // when any task completes.
        if (!parentT.isNetOk()) {
            parentT.showView(tryAgainImg);
            parentT.hideView(cartLayout, true);
        }
        initBottomTab();

        initTips();

        mTotalPriceTxt.getPaint().setFakeBoldText(true);
        checkoutBtn.getPaint().setFakeBoldText(true);
        // Shows a count of zero until calucate writes the real number of chosen products.
        checkoutBtn.setText(String.format("%s (0)", parentT.id2String(R.string.cart_checkout)));
        naviTitleTxt.setText(parentT.id2String(R.string.cart_title));

        // The header holds the empty hint, banners, low-price row, cart list and invalid list; it
        // becomes the RecyclerView header so all of it scrolls above the recommendations.
        mHeaderView = parentT.inflateView(R.layout.shopping_cart_header);
        noDatasLayout = mHeaderView.findViewById(R.id.no_data_hint_layout);
        noDatasImg = mHeaderView.findViewById(R.id.no_data_hint_img);
        hotSalesLayout = mHeaderView.findViewById(R.id.hot_sales_layout);
        bannerLayout = mHeaderView.findViewById(R.id.banner_layout);
        viewLayout = mHeaderView.findViewById(R.id.view_layout);

        lowPriceProductHeaderLayout = mHeaderView.findViewById(R.id.low_price_product_header_layout);
        lowPriceProductTitle = mHeaderView.findViewById(R.id.low_price_product_title);
        parentT.addTextViewWithStringId(lowPriceProductTitle, R.string.cart_special_offer);

        // Tapping the low-price header opens the full low-price product list.
        lowPriceProductHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(LowPriceProductListT.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        lowPriceRecyclerView = mHeaderView.findViewById(R.id.rv_low_price_product);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(parentT);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lowPriceRecyclerView.setLayoutManager(layoutManager);
        mLowPriceProductAdapter = new LowPriceProductAdapter(parentT,this);
        lowPriceRecyclerView.setAdapter(mLowPriceProductAdapter);

        // The clear-invalid text lives in the header but shares this fragment's onClick with the
        // page buttons.
        mHeaderView.findViewById(R.id.clear_all_txt).setOnClickListener(this);
        mCustomExpandableListView = mHeaderView.findViewById(R.id.custom_expandable_listview);
        mCustomExpandableListView.setDivider(null);
        mCustomExpandableListView.setDividerHeight(0);
        mCustomListView = mHeaderView.findViewById(R.id.invalid_product_list);
        mCustomListView.setDivider(null);
        mCustomListView.setDividerHeight(0);

        ALog.d("ShoppingCart页面加载完成~~~~");

        // Tracks recommendation cells on screen; when one leaves view, an impression with its
        // visible time in length is sent through LogServiceUtils.
        RecycleViewExposureTrack.getInstance().init(mRecyclerView).startTrack(getLifecycle(),
                new RecycleViewExposureTrack.ItemExposeListener() {
                    @Override
                    public void onItemViewInvisible(int position, long length) {
                        if (!AppUtil.isNull(mightLikeDatas)) {
                            // Adapter positions count the header, so the header count is
                            // subtracted; for the header itself the index is negative and
                            // optJSONObject returns null, so nothing is sent.
                            JSONObject mightLikeProduct = mightLikeDatas.optJSONObject(position - mHeaderAndFooterRecyclerViewAdapter.getHeaderViewsCount());
                            if (mightLikeProduct != null) {
                                HashMap<String, Object> paramsMap = new HashMap<>();
                                // position comes straight from the RecyclerView and counts the
                                // header view. Examples: 0 gives "0_2", 1 gives "1_1", 2 gives
                                // "1_2", 3 gives "2_1".
                                paramsMap.put("GetProductImp_position",String.format("%s_%s",(position + 1)/2,position% 2 == 0 ? 2 : 1));
                                paramsMap.put("GetProductImp_browseFrom", "Recommend_Cart");
                                paramsMap.put("GetProductImp_duration", "" + length);
                                paramsMap.put("GetProductImp_productId", mightLikeProduct.optString("id"));
                                paramsMap.put("GetProductImp_productNo", mightLikeProduct.optString("productNo"));
                                paramsMap.put("GetProductImp_storeId", mightLikeProduct.optString("storeId"));
                                LogServiceUtils.getInstance().send(paramsMap);
                            }

                        }

                    }

                    @Override
                    public void onItemViewVisible(int position) {

                    }
                });

        EventBus.getDefault().register(this);
        // When the host's countdown finishes, the app is asked to fetch account recommendations
        // with 1016; onEvent shows a dialog when the matching event key arrives.
        if (parentT.getTimeCountForNoHandler() != null) {
            parentT.getTimeCountForNoHandler().setOnTimeFinishListener(new TimeCountForNoHandler.OnTimeFinishListener() {
                @Override
                public void onTimeFinish() {
                    App.INSTANCE.tryFetchAccountRecommendProduct(1016);
                }
            });
        }
    }

    /**
     * Builds the adapters and grid, then fills the cart from cached data or starts a refresh; it
     * needs the views and header found in onBindView.
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mHeadScrollListener.setRecycleViewScrollListener(this);
        mRecyclerView.addOnScrollListener(mHeadScrollListener);
        mProductAdapter = new ProductAdapter(parentT);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mProductAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        int shoppingCartRecommListStyle = App.getInstance().getBaseData().optInt("shoppingCartRecommListStyle");
        // Style 3 gives a three-column grid and any other value, including a missing one read as
        // 0, gives two columns; ProductAdapter uses the same setting to size its cells.
        int recyclerViewSpanCount = shoppingCartRecommListStyle != 3 ? 2 : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(parentT,recyclerViewSpanCount);
        // The span lookup gets the same span count as the grid so header rows can be sized against
        // it.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), layoutManager.getSpanCount());
        layoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setLayoutManager(layoutManager);
        mShopCartAdapter = new ShopCartAdapter(parentT);
        mShopCartAdapter.setModifyCountInterface(this);
        mShopCartAdapter.setCheckInterface(this);
        mShopCartAdapter.setGoStoreInterface(this);
        mShopCartAdapter.setGoProductDTInterface(this);
        mShopCartAdapter.setSelectCouponInterface(this);
        mShopCartAdapter.setTapStoreDialogInterface(this);
        mShopCartAdapter.setSelectSKUInterface(this);
        mCustomExpandableListView.setAdapter(mShopCartAdapter);
        mCustomExpandableListView.setGroupIndicator(null);
        // Returning true consumes group clicks, so ExpandableListView does not collapse a store;
        // loadDatas expands every group.
        mCustomExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent,v,groupPosition);
                return true;
            }
        });
        mShopCartInvalidAdapter = new ShopCartInvalidAdapter(parentT);
        mShopCartInvalidAdapter.setGoProductFromInvalidInterface(this);
        mCustomListView.setAdapter(mShopCartInvalidAdapter);

        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        // Runs only after every adapter exists, because loadDatas fills mShopCartAdapter directly
        // when cached data is present.
        loadDatas();
        // Shows banners preloaded in preferences right away; task 24 replaces them when its result
        // arrives.
        initCartBannerView();
    }

    /**
     * Tells the host whether this page is showing so it can decide on its dialogs;
     * onSupportInvisible clears the same flag.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        parentT.setIsShowDialog(true);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        parentT.setIsShowDialog(false);
    }

    /**
     * Reads the banner JSON preloaded in preferences; if it is missing or parses to empty, the
     * hot-sales section is left as it is.
     */
    private void initCartBannerView() {
        String cartBanner = parentT.getSp("SP_PRELOAD_BANNER_DATAS", "");
        JSONObject cartBannerData = AppUtil.toJsonObject(cartBanner);
        if (!AppUtil.isNull(cartBannerData)) {
            JSONArray shoppingCartBannerList = cartBannerData.optJSONArray("shoppingCartBannerList");
            if (AppUtil.isNull(shoppingCartBannerList)) {
                parentT.hideView(hotSalesLayout, true);
            } else {
                parentT.showView(hotSalesLayout);
                setCartBannerDatas(shoppingCartBannerList);
            }
        }
    }

    /**
     * Rebuilds the banner row from scratch; a null list leaves the row empty.
     */
    private void setCartBannerDatas(JSONArray shoppingCartBannerList) {
        bannerLayout.removeAllViews();
        for (int i = 0; shoppingCartBannerList != null && i < shoppingCartBannerList.length(); i++) {
            final JSONObject banner = shoppingCartBannerList.optJSONObject(i);
            final int pos = i;
            String image = banner.optString("src");

            ImageView imageView = new ImageView(parentT);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int screenWidth =  DeviceInfo.getScreenWidth(parentT);
            int viewWidth = screenWidth / 2;
            // Each banner is half the screen wide with a 9:5 ratio, for example 1080 px wide gives
            // 540 by 300.
            int viewHeight = viewWidth * 5 / 9;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
            Glide.with(parentT).load(image).into(imageView);
            bannerLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tag uses a 1-based position, so the second banner reports
                    // "Other_Add2Cart_Banner2".
                    parentT.adTapHandler(banner, "Other_Add2Cart_Banner" + (pos + 1));
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("CartBannerClick_BannerName", banner.optString("title"));
                        SensorsDataAPI.sharedInstance(parentT).track("CartBannerClick", properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * 页面滑动至指定位置需要做的处理
     */
    @Override
    public void onScrollPositon() {
        // The scroll-to-top button appears once the first visible grid position reaches 9;
        // position 0 is the header, so this is the ninth recommendation cell.
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            GridLayoutManager manager =(GridLayoutManager) mRecyclerView.getLayoutManager();
            int position = manager.findFirstVisibleItemPosition();
            scrollTopImg.setVisibility(position >= 9 ? View.VISIBLE : View.GONE);
        }
    }

    // init tip
    private void initTips(){
        // Sizes the tip card to the screen width minus 8 dp on each side and puts it 56 dp from
        // the top; swipes and taps on the gesture view come back to touchLeft, touchRight and
        // touchClick.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(parentT,8) * 2;
        layoutParams.setMargins(DensityUtil.dip2px(parentT, 8), DensityUtil.dip2px(parentT, 56), DensityUtil.dip2px(parentT, 8), 0);
        cvTip.setLayoutParams(layoutParams);
        gestureView.setTouchListener(this);
    }

    //开启Tips
    private void openTips(){
        // Needs tipsData to be non-null; task 23 only calls it after checking that. The card
        // content is set before the opening animation.
        updateTipsInfo();
        // 显示Tips 带动画效果
        parentT.openAnimator(cvTip);
        // A closeTime of -1 keeps the tip open until the user swipes it; any other value starts
        // the automatic close.
        if (tipsData.optInt("closeTime") != -1){
            initTimers();
        }

    }

    // 定时自动收起Tips
    private void initTimers(){
        // The first tick comes after 5000 ms with 1000 ms between ticks, and onTimer cancels the
        // timer on its first run.
        if (null == mTimer) {
            mTimer = new Timer();
        }

        BaseTimerTask baseTimerTask = new BaseTimerTask(this);
        mTimer.schedule(baseTimerTask, 5000, 1000);
        // Cleared so that a tip shown after an earlier swipe can still be closed by the timer.
        isStartAnimator = false;
    }

    // 更新Tips信息
    private void updateTipsInfo(){

        // showType 1 shows the value as text and 2 loads it as a GIF image; other values leave
        // both views as they were.
        if (tipsData.optInt("showType") == 1){
            llTips.setVisibility(View.VISIBLE);
            ivTip.setVisibility(View.GONE);
            tvTip.setText(tipsData.optString("value"));
        }else if (tipsData.optInt("showType") == 2){
            llTips.setVisibility(View.GONE);
            ivTip.setVisibility(View.VISIBLE);
            parentT.displayGifWithGlide(parentT,ivTip,tipsData.optString("value"));
        }
    }

    /**
     * Hides the left navigation and draws the delete icon on the right; taskDone calls it after
     * every task.
     */
    private void initBottomTab() {
        parentT.hideView(naviLeftLayout, false);
        naviRightImg.setImageDrawable(new IconicsDrawable(parentT)
                .icon(EcIconics.kuu_md_btn_delete)
                .color(getResources().getColor(R.color.color_22)).sizeDp(18));
    }

    /**
     * Only toggles the empty-cart section in the header; the bottom bar and title are handled by
     * clearCart.
     */
    private void showNoDataHint(boolean isShow) {
        noDatasImg.setImageResource(R.drawable.cart_empty_image);
        noDatasLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the empty hint, then either refills the cart list from data already loaded or, when
     * nothing is loaded yet, starts a full refresh.
     */
    private void loadDatas() {
        showNoDataHint(false);
        if (data != null) {
            // The adapter takes the store list and the shopId map together, so both must already
            // hold the filtered, same-state data from taskDone.
            mShopCartAdapter.fillNewData(mStoreGroups, mGoodsChildren);
            parentT.setSp("SP_CART_COUNT", "" + mShopCartAdapter.getTotalCount());
            naviTitleTxt.setText(String.format("%s (%s %s)", parentT.id2String(R.string.cart_title), "" + mShopCartAdapter.getTotalCount(), parentT.id2String(R.string.cart_items)));
            // Every store is expanded because group clicks are consumed and cannot open them.
            for (int i = 0; i < mShopCartAdapter.getGroupCount(); i++) {
                mCustomExpandableListView.expandGroup(i);
            }
            // No stores left: the delete button and bottom bar hide and the title shows zero
            // items.
            if (mShopCartAdapter.getGroupCount() == 0) {
                parentT.hideView(naviRightLayout, false);
                showNoDataHint(true);
                clearCart();
            } else {
                parentT.showView(naviRightLayout);
                bottomLayout.setVisibility(View.VISIBLE);
            }
            // calucate runs 100 ms later on the view's message queue, after the list has been
            // refilled.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calucate();
                }
            }, 100);
        } else {
            refreshDatas();
        }
    }


    /**
     * ProductAdapter reads mightLikeDatas directly, so only a refresh of the wrapper adapter is
     * needed; with no data yet nothing happens.
     */
    private void loadMightLikeData() {
        if (mightLikeDatas != null) {
            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a recommended product's detail with source "Recommend"; productId is used when
     * present, else the numeric id, so productId "" and id 42 give "42".
     */
    @Override
    public void onShopItemClick(JSONObject selectedProduct, Object... params) {
        this.selectedProduct = selectedProduct;
        source = "Recommend";
        Map<String, Object> data = new HashMap<>();
        data.put("orderFrom", "Recommend_Cart");
        data.put("source", source);
        data.put("selectedProductId",  StringUtils.isNotEmpty(this.selectedProduct.optString("productId")) ?
                this.selectedProduct.optString("productId") :
                ("" + this.selectedProduct.optLong("id")));
        parentT.goProductDetailTest(data);
    }

    /**
     * Handles clicks for the navigation bar, checkout, select-all, scroll-to-top, retry,
     * clear-invalid and more-discount views.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navi_right_txt:
            case R.id.navi_right_img:
                // deleteSkuIds is rebuilt from the chosen skus of the last calucate.
                deleteSkuIds.clear();
                for (JSONObject p : selectProductList) deleteSkuIds.add("" + p.optLong("skuId"));
                // Nothing is chosen, so no dialog appears; the click is reported here because the
                // early return skips the report at the end.
                if (deleteSkuIds.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (parentT.isValidContext(parentT)) {
                    new AlertDialog.Builder(parentT).setMessage(getString(R.string.sure_to_delete_txt)).setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Task 17 deletes the chosen skus on the server; on success taskDone
                            // removes the chosen products locally.
                            executeWeb(17, null);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                }
                break;

            case R.id.all_chekbox:
                // doCheckAll reads the checkbox's state after the click and applies it to every
                // store and product.
                doCheckAll();
                break;
            case R.id.scroll_top_img:
                mRecyclerView.scrollToPosition(0);
                break;
            case R.id.product_checkout_btn:
                // map is filled by calucate, so an empty map means no product is chosen.
                if (map.size() == 0) {
                    parentT.toast(parentT.id2String(R.string.cart_which_items));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Quick repeated taps are ignored. Task 27 pre-checks checkout: success opens
                // checkout, and a failure carrying an "obj" opens phone verification.
                if (!AppUtil.isFastClick()) {
                    //Sensor:CheckOut点击
                    doSensorsDataClick("CHECKOUT");
                    executeWeb(27, null);
                }

                break;
            case R.id.try_again_img:
                // Re-requests cart detail, banners and recommendations; it neither checks nor sets
                // taskRunning and leaves page and the low-price row as they are.
                if (parentT.isNetOk()) {
                    startTime = System.currentTimeMillis();
                    executeWeb(10, null);
                    executeWeb(24, null);
                    executeWeb(16, null);
                }
                break;
            case R.id.clear_all_txt:
                // Replaces the chosen skus with the invalid ones for the clear (21). The header
                // delete rebuilds its own list from selectProductList.
                deleteSkuIds.clear();
                // A null invalidDatas leaves the list empty, so the click is only reported.
                for (int i = 0; invalidDatas != null && i < invalidDatas.length(); i++) {
                    JSONObject product = invalidDatas.optJSONObject(i);
                    deleteSkuIds.add("" + product.optLong("skuId"));
                }
                if (deleteSkuIds.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (parentT.isValidContext(parentT)) {
                    new AlertDialog.Builder(parentT)
                            .setMessage(getString(R.string.sure_to_delete_txt))
                            .setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Task 21 deletes the invalid skus; taskDone then empties the
                                    // invalid list and hides its title.
                                    executeWeb(21, null);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                }
                break;
            case R.id.ll_more_discount:
                Map<String, Object> param = new HashMap<>();
                // cartTop comes from the last price result; this row is only visible when cartTop
                // is not empty.
                param.put("url", cartTop.optString("url"));
                param.put("orderFrom", "Home_getCoupon");
                parentT.openWebView(param);
                break;

        }
        // Every path that ends its case with break reports the click here; the early returns
        // report it themselves.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Request 300 is the checkout page opened by updateData2Checkout and 303 is phone
     * verification; result code 200 from either continues the flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 200) {
            refreshDatas();
        } else if (requestCode == 303 && resultCode == 200) {
            // pop back from VerifyMobileT
            // retry update params(selectInfo) to checkout
            updateData2Checkout();
        }
    }

    /**
     * Sends the selection collected by the last calucate to the checkout page: quantities by sku,
     * displayed prices by sku, the item count and the chosen products as JSON.
     */
    private void updateData2Checkout() {
        Map<String, Object> checkoutParams = new HashMap<>();
        checkoutParams.put("selectionInfo", parentT.map2String(map));
        checkoutParams.put("cartDisplayedPrice", parentT.map2String(map1));
        checkoutParams.put("createOrderFrom", 2);
        checkoutParams.put("itemTotalCount", totalCount);
        checkoutParams.put("skuSelected", parentT.list2JSON(selectProductList));

        // 关闭引导
        parentT.hideView(tagImg, true);
        // Marks the checkout guide as used so later cart loads do not show it again.
        parentT.setSp("cartGuideClicked", true);
        open(CartCheckOutT.class, 300, checkoutParams);
    }


    /**
     * Shows the spinner and takes the same path as a pull-to-refresh; if that refresh is refused,
     * the listener turns the spinner off again.
     */
    public void refreshDatas() {
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    /**
     * Counts products across the visible stores, whether chosen or not; two stores with 2 and 3
     * products give 5, which is saved as the cart count and shown in the title.
     */
    private void setCartCount() {
        int total = 0;
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject store = mStoreGroups.optJSONObject(i);
            JSONArray arr = mGoodsChildren.get(store.optLong("shopId"));
            for (int j = 0; arr != null && j < arr.length(); j++) {
                total++;
            }
        }
        // A count of zero resets the bottom bar, title and delete button through clearCart instead
        // of writing a count.
        if (total == 0) {
            clearCart();
        } else {
            parentT.setSp("SP_CART_COUNT", "" + total);
            naviTitleTxt.setText(String.format("%s (%s %s)", parentT.id2String(R.string.cart_title), "" + total,
                    parentT.id2String(R.string.cart_items)));
        }
    }

    /**
     * Hides the bottom bar and the delete button and shows zero items in the title; the stored
     * cart count is left as it is here.
     */
    private void clearCart() {
        bottomLayout.setVisibility(View.GONE);

        naviTitleTxt.setText(String.format("%s (%s %s)", parentT.id2String(R.string.cart_title), "0",
                parentT.id2String(R.string.cart_items)));
        parentT.hideView(naviRightLayout, false);
    }

    // 统计选中的商品
    private void calucate() {
        // Rebuilds totalCount, map, map1, selectProductList and deleteSkuIds from the isChoosed
        // flags, then asks the server for prices; a chosen sku 5 with quantity 2 and price 300
        // adds 5 to 2 in map and 5 to 300 in map1.
        totalCount = 0;
        map.clear();
        //for checkOut
        map1.clear();
        selectProductList.clear();
        deleteSkuIds.clear();
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {

            JSONObject store = mStoreGroups.optJSONObject(i);
            JSONArray products = mGoodsChildren.get(store.optLong("shopId"));

            for (int j = 0; products != null && j < products.length(); j++) {
                JSONObject product = products.optJSONObject(j);

                if (product.optBoolean("isChoosed")) {
                    totalCount++;
                    map.put(product.optLong("skuId"), product.optLong("stockSelected"));
                    map1.put(product.optLong("skuId"), product.optLong("price"));
                    selectProductList.add(product);
                    deleteSkuIds.add("" + product.optLong("skuId"));
                }
            }
        }
        if (checkoutBtn != null) {
            checkoutBtn.setText(String.format("%s (%s)", parentT.id2String(R.string.cart_checkout), "" + totalCount));
        }
        naviRightTxt.setText(String.format("(%s)", "" + totalCount));
        // Select-all is usable only while some product is not flagged isLowPriceProduct.
        allChekbox.setEnabled(isContainsNormalProduct());


        // With nothing chosen, setCartCount refreshes the title count from all products or clears
        // the cart when there are none.
        if (totalCount == 0) {
            //updateTop & Bottom TextView
            setCartCount();
        }
        // Task 18 runs even with an empty selection, so the total and discount texts follow the
        // new selection.
        executeWeb(18, null);
    }

    //判断是否全选中
    private boolean isAllCheck() {

        // True only when every visible store is flagged chosen; an empty or null store list also
        // gives true.
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject store = mStoreGroups.optJSONObject(i);
            if (!store.optBoolean("isChoosed")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for any product not flagged isLowPriceProduct and stops at the first one found; no
     * stores or no products give false.
     */
    public boolean isContainsNormalProduct() {
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject store = mStoreGroups.optJSONObject(i);
            JSONArray products = mGoodsChildren.get(store.optLong("shopId"));

            for (int j = 0; products != null && j < products.length(); j++) {
                JSONObject product = products.optJSONObject(j);
                if(!product.optBoolean("isLowPriceProduct")){
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Applies the select-all checkbox to every store and product; products with productState 2 are
     * set unchosen whatever the checkbox says.
     */
    private void doCheckAll() {
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            parentT.addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isChoosed", allChekbox.isChecked());
            JSONArray arr = mGoodsChildren.get(mStoreGroups.optJSONObject(i)
                    .optLong("shopId"));
            for (int j = 0; arr != null && j < arr.length(); j++) {
                parentT.addKeyValue2JsonObject(arr.optJSONObject(j), "isChoosed", arr.optJSONObject(j).optInt("productState") != 2 && allChekbox.isChecked());
                // Each sku's choice is written into the global status object and saved to
                // preferences, so the next cart load can restore it.
                parentT.addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), arr.optJSONObject(j).optString("skuId"), arr.optJSONObject(j).optInt("productState") != 2 && allChekbox.isChecked());
                parentT.setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());

            }
        }
        mShopCartAdapter.notifyDataSetChanged();
        calucate();
    }

    @Override
    public HttpResult doTask(int taskID, Object... params) throws Exception {
        if (taskID == 10) {
            return HttpService.getCartDetail();
        } else if (taskID == 11) {
            return HttpService.deleteProductFromCart(
                    deleteProductFromShop.optLong("shopId"),
                    deleteProduct.optLong("productId"),
                    deleteProduct.optLong("skuId"));
        } else if (taskID == 12) {
            return HttpService.collectProduct(deleteProduct.optLong("productId"), "");
        } else if (taskID == 13) {
            return HttpService.unCollectProduct(deleteProduct.optLong("productId"));
        } else if (taskID == 14) {

            return HttpService.getStoreInfo(goSelectStore.optString("sellerId"), "");
        } else if (taskID == 15) {
            return HttpService.getProductDetail(StringUtils.isNotEmpty(selectedProduct.optString("productId")) ?
                    selectedProduct.optString("productId") :
                    ("" + selectedProduct.optLong("id")), "", source);
        } else if (taskID == 16) {
            // page advances only on a load-more while haveMore is true, and taskDone steps it back
            // when that request fails. A refresh sets it back to 1 before calling. Example: after
            // pages 1 and 2, a load-more asks for page 3.
            if (loadMore && haveMore) {
                page++;
            }
            return HttpService.queryRelativeProducts(page);
        } else if (taskID == 17) {
            // Tasks 17 and 21 make the same call and differ only in what deleteSkuIds held when
            // they were started.
            return HttpService.deleteProductFromCartChoice(list2String(deleteSkuIds));
        } else if (taskID == 18) {
            return HttpService.calcShoppingCartCharge(parentT.list2JSON(selectProductList));
        } else if (taskID == 19) {
            return HttpService.queryAllCoupons(goSelectStore.optLong("shopId"));
        } else if (taskID == 20) {
            // selectPos must index into productCouponList from the last task 19 result.
            return HttpService.fetchStoreCoupon(productCouponList.optJSONObject(selectPos).optLong("id"), "Cart");
        } else if (taskID == 21) {
            return HttpService.deleteProductFromCartChoice(list2String(deleteSkuIds));
        } else if (taskID == 22) {
            // Callers pass productId, skuId, quantity and cartItemId in that order as boxed Long
            // values; any other boxed type throws ClassCastException here.
            return HttpService.updateCartQuantity((long) params[0], (long) params[1], (long) params[2], (long) params[3]);
        } else if (taskID == 23) {
            return HttpService.getFloatingLayer(2);
        } else if (taskID == 24) {
            return HttpService.getAppBanner(10);
        } else if (taskID == 25) {
            return HttpService.getProductDetailSKU(StringUtils.isNotEmpty(selectedProduct.optString("productId")) ?
                    selectedProduct.optString("productId") :
                    ("" + selectedProduct.optLong("id")));
        } else if (taskID == 26) {
            // Sends the SKU change built by addProduct2CartArg; its result is a full cart detail,
            // handled like task 10.
            return HttpService.updateCartProduct(addProduct2CartArg());
        } else if (taskID == 27) {
            //预校验
            return HttpService.preCheckOut();
        }else if (taskID == 28) {
            return HttpService.getLowPriceProduct();
        }
        return super.doTask(taskID, params);
    }

    /**
     * Applies each task's result; the shared reset at the top runs for every task, so any
     * completion clears taskRunning and stops the spinner.
     */
    @Override
    public void taskDone(int taskID, final HttpResult hr) {
        parentT.hideView(tryAgainImg, true);
        parentT.showView(cartLayout);
        initBottomTab();
        //给footer_view一个默认状态，Normal
        RecyclerViewStateUtils.setFooterViewState(parentT, mRecyclerView, 0, LoadingFooter.State.Normal, null);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        parentT.taskRunning = false;
        // A failed load-more returns page to where it was, so the next scroll asks for the same
        // page again.
        if (taskID == 16 && loadMore && haveMore && (hr == null || !hr.isSuccess())) {
            page--;
        }

        // A null result only shows the generic error and returns before the base class is told.
        if (hr == null) {
            parentT.toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (!hr.isSuccess()) {
            // Failures of the tip request (23) and checkout pre-check (27) show no toast; a failed
            // pre-check carrying an "obj" opens phone verification with its phone.
            if (taskID != 23 && taskID != 27) {
                parentT.toast(hr.returnMsg);
            } else {
                if (taskID == 27 && hr != null && !AppUtil.isNull(hr.rawJson)) {
                    JSONObject obj = hr.rawJson.optJSONObject("obj");
                    if (obj != null) {
                        open(VerifyMobileT.class, 303, "phone", obj.optString("phone"));
                    }
                }
            }
            super.taskDone(taskID, hr);
            return;
        }

        // Tasks 10 and 26 both return the full cart; the global set of sku ids in the cart is
        // cleared here and refilled below from the new data.
        if (taskID == 10 || taskID == 26) {
            //清空全局的条目集合
            App.getInstance().getCartItemSkus().clear();
            parentT.showView(viewLayout);
            data = AppUtil.toJsonObject((String) hr.payload);
            if (!AppUtil.isNull(data)) {
                JSONArray shoppingCartGroup = data.optJSONArray("shoppingCartGroup");
                // Built fresh from shoppingCartGroup, skipping stores flagged shouldHide, then
                // indexed by shopId through array2Map.
                mStoreGroups = new JSONArray();
                /* app端需要判断该store是否被隐藏 */
                for (int i = 0; shoppingCartGroup != null && i < shoppingCartGroup.length(); i++) {
                    JSONObject store = shoppingCartGroup.optJSONObject(i);
                    if (!store.optBoolean("shouldHide")) {
                        mStoreGroups.put(store);
                    }
                }
                haveMore = true;
                array2Map(mStoreGroups);

                //更新status_map
                Map<String, Object> status_map = AppUtil.toMap(App.getInstance().getCartProductsStatusData());

                // Restores each product's choice from the saved status by skuId; a sku with no
                // saved entry is set unchosen, and if the status converts to null the flags are
                // left untouched.
                for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
                    JSONObject store = mStoreGroups.optJSONObject(i);
                    JSONArray arr = mGoodsChildren.get(store.optLong("shopId"));

                    //step 1:判断是否选中
                    for (int j = 0; arr != null && j < arr.length(); j++) {
                        JSONObject product = arr.optJSONObject(j);

                        //全局存储已添加到购物车的商品的 skuId
                        App.getInstance().getCartItemSkus().add(product.optString("skuId"));

                        if (status_map != null) {
                            if (status_map.get(product.optString("skuId")) != null) {
                                parentT.addKeyValue2JsonObject(product, "isChoosed", (Boolean) status_map.get(product.optString("skuId")));
                            } else {
                                parentT.addKeyValue2JsonObject(product, "isChoosed", false);

                            }
                        }
                    }
                }

                //Step 2:判断当前一级列表是否全选中
                for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
                    // A store counts as chosen when each product that is not in productState 2 is
                    // chosen; a store with no products is marked chosen.
                    JSONObject store = mStoreGroups.optJSONObject(i);
                    JSONArray arr = mGoodsChildren.get(store.optLong("shopId"));

                    boolean isAllChoosed = true;
                    for (int j = 0; arr != null && j < arr.length(); j++) {
                        JSONObject product = arr.optJSONObject(j);
                        if (!product.optBoolean("isChoosed") && product.optInt("productState") != 2) {
                            isAllChoosed = false;
                            parentT.addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isChoosed", isAllChoosed);
                            break;
                        }
                    }
                    if (isAllChoosed) {
                        parentT.addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isChoosed", isAllChoosed);
                    }
                }
            }

            // detect hasInvalidProduct
            invalidDatas = new JSONArray();
            // Products in productState 3 are copied into invalidDatas for the separate invalid
            // list.
            for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
                JSONObject store = mStoreGroups.optJSONObject(i);
                JSONArray arr = mGoodsChildren.get(store.optLong("shopId"));
                for (int j = 0; arr != null && j < arr.length(); j++) {
                    JSONObject product = arr.optJSONObject(j);
                    if (product.optInt("productState") == 3) {
                        // copy out to invalid array
                        invalidDatas.put(product);
                    }
                }
            }

            // The invalid section's top view and title show only when at least one invalid product
            // exists.
            if (invalidDatas.length() == 0) {
                parentT.hideViewWithHeaderById(mHeaderView, R.id.invalid_layout_top_view, true);
                parentT.hideViewWithHeaderById(mHeaderView, R.id.invalid_title_layout, true);
            } else {
                parentT.showViewWithHeaderById(mHeaderView, R.id.invalid_layout_top_view);
                parentT.showViewWithHeaderById(mHeaderView, R.id.invalid_title_layout);
            }

            if (mShopCartInvalidAdapter != null) {
                /* fill Group infomation * */
                mShopCartInvalidAdapter.fillNewData(invalidDatas);
            }

            // 重新遍历移除无效的Store
            JSONArray invalidStore = new JSONArray();
            // Stores flagged isInvalid and products in productState 3 are removed from the visible
            // data, so the main list shows neither.
            for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
                JSONObject store = mStoreGroups.optJSONObject(i);

                if(store.optBoolean("isInvalid")){
                    invalidStore.put(store);
                }

                // 重新遍历移除无效的Product
                JSONArray invalidProduct = new JSONArray();
                JSONArray products = mGoodsChildren.get(store.optLong("shopId"));
                for (int j = 0; products != null && j < products.length(); j++) {
                    JSONObject product = products.optJSONObject(j);
                    if (product.optInt("productState") == 3) {
                        invalidProduct.put(product);
                    }
                }
                // 现在去移除无效的Product
                if (!AppUtil.isNull(products) && !AppUtil.isNull(invalidProduct)){
                    // products is the same array held under the store's "items", so removing here
                    // also shrinks the store's own JSON.
                    removeAll(products,invalidProduct,"skuId");
                }
            }

            // 移除无效的Store
            if (!AppUtil.isNull(mStoreGroups) && !AppUtil.isNull(invalidStore)){
                removeAll(mStoreGroups,invalidStore,"shopId");
            }

            /* fill new data * */
            loadDatas();

            //判断是否全选
            if (isAllCheck()) {
                // The select-all box mirrors whether every remaining store is chosen after invalid
                // entries were removed.
                allChekbox.setChecked(true);
            } else {
                allChekbox.setChecked(false);
            }

            if (!hasTips){
                // The tip is requested once, after the first successful cart load.
                executeWeb(23, null);
                hasTips = true;
            }

            if (parentT.isShowNativeUserGuide(parentT.getUserGuideData()) && !parentT.getSp("cartGuideClicked", false)) {
                // has valid product, do show guide
                if (mShopCartAdapter != null && mShopCartAdapter.getGroupCount() > 0) {
                    // The checkout guide shows only when the user guide is enabled, has not been
                    // clicked, and at least one store remains.
                    parentT.showView(tagImg);
                    parentT.displayGifWithGlide(parentT, tagImg,
                            parentT.getUserGuideData().optString("checkOutImgUrl"));
                } else {
                    parentT.hideView(tagImg, true);
                }
            } else {
                // close guide
                parentT.hideView(tagImg, true);
            }
        } else if (taskID == 11) {
            // Removes the deleted product by the index saved when the dialog opened; a missing
            // store or array leaves the list unchanged.
            JSONArray arr = mGoodsChildren.get(deleteProductFromShop != null ? deleteProductFromShop.optLong("shopId") : 0);
            if (arr != null) arr.remove(deleteProductIndex);

            // The store is taken again by the saved index and is dropped once its product array is
            // empty.
            JSONObject store = mStoreGroups.optJSONObject(deleteProductFromShopIndex);
            JSONArray products = mGoodsChildren.get(store != null ? store.optLong("shopId") : 0);
            if (products != null && products.length() == 0) {
                mStoreGroups.remove(deleteProductFromShopIndex);
            }
            refreshCart();
        } else if (taskID == 17) {

            // 收集选中的Store
            JSONArray deleteStore = new JSONArray();
            // Chosen products are removed from every store, and a chosen store goes too once none
            // of its products remain. This mirrors the server delete (17), which sent deleteSkuIds
            // as calucate filled them.
            for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
                // Walks every store so chosen products are removed everywhere, not only in chosen
                // stores.
                JSONObject store = mStoreGroups.optJSONObject(i);

                // 收集选中的Product
                JSONArray deleteProduct = new JSONArray();
                JSONArray products = mGoodsChildren.get(store.optLong("shopId"));
                for (int j = 0; products != null && j < products.length(); j++) {
                    JSONObject product = products.optJSONObject(j);
                    if (product.optBoolean("isChoosed")) {
                        deleteProduct.put(product);
                    }
                }
                // 移除选中的Product
                if (!AppUtil.isNull(products) && !AppUtil.isNull(deleteProduct)){
                    removeAll(products,deleteProduct,"skuId");
                }

                // A store goes only when it was flagged chosen and has no products left; an
                // unchosen store with no products stays.
                if (store.optBoolean("isChoosed") && (products == null || products.length() == 0)) {
                    deleteStore.put(store);
                }
            }

            // 移除选中的Store
            if (!AppUtil.isNull(mStoreGroups) && !AppUtil.isNull(deleteStore)){
                removeAll(mStoreGroups,deleteStore,"shopId");
            }

            refreshCart();
        } else if (taskID == 14) {
            // Store info is handed to the store page through preferences before that page opens.
            parentT.setSp("STORE_INTENT_DATA", (String) hr.payload);
            open(StoreDT.class);
        } else if (taskID == 15) {
            Map<String, Object> data = new HashMap<>();
            data.put("data", (String) hr.payload);
            // For a cart product the orderFrom is the product's own orderFrom or ""; for any other
            // source it is the source string.
            data.put("orderFrom", "ShoppingCart".equals(source) ?
                    (StringUtils.isNotEmpty(selectedProduct.optString("orderFrom")) ? selectedProduct.optString("orderFrom") :
                    "") : source);
            parentT.goProductDetailTest(data);
        } else if (taskID == 16) {
            // A load-more appends the new items; a first page replaces the list, even with an
            // empty result.
            JSONArray items = AppUtil.toJsonArray((String) hr.payload);
            if (!loadMore) {
                //清空原来的数据
                mightLikeDatas = items;
            } else {
                //增加数据，判断是否为空如果为空初始化
                if (mightLikeDatas == null) {
                    mightLikeDatas = new JSONArray();
                }

                for (int i = 0; i < items.length(); i++) {
                    mightLikeDatas.put(items.optJSONObject(i));
                }
            }
            // An empty page ends paging until the next cart load sets haveMore again.
            haveMore = items.length() > 0;
            //设置适配器
            loadMightLikeData();

            // With no recommendations the section is hidden and the footer is removed from the
            // grid.
            if (AppUtil.isNull(mightLikeDatas)) {
                parentT.hideViewWithHeaderById(mHeaderView, R.id.might_like_layout, true);
                RecyclerViewUtils.removeFooterView(mRecyclerView);
            } else {
                parentT.showViewWithHeaderById(mHeaderView, R.id.might_like_layout);
            }
        } else if (taskID == 18) {//price
            // Applies the price result of task 18: totals and banners first, then each product's
            // discount text and each store's discount summary.
            JSONObject tempData = AppUtil.toJsonObject((String) hr.payload);
            initTopAndBottomTxt(tempData);
            JSONArray cartProductArr = tempData.optJSONArray("cartProductDiscountVOList");
            // 重新设置每个Items的折扣文本信息
            for (int j = 0; mStoreGroups != null && j < mStoreGroups.length(); j++) {
                JSONObject store = mStoreGroups.optJSONObject(j);
                JSONArray products = mGoodsChildren.get(store.optLong("shopId"));

                for (int k = 0; products != null && k < products.length(); k++) {
                    JSONObject product = products.optJSONObject(k);
                    //cartProductDiscountVOList 可能为空
                    if (!AppUtil.isNull(cartProductArr)) {
                        for (int i = 0; cartProductArr != null && i < cartProductArr.length(); i++) {
                            JSONObject cartProduct = cartProductArr.optJSONObject(i);
                            // Products match price entries by skuId equal to productSkuId; a
                            // product ends with the matched afterDiscountShow or, with no match,
                            // an empty string.
                            if (product.optString("skuId").equals(cartProduct.optString("productSkuId"))) {
                                parentT.addKeyValue2JsonObject(product, "afterDiscountShow", cartProduct.optString("afterDiscountShow"));
                                break;
                            } else {
                                parentT.addKeyValue2JsonObject(product, "afterDiscountShow", "");
                            }
                        }
                    } else {
                        parentT.addKeyValue2JsonObject(product, "afterDiscountShow", "");
                    }
                }
            }

            mShopCartAdapter.notifyDataSetChanged();

            /****************Store 店铺总折扣信息*****************************/
            JSONArray cartStoreArr = tempData.optJSONArray("cartStoreDis");

            // Store discounts match by shopId equal to storeId; without cartStoreDis every store's
            // discountDesc is cleared.
            if (!AppUtil.isNull(cartStoreArr)) {
                for (int i = 0; i < cartStoreArr.length(); i++) {
                    JSONObject cartStore = cartStoreArr.optJSONObject(i);
                    for (int j = 0; mStoreGroups != null && j < mStoreGroups.length(); j++) {
                        JSONObject store = mStoreGroups.optJSONObject(j);
                        if (store.optLong("shopId") == cartStore.optLong("storeId")) {
                            parentT.addKeyValue2JsonObject(store, "discountDesc", cartStore.optString("discountDesc"));
                        }
                    }
                }
                mShopCartAdapter.notifyDataSetChanged();
            } else {
                for (int j = 0; mStoreGroups != null && j < mStoreGroups.length(); j++) {
                    JSONObject store = mStoreGroups.optJSONObject(j);
                    parentT.addKeyValue2JsonObject(store, "discountDesc", "");
                }
                mShopCartAdapter.notifyDataSetChanged();
            }

        } else if (taskID == 19) {
            // The coupon list for goSelectStore opens in a dialog; getting a coupon records its
            // position and runs task 20.
            productCouponList = AppUtil.toJsonArray((String) hr.payload);
            mDialogCoupons = new DialogCoupons(parentT, null, productCouponList);

            mDialogCoupons.setCouponListener(new DialogCoupons.CouponListener() {
                @Override
                public void onGetCoupon(int pos) {
                    selectPos = pos;
                    executeWeb(20, null);
                }

                @Override
                public void closeDialog() {
                    // Set to null when the dialog closes, so a late task 20 result skips the
                    // dialog refresh.
                    mDialogCoupons = null;
                }

                @Override
                public void notLogin() {

                }
            });
            if (parentT.isValidContext(parentT)) {
                mDialogCoupons.show();
            }
        } else if (taskID == 20) {
            // The coupon at selectPos is marked fetched so the dialog can show it as taken.
            JSONObject coupon = productCouponList.optJSONObject(selectPos);
            parentT.addKeyValue2JsonObject(coupon, "fetched", true);
            if (mDialogCoupons != null) {
                mDialogCoupons.refreshDialog();
            }
            parentT.toast(getResources().getString(R.string.success_coupon_txt));
        } else if (taskID == 21) {
            // After the server clears invalid items, the invalid list is emptied and its title
            // hidden.
            invalidDatas = new JSONArray();
            if (mShopCartInvalidAdapter != null) {
                /* fill new data * */
                mShopCartInvalidAdapter.fillNewData(invalidDatas);
            }
            parentT.hideViewWithHeaderById(mHeaderView, R.id.invalid_title_layout, true);

        } else if (taskID == 23) {
            // 购物车提醒
            tipsData = AppUtil.toJsonObject((String) hr.payload);
            // An empty or unparsable tip payload shows nothing.
            if (!AppUtil.isNull(tipsData)) {
                openTips();
            }

        } else if (taskID == 24) {
            // Banners from the server replace the preloaded ones; an empty list hides the section.
            JSONObject object = AppUtil.toJsonObject((String) hr.payload);
            JSONArray carts = object.optJSONArray("bannerList");
            parentT.showView(hotSalesLayout);
            if (AppUtil.isNull(carts)) {
                parentT.hideView(hotSalesLayout, true);
                return;
            }
            setCartBannerDatas(carts);

        } else if (taskID == 25) {
            // The SKU popup opens at the bottom of the page with the product's SKU data;
            // confirming it calls confirmSKU, which runs task 26.
            new CartSKUPop(parentT, AppUtil.toJsonObject((String) hr.payload), selectedProduct, ShoppingCartFragment.this).showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }else if (taskID == 27) {
            updateData2Checkout();
        } else  if (taskID == 28) {
            // The low-price row shows only when the result has items; otherwise it keeps its
            // current visibility.
            JSONArray data = AppUtil.toJsonArray((String) hr.payload);
            if (!AppUtil.isNull(data)){
                lowPriceProductHeaderLayout.setVisibility(View.VISIBLE);
                mLowPriceProductAdapter.refreshDatas(data);
            }
        }
        super.taskDone(taskID, hr);
    }

    // 刷新顶部和底部的折扣计算信息
    private void initTopAndBottomTxt(JSONObject tempData) {
        // Fills the total price, the top more-discount row, the bottom discount row and the
        // voucher line from a price result; each part hides when its data is missing or blank.
        mTotalPriceTxt.setText(tempData.optString("totalAmountShow"));

        //top
        cartTop = tempData.optJSONObject("cartTop");
        if (AppUtil.isNull(tempData) || AppUtil.isNull(cartTop)) {
            moreDiscountLl.setVisibility(View.GONE);
        } else {
            moreDiscountLl.setVisibility(View.VISIBLE);
            Glide.with(parentT).load(cartTop.optString("icon")).into(moreDiscountImg);
            moreDiscountTv.setText(cartTop.optString("desc"));
        }
        //bottom
        JSONObject cartBottom = tempData.optJSONObject("cartBottom");
        if (AppUtil.isNull(tempData) || AppUtil.isNull(cartBottom)) {
            bottomTotalDiscountLl.setVisibility(View.GONE);
        } else {
            bottomTotalDiscountLl.setVisibility(View.VISIBLE);
            bottomTotalDiscountName.setText(cartBottom.optString("label"));
            bottomTotalDiscountPrice.setText(cartBottom.optString("cutAmount"));
        }

        if (!AppUtil.isNull(tempData) && StringUtils.isNotBlank(tempData.optString("discountAmountShow"))) {
            parentT.showView(priceUseVoucherTxt);
            priceUseVoucherTxt.setText(tempData.optString("discountAmountShow"));
        } else {
            parentT.hideView(priceUseVoucherTxt, true);
        }
    }

    public void removeFromJsonArray(int index, JSONArray jArr) throws Exception {
        if(index < 0) {
            return;
        }
        Field valuesField = JSONArray.class.getDeclaredField("values");
        valuesField.setAccessible(true);
        List<Object> values = (List<Object>) valuesField.get(jArr);
        if(index >= values.size()) {return;}
        values.remove(index);
    }

    /**
     * Indexes stores by shopId to their "items" arrays in mGoodsChildren, which the other methods
     * look up by shopId; an empty or null store list leaves the map as it was.
     */
    private void array2Map(JSONArray stores) {
        if (!AppUtil.isNull(stores)) {
            mGoodsChildren.clear();
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store = stores.optJSONObject(i);
                mGoodsChildren.put(store.optLong("shopId"), store.optJSONArray("items"));
            }
        }
    }

    /**
     * Updates the list after a local delete, clears deleteProduct's sku from the maps and list,
     * writes the new cart count and title, then recalculates.
     */
    private void refreshCart() {
        //普通店群组更新
        mShopCartAdapter.notifyDataSetChanged();
        // An empty cart after the delete shows the empty hint and resets the bottom bar and title.
        if (mShopCartAdapter.getGroupCount() == 0) {
            showNoDataHint(true);
            clearCart();
        }
        // With no deleteProduct the key 0 is removed; calucate below rebuilds both maps from the
        // flags anyway.
        map.remove(deleteProduct != null ? deleteProduct.optLong("skuId") : 0);
        map1.remove(deleteProduct != null ? deleteProduct.optLong("skuId") : 0);
        if (deleteProduct != null) {
            selectProductList.remove(deleteProduct);
        }

        parentT.setSp("SP_CART_COUNT", "" + mShopCartAdapter.getTotalCount());
        naviTitleTxt.setText(String.format("%s (%s %s)", parentT.id2String(R.string.cart_title), "" + mShopCartAdapter.getTotalCount(), parentT.id2String(R.string.cart_items)));
        calucate();
    }

    /**
     * Removes from jArray every element whose key value equals that of an element in ArrayDelete;
     * optLong reads a missing key as 0, so elements lacking the key match each other.
     */
    private void removeAll(JSONArray jArray,JSONArray ArrayDelete,String key) {
        for (int j = 0; ArrayDelete != null && j < ArrayDelete.length(); j++) {
            JSONObject temp = ArrayDelete.optJSONObject(j);
            for (int k = 0; jArray != null && k < jArray.length(); k++) {
                JSONObject product = jArray.optJSONObject(k);
                if (product.optLong(key) == temp.optLong(key)){
                    jArray.remove(k);
                    // Stepping k back checks the element that shifted into the removed slot;
                    // deleting B from [A, B, C] leaves k at 0, and the next pass checks C.
                    k--;
                }
            }
        }
    }

    /**
     * Joins ids with commas, so ["11", "12"] gives "11,12"; an empty list gives "".
     */
    private String list2String(List<String> data) {
        if (data.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : data) {
            sb.append(str);
            sb.append(",");
        }
        return StringUtils.removeEnd(sb.toString(), ",");
    }

    // 关于ExpandeableListView
    // ============================================分割线============================================
    @Override
    public void checkGroup(int groupPosition, boolean isChoosed) {
        // ======二级文件夹CheckBox状态=====
        JSONArray arr = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId"));
        // Sets each product in the tapped store to the store's new state, except productState 2,
        // which stays unchosen, and saves each sku's choice for later cart loads.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            parentT.addKeyValue2JsonObject(arr.optJSONObject(i), "isChoosed", arr.optJSONObject(i).optInt("productState") != 2 && isChoosed);
            parentT.addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), arr.optJSONObject(i).optString("skuId"), arr.optJSONObject(i).optInt("productState") != 2 && isChoosed);
            parentT.setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
        }
        // ==========判断是否全选中===========
        if (isAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }

        // =======统计计算====
        mShopCartAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Handles one product checkbox: it updates the store flag, the select-all box, the saved
     * status of that sku, then recalculates.
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {//这里做3级联动
        //====================Step 1:判断当前二级列表是否全选中=================================================
        JSONArray arr = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId"));
        // Compares every product of the store with isChecked, the tapped one included and state-2
        // ones skipped. The store flag follows isChecked only when all of them match; otherwise it
        // is cleared.
        boolean isAllChoosed = true;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject product = arr.optJSONObject(i);
            if(product.optInt("productState") != 2 && product.optBoolean("isChoosed") != isChecked){
                isAllChoosed = false;
                parentT.addKeyValue2JsonObject(mStoreGroups.optJSONObject(groupPosition), "isChoosed", isAllChoosed);
                break;
            }
        }
        if (isAllChoosed) {
            parentT.addKeyValue2JsonObject(mStoreGroups.optJSONObject(groupPosition), "isChoosed", isChecked);
        }

        //====Step 2:判断是否全选中=================================================
        if (isAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }

        // Only the tapped product's saved status changes here; the store and select-all flags are
        // derived above.
        if(mShopCartAdapter.getChild(groupPosition,childPosition) != null)
        {
            parentT.addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(),((JSONObject) mShopCartAdapter.getChild(groupPosition,childPosition)).optString("skuId"),isChecked);
        }
        parentT.setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
        //=======Step 3:统计计算====================================================
        mShopCartAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Applies a quantity typed in the dialog to the product saved by doEditCount; a non-numeric
     * string throws NumberFormatException from the parse calls.
     */
    @Override
    public void updateQuantityShow(String quantity) {
        JSONObject product = (JSONObject) mShopCartAdapter.getChild(selectGroupFromDialog, selectChildFromDialog);
        // Loads this product's price ladder first, because compareCountPrice reads the shared
        // ladder state.
        initWholeSalePrice(product);
        // Saved as a String here; optLong in the other methods still reads it as a number.
        parentT.addKeyValue2JsonObject(product, "stockSelected", quantity);
        executeWeb(22, null, product.optLong("productId"),
                product.optLong("skuId"), Long.parseLong(quantity), product.optLong("cartItemId"));
        /* 优先使用阶梯价 */
        if (StringUtils.isNotBlank(compareCountPrice(Integer.parseInt(quantity), product))) {
            parentT.addKeyValue2JsonObject(product, "wholePriceShow", compareCountPrice(Integer.parseInt(quantity), product));
        } else {
            parentT.addKeyValue2JsonObject(product, "wholePriceShow", "");
        }
        parentT.addKeyValue2JsonObject(product, "firstShow", true);
        mShopCartAdapter.notifyDataSetChanged();
        // Only a chosen product changes the totals, so only then is calucate run again.
        if (product.optBoolean("isChoosed")) {
            calucate();
        }
    }

    /**
     * 弹窗输入购买数量
     */
    @Override
    public void doEditCount(int groupPosition, int childPosition, long minQuantity, long maxQuantity, String stockSelected) {
        // Saves the positions for updateQuantityShow and opens the quantity dialog with the
        // allowed range and current value.
        selectGroupFromDialog = groupPosition;
        selectChildFromDialog = childPosition;
        final EnterQuantityAlert enterQuantityAlert = new EnterQuantityAlert(parentT, this, minQuantity,
                maxQuantity, stockSelected);

        if (parentT.isValidContext(parentT)) {
            enterQuantityAlert.show();
            // The keyboard is raised 200 ms after the dialog is shown.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterQuantityAlert.showKeyboard();
                }
            }, 200);
        }
    }

    /**
     * Adds one to the quantity, sends it with task 22 and updates the ladder price text; a product
     * at 4 with a maximum of 5 goes to 5, and at 5 nothing happens.
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, long maxQuantity, View showCountView, View carlCountView, boolean isChecked) {
        JSONObject product = (JSONObject) mShopCartAdapter.getChild(groupPosition, childPosition);
        long quantity = product.optLong("stockSelected");
        if (quantity == maxQuantity) {
            return;
        }
        quantity++;
        initWholeSalePrice(product);
        parentT.addKeyValue2JsonObject(product, "stockSelected", quantity);
        executeWeb(22, null, product.optLong("productId"), product.optLong("skuId"), quantity, product.optLong("cartItemId"));
        /* 优先使用阶梯价 */
        if (StringUtils.isNotBlank(compareCountPrice((int) quantity, product))
        ){
            parentT.addKeyValue2JsonObject(product, "wholePriceShow", compareCountPrice((int) quantity, product));
        }else{
            parentT.addKeyValue2JsonObject(product, "wholePriceShow","");
        }
        parentT.addKeyValue2JsonObject(product, "firstShow",true);
        mShopCartAdapter.notifyDataSetChanged();
        if(product.optBoolean("isChoosed")) {
            calucate();
        }
    }

    /**
     * Saves the indices and objects that task 11 and refreshCart need, then asks for confirmation;
     * the server delete runs only if the user confirms.
     */
    private void deleteCartItem(int groupPosition, int childPosition) {
        deleteProductFromShopIndex = groupPosition;
        deleteProductIndex = childPosition;

        deleteProductFromShop = mStoreGroups
                .optJSONObject(groupPosition);
        deleteProduct = mGoodsChildren.get(
                mStoreGroups.optJSONObject(groupPosition).optLong("shopId")).optJSONObject(
                childPosition);

        if (parentT.isValidContext(parentT)) {
            new AlertDialog.Builder(parentT).setMessage(getString(R.string.sure_to_delete_txt)).setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executeWeb(11, null);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).show();
        }
    }


    /**
     * Takes one off the quantity; at 1 it asks to delete the product instead, and at
     * minimumQuantity it stops, so a minimum of 1 is handled by the delete branch.
     */
    @Override
    public void doDecrease(int groupPosition, int childPosition, View showCountView, View carlCountView, boolean isChecked) {
        JSONObject product = (JSONObject) mShopCartAdapter.getChild(groupPosition, childPosition);
        if (product == null) {
            return;
        }
        long quantity = product.optLong("stockSelected");
        if (quantity == 1) {
            deleteCartItem(groupPosition, childPosition);
            return;
        } else if (quantity == product.optLong("minimumQuantity")) {
            return;
        }
        quantity--;
        initWholeSalePrice(product);
        parentT.addKeyValue2JsonObject(product, "stockSelected", quantity);
        executeWeb(22, null, product.optLong("productId"), product.optLong("skuId"), quantity, product.optLong("cartItemId"));
        /* 优先使用阶梯价 */
        if (StringUtils.isNotBlank(compareCountPrice((int) quantity, product))
        ){
            parentT.addKeyValue2JsonObject(product, "wholePriceShow", compareCountPrice((int) quantity, product));
        }else{
            parentT.addKeyValue2JsonObject(product, "wholePriceShow","");
        }
        parentT.addKeyValue2JsonObject(product, "firstShow",true);
        mShopCartAdapter.notifyDataSetChanged();
        if(product.optBoolean("isChoosed")) {
            calucate();
        }
    }

    //set Product All Wholesale
    private void initWholeSalePrice(JSONObject product) {
        // Fills priceMap and numberList from the ladder read from last to first, so [{number 10,
        // price "9"}, {number 50, price "8"}] gives numberList [50, 10].
        JSONArray wholesalePriceLadder = product.optJSONArray("wholesalePriceLadder");
        priceMap.clear();
        numberList.clear();
        if(!AppUtil.isNull(wholesalePriceLadder)){
            for(int i = wholesalePriceLadder.length() - 1; i >= 0; i--){
                JSONObject _wholePrice = wholesalePriceLadder.optJSONObject(i);
                priceMap.put(_wholePrice.optInt("number"), _wholePrice.optString("price"));
                numberList.add(_wholePrice.optInt("number"));
            }
        }
    }

    //compare countPrice
    private String compareCountPrice(int countNumber, JSONObject product){
        // Returns the price of the largest ladder step not above countNumber; with steps 10 and
        // 50, 30 gives "9" and 60 gives "8".
        String _value = "";
        if(priceMap.size() !=0 && numberList.size() !=0){
            List<Integer> countList = new ArrayList<>();
            for( Integer _number : numberList){
                if(countNumber - _number >= 0){
                    countList.add(_number);
                }
            }
            // No step is reached, for example 5 with steps 10 and 50, so the product's
            // wholePriceShow is cleared and "" is returned.
            if(countList.size() == 0){
                //don't show prompt
                parentT.addKeyValue2JsonObject(product, "wholePriceShow", "");
            }else{
                return priceMap.get(Collections.max(countList));
            }
        }
        return _value;
    }

    /**
     * Same path as taking the quantity below 1: confirm first, then task 11.
     */
    @Override
    public void doDeleteChild(int groupPosition, int childPosition) {
        deleteCartItem(groupPosition, childPosition);
    }

    /**
     * Toggles the product's wishlist state: isChecked true sets inWishlist false and runs task 13,
     * false sets it true and runs task 12; the list shows the new state at once.
     */
    @Override
    public void doSavedChild(int groupPosition, int childPosition, boolean isChecked) {
        deleteProductFromShopIndex = groupPosition;
        deleteProductIndex = childPosition;
        deleteProductFromShop = (JSONObject) mStoreGroups.opt(groupPosition);
        deleteProduct = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId")).optJSONObject(childPosition);

        boolean isInWishList = !isChecked;
        JSONObject object = mGoodsChildren.get(mStoreGroups.optJSONObject(deleteProductFromShopIndex).optLong("shopId")).optJSONObject(deleteProductIndex);
        if (object != null) {
            AppUtil.addKeyValue2JsonObject(object, "inWishlist", isInWishList);
        }
        mShopCartAdapter.notifyDataSetChanged();
        if (!isInWishList) {
            //执行取消收藏的操作
            executeWeb(13, null);
        } else {
            //执行收藏的操作
            executeWeb(12, null);
        }
    }

    /**
     * Opens the store page straight from the seller id; task 14 is not used on this path.
     */
    @Override
    public void goStore(JSONObject selectedStore,int tag) {
        goSelectStore = selectedStore;
        Map<String, Object> data = new HashMap<>();
        data.put("sellerId", goSelectStore != null ? goSelectStore.optString("sellerId") : "");
        data.put("goStoreTag", 4);
        data.put("browseStoreFrom", "Cart");
        open(StoreDT.class, data);
    }

    /**
     * Invalid products open their "similar items" page when one is given; the click is reported
     * either way.
     */
    @Override
    public void goProductDTFromInvalid(JSONObject selectedProduct) {
        if (StringUtils.isNotEmpty(selectedProduct.optString("searchSimilarUrl"))) {
            Map<String, Object> data = new HashMap<>();
            data.put("title", "");
            data.put("url", selectedProduct.optString("searchSimilarUrl"));
            data.put("orderFrom", "Search_similar_ProductList");
            parentT.openWebView(data);
        }
        //Cart页面点击事件打点
        doSensorsDataClick("Similar Items");
    }

    /**
     * Reports a named cart-page button under the CartPageClick event.
     */
    private void doSensorsDataClick(String buttonName) {
        SensorsUtil.track("CartPageClick", "CartPageClick_ButtonName", buttonName);
    }

    /**
     * Opens a cart product's detail with source "ShoppingCart", using productId when present and
     * the numeric id otherwise.
     */
    @Override
    public void goProductDT(JSONObject selectedProduct) {
        this.selectedProduct = selectedProduct;
        source = "ShoppingCart";
        Map<String, Object> data = new HashMap<>();
        data.put("orderFrom", "Other_Add2Cart");
        data.put("source", source);
        data.put("selectedProductId", StringUtils.isNotEmpty(this.selectedProduct.optString("productId")) ?
                this.selectedProduct.optString("productId") :
                ("" + this.selectedProduct.optLong("id")));
        parentT.goProductDetailTest(data);
    }

    /**
     * Task 19 loads the coupons for the shopId of the store saved here.
     */
    @Override
    public void doSelectCoupon(JSONObject selectedStore,int tag) {
        goSelectStore = selectedStore;
        doSensorsDataClick("GetStoreCoupons");
        executeWeb(19, null);
    }

    //在弹窗选择SKU
    @Override
    public void selectSKU(JSONObject selectedProduct) {
        // Task 25 loads the SKU choices for this product and then opens the SKU popup.
        this.selectedProduct = selectedProduct;
        doSensorsDataClick("Modify the SKU");
        executeWeb(25, null);

    }

    @Override
    public void tapDialog(JSONArray datas) {
        mDialogFreeShip = new DialogFreeShip(parentT, null, datas, parentT.id2String(R.string.cart_discounts));
        if (parentT.isValidContext(parentT)) {
            mDialogFreeShip.show();
        }

    }

    /**
     * A swipe moves the tip card away and marks it, so the timer does not animate it again.
     */
    @Override
    public void touchLeft() {
        parentT.startLeftAnimator(cvTip);
        isStartAnimator = true;
    }

    @Override
    public void touchRight() {
        parentT.startRightAnimator(cvTip);
        isStartAnimator = true;
    }

    /**
     * A tap on the tip opens its url only when actionType is 2 and the url is not empty.
     */
    @Override
    public void touchClick() {
        if (!AppUtil.isNull(tipsData) && (tipsData.optInt("actionType") == 2) && StringUtils.isNotEmpty(tipsData.optString("url"))){
            Map<String,Object> data = new HashMap<>();
            data.put("url", tipsData.optString("url"));
            parentT.openWebView(data);
        }
    }

    /**
     * java.util.Timer calls its tasks on its own background thread, so the card animation is
     * posted to the UI thread, which also cancels the timer after the first tick.
     */
    @Override
    public void onTimer() {
        parentT.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStartAnimator) {
                    parentT.startLeftAnimator(cvTip);
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // destroy Timer
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Grid cells for mightLikeDatas; the wrapper adapter adds the cart header before them, so
     * positions here index mightLikeDatas directly.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        private LayoutInflater mInflater;

        public ProductAdapter(Activity context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.m0_shoppingcart_product_cell, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            int screenWidth = DeviceInfo.getScreenWidth(parentT);
            int marginWith = DensityUtil.dip2px(parentT, 4);
            // Two columns use half the screen minus three 4 dp margins: at 1080 px with 12 px
            // margins that is 540 minus 36, so 504; style 3 uses a third minus two margins, so
            // 336.
            int cellWidth = screenWidth / 2 - marginWith * 3;
            int shoppingCartRecommListStyle = App.getInstance().getBaseData().optInt("shoppingCartRecommListStyle");
            if (shoppingCartRecommListStyle == 3){
                cellWidth = screenWidth / 3 - marginWith * 2;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();
            params.setMargins(marginWith, marginWith, marginWith, marginWith);
            params.width = cellWidth;
            holder.mainLayout.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
            params.width = cellWidth;
            params.height = cellWidth;
            // The image area is square at the cell width.
            holder.imageLayout.setLayoutParams(params);
            final JSONObject product = mightLikeDatas.optJSONObject(position);
            // Uses the productImg0 key when it is not blank, otherwise productImg.
            String imgUrl = product.optString( "productImg" + (StringUtils.isNotBlank(product.optString("productImg0")) ? "0" : ""));
            imgUrl = parentT.getImageUrl(imgUrl, "_152_111");
            holder.mLoadingBar.setVisibility(View.GONE);
            RequestBuilder loadBuilder = Glide.with(parentT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2);
            loadBuilder.into(holder.mImageView);

            Glide.with(parentT)
                    .load(product.optString("imgTip"))
                    .into(holder.tagImg);
            // The tag image is loaded and then hidden.
            holder.tagImg.setVisibility(View.GONE);
            if (StringUtils.isBlank(product.optString("discountShow"))) {
                parentT.hideView(holder.tagTxt, true);
            } else {
                parentT.showView(holder.tagTxt);
                holder.tagTxt.getPaint().setFakeBoldText(true);
                holder.tagTxt.setText(product.optString("discountShow"));
            }
            holder.newPriceTxt.setText(product.optString("firstPriceShow"));

            // A status of 99 shows the sold-out image in the language picked by parentT.gl.
            holder.soldOutImg.setVisibility(99L == product.optLong("status") ? View.VISIBLE : View.GONE);
            holder.soldOutImg.setImageResource(parentT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> xsharedBundle = new HashMap<>();
                    xsharedBundle.put("orderFrom", "Recommend_Cart");
                    xsharedBundle.put("source", "Recommend_Cart");
                    xsharedBundle.put("selectedProductId",  StringUtils.isNotEmpty(product.optString("productId")) ?
                            product.optString("productId") :
                            ("" + product.optLong("id")));
                    open(ProductDTNew.class, xsharedBundle);
                    //Sensor:商品被点击
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty or null list gives zero cells, so only the header and footer show.
            return !AppUtil.isNull(mightLikeDatas) ? mightLikeDatas.length() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ProgressBar mLoadingBar;
            GifImageView mImageView;
            ImageView soldOutImg;
            TextView newPriceTxt;
            ImageView tagImg;
            /**
             * Holds the same view as the base class's itemView; the click listener is set on it.
             */
            View itemView;
            TextView tagTxt;
            FrameLayout mainLayout;
            FrameLayout imageLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                mainLayout = itemView.findViewById(R.id.shop_layout);
                imageLayout = itemView.findViewById(R.id.shop_image_layout);
                mLoadingBar = itemView.findViewById(R.id.shop_progress_bar);
                mImageView = itemView.findViewById(R.id.shop_img);
                tagImg = itemView.findViewById(R.id.shop_tag_img);
                tagTxt = itemView.findViewById(R.id.shop_tag_txt);
                soldOutImg = itemView.findViewById(R.id.shop_sold_out_img);
                newPriceTxt = itemView.findViewById(R.id.shop_new_price_txt);
            }
        }

    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    /**
     * Names this screen "ShoppingCart_naviBar" for automatic screen tracking.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "ShoppingCart_naviBar");
        return properties;
    }

    /**
     * Builds the task 26 request that swaps a cart item from its current skuId to the SKU picked
     * in the popup, with the popup's quantity and transport choice.
     */
    private HashMap<String, Object> addProduct2CartArg() {
        HashMap<String, Object> argmap = new HashMap<>();
        argmap.put("productId", selectedProduct.optLong("productId"));
        //区分 原先商品skuId
        argmap.put("originalProductSkuId", selectedProduct.optLong("skuId"));
        //变更后的商品productSkuId
        argmap.put("productSkuId", selectSku.optLong("id"));
        // orderFrom and sourceFrom come from the host's intent and are added only when not empty.
        if (!StringUtils.isEmpty(parentT.getIntentString("orderFrom"))) {
            argmap.put("orderFrom", parentT.getIntentString("orderFrom"));
        }
        if (!StringUtils.isEmpty(parentT.getIntentString("sourceFrom"))) {
            argmap.put("sourceFrom", parentT.getIntentString("sourceFrom"));
        }
        if (!AppUtil.isNull(transType)) {
            argmap.put("transportationType", transType.optString("value"));
        }
        argmap.put("quantity", skuNumber);
        return argmap;
    }

    /**
     * 確認選擇的SKU
     */
    @Override
    public void confirmSKU(JSONObject product, JSONObject sku, JSONObject transType, String number) {
        // Saves the popup's product, SKU, transport and quantity for addProduct2CartArg, then runs
        // task 26, whose result reloads the whole cart.
        this.selectedProduct = product;
        this.selectSku = sku;
        this.transType = transType;
        this.skuNumber = number;
        executeWeb(26, null);
    }

    /**
     * A low-price product opens its detail page by id.
     */
    @Override
    public void addLowPriceProduct(JSONObject object) {
        Map<String, Object> paramsFromProdBean = new HashMap<>();
        paramsFromProdBean.put("selectedProductId", object.optString("id"));
        parentT.goProductDetailTest(paramsFromProdBean);
    }

    /**
     * Reacts only to the account-recommendation event key; the recommendation JSON is read from
     * preferences and shown in a dialog only while the host context is valid and the data is not
     * empty.
     */
    @Subscribe
    public void onEvent(String key) {
        if (key.equals("ACCOUNT_RECOMMEND_PRODUCT_EVENT2")) {
            JSONObject data = AppUtil.toJsonObject(parentT.getSp("SP_ACCOUNT_RECOMMEND_PRODUCT", ""));
            if (!parentT.isValidContext(parentT)) {
                return;
            }
            if (!AppUtil.isNull(data)) {
                DialogAccountRecommend dialogAccountRecommend = new DialogAccountRecommend(parentT, data);
                dialogAccountRecommend.show();
            }
        }
    }
}
