/*
 * Shows the cart screen as a product grid. The grid's header view holds the cart itself, grouped
 * by store, along with invalid items, banners and a low-price row. Recommended products fill the
 * grid cells and load page by page. Each network call goes through executeWeb with an action
 * number: doTask picks the HttpService call for that number, and taskDone applies the result, so
 * both switches must change together. Item choice is kept as isChoosed on the item JSON objects
 * and also saved per skuId in the app-wide status object and in preferences. calucate turns that
 * choice into the selection fields and requests prices (action 18).
 */
package com.jaldalio.lite.t.m0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.LowPriceProductAdapter;
import com.jaldalio.lite.t.adapter.ShopCartAdapter;
import com.jaldalio.lite.t.adapter.ShopCartInvalidAdapter;
import com.jaldalio.lite.t.dialog.CartSKUPop;
import com.jaldalio.lite.t.dialog.DialogCoupons;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.user.VerifyMobileT;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the callbacks of the cart adapters, dialogs, SKU popup, gesture view, timer and
 * scroll listener, so each user action on the cart reaches this activity as a method call.
 */
public class ShoppingCartT extends BaseT implements
        ShopCartAdapter.ModifyCountInterface, ShopCartAdapter.CheckInterface,ShopCartAdapter.GoStoreInterface,ShopCartAdapter.GoProductDTInterface
           ,ShopCartAdapter.SelectCouponInterface,ShopCartAdapter.SelectSKUInterface, View.OnClickListener,ShopCartAdapter.TapStoreDialogInterface,ShopItemClickListener
        ,EnterQuantityAlert.UpdateQuantityListener,ShopCartInvalidAdapter.GoProductFromInvalidInterface,ScreenAutoTracker,TouchListener,ITimerListener,RecycleViewScrollListener
        ,CartSKUPop.ConfirmSKUListener, LowPriceProductAdapter.AddLowPriceProductListener{

    /**
     * Check-all box. isAllCheck decides its checked state after each choice change, and doCheckAll
     * reads it to choose or clear every item.
     */
    CheckBox allChekbox;
    TextView mTotalPriceTxt;
    TextView checkoutBtn;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomExpandableListView mCustomExpandableListView;
    private CustomListView mCustomListView;
    TextView priceUseVoucherTxt;
    private ShopCartAdapter mShopCartAdapter;
    private ShopCartInvalidAdapter mShopCartInvalidAdapter;
    /**
     * Last parsed cart response. loadDatas fills the adapter from mStoreGroups only when this is
     * non-null; otherwise it starts a full refresh.
     */
    private JSONObject data;
    //    删除购物车中的单个商品
    private JSONObject deleteProductFromShop;
    /**
     * Group and child positions recorded by deleteCartItem and doSavedChild. The result of action
     * 11 removes the item at these positions, so they must still match the lists when that
     * response arrives.
     */
    private int deleteProductFromShopIndex;
    private JSONObject deleteProduct;
    private int deleteProductIndex;
    //    获取商品详情
    private JSONObject selectedProduct;
    /**
     * Store passed in by goStore or doSelectCoupon. Action 14 reads its sellerId and action 19
     * reads its shopId.
     */
    private JSONObject goSelectStore;
    /**
     * Visible store groups from the last cart response, after hidden and invalid stores are
     * dropped. Group positions in the cart adapter index into this array.
     */
    private JSONArray mStoreGroups;
    /**
     * Items of each store, keyed by shopId. array2Map puts the items array taken from each store
     * object itself into this map, so removing from these arrays also changes the store objects.
     */
    private Map<Long, JSONArray> mGoodsChildren = new HashMap<>();
    /**
     * Maps skuId to chosen quantity (stockSelected) for chosen items and is rebuilt by calucate.
     * Checkout is refused while this map is empty.
     */
    private Map<Long, Long> map = new HashMap<>();
    /**
     * Chosen item objects in store-then-item order. They are sent for price calculation (action
     * 18), for checkout, and feed the delete list.
     */
    private List<JSONObject> selectProductList = new ArrayList<>();
    /**
     * Maps skuId to price for each chosen item; it is sent as the displayed cart price when
     * checkout opens.
     */
    private Map<Long, Long> map1 = new HashMap<>();
    /**
     * skuIds for the next bulk delete (action 17 or 21); list2String joins them with commas before
     * sending.
     */
    private List<String> deleteSkuIds = new ArrayList<>();
    /**
     * Origin label passed with a product detail request; goProductDT and onShopItemClick set it.
     */
    private String source = "";
    /**
     * Number of chosen item lines, not the sum of their quantities. It is shown on the checkout
     * button and sent to checkout as itemTotalCount.
     */
    private int totalCount;
    private DialogCoupons mDialogCoupons;
    private DialogFreeShip mDialogFreeShip;
    private JSONArray invalidDatas;
    /**
     * Coupons from action 19, together with selectPos, the position tapped in the coupon dialog.
     * Action 20 fetches the coupon at selectPos and then marks it as fetched.
     */
    private JSONArray productCouponList;
    private int selectPos;
    /**
     * Positions of the item whose quantity dialog is open. updateQuantityShow reads the item back
     * from these positions when the user confirms a value.
     */
    private int selectGroupFromDialog;
    private int selectChildFromDialog;
    /**
     * Wholesale ladder of the item being changed, mapping tier quantity to price text. numberList
     * holds the tier quantities. initWholeSalePrice fills both before compareCountPrice reads
     * them.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<>();
    private List<Integer> numberList = new ArrayList<>();
    /**
     * Top discount data from the charge response. Its url opens in a web view when the
     * more-discount row is tapped.
     */
    private JSONObject cartTop;
    LinearLayout moreDiscountLl;
    ImageView moreDiscountImg;
    TextView moreDiscountTv;
    LinearLayout bottomTotalDiscountLl;
    TextView bottomTotalDiscountName;
    TextView bottomTotalDiscountPrice;
    /**
     * Recommended products shown as grid cells. A refresh replaces this array and a load-more
     * appends the next page to it.
     */
    private JSONArray mightLikeDatas;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private ProductAdapter mProductAdapter;
    /**
     * Reports scroll position to onScrollPositon (attached in onCreate) and asks for the next
     * recommendation page when the grid reaches its end.
     */
    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Robinthe state is Loading, just wait..");
            } else if (state == LoadingFooter.State.Normal) {
                ALog.i("@Robinthe state is Normal, just wait..");
            } else if (state == LoadingFooter.State.TheEnd) {
                ALog.i("@Robinthe state is TheEnd, just wait..");
            }
            // A request already in flight shows the Loading footer. Returning here keeps a second
            // page request from starting; the three log lines above only record the state.
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            //加载下一页猜你喜欢
            if (!taskRunning && haveMore && isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(ShoppingCartT.this, mRecyclerView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(16, null);
            }
        }
    };
    private View mHeaderView;
    LinearLayout topBgLayout;
    TextView naviRightTxt;
    private FrameLayout noDatasLayout;
    private ImageView noDatasImg;
    ImageView naviLeftImg;
    ImageView naviRightImg;
    TextView naviTitleTxt;
    LinearLayout bottomLayout;
    CardView cvTip;
    CustomGestureView gestureView;
    TextView tvTip;
    ImageView ivTip;
    LinearLayout llTips;
    /**
     * Slides the tip card away after its delay. It is created on demand and cancelled on its first
     * tick or when the activity is destroyed.
     */
    private Timer mTimer;
    /**
     * Set when the user swipes the tip card away, so the timer tick does not animate the card a
     * second time.
     */
    private boolean isStartAnimator;
    /**
     * Makes the tips request (action 23) run only after the first successful cart load of this
     * screen.
     */
    private boolean hasTips;
    /**
     * Recommendation page to request. It starts at 1 and is reset to 1 by each refresh.
     */
    private int page = 1;
    private boolean loadMore;
    private LinearLayout hotSalesLayout;//加购热销产品上部分的view
    private LinearLayout bannerLayout;
    private View viewLayout;
    /**
     * Becomes false once a page returns no products, which stops further load-more calls. Each
     * cart load sets it back to true.
     */
    private boolean haveMore;
    FrameLayout mRootView;
    private long startTime;
    ImageView scrollTopImg;
    ImageView tagImg;
    ImageView cartTopBgImg;
    /**
     * Tip definition from action 23. showType, value, closeTime, actionType and url are read from
     * it when the tip opens and when it is tapped.
     */
    private JSONObject tipsData;
    private LinearLayout lowPriceProductHeaderLayout;
    private TextView lowPriceProductTitle;
    private RecyclerView lowPriceRecyclerView;
    private LowPriceProductAdapter mLowPriceProductAdapter;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and passed to goBack, so the default back handling never runs
        // for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // Icons are drawn from the icon font: the back icon at 24dp and the delete icon at 18dp,
        // tinted with the same dark color as the title text.
        naviLeftImg.setImageDrawable(new IconicsDrawable(this).icon(EcIconics.kuu_md_btn_back).color(getResources().getColor(R.color.color_22)).sizeDp(24));
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.cart_txt));
        naviTitleTxt.setTextColor(getResources().getColor(R.color.color_22));
        naviRightTxt.setTextColor(getResources().getColor(R.color.color_22));
        naviRightImg.setImageDrawable(new IconicsDrawable(INSTANCE).icon(EcIconics.kuu_md_btn_delete)
                .color(getResources().getColor(R.color.color_22)).sizeDp(18));
        naviRightTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        topBgLayout.setBackgroundResource(R.color.color_fa);
        naviRightTxt.getPaint().setFakeBoldText(true);
    }

    /**
     * Binds the views and wires the cart UI, built as one header view, into the recommendation
     * grid. It then loads data: a new activity has no data yet, so this always starts with a
     * refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart_rv);
        mRootView = findViewById(R.id.root_view);
        topBgLayout = findViewById(R.id.navi_top_bg_layout);
        cartTopBgImg = findViewById(R.id.cart_top_bg);
        naviRightTxt = findViewById(R.id.navi_right_txt);
        naviLeftImg = findViewById(R.id.navi_left_img);
        naviRightImg = findViewById(R.id.navi_right_img);
        naviTitleTxt = findViewById(R.id.navi_title_txt);
        mTotalPriceTxt = findViewById(R.id.product_total_price_txt);
        bottomLayout = findViewById(R.id.product_bottom_layout);
        priceUseVoucherTxt = findViewById(R.id.price_use_voucher_txt);
        checkoutBtn = findViewById(R.id.product_checkout_btn);
        allChekbox = findViewById(R.id.all_chekbox);
        cvTip = findViewById(R.id.cv_tip);
        gestureView = findViewById(R.id.cgv);
        tvTip = findViewById(R.id.tv_tip);
        ivTip = findViewById(R.id.iv_tip);
        llTips = findViewById(R.id.ll_tip);
        mSwipeRefreshLayout = findViewById(R.id.srl_products);
        mRecyclerView = findViewById(R.id.rv_products);

        scrollTopImg = findViewById(R.id.scroll_top_img);
        moreDiscountLl = findViewById(R.id.ll_more_discount);
        moreDiscountImg = findViewById(R.id.iv_more_discount);
        moreDiscountTv = findViewById(R.id.tv_more_discount);
        bottomTotalDiscountLl = findViewById(R.id.ll_bottom_total_discount);
        bottomTotalDiscountName = findViewById(R.id.tv_bottom_total_discount_name);
        bottomTotalDiscountPrice = findViewById(R.id.tv_bottom_total_discount_price);
        tagImg=findViewById(R.id.tag_checkout_btn_click_img);

        naviRightImg.setOnClickListener(this);
        naviRightTxt.setOnClickListener(this);
        checkoutBtn.setOnClickListener(this);
        allChekbox.setOnClickListener(this);
        scrollTopImg.setOnClickListener(this);
        findViewById(R.id.try_again_img).setOnClickListener(this);
        moreDiscountLl.setOnClickListener(this);

        // Without network, the retry image replaces the cart and the bottom tab layout. Tapping
        // the retry image reissues the cart, banner and recommendation requests.
        if (!isNetOk()) {
            showViewById(R.id.try_again_img);
            hideViewId(R.id.cart_layout, true);
            hideViewId(R.id.bottom_tab_menu_layout, true);
        }
        initNaviHeadView();
        initTips();
        mTotalPriceTxt.getPaint().setFakeBoldText(true);
        checkoutBtn.getPaint().setFakeBoldText(true);
        // The checkout label starts at zero items; calucate rewrites it with the chosen count.
        checkoutBtn.setText(String.format("%s (0)", id2String(R.string.cart_checkout)));

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        mHeadScrollListener.setRecycleViewScrollListener(this);
        mRecyclerView.addOnScrollListener(mHeadScrollListener);

        mProductAdapter = new ProductAdapter(this);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mProductAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        // Column count comes from base data: 3 when shoppingCartRecommListStyle is 3, otherwise 2.
        // ProductAdapter repeats this test to size its cells, so both places must change together.
        int spanCount = App.getInstance().getBaseData().optInt("shoppingCartRecommListStyle") == 3 ? 3 : 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), gridLayoutManager.getSpanCount()));
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The whole cart UI lives in this header above the recommendation cells: store groups,
        // invalid items, banners and the low-price row.
        mHeaderView = inflateView(R.layout.shopping_cart_header);
        noDatasLayout = mHeaderView.findViewById(R.id.no_data_hint_layout);
        noDatasImg = mHeaderView.findViewById(R.id.no_data_hint_img);
        hotSalesLayout = mHeaderView.findViewById(R.id.hot_sales_layout);
        bannerLayout = mHeaderView.findViewById(R.id.banner_layout);
        viewLayout = mHeaderView.findViewById(R.id.view_layout);

        lowPriceProductHeaderLayout = mHeaderView.findViewById(R.id.low_price_product_header_layout);
        lowPriceProductTitle = mHeaderView.findViewById(R.id.low_price_product_title);
        lowPriceProductTitle.setText(id2String(R.string.cart_special_offer));
        lowPriceProductHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(LowPriceProductListT.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        lowPriceRecyclerView = mHeaderView.findViewById(R.id.rv_low_price_product);
        WrapContentLinearLayoutManager wcll = new WrapContentLinearLayoutManager(this);
        wcll.setOrientation(LinearLayoutManager.HORIZONTAL);
        lowPriceRecyclerView.setLayoutManager(wcll);
        mLowPriceProductAdapter = new LowPriceProductAdapter(this, this);
        lowPriceRecyclerView.setAdapter(mLowPriceProductAdapter);

        addClickListener(mHeaderView, new int[]{R.id.clear_all_txt});
        mCustomExpandableListView = mHeaderView.findViewById(R.id.custom_expandable_listview);
        // Groups cannot be collapsed. The group click listener returns true to consume the click,
        // and loadDatas expands every group.
        mCustomExpandableListView.setDivider(null);
        mCustomExpandableListView.setDividerHeight(0);
        mShopCartAdapter = new ShopCartAdapter(this);
        mShopCartAdapter.setModifyCountInterface(this);//借口传值
        mShopCartAdapter.setCheckInterface(this);
        mShopCartAdapter.setGoStoreInterface(this);
        mShopCartAdapter.setGoProductDTInterface(this);
        mShopCartAdapter.setSelectCouponInterface(this);
        mShopCartAdapter.setTapStoreDialogInterface(this);
        mShopCartAdapter.setSelectSKUInterface(this);
        mCustomExpandableListView.setAdapter(mShopCartAdapter);
        mCustomExpandableListView.setGroupIndicator(null);
        mCustomExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent, v, groupPosition);
                return true;
            }
        });
        mCustomListView = mHeaderView.findViewById(R.id.invalid_product_list);
        mCustomListView.setDivider(null);
        mCustomListView.setDividerHeight(0);
        mShopCartInvalidAdapter = new ShopCartInvalidAdapter(this);
        mShopCartInvalidAdapter.setGoProductFromInvalidInterface(this);
        mCustomListView.setAdapter(mShopCartInvalidAdapter);

        // The header is registered before loadDatas. On a new activity loadDatas finds data null
        // and starts the first refresh.
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        //判断是否有缓存数据
        loadDatas();
        // Cached banners are shown at once. The banner request (action 24) started by the refresh
        // replaces them when it returns.
        initCartBannerView();
    }

    /**
     * Reads banners cached under SP_PRELOAD_BANNER_DATAS. With no cached object the section is
     * left as it is; with an empty shoppingCartBannerList it is hidden.
     */
    private void initCartBannerView() {
        String jsonStr = getSp("SP_PRELOAD_BANNER_DATAS", "");
        JSONObject bannerJson = AppUtil.toJsonObject(jsonStr);
        if (!AppUtil.isNull(bannerJson)){
            JSONArray array = bannerJson.optJSONArray("shoppingCartBannerList");
            if (AppUtil.isNull(array)){
                hideView(hotSalesLayout,true);
            }else {
                showView(hotSalesLayout);
                setCartBannerDatas(array);
            }
        }
    }

    /**
     * Rebuilds the banner row from scratch. Each banner is half the screen wide, with a height of
     * 5/9 of that width; multiplying before dividing keeps precision, so a 1080 px screen gives
     * 540 by 300 px. A click passes a 1-based slot label, such as Other_Add2Cart_Banner1 for the
     * first banner, and tracks the banner title.
     */
    private void setCartBannerDatas(JSONArray array) {
        bannerLayout.removeAllViews();
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject banner = array.optJSONObject(i);
            String url = banner.optString("src");
            final ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            int w = DeviceInfo.getScreenWidth(this)/2;
            int h = 5 *w/9;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            img.setLayoutParams(lp);
            Glide.with(this).load(url).into(img);
            bannerLayout.addView(img);
            final int pos = i;
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    adTapHandler(banner,"Other_Add2Cart_Banner"+(pos+1));
                    try {
                        JSONObject jsomObject = new JSONObject();
                        jsomObject.put("CartBannerClick_BannerName",banner.optString("title"));
                        SensorsDataAPI.sharedInstance(ShoppingCartT.this).track("CartBannerClick", jsomObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    //用来监听RecycleView的滑动事件
    @Override
    public void onScrollPositon() {
        // The scroll-to-top button shows once position 9 or later is at the top.
        GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstPosition = manager.findFirstVisibleItemPosition();
        if (firstPosition >= 9) {
            scrollTopImg.setVisibility(View.VISIBLE);
        } else {
            scrollTopImg.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the tip card to the screen width less 8dp on each side and places it 56dp from the
     * top. The gesture view reports swipes and taps to touchLeft, touchRight and touchClick.
     */
    private void initTips(){
        //初始化购物车顶部展示的Tips
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this,8) * 2;
        params.width = width;
        params.setMargins(DensityUtil.dip2px(this,8),DensityUtil.dip2px(this,56),DensityUtil.dip2px(this,8),0);
        cvTip.setLayoutParams(params);
        gestureView.setTouchListener(this);
    }

    //  展示购物车顶部的Tips
    private void openTips(){
        // Needs tipsData set by action 23. A closeTime of -1 keeps the card on screen; any other
        // value starts the timer that slides it away.
        updateTipsInfo();
        openAnimator(cvTip);
        if (tipsData.optInt("closeTime") != -1){
            initTimers();
        }
    }

    /**
     * The task repeats every second, but onTimer cancels the timer on its first tick, so only one
     * slide happens. isStartAnimator is cleared so that this tick still animates.
     */
    private void initTimers(){
        if(mTimer == null){
            mTimer = new Timer();
        }
        BaseTimerTask mTask = new BaseTimerTask(this);
        //5秒后启动任务
        mTimer.schedule(mTask,5000,1000);
        isStartAnimator = false;
    }
    //  更改Tips信息
    private void updateTipsInfo(){
        // showType 1 shows the value text, and showType 2 loads value as an image into ivTip. Any
        // other type leaves both views as they were.
        if (tipsData.optInt("showType") == 1){
            llTips.setVisibility(View.VISIBLE);
            ivTip.setVisibility(View.GONE);
            tvTip.setText(tipsData.optString("value"));
        }else if (tipsData.optInt("showType") == 2){
            llTips.setVisibility(View.GONE);
            ivTip.setVisibility(View.VISIBLE);
            displayGifWithGlide(this, ivTip, tipsData.optString("value"));
        }
    }

    /**
     * Always resets the empty-cart image before showing or hiding the hint.
     */
    private void showNoDataHint(boolean show){
        noDatasImg.setImageResource(R.drawable.cart_empty_image);
        noDatasLayout.setVisibility(show? View.VISIBLE:View.GONE);
    }

    /**
     * Fills the cart adapter from mStoreGroups and mGoodsChildren once a cart response has been
     * parsed; otherwise it starts a full refresh. The saved cart count and the title both use the
     * adapter's total count.
     */
    private void loadDatas() {
        showNoDataHint(false);
        if (data != null){//判断是否数据是否存在，不存在则直接刷新的方式获取
            mShopCartAdapter.fillNewData(mStoreGroups, mGoodsChildren);
            setSp("SP_CART_COUNT", mShopCartAdapter.getTotalCount() + "");
            addTextViewByIdAndStr(R.id.navi_title_txt, String.format("%s (%s %s)", id2String(R.string.cart_title), mShopCartAdapter.getTotalCount() + "", id2String(R.string.cart_items)));

            //默认展开所有分组
            for (int i = 0; i < mShopCartAdapter.getGroupCount(); i++) {
                mCustomExpandableListView.expandGroup(i);
            }
            //判断是否有商品，没有隐藏编辑按钮
            if (mShopCartAdapter.getGroupCount() == 0) {
                // An empty cart hides the delete control and the bottom bar and shows the empty
                // image.
                hideViewId(R.id.navi_right_layout, false);
                showNoDataHint(true);
                clearCart();
            }else {
                showViewById(R.id.navi_right_layout);
                bottomLayout.setVisibility(View.VISIBLE);
            }
            // calucate runs 100 ms later on the UI thread, after the adapter has taken the new
            // data. It rebuilds the selection and requests prices.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calucate();
                }
            }, 100);
        }else {
            refreshDatas();
        }
    }

    /**
     * Redraws the whole grid, header included, once recommendations exist. With null data nothing
     * is redrawn.
     */
    private void loadMightLikeData() {
        if (mightLikeDatas!=null) {
            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens detail for a recommended product. It sends productId, or the numeric id as text when
     * productId is empty; for example, id 123 gives "123".
     */
    @Override
    public void onShopItemClick(JSONObject p, Object... args) {
        selectedProduct = p;
        source = "Recommend";
        Map map = new HashMap();
        map.put("orderFrom", "Recommend_Cart");
        map.put("source", source);
        map.put("selectedProductId", StringUtils.isNotEmpty(selectedProduct.optString("productId")) ? selectedProduct.optString("productId") : selectedProduct.optLong("id") + "");
        goProductDetailTest(map);
    }

    /**
     * Calls the base handler first and tracks the click at the end. Each early return tracks the
     * click itself before returning.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.all_chekbox:
                doCheckAll();
                break;
            case R.id.scroll_top_img :
                mRecyclerView.scrollToPosition(0);
                break;
            case R.id.try_again_img :
                // Retry fires the cart, banner and recommendation requests directly, without
                // setting taskRunning or resetting page as the refresh listener does.
                if (isNetOk()){
                    startTime = System.currentTimeMillis();
                    executeWeb(10, null);
                    executeWeb(24, null);
                    executeWeb(16, null);
                }
                break;
            case R.id.product_checkout_btn:// 提交
                // An empty selection map means no item is chosen, so a prompt appears instead of
                // checkout.
                if (map.size() == 0) {
                    toast(id2String(R.string.cart_which_items));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // isFastClick filters repeated taps. Action 27 runs the pre-checkout step: on
                // success it opens checkout, and on failure it may ask for phone verification.
                if (!AppUtil.isFastClick()){
                    doSensorsDataClick("CHECKOUT");
                    executeWeb(27, null);
                }
                break;
            case R.id.navi_right_img:
            case R.id.navi_right_txt:
                // deleteSkuIds is rebuilt from the chosen items of the last calucate. With nothing
                // chosen the tap is only tracked.
                deleteSkuIds.clear();
                for (JSONObject p : selectProductList) deleteSkuIds.add(p.optLong("skuId") + "");
                if (deleteSkuIds.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Confirming sends action 17. Its result removes the chosen items locally instead
                // of reloading the cart.
                if (isValidContext(this))new AlertDialog.Builder(INSTANCE)
                        .setMessage(getString(R.string.sure_to_delete_txt))
                        .setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                executeWeb(17, null);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .show();
                break;
            case R.id.clear_all_txt:
                // Bulk delete of every invalid item, behind the same confirmation dialog. Action
                // 21 then empties the invalid list.
                deleteSkuIds.clear();
                for (int i = 0; invalidDatas != null && i < invalidDatas.length(); i++) {
                    JSONObject d = invalidDatas.optJSONObject(i);
                    deleteSkuIds.add(d.optLong("skuId") + "");
                }
                if (deleteSkuIds.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (isValidContext(this))new AlertDialog.Builder(INSTANCE)
                        .setMessage(getString(R.string.sure_to_delete_txt))
                        .setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                executeWeb(21, null);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .show();
                break;
            case R.id.ll_more_discount:
                // Declared here, this map shadows the selection field only until the end of the
                // switch block; the checkout case above still reads the field.
                Map<String, Object> map =new HashMap<>();
                map.put("url",cartTop.optString("url"));
                map.put("orderFrom","Home_getCoupon");
                openWebView(map);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Request 300 is the checkout screen opened by updateData2Checkout, and 303 is phone
     * verification opened after a failed action 27. Only result code 200 counts for either.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 200) {
            //从结算页返回
            refreshDatas();
        } else if (requestCode == 303 && resultCode == 200) {
            //手机号验证完成
            updateData2Checkout();
        }
    }

    /**
     * Opens checkout with the selection from the last calucate. Both maps are flattened with
     * map2String and the chosen items are sent as JSON. Setting cartGuideClicked stops the
     * checkout guide image from showing on later cart loads.
     */
    private void updateData2Checkout(){
        Map<String, Object> map = new HashMap<>();
        map.put("selectionInfo", map2String(this.map));
        map.put("cartDisplayedPrice", map2String(map1));
        map.put("createOrderFrom", 2);
        map.put("itemTotalCount", totalCount);
        map.put("skuSelected", list2JSON(selectProductList));

        hideView(tagImg,true);

        setSp("cartGuideClicked", true);

        open(CartCheckOutT.class, 300, map);
    }

    /**
     * Shows the swipe spinner and runs the same path as a pull to refresh; it is called after
     * returning from checkout.
     */
    public void refreshDatas() {
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    /**
     * Starts a full reload unless a task is running or the network is down; in that case the
     * spinner is simply stopped.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (taskRunning||!isNetOk()) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            taskRunning = true;
            loadMore = false;
            page = 1;
            startTime = System.currentTimeMillis();
            // Four requests start together: cart (10), banners (24), the first recommendation page
            // (16) and low-price products (28). taskDone clears taskRunning when the first one
            // finishes.
            executeWeb(10, null);
            //处理加购热销广告
            executeWeb(24, null);
            executeWeb(16, null);
            executeWeb(28, null);
        }
    };


    //遍历数据，取购物车中的总数量
    private void setCartCount(){
        // Counts item lines across all stores, not quantities: stores holding 3 and 1 items give
        // 4. A count of zero resets the title and hides the bottom bar.
        int quantity = 0;
        for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
            JSONArray goods = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
            for (int j = 0; goods!=null&&j < goods.length(); j++) {
                quantity ++;
            }
        }
        if (quantity==0){
            clearCart();
        }else {
            setSp("SP_CART_COUNT", quantity + "");
            addTextViewByIdAndStr(R.id.navi_title_txt, String.format("%s (%s %s)", id2String(R.string.cart_title), quantity + "", id2String(R.string.cart_items)));
        }
    }

    /**
     * Resets the title to zero items and hides both the checkout bar and the delete control.
     */
    private void clearCart(){
        bottomLayout.setVisibility(View.GONE);
        addTextViewByIdAndStr(R.id.navi_title_txt, String.format("%s (%s %s)", id2String(R.string.cart_title), 0, id2String(R.string.cart_items)));
        hideViewId(R.id.navi_right_layout, false);
    }

    //计算价格
    private void calucate() {
        // Rebuilds all four selection collections from the current isChoosed flags, so no entry
        // survives from an earlier pass. For example, chosen lines with skus 5 and 9 give map
        // {5=qty, 9=qty} and totalCount 2. Action 18 then requests prices even when nothing is
        // chosen.
        totalCount = 0;
        map.clear();
        map1.clear();
        selectProductList.clear();
        deleteSkuIds.clear();
        for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
            JSONArray goods = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
            for (int j = 0; goods!=null&&j < goods.length(); j++) {
                if (goods.optJSONObject(j).optBoolean("isChoosed")) {
                    totalCount++;
                    map.put(goods.optJSONObject(j).optLong("skuId"), goods.optJSONObject(j).optLong("stockSelected"));
                    map1.put(goods.optJSONObject(j).optLong("skuId"), goods.optJSONObject(j).optLong("price"));
                    selectProductList.add(goods.optJSONObject(j));
                    deleteSkuIds.add(goods.optJSONObject(j).optLong("skuId") + "");
                }
            }
        }
        checkoutBtn.setText(String.format("%s (%s)", id2String(R.string.cart_checkout), totalCount + ""));
        naviRightTxt.setText(String.format("(%s)", totalCount + ""));
        //更新全选图标
        allChekbox.setEnabled(isContainsNormalProduct());
        // With nothing chosen, setCartCount updates the title count and hides the bar if the cart
        // holds no items.
        if (totalCount == 0) {
            setCartCount();
        }
        executeWeb(18, null);
    }

    /**
     * True only when every visible store has isChoosed set. With no stores at all it returns true.
     */
    private boolean isAllCheck() {
        for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
            if (!mStoreGroups.optJSONObject(i).optBoolean("isChoosed"))
                return false;
        }
        return true;
    }

    /**
     * Looks for any item whose isLowPriceProduct flag is false; a missing flag counts as false, so
     * such an item counts as a normal product.
     */
    public boolean isContainsNormalProduct() {
        for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
            JSONObject store = mStoreGroups.optJSONObject(i);
            JSONArray goods = mGoodsChildren.get(store.optLong("shopId"));
            for (int j = 0; goods!=null&&j < goods.length(); j++) {
                JSONObject product = goods.optJSONObject(j);
                if (!product.optBoolean("isLowPriceProduct")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the check-all box to every store and item. Items with productState 2 are always left
     * unchosen. Each item's choice is also written under its skuId to the app status object, which
     * is saved to preferences so that a reload restores it.
     */
    private void doCheckAll() {
        for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
            addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isChoosed", allChekbox.isChecked());
            JSONArray goods = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
            for (int j = 0; goods!=null&&j < goods.length(); j++) {//商品信息
                addKeyValue2JsonObject(goods.optJSONObject(j), "isChoosed", goods.optJSONObject(j).optInt("productState") != 2 && allChekbox.isChecked());
                addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(),goods.optJSONObject(j).optString("skuId"),goods.optJSONObject(j).optInt("productState") != 2 && allChekbox.isChecked());
                setSp("SP_CART_PRODUCTS_STATUS_DATA",App.getInstance().getCartProductsStatusData().toString());
            }
        }
        mShopCartAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Runs the request for each executeWeb action and returns the server result, which taskDone
     * receives. Actions 11 to 26 read state fields set just before executeWeb, so those fields
     * must hold the intended values until the call here reads them.
     */
    @Override
    public HttpResult doTask(int action, Object... params) throws Exception {
        if (action == 10) {
            return HttpService.getCartDetail();
        } else if (action == 11) {
            return HttpService.deleteProductFromCart(deleteProductFromShop.optLong("shopId"), deleteProduct.optLong("productId"), deleteProduct.optLong("skuId"));
        } else if (action == 12) {
            return HttpService.collectProduct(deleteProduct.optLong("productId"), "");
        } else if (action == 13) {
            return HttpService.unCollectProduct(deleteProduct.optLong("productId"));
        } else if (action == 14) {
            return HttpService.getStoreInfo(goSelectStore.optString("sellerId"), "");
        } else if (action == 15) {
            return HttpService.getProductDetail(StringUtils.isNotEmpty(selectedProduct.optString("productId")) ? selectedProduct.optString("productId") : selectedProduct.optLong("id") + "", "", source);
        } else if (action == 16){
            // page goes up here, inside the request, only for a load-more while more pages remain,
            // and taskDone steps it back when that request fails. A refresh sets page back to 1
            // first.
            if (loadMore &&haveMore){
                page++;
            }
            return HttpService.queryRelativeProducts(page);
        } else if (action == 17) {
            return HttpService.deleteProductFromCartChoice(list2String(deleteSkuIds));
        } else if (action == 18) {
            return HttpService.calcShoppingCartCharge(list2JSON(selectProductList));
        } else if (action == 19) {
            return HttpService.queryAllCoupons(goSelectStore.optLong("shopId"));
        } else if (action == 20) {
            return HttpService.fetchStoreCoupon(productCouponList.optJSONObject(selectPos).optLong("id"), "Cart");
        } else if (action == 21) {
            return HttpService.deleteProductFromCartChoice(list2String(deleteSkuIds));
        }else if (action==22){
            // Action 22 takes productId, skuId, quantity and cartItemId in that order as varargs.
            // Each must arrive as a boxed Long, or the cast throws.
            return HttpService.updateCartQuantity((Long)params[0],(Long)params[1],(Long)params[2],(Long)params[3]);
        } else if (action == 23) {
            return HttpService.getFloatingLayer(2);
        } else if (action == 24){
            return HttpService.getAppBanner(10);
        }else if(action==25){
            return HttpService.getProductDetailSKU(StringUtils.isNotEmpty(selectedProduct.optString("productId")) ? selectedProduct.optString("productId") : selectedProduct.optLong("id") + "");
        }else if(action==26){
            return HttpService.updateCartProduct(addProduct2CartArg());
        }else if (action==27){
            return HttpService.preCheckOut();
        }else if (action==28){
            return HttpService.getLowPriceProduct();
        }
        return super.doTask(action, params);
    }

    /**
     * Runs for every action. Before looking at the result it hides retry, shows the cart, resets
     * the footer and spinner and clears taskRunning, so any finished request re-enables refresh
     * and load-more.
     */
    @Override
    public void taskDone(int action, HttpResult hr) {
        hideViewId(R.id.try_again_img, true);
        showViewById(R.id.cart_layout);
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, 0, LoadingFooter.State.Normal, null);
        if (mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        taskRunning = false;
        // A failed load-more page undoes the page++ done in doTask, so the next attempt asks for
        // the same page. For example, if page 2 fails, page returns to 1 and the next load-more
        // asks for 2 again.
        if (action == 16 && loadMore && haveMore && (hr == null || !hr.isSuccess())) {
            page--;
        }
        // A null result returns here, before super.taskDone at the end of the method.
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            // Actions 10 and 26 both return the full cart, so a SKU change reloads the cart the
            // same way as a refresh.
            if (action==10||action==26) {
                // The global set of cart skuIds is cleared and refilled from the new items below.
                App.getInstance().getCartItemSkus().clear();
                showView(viewLayout);
                data = AppUtil.toJsonObject((String) hr.payload);
                if (!AppUtil.isNull(data)) {
                    JSONArray tmpStores = data.optJSONArray("shoppingCartGroup");
                    mStoreGroups = new JSONArray();
                    for (int i = 0; tmpStores != null && i < tmpStores.length(); i++) {
                        JSONObject store = tmpStores.optJSONObject(i);
                        // Stores flagged shouldHide never enter mStoreGroups.
                        if (store.optBoolean("shouldHide")) {
                            continue;
                        }
                        mStoreGroups.put(store);
                    }
                    haveMore = true;
                    array2Map(mStoreGroups);
                    //处理购物车商品选择状态
                    Map<String, Object> statusMap = AppUtil.toMap(App.getInstance().getCartProductsStatusData());
                    for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
                        JSONArray goods = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
                        for (int j = 0; goods!=null&&j < goods.length(); j++) {//商品信息
                            JSONObject product = goods.optJSONObject(j);
                            App.getInstance().getCartItemSkus().add(product.optString("skuId"));
                            if (statusMap!=null){
                                if (statusMap.get(product.optString("skuId"))!=null){
                                    Boolean isChoosed = (Boolean) statusMap.get(product.optString("skuId"));
                                    addKeyValue2JsonObject(product, "isChoosed",isChoosed);
                                }else {
                                    addKeyValue2JsonObject(product, "isChoosed",false);
                                }
                            }
                        }
                    }
                    //检测店铺是否是全选状态
                    for (int i = 0; mStoreGroups!=null&& i<mStoreGroups.length();i++){
                        JSONArray childProducts = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
                        // A store counts as chosen when each of its items is either chosen or has
                        // productState 2. A store with no items counts as chosen.
                        boolean storeChoosed = true;
                        for (int j = 0; childProducts!=null&&j < childProducts.length(); j++) {//商品信息
                            JSONObject product = childProducts.optJSONObject(j);
                            if (!product.optBoolean("isChoosed") && product.optInt("productState") != 2) {
                                storeChoosed = false;
                                break;
                            }
                        }
                        addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isChoosed", storeChoosed);
                    }
                }
                //处理失效的商品
                invalidDatas = new JSONArray();
                for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
                    JSONArray goods = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
                    for (int j = 0; goods!=null&&j < goods.length(); j++) {
                        JSONObject product = goods.optJSONObject(j);
                        if (product.optInt("productState") == 3) {
                            invalidDatas.put(product);
                        }
                    }
                }
                if (invalidDatas.length() == 0) {
                    hideViewWithHeaderById(mHeaderView, R.id.invalid_layout_top_view, true);
                    hideViewWithHeaderById(mHeaderView, R.id.invalid_title_layout, true);
                } else {
                    showViewWithHeaderById(mHeaderView, R.id.invalid_layout_top_view);
                    showViewWithHeaderById(mHeaderView, R.id.invalid_title_layout);
                }
                mShopCartInvalidAdapter.fillNewData(invalidDatas);
                //截取购物车
                JSONArray mInvalidStores = new JSONArray();
                // Stores flagged isInvalid are removed by shopId after their state-3 items have
                // been removed by skuId.
                for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {//店铺信息
                    JSONObject store = mStoreGroups.optJSONObject(i);
                    if (store.optBoolean("isInvalid")) {
                        mInvalidStores.put(store);
                    }
                    JSONArray removeChild = new JSONArray();
                    JSONArray goods = mGoodsChildren.get(store.optLong("shopId"));
                    for (int j = 0; goods != null && j < goods.length(); j++) {
                        JSONObject product = goods.optJSONObject(j);
                        if (product.optInt("productState") == 3) {
                            removeChild.put(goods.optJSONObject(j));
                        }
                    }
                    if (!AppUtil.isNull(goods) && !AppUtil.isNull(removeChild)) {
                        //迭代循环
                        removeAll(goods, removeChild, "skuId");
                    }
                }
                if (!AppUtil.isNull(mStoreGroups) && !AppUtil.isNull(mInvalidStores)) {
                    removeAll(mStoreGroups, mInvalidStores, "shopId");
                }
                // With data parsed, loadDatas fills the adapter and schedules calucate. If the
                // payload could not be parsed, it starts another refresh.
                loadDatas();
                if (isAllCheck()) {
                    allChekbox.setChecked(true);
                } else {
                    allChekbox.setChecked(false);
                }
                // Tips are requested only once, after the first successful cart load.
                if (!hasTips){
                    executeWeb(23, null);
                    hasTips = true;
                }
                //结算按钮引导图
                if (isShowNativeUserGuide(getUserGuideData())&&!getSp("cartGuideClicked",false)){
                    if (mShopCartAdapter!=null&&mShopCartAdapter.getGroupCount()>0){
                        showViewById(R.id.tag_checkout_btn_click_img);
                        displayGifWithGlide(this, tagImg, getUserGuideData().optString("checkOutImgUrl"));
                    }else {
                        hideViewId(R.id.tag_checkout_btn_click_img, true);
                    }
                }else {
                    hideViewId(R.id.tag_checkout_btn_click_img, true);
                }
            } else if (action == 11) {
                // Removes the single deleted item at the positions recorded by deleteCartItem,
                // then removes the store if it is left empty. A missing store falls back to key 0.
                JSONArray childProducts = mGoodsChildren.get(deleteProductFromShop != null ? deleteProductFromShop.optLong("shopId") : 0);
                if (childProducts != null)childProducts.remove(deleteProductIndex);
                JSONObject store = mStoreGroups.optJSONObject(deleteProductFromShopIndex);
                JSONArray products = mGoodsChildren.get(store != null ? store.optLong("shopId") : 0);
                if (products != null && products.length() == 0) mStoreGroups.remove(deleteProductFromShopIndex);
                refreshCart();
            }else if (action == 17){
                // Removes every chosen item by skuId, and a chosen store by shopId once none of its
                // items remain. This matches the deleteSkuIds sent in action 17.
                JSONArray mSelectedStores = new JSONArray();
                for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {//店铺信息
                    JSONObject store = mStoreGroups.optJSONObject(i);
                    JSONArray removeChild = new JSONArray();
                    JSONArray goods = mGoodsChildren.get(store.optLong("shopId"));
                    for (int j = 0; goods != null && j < goods.length(); j++) {
                        JSONObject product = goods.optJSONObject(j);
                        if (product.optBoolean("isChoosed")) {
                            removeChild.put(goods.optJSONObject(j));
                        }
                    }
                    if (!AppUtil.isNull(goods) && !AppUtil.isNull(removeChild)) {
                        //迭代循环
                        removeAll(goods, removeChild, "skuId");
                    }
                    if (store.optBoolean("isChoosed") && (goods == null || goods.length() == 0)) {
                        mSelectedStores.put(store);
                    }
                }
                if (!AppUtil.isNull(mStoreGroups) && !AppUtil.isNull(mSelectedStores)) {
                    removeAll(mStoreGroups, mSelectedStores, "shopId");
                }
                refreshCart();
            }else if (action == 12 || action == 13) {
                //收藏状态已在本地更新
            } else if (action == 14) {
                // The store payload is saved under STORE_INTENT_DATA before StoreDT opens.
                setSp("STORE_INTENT_DATA", (String) hr.payload);
                open(StoreDT.class);
            } else if (action == 15) {
                //无需处理
            }else if (action==16){
                // A refresh replaces the list and a load-more appends the page. An empty page sets
                // haveMore to false, which stops further load-more calls.
                JSONArray datas = AppUtil.toJsonArray((String) hr.payload);
                if (!loadMore) {
                    mightLikeDatas = datas;
                }else {
                    if (mightLikeDatas==null) mightLikeDatas = new JSONArray();
                    for (int i = 0; i < datas.length(); i++) {
                        mightLikeDatas.put(datas.optJSONObject(i));
                    }
                }
                if (mightLikeDatas!=null){
                    int lens = mightLikeDatas.length();
                }
                haveMore = datas.length() > 0;
                loadMightLikeData();
                // With no recommendations, the section header is hidden and the grid footer is
                // removed.
                if (AppUtil.isNull(mightLikeDatas)){
                    hideViewWithHeaderById(mHeaderView, R.id.might_like_layout, true);
                    RecyclerViewUtils.removeFooterView(mRecyclerView);
                }else {
                    showViewWithHeaderById(mHeaderView, R.id.might_like_layout);
                }
            }else if (action==18){
                // The charge response sets the totals and discount rows. It then copies
                // afterDiscountShow onto each item by matching the item's skuId to productSkuId.
                JSONObject chargeInfo = AppUtil.toJsonObject((String)hr.payload);
                initTopAndBottomTxt(chargeInfo);
                JSONArray products = chargeInfo.optJSONArray("cartProductDiscountVOList");
                for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {//店铺信息
                    JSONArray goods = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("shopId"));
                    for (int j = 0; goods!=null&&j < goods.length(); j++) {
                        JSONObject product = goods.optJSONObject(j);
                        if (!AppUtil.isNull(products)){
                            for (int k = 0; products != null && k < products.length(); k++) {
                                JSONObject afterDiscountProduct = products.optJSONObject(k);
                                // Each non-matching entry before the match writes an empty string,
                                // and the match then overwrites it and stops the loop. With no
                                // match, the item ends with an empty string.
                                if (product.optString("skuId").equals(afterDiscountProduct.optString("productSkuId"))) {
                                    addKeyValue2JsonObject(product, "afterDiscountShow", afterDiscountProduct.optString("afterDiscountShow"));
                                    break;
                                } else {
                                    addKeyValue2JsonObject(product, "afterDiscountShow", "");
                                }
                            }
                        }else {
                            addKeyValue2JsonObject(product, "afterDiscountShow","");
                        }
                    }
                }
                mShopCartAdapter.notifyDataSetChanged();
                // Store discount text is matched by shopId against storeId. When the list is
                // present, stores missing from it keep their earlier discountDesc; when the list
                // is absent, every store's text is cleared.
                JSONArray storeDiscounts = chargeInfo.optJSONArray("cartStoreDis");
                if (!AppUtil.isNull(storeDiscounts)){
                    for (int i = 0; i < storeDiscounts.length(); i++) {
                        JSONObject storeDiscount = storeDiscounts.optJSONObject(i);
                        for (int j = 0; mStoreGroups!=null&&j < mStoreGroups.length(); j++) {
                            JSONObject store = mStoreGroups.optJSONObject(j);
                            if (store.optLong("shopId") == storeDiscount.optLong("storeId")){
                                addKeyValue2JsonObject(store, "discountDesc", storeDiscount.optString("discountDesc"));
                            }
                        }
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                }else {
                    for (int i = 0; mStoreGroups!=null&&i < mStoreGroups.length(); i++) {
                        addKeyValue2JsonObject(mStoreGroups.optJSONObject(i),"discountDesc","");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                }
            }else if (action==19){
                // Coupons are shown in a dialog. Tapping one records its position and fetches it
                // (action 20). closeDialog drops the reference, so a later fetch result does not
                // refresh a closed dialog.
                productCouponList = AppUtil.toJsonArray((String) hr.payload);
                mDialogCoupons = new DialogCoupons(INSTANCE,null,productCouponList);
                mDialogCoupons.setCouponListener(new DialogCoupons.CouponListener() {
                    @Override
                    public void onGetCoupon(int position) {
                        selectPos = position;
                        executeWeb(20, null);
                    }

                    @Override
                    public void closeDialog() {
                        mDialogCoupons = null;
                    }

                    @Override
                    public void notLogin() {

                    }
                });
                if (isValidContext(this))mDialogCoupons.show();
            }else if (action==20){
                // Marks the fetched coupon locally so that the open dialog can redraw it as taken.
                addKeyValue2JsonObject(productCouponList.optJSONObject(selectPos),"fetched",true);
                if (mDialogCoupons!=null)mDialogCoupons.refreshDialog();
                toast(getResources().getString(R.string.success_coupon_txt));
            }else if (action==21){
                // After action 21 the invalid list is emptied locally instead of reloading the
                // cart.
                invalidDatas = new JSONArray();
                mShopCartInvalidAdapter.fillNewData(invalidDatas);
                hideViewWithHeaderById(mHeaderView,R.id.invalid_title_layout,true);
            }else if (action == 23) {
                // The tip opens only when the response parses to a non-null object.
                tipsData = AppUtil.toJsonObject((String)hr.payload);
                if (!AppUtil.isNull(tipsData)){
                    openTips();
                }
            }else if (action == 24){
                // Server banners replace the cached ones. An empty list hides the section and
                // returns before super.taskDone.
                JSONObject bannerObj = AppUtil.toJsonObject((String) hr.payload);
                JSONArray bannerList = bannerObj.optJSONArray("bannerList");
                showView(hotSalesLayout);
                if (AppUtil.isNull(bannerList)){
                    hideView(hotSalesLayout,true);
                    return;
                }
                setCartBannerDatas(bannerList);
            }else if (action==25){
                // The SKU popup reports the chosen SKU, transport type and quantity to confirmSKU,
                // which sends action 26.
                CartSKUPop popSKU=new CartSKUPop(this,AppUtil.toJsonObject((String) hr.payload),selectedProduct, this);
                popSKU.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            }else if(action==27){
                updateData2Checkout();
            }else if (action==28){
                // The low-price row is shown once a non-empty list arrives. An empty list leaves
                // the row as it was.
                JSONArray datas = AppUtil.toJsonArray((String) hr.payload);
                if (!AppUtil.isNull(datas)){
                    lowPriceProductHeaderLayout.setVisibility(View.VISIBLE);
                    mLowPriceProductAdapter.refreshDatas(datas);
                }
            }
        }else {
            // Failures of the tips request stay silent. A failed pre-checkout opens phone
            // verification when the raw JSON holds an obj with a phone. Any other failure shows
            // the server message.
            if (action==23){
                //Tips获取失败时不提示
            }else if (action==27){
                //需要验证手机号
                if (hr!=null&&!AppUtil.isNull(hr.rawJson)){
                    JSONObject result =hr.rawJson.optJSONObject("obj");
                    if (result!=null){
                        open(VerifyMobileT.class,303,"phone",result.optString("phone"));
                    }
                }
            }else {
                toast(hr.returnMsg);
            }
        }
        super.taskDone(action, hr);
    }

    /**
     * Sets the total price. It shows the top discount row when cartTop exists, the bottom discount
     * row when cartBottom exists, and the voucher line when discountAmountShow is not blank; each
     * is hidden otherwise.
     */
    private void initTopAndBottomTxt(JSONObject chargeInfo){
        mTotalPriceTxt.setText(chargeInfo.optString("totalAmountShow"));
        cartTop = chargeInfo.optJSONObject("cartTop");

        if (AppUtil.isNull(chargeInfo)||AppUtil.isNull(cartTop)){
            moreDiscountLl.setVisibility(View.GONE);
        }else {
            moreDiscountLl.setVisibility(View.VISIBLE);
            Glide.with(this).load(cartTop.optString("icon")).into(moreDiscountImg);
            moreDiscountTv.setText(cartTop.optString("desc"));
        }

        JSONObject cartBottom = chargeInfo.optJSONObject("cartBottom");
        if (AppUtil.isNull(chargeInfo)||AppUtil.isNull(cartBottom)){
            bottomTotalDiscountLl.setVisibility(View.GONE);
        }else {
            bottomTotalDiscountLl.setVisibility(View.VISIBLE);
            bottomTotalDiscountName.setText(cartBottom.optString("label"));
            bottomTotalDiscountPrice.setText(cartBottom.optString("cutAmount"));
        }

        if (AppUtil.isNull(chargeInfo)||StringUtils.isBlank(chargeInfo.optString("discountAmountShow"))){
            hideView(priceUseVoucherTxt,true);
        }else {
            showView(priceUseVoucherTxt);
            priceUseVoucherTxt.setText(chargeInfo.optString("discountAmountShow"));
        }

    }

    /**
     * Removes an element by reaching the private values list of JSONArray through reflection.
     * Positions below 0 or past the end do nothing. The field must exist in the runtime JSONArray
     * class, or getDeclaredField throws NoSuchFieldException.
     */
    public void removeFromJsonArray(int position, JSONArray jsonArray) throws Exception {
        if (position < 0) return;
        Field valuesField = JSONArray.class.getDeclaredField("values");
        valuesField.setAccessible(true);
        List<Object> values = (List<Object>) valuesField.get(jsonArray);
        if (position >= values.size()) return;
        values.remove(position);
    }

    /**
     * Rebuilds mGoodsChildren from the store array; a null or empty array leaves the old map in
     * place. Two stores with the same shopId would share one entry, with the later store's items
     * winning.
     */
    private void array2Map(JSONArray array) {
        if (!AppUtil.isNull(array)) {
            mGoodsChildren.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                mGoodsChildren.put(obj.optLong("shopId"), obj.optJSONArray("items"));
            }
        }
    }

    /**
     * Runs after a delete. It redraws, shows the empty state when no store is left, and drops the
     * deleted sku from the selection. It then updates the saved count and the title before
     * calucate rebuilds the selection from scratch.
     */
    private void refreshCart() {
        mShopCartAdapter.notifyDataSetChanged();
        //判断是否有商品，没有隐藏编辑按钮
        if (mShopCartAdapter.getGroupCount() == 0) {
            showNoDataHint(true);
            clearCart();
        }
        map.remove(deleteProduct != null ? deleteProduct.optLong("skuId") : 0L);
        map1.remove(deleteProduct != null ? deleteProduct.optLong("skuId") : 0L);
        if (deleteProduct != null) selectProductList.remove(deleteProduct);
        setSp("SP_CART_COUNT", mShopCartAdapter.getTotalCount() + "");
        addTextViewByIdAndStr(R.id.navi_title_txt, String.format("%s (%s %s)", id2String(R.string.cart_title), mShopCartAdapter.getTotalCount() + "", id2String(R.string.cart_items)));
        calucate();
    }

    /**
     * Removes from the first array every object whose key value equals that of any object in the
     * second. After each removal, i steps back so the element shifted into slot i is checked too;
     * removing skuId 7 from [7, 7, 3] leaves [3]. optLong compares the values, so a missing key
     * counts as 0.
     */
    private void removeAll(JSONArray jsonArray1, JSONArray jsonArray2, String key) {
        for (int j = 0; jsonArray2 != null && j < jsonArray2.length(); j++) {
            for (int i = 0; jsonArray1 != null && i < jsonArray1.length(); i++) {
                if (jsonArray1.optJSONObject(i).optLong(key) == jsonArray2.optJSONObject(j).optLong(key)) {
                    jsonArray1.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Joins the values with commas and drops the trailing one: ["11", "12"] gives "11,12", and an
     * empty list gives "".
     */
    private String list2String(List<String> list) {
        if (list.size() == 0) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (String value : list) {
            stringBuilder.append(value).append(",");
        }
        return StringUtils.removeEnd(stringBuilder.toString(), ",");
    }

    /**
     * Applies a store's check box to its items, always leaving productState 2 items unchosen, and
     * saves each item's choice. It then updates the check-all box and rebuilds the selection.
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        JSONArray childProducts = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId"));
        for (int j = 0; childProducts != null && j < childProducts.length(); j++) {//商品信息
            addKeyValue2JsonObject(childProducts.optJSONObject(j), "isChoosed", childProducts.optJSONObject(j).optInt("productState") != 2 && isChecked);
            //保存购物车中商品的选择状态
            addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(),childProducts.optJSONObject(j).optString("skuId"),childProducts.optJSONObject(j).optInt("productState") != 2 && isChecked);
            setSp("SP_CART_PRODUCTS_STATUS_DATA",App.getInstance().getCartProductsStatusData().toString());
        }
        boolean isAllCheck = isAllCheck();
        if (isAllCheck) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }
        mShopCartAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Sets the store's isChoosed to isChecked only when every item other than productState 2
     * already matches it; otherwise the store is set to false. Only the tapped item's choice is
     * written to the status object before it is saved.
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        if (mStoreGroups==null || mStoreGroups.optJSONObject(groupPosition)==null){//如果下载购物车异常就会导致空指针
            return;
        }
        JSONArray childProducts = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId"));
        boolean allChildSameState = true;
        for (int i = 0; childProducts != null && i < childProducts.length(); i++) {
            JSONObject product = childProducts.optJSONObject(i);
            if (product.optInt("productState") != 2 && product.optBoolean("isChoosed")!=isChecked){
                addKeyValue2JsonObject(mStoreGroups.optJSONObject(groupPosition), "isChoosed", false);
                allChildSameState = false;
                break;
            }
        }
        if (allChildSameState){
            addKeyValue2JsonObject(mStoreGroups.optJSONObject(groupPosition), "isChoosed", isChecked);
        }
        if (isAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }
//        单条记录保存购物车中商品的选择状态
        if (mShopCartAdapter.getChild(groupPosition,childPosition)!=null) {
            addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), ((JSONObject) mShopCartAdapter.getChild(groupPosition, childPosition)).optString("skuId"), isChecked);
        }
        setSp("SP_CART_PRODUCTS_STATUS_DATA",App.getInstance().getCartProductsStatusData().toString());
        mShopCartAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Applies a quantity typed in the dialog to the item at the positions doEditCount stored. The
     * value is stored locally and sent as action 22 without waiting for the server. The text must
     * be a whole number, or parsing throws.
     */
    @Override
    public void updateQuantityShow(final String quantity) {
        final JSONObject product = (JSONObject) mShopCartAdapter.getChild(selectGroupFromDialog, selectChildFromDialog);
        initWholeSalePrice(product);
        addKeyValue2JsonObject(product,"stockSelected",quantity);
        executeWeb(22,null,product.optLong("productId"),product.optLong("skuId"),Long.parseLong(quantity),product.optLong("cartItemId"));
        // Needs the ladder that initWholeSalePrice loaded just above. A blank result clears
        // wholePriceShow.
        if (StringUtils.isNotBlank(compareCountPrice(Integer.parseInt(quantity),product))){
            addKeyValue2JsonObject(product,"wholePriceShow",compareCountPrice(Integer.parseInt(quantity),product));
        }else {
            addKeyValue2JsonObject(product,"wholePriceShow","");
        }
        addKeyValue2JsonObject(product,"firstShow",true);
        mShopCartAdapter.notifyDataSetChanged();//adapter刷新
        // Only a chosen item changes the totals, so calucate runs only then.
        if (product.optBoolean("isChoosed")) calucate();
    }

    /**
     * Stores the item's positions for updateQuantityShow and opens the quantity dialog. The
     * keyboard is requested 200 ms after the dialog shows.
     */
    @Override
    public void doEditCount(int groupPosition, int childPosition, final long currentCount, long maxCount, String wholePriceShow) {
        this.selectGroupFromDialog = groupPosition;
        this.selectChildFromDialog = childPosition;
        final EnterQuantityAlert dialog = new EnterQuantityAlert(this, this,currentCount,maxCount,wholePriceShow);
        if (isValidContext(this)) {
            dialog.show();
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.showKeyboard();
                }
            },200);
        }
    }

    /**
     * Adds one unless the quantity already equals maxCount. For example, 4 with a max of 5 becomes
     * 5 and is sent; at 5 the tap does nothing.
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, long maxCount, View countView, View showCountView, boolean isInvalid) {
        JSONObject product = (JSONObject) mShopCartAdapter.getChild(groupPosition, childPosition);
        long currentQuantity = product.optLong("stockSelected");
        if (currentQuantity==maxCount) return;
        long newQuantity = currentQuantity+1;
        initWholeSalePrice(product);
        addKeyValue2JsonObject(product,"stockSelected",newQuantity);
        executeWeb(22,null,product.optLong("productId"),product.optLong("skuId"),newQuantity,product.optLong("cartItemId"));
        int newQuantity1 = (int)newQuantity;
        if (StringUtils.isNotBlank(compareCountPrice(newQuantity1,product))){
            addKeyValue2JsonObject(product,"wholePriceShow",compareCountPrice(newQuantity1,product));
        }else {
            addKeyValue2JsonObject(product,"wholePriceShow","");
        }
        addKeyValue2JsonObject(product,"firstShow",true);
        mShopCartAdapter.notifyDataSetChanged();//adapter刷新
        if (product.optBoolean("isChoosed")) calucate();
    }

    /**
     * Records which store and item to delete, then asks for confirmation. Only the confirm button
     * sends action 11.
     */
    private void deleteCartItem(int groupPosition, int childPosition){
        deleteProductFromShopIndex = groupPosition;
        deleteProductIndex = childPosition;
        deleteProductFromShop = mStoreGroups.optJSONObject(groupPosition);
        deleteProduct = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId")).optJSONObject(childPosition);
        if (isValidContext(this))new AlertDialog.Builder(INSTANCE)
                .setMessage(getString(R.string.sure_to_delete_txt))
                .setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeWeb(11, null);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }

    /**
     * At quantity 1 the delete prompt appears instead of dropping to 0. Above 1, the tap does
     * nothing once the quantity equals minimumQuantity. For example, with a minimum of 3, quantity
     * 4 drops to 3 and quantity 3 stays 3.
     */
    @Override
    public void doDecrease(int groupPosition, int childPosition, View countView, View showCountView, boolean isInvalid) {
        JSONObject product = (JSONObject) mShopCartAdapter.getChild(groupPosition, childPosition);
        if (product == null) return;
        long currentQuantity = product.optLong("stockSelected");
        if (currentQuantity == 1) {
            //删除购物车弹框提醒
            deleteCartItem(groupPosition,childPosition);
            return;
        }
        if (currentQuantity==product.optLong("minimumQuantity")) return;
        long newQuantity = currentQuantity-1;
        initWholeSalePrice(product);
        addKeyValue2JsonObject(product,"stockSelected",newQuantity);
        executeWeb(22,null,product.optLong("productId"),product.optLong("skuId"),newQuantity,product.optLong("cartItemId"));
        int newQuantity1 = (int)newQuantity;
        if (StringUtils.isNotBlank(compareCountPrice(newQuantity1,product))){
            addKeyValue2JsonObject(product,"wholePriceShow",compareCountPrice(newQuantity1,product));
        }else {
            addKeyValue2JsonObject(product,"wholePriceShow","");
        }
        addKeyValue2JsonObject(product,"firstShow",true);
        mShopCartAdapter.notifyDataSetChanged();//adapter刷新
        if (product.optBoolean("isChoosed")) calucate();
    }

    /**
     * Loads the item's wholesale ladder, from the last entry to the first, into priceMap and
     * numberList. If a tier quantity repeats, the earlier entry's price wins because it is written
     * last.
     */
    private void initWholeSalePrice(JSONObject productJSONObject){
        JSONArray priceArray = productJSONObject.optJSONArray("wholesalePriceLadder");
        priceMap.clear();
        numberList.clear();
        if (!AppUtil.isNull(priceArray)){
            for (int i = priceArray.length()-1; i >= 0 ; i--) {
                JSONObject every = priceArray.optJSONObject(i);
                priceMap.put(every.optInt("number"),every.optString("price"));
                numberList.add(every.optInt("number"));
            }
        }
    }

    /**
     * Returns the price of the largest tier not above the quantity. For example, with tiers 1, 10
     * and 50 and quantity 12, tiers 1 and 10 qualify and 10 is the largest, so the tier-10 price
     * is returned. Below every tier it clears wholePriceShow on the product and returns "".
     */
    private String compareCountPrice(int currentPrice,JSONObject product){
        if (priceMap.size() == 0 || numberList.size()==0){
            return "";
        }else {
            List<Integer> list = new ArrayList<>();
            for (Integer num: numberList) {
                if (currentPrice-num>=0){
                    list.add(num);
                }
            }
            if (list.size()==0){
                addKeyValue2JsonObject(product,"wholePriceShow","");
                return "";
            }else {
                int maxNum = Collections.max(list);
                return priceMap.get(maxNum);
            }
        }
    }

    /**
     * Uses the same confirmation path as decreasing from quantity 1.
     */
    @Override
    public void doDeleteChild(int groupPosition, int childPosition) {
        deleteCartItem(groupPosition,childPosition);
    }

    /**
     * Flips the item's inWishlist flag locally and redraws. It sends action 12 when the item
     * becomes saved and action 13 when it becomes unsaved. It also sets the delete fields, because
     * actions 12 and 13 read productId from deleteProduct.
     */
    @Override
    public void doSavedChild(int groupPosition, int childPosition, boolean isSaved) {
        deleteProductFromShopIndex = groupPosition;
        deleteProductIndex = childPosition;
        deleteProductFromShop = (JSONObject) mStoreGroups.opt(groupPosition);
        deleteProduct = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId")).optJSONObject(childPosition);
        final boolean flag = !isSaved;
        JSONObject p = mGoodsChildren.get(mStoreGroups.optJSONObject(deleteProductFromShopIndex).optLong("shopId")).optJSONObject(deleteProductIndex);
        if(p != null)AppUtil.addKeyValue2JsonObject(p, "inWishlist", flag);
        mShopCartAdapter.notifyDataSetChanged();
        executeWeb(!flag ? 13 : 12, null);
    }

    /**
     * Opens the store page directly with its sellerId; a null store sends an empty sellerId.
     */
    @Override
    public void goStore(JSONObject store, int position) {
        goSelectStore =store;
        Map<String,Object> params = new HashMap<>();
        params.put("sellerId",goSelectStore!=null?goSelectStore.optString("sellerId"):"");
        params.put("goStoreTag",4);
        params.put("browseStoreFrom","Cart");
        open(StoreDT.class,params);
    }

    /**
     * Opens the similar-items web page only when searchSimilarUrl is non-empty, and tracks the tap
     * either way.
     */
    @Override
    public void goProductDTFromInvalid(JSONObject product) {
        if (StringUtils.isNotEmpty(product.optString("searchSimilarUrl"))){
            Map<String,Object> map = new HashMap<>();
            map.put("title","");
            map.put("url",product.optString("searchSimilarUrl"));
            map.put("orderFrom","Search_similar_ProductList");
            openWebView(map);
        }
        doSensorsDataClick("Similar Items");
    }

    /**
     * Sends a CartPageClick analytics event carrying the given button name.
     */
    private void doSensorsDataClick(String eventname){
        SensorsUtil.track("CartPageClick","CartPageClick_ButtonName",eventname);
    }
    /**
     * Opens product detail for a cart item, sending productId or, when that is empty, the numeric
     * id as text.
     */
    @Override
    public void goProductDT(JSONObject product) {
        selectedProduct = product;
        source = "ShoppingCart";
        Map map = new HashMap();
        map.put("orderFrom", "Other_Add2Cart");
        map.put("source", source);
        map.put("selectedProductId", StringUtils.isNotEmpty(selectedProduct.optString("productId")) ? selectedProduct.optString("productId") : selectedProduct.optLong("id") + "");
        goProductDetailTest(map);
    }

    /**
     * Keeps the store for action 19, which loads its coupons into a dialog.
     */
    @Override
    public void doSelectCoupon(JSONObject store, int position) {
        goSelectStore = store;
        doSensorsDataClick("GetStoreCoupons");
        executeWeb(19, null);
    }

    /**
     * Requests SKU data for the item (action 25); the result opens the SKU popup.
     */
    @Override
    public void selectSKU(JSONObject product) {
        selectedProduct = product;
        doSensorsDataClick("Modify the SKU");
        executeWeb(25, null);
    }


    /**
     * Shows the store's promotions list in a dialog titled with the cart discounts label.
     */
    @Override
    public void tapDialog(JSONArray promotions) {
        mDialogFreeShip = new DialogFreeShip(INSTANCE, null, promotions, id2String(R.string.cart_discounts));
        if (isValidContext(this))mDialogFreeShip.show();
    }
    /**
     * Either swipe slides the card away and sets isStartAnimator, so the pending timer tick does
     * not slide it again.
     */
    @Override
    public void touchLeft() {
        startLeftAnimator(cvTip);
        isStartAnimator = true;
    }

    @Override
    public void touchRight() {
        startRightAnimator(cvTip);
        isStartAnimator = true;
    }

    /**
     * A tap opens the tip's url in a web view only when actionType is 2 and the url is non-empty.
     */
    @Override
    public void touchClick() {
        if(tipsData.optInt("actionType") == 2 && StringUtils.isNotEmpty(tipsData.optString("url"))){
            Map<String,Object> map =new HashMap<>();
            map.put("url",tipsData.optString("url"));
            openWebView(map);
        }
    }

    /**
     * Called from the timer's thread, so the UI work is posted to the main thread. It slides the
     * card away unless a swipe already did, then cancels the timer so this happens only once.
     */
    @Override
    public void onTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStartAnimator){
                    startLeftAnimator(cvTip);
                }
                if(mTimer != null){
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }

    /**
     * Cancels a pending timer so no tick reaches the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    /**
     * Supplies the screen name for automatic analytics page tracking; getScreenUrl above returns
     * an empty url.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "ShoppingCart_productDT");
        return properties;
    }

    /**
     * Builds the arguments for action 26: the item's productId and current skuId, the new SKU's
     * id, the quantity text from the popup, and orderFrom, sourceFrom and transportationType only
     * when present. confirmSKU must set selectSku first.
     */
    private HashMap<String,Object> addProduct2CartArg(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("productId",selectedProduct.optLong("productId"));
        map.put("originalProductSkuId",selectedProduct.optLong("skuId"));
        map.put("productSkuId",selectSku.optLong("id"));
        if (!StringUtils.isEmpty(getIntentString("orderFrom"))){
            map.put("orderFrom",getIntentString("orderFrom"));
        }

        if (!StringUtils.isEmpty(getIntentString("sourceFrom"))){
            map.put("sourceFrom",getIntentString("sourceFrom"));
        }

        if (!AppUtil.isNull(transType))map.put("transportationType",transType.optString("value"));
        map.put("quantity",skuNumber);
        return map;
    }

    /**
     * SKU choice from the popup, kept until action 26 builds its arguments.
     */
    private JSONObject selectSku;
    private JSONObject transType;
    private String skuNumber;
    /**
     * Replaces selectedProduct with the product the popup reports, then reloads the cart through
     * action 26.
     */
    @Override
    public void confirmSKU(JSONObject product, JSONObject sku, JSONObject _transType, String number) {
        this.selectedProduct = product;
        this.selectSku = sku;
        this.transType = _transType;
        this.skuNumber = number;
        executeWeb(26, null);
    }

    /**
     * Opens product detail with the low-price product's id; a null product does nothing.
     */
    @Override
    public void addLowPriceProduct(JSONObject product) {
        if (product != null) {
            Map<String,Object> map = new HashMap<>();
            map.put("selectedProductId", product.optString("id"));
            goProductDetailTest(map);
        }
    }

    @Override
    protected int setStatusColorId() {
        return R.color.color_fa;
    }

    /**
     * Adapter for the recommendation cells. Its positions index mightLikeDatas directly.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        private LayoutInflater mInflater;

        public ProductAdapter(Activity context) {
            mInflater = LayoutInflater.from(context);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ProgressBar mLoadingBar;
            GifImageView mImageView;
            ImageView tagImg;
            TextView tagTxt;
            ImageView soldOutImg;
            TextView newPriceTxt;
            FrameLayout mainLayout;
            FrameLayout imageLayout;
            View itemView;

            public ViewHolder(View v) {
                super(v);
                itemView = v;
                mainLayout = v.findViewById(R.id.shop_layout);
                imageLayout = v.findViewById(R.id.shop_image_layout);
                mLoadingBar = v.findViewById(R.id.shop_progress_bar);
                mImageView = v.findViewById(R.id.shop_img);
                tagImg = v.findViewById(R.id.shop_tag_img);
                tagTxt = v.findViewById(R.id.shop_tag_txt);
                soldOutImg = v.findViewById(R.id.shop_sold_out_img);
                newPriceTxt = v.findViewById(R.id.shop_new_price_txt);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.m0_shoppingcart_product_cell, null);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Cell width is screen/3 minus 2 margins in three columns, or screen/2 minus 3 margins
            // in two. For example, a 1080 px screen with a 12 px margin gives 336 px or 504 px.
            // The image area is square at that width.
            int screenWidth=DeviceInfo.getScreenWidth(ShoppingCartT.this);
            int margin=DensityUtil.dip2px(ShoppingCartT.this,4);
            int cellWidth;
            int spanCount = App.getInstance().getBaseData().optInt("shoppingCartRecommListStyle") == 3 ? 3 : 2;
            if (spanCount == 3){
                cellWidth = screenWidth/3-margin*2;
            }else {
                cellWidth=screenWidth/2-margin*3;
            }
            LinearLayout.LayoutParams lps= (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();
            lps.setMargins(margin,margin,margin,margin);
            lps.width=cellWidth;
            holder.mainLayout.setLayoutParams(lps);

            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
            lp.width=cellWidth;
            lp.height=cellWidth;
            holder.imageLayout.setLayoutParams(lp);
            final JSONObject each = mightLikeDatas.optJSONObject(position);
            // Uses productImg0 when it is not blank, and productImg otherwise.
            String imgKey = "productImg" + (StringUtils.isNotBlank(each.optString("productImg0")) ? "0" : "");
            String url = each.optString(imgKey);
            url = getImageUrl(url, "_152_111");
            holder.mLoadingBar.setVisibility(View.GONE);
            Glide.with((Activity) INSTANCE).load(url).placeholder(R.drawable.product_detail_default_bg2).into(holder.mImageView);
            Glide.with((Activity) INSTANCE).load(each.optString("imgTip")).into(holder.tagImg);
            // The tag image is loaded but kept hidden.
            holder.tagImg.setVisibility(View.GONE);
            if (StringUtils.isBlank(each.optString("discountShow"))) {
                hideView(holder.tagTxt, true);
            } else {
                showView(holder.tagTxt);
                holder.tagTxt.getPaint().setFakeBoldText(true);
                holder.tagTxt.setText(each.optString("discountShow"));
            }
            holder.newPriceTxt.setText(each.optString("priceUnionShow"));
            // A status of 99 shows the sold-out overlay; any other status hides it.
            holder.soldOutImg.setVisibility(99L == each.optLong("status") ? View.VISIBLE : View.GONE);
            holder.soldOutImg.setImageResource(gl(R.drawable.sold_out,R.drawable.sold_out_fr));
            // The click opens ProductDTNew directly, with productId or id chosen as in
            // onShopItemClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map map = new HashMap();
                    map.put("orderFrom", "Recommend_Cart");
                    map.put("source", "Recommend_Cart");
                    map.put("selectedProductId", StringUtils.isNotEmpty(each.optString("productId")) ? each.optString("productId") : each.optLong("id") + "");
                    open(ProductDTNew.class, map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        /**
         * Zero while no recommendations are loaded.
         */
        @Override
        public int getItemCount() {
            return AppUtil.isNull(mightLikeDatas) ? 0 : mightLikeDatas.length();
        }
    }


}
