/*
 * Shows one product's detail screen as a ListView. Its header holds the images, price, shipping,
 * store, reviews and description, and below it a paged list of recommended products loads as the
 * user scrolls. onCreate issues four requests (tasks 17, 23, 22, 24) keyed on the
 * selectedProductId intent extra. Each taskDone branch parses its JSON into a field and fills its
 * part of the header. The product-info branch (17) then starts the recommendation, floating-tip
 * and paged-list requests (15, 21, 25, 26). The fields data, productSkuData, storeProfileData and
 * productRatingData are shared by these handlers and by the click handlers, so sections that need
 * two responses are filled by whichever handler runs second. Buying uses a bottom sheet inflated
 * from a ViewStub, where each attribute's SKU buttons are enabled only if an in-stock SKU matches
 * the choice; confirming either adds to cart (task 14) or opens checkout.
 */
package com.jaldalio.lite.t.m0;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpRequest;
import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CirclePageIndicator;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.android.widgets.CustomWebView;
import com.android.widgets.ProductListProgressBottomTextView;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.adapter.FeedBackAdapter;
import com.jaldalio.lite.t.adapter.ImagePagerAdapter;
import com.jaldalio.lite.t.adapter.ProductDetailMightLikeAdapter;
import com.jaldalio.lite.t.adapter.ShopHotAdapter;
import com.jaldalio.lite.t.anim.AddToCartHelper;
import com.jaldalio.lite.t.anim.Rotate3dAnimation;
import com.jaldalio.lite.t.dialog.DialogCoupons1;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.DialogServiceTip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.MoreDiscountDialog;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.m3.RecentlyViewedActivity;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.view.FocusHintView;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ProductDT extends SNSShareT
        implements FocusHintView.OnFocusHintListener, ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener,
        DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, View.OnClickListener, AbsListView.OnScrollListener, ShopHotClickListener {
    /**
     * Receives the view returned by AddToCartHelper.addViewToAnimLayout in setAnim.
     */
    private View view;

    /**
     * The status bar starts transparent over the image header; showToolbarColor switches its tint
     * to white once the list has scrolled away from the top.
     */
    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

    /**
     * Footer under the recommended list; loadMightLikeDatas and onScroll switch its status between
     * Nothing, NoData and Loading.
     */
    private ProductListProgressBottomTextView mFooterView;
    /**
     * loadMore tells the task-26 handler to append the response to mightLikeDatas instead of
     * replacing it, and tells doTask to ask for a later page. haveMore stays true while the loaded
     * count differs from the server's pageTotalCount.
     */
    private boolean loadMore, haveMore;
    FrameLayout mRootView;
    private TextView subTitleTxt;
    ListView mListView;
    private ShopHotAdapter mShopHotAdapter;

    private ViewPager mImagePager;
    private CirclePageIndicator mImagePageIndicator;
    private ImageView productDefaultImg;

    private View mHeaderView;
    private CustomGridView mightLikeGv, mightLikeGv1;
    private CustomListView ratingLv;
    private FeedBackAdapter mFeedBackAdapter;
    private ProductDetailMightLikeAdapter mProductDetailMightLikeAdapter, mProductDetailMightLikeAdapter1;
    CardView cvTip;
    CustomGestureView gestureView;
    TextView tvTip;
    ImageView ivTip;
    LinearLayout llTips;
    RelativeLayout penetrateRl;
    ImageView shimmerLightImg;
    private ObjectAnimator shimmerAnimator;

    private CustomWebView mDescWebView;

    TextView leftProductTxt;
    TextView rightDescTxt;
    TextView centerFeedbackTxt;
    LinearLayout leftDescLayout;
    LinearLayout rightDescLayout;
    LinearLayout centerFeedbackLayout;
    ImageView selectLeftImg;
    ImageView selectRightImg;
    ImageView selectCenterImg;
    ImageView add2CartBtn1;
    ImageView cartAddedImg;

    ImageView smallProductImg;
    ImageView smallProductDefaultImg;
    private ImageView countDownImg;
    private TextView hourTxt;
    private TextView minuteTxt;
    private TextView secondTxt;

    TextView cartAmountTxt;
    ImageView bottomFavBtn;
    LinearLayout naviTopLayout;
    LinearLayout storeLayout;

    private ImageView favBtn, shareBtn;
    private TextView popPriceTxt;
    private TextView popQuantityTxt;
    private TextView amountTitleTxt;
    private LinearLayout propertyLayout;
    private GifImageView productImg;
    private TextView numTxt;
    private LinearLayout productDetailLayout;
    private LinearLayout mServiceTipsLayout, mBuyerProtectionTipsLayout;
    private DialogServiceTip mServiceTipsDialog, mBuyerProtectionDialog;
    private LinearLayout feedbackLayout, feedbackLayoutTop, mProductDescLayout;
    private TextView productSelectSkuTxt, productFeaturesDetailsTxt;
    private DialogCoupons1 mDialogCoupons;
    private DialogFreeShip mDialogFreeShip;
    private DialogProductLogistic mDialogProductLogistic;
    private MoreDiscountDialog mMoreDiscountDialog;
    private BaseRatingBar feedbackRb, feedbackTopRb;
    private TextView ratingCountTxt, ratingCountTopTxt;

    private FrameLayout countDownFl;
    private LinearLayout timeLayout;
    private TextView freeShipTipTxt, buyerProtectionTxt;
    /**
     * Timestamps taken in doTask just before each request, so taskDone can log how long tasks 17,
     * 22, 23, 24, 25 and 26 took.
     */
    private long startTime1, startTime2, startTime3, startTime4, startTime5, startTime6;
    private LinearLayout animText;
    private ImageView ball;
    /**
     * Filled by initAnim: (fx, fy) is the start point, (tx, ty) is the cart badge and (mx, my) is
     * the midpoint between them.
     */
    private int mx, my, tx, ty, fx, fy;
    /**
     * Read by showBuyPopView: true slides the purchase sheet in, false hides it.
     */
    private boolean showPopView;
    private View popView;
    private Button mBuyBtn, mAdd2CartBtn;
    /**
     * The SKU from productSKUList that matches the current choice, or null. It is set directly
     * when a product has no attributes or only one SKU, and is recomputed by
     * tryUpdateSelectSkuItem after every button tap.
     */
    private JSONObject selectSkuObject;
    private TimerTask mTimeTask;
    private FocusHintView mFocusHintView;
    private Timer mTimeTimer, mTimer;
    /**
     * data holds the product-info response (task 17), productSkuData the SKU response (22),
     * storeProfileData the store response (23) and productRatingData the rating response (24).
     * sizeData maps an attribute value id to its rows for the size table.
     */
    private JSONObject product, storeProfileData, productSkuData, data, selectStoreCouponData, sizeData, productRatingData;
    private JSONArray serviceTipList, productSKUList, buyerProtectionList, skuAttributeSet, sizeMetaData, ratingDatas,
            freeShipTipList, recommededProductList, recommededProductFromStoreList, mightLikeDatas, productShares;
    private long storeId;
    /**
     * isCollected and isFollowed are flipped locally before their requests are sent. goBack
     * compares isCollected with the value in data to decide whether the caller must refresh.
     */
    private boolean hasAdded2Cart, isCollected, isFollowed, canGetCoupons;
    private String freeShipTitle;
    private String orderFrom;
    private String fromKeyWord;
    private View productPopBlankView;
    /**
     * One list of SKUBtn per attribute, in the order of skuAttributeSet. initAttributes rebuilds
     * it each time the sheet views are created.
     */
    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<List<SKUBtn>>();
    /**
     * Selected button per attribute, keyed by the attribute index as a decimal string ("0", "1",
     * ...). getSkuIdText and getSkuShowText read keys upward from "0" and stop at the first gap.
     */
    private Map<String, SKUBtn> selectSkuBtns = new HashMap<String, SKUBtn>();
    /**
     * Current section tab: 1 is product, 2 is feedback, 3 is description. onScroll sets it from
     * the scroll position and the title clicks set it directly.
     */
    private int headType = 1;

    /**
     * Wholesale ladder: minimum quantity mapped to the price text. numberList holds the same
     * thresholds for compareCountPrice.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<Integer, String>();
    private List<Integer> numberList = new ArrayList<Integer>();
    private JSONObject mocCutInfo;

    /**
     * Until task 17 delivers buyBtn, the bottom button shows the buy-now image and ignores taps;
     * updateBottomUI then sets the real image and makes it clickable.
     */
    private void initBottomBtnStatus() {
        add2CartBtn1.setImageResource(gl(R.drawable.buynow, R.drawable.buynow_fr));
        add2CartBtn1.setClickable(false);
    }

    /**
     * Builds the views in a fixed order, then either shows the offline image or starts the
     * skeleton shimmer and the first four requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m0_product_detail);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        naviTopLayout = (LinearLayout) findViewById(R.id.navi_top_bg_layout);
        mListView = (ListView) findViewById(R.id.lv_product_detail);
        smallProductImg = (ImageView) findViewById(R.id.iv_small_img);
        smallProductDefaultImg = (ImageView) findViewById(R.id.iv_small_default_img);
        cartAmountTxt = (TextView) findViewById(R.id.shopping_cart_amount_txt);
        bottomFavBtn = (ImageView) findViewById(R.id.bottom_wishlist_img);
        storeLayout = (LinearLayout) findViewById(R.id.store_layout);
        leftProductTxt = (TextView) findViewById(R.id.navi_title_left_txt);
        rightDescTxt = (TextView) findViewById(R.id.navi_title_right_txt);
        centerFeedbackTxt = (TextView) findViewById(R.id.navi_title_center_txt);
        leftDescLayout = (LinearLayout) findViewById(R.id.navi_title_left_layout);
        rightDescLayout = (LinearLayout) findViewById(R.id.navi_title_right_layout);
        centerFeedbackLayout = (LinearLayout) findViewById(R.id.navi_title_center_layout);
        selectLeftImg = (ImageView) findViewById(R.id.iv_select_left);
        selectRightImg = (ImageView) findViewById(R.id.iv_select_right);
        selectCenterImg = (ImageView) findViewById(R.id.iv_select_center);
        add2CartBtn1 = (ImageView) findViewById(R.id.add_to_cart_btn1);
        cartAddedImg = (ImageView) findViewById(R.id.cart_added_img);
        cvTip = (CardView) findViewById(R.id.cv_tip);
        gestureView = (CustomGestureView) findViewById(R.id.cgv);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivTip = (ImageView) findViewById(R.id.iv_tip);
        llTips = (LinearLayout) findViewById(R.id.ll_tip);
        penetrateRl = (RelativeLayout) findViewById(R.id.rl_penetrate);
        shimmerLightImg = (ImageView) findViewById(R.id.shimmer_light_img);

        findViewById(R.id.scroll_top_img).setOnClickListener(this);
        findViewById(R.id.product_buy_now_btn).setOnClickListener(this);
        findViewById(R.id.add_to_cart_btn).setOnClickListener(this);
        findViewById(R.id.add_to_cart_btn1).setOnClickListener(this);
        findViewById(R.id.store_layout).setOnClickListener(this);
        findViewById(R.id.wishlist_layout).setOnClickListener(this);
        findViewById(R.id.cart_layout).setOnClickListener(this);
        findViewById(R.id.question_layout).setOnClickListener(this);
        findViewById(R.id.conn_failed_img).setOnClickListener(this);

        findViewById(R.id.navi_title_left_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_center_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_right_layout).setOnClickListener(this);
        findViewById(R.id.iv_navi_left).setOnClickListener(this);

        findViewById(R.id.iv_product_navi_home).setOnClickListener(this);
        findViewById(R.id.iv_product_navi_more).setOnClickListener(this);

        // The spacer gets the status-bar height, so content below it starts under the bar while
        // the bar stays transparent.
        View statusView = findViewById(R.id.status_view);
        statusView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        layoutParams.height = AppService.getStatueBarHeight(this);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(Color.TRANSPARENT);
        fromKeyWord = getIntentString("fromKeyWord");
        // initHeadView must run first because initHeadListener, initListView and updateHeaderView
        // all use the mHeaderView it inflates.
        initNaviHeadView();
        initHeadView();
        initHeadListener();
        updateContentUI();
        initTips();
        initListView();
        updateHeaderView();
        initBottomBtnStatus();
        // Offline: the skeleton, mask and main layout are hidden and only the retry image shows.
        // Tapping conn_failed_img later sends the same four requests.
        if (!isNetOk()) {
            hideViewId(R.id.shimmer_bg_img, true);
            hideViewId(R.id.shimmer_light_img, true);
            hideViewId(R.id.product_detail_bottom_mask, true);
            hideViewId(R.id.progress_round_sku_img, true);
            hideViewId(R.id.product_main_layout, true);
            showViewById(R.id.conn_failed_img);
            return;
        }
        hideViewId(R.id.conn_failed_img, true);
        showViewById(R.id.product_main_layout);
        showViewById(R.id.shimmer_bg_img);
        showViewById(R.id.shimmer_light_img);
        showViewById(R.id.product_detail_bottom_mask);
        int screenWidth = DeviceInfo.getScreenWidth(this);
        // The shimmer highlight sweeps across the screen until taskDone hides and stops it when the
        // first response arrives.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(shimmerLightImg, "translationX", -screenWidth, screenWidth);
        translationX.setDuration(700);
        translationX.setRepeatCount(ValueAnimator.INFINITE);
        translationX.start();
        shimmerAnimator = translationX;
        // Task 17 loads product info, 23 the store, 22 the SKUs and 24 the ratings.
        // store_introduce stays hidden until the task-23 handler shows it.
        executeWeb(17, null);
        hideViewWithHeaderById(mHeaderView, R.id.store_introduce, false);
        executeWeb(23, null);
        executeWeb(22, null);
        executeWeb(24, null);
    }

    @Override
    protected void initNaviHeadView() {
        // mutate() gives this background its own drawable state, so setting alpha 0 does not fade
        // other views that share the same drawable. Everything starts transparent and not
        // clickable, as showToolbarColor(0) would leave it.
        naviTopLayout.getBackground().mutate().setAlpha(0);
        leftProductTxt.setAlpha(0);
        rightDescTxt.setAlpha(0);
        centerFeedbackTxt.setAlpha(0);
        smallProductImg.setImageAlpha(0);
        selectLeftImg.setImageAlpha(0);
        penetrateRl.setClickable(false);
        smallProductImg.setClickable(false);
        leftDescLayout.setClickable(false);
        centerFeedbackLayout.setClickable(false);
        rightDescLayout.setClickable(false);
    }

    /**
     * Pushes the current mightLikeDatas into the list adapter. The footer reads Nothing while more
     * pages remain or nothing loaded, and NoData once the last page is in.
     */
    private void loadMightLikeDatas() {
        if (mightLikeDatas != null) {
            mShopHotAdapter.fillNewData(mightLikeDatas);
            if (mFooterView != null) {
                if (haveMore || mShopHotAdapter.getCount() == 0) {
                    mFooterView.setFooterViewStatus(ProductListProgressBottomTextView.Status.Nothing);
                } else {
                    mFooterView.setFooterViewStatus(ProductListProgressBottomTextView.Status.NoData);
                }
            }
        }
    }

    /**
     * Only recolours the three tabs: the active one shows its underline image and colour color_22,
     * the others color_77. Values of headType outside 1 to 3 leave the tabs unchanged.
     */
    private void updateContentUI() {
        if (headType == 1) {
            selectLeftImg.setVisibility(View.VISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
        } else if (headType == 2) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.VISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
        } else if (headType == 3) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.VISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
        }
    }

    /**
     * Scrolls so the chosen section's top sits just below the toolbar. setSelectionFromTop on the
     * header (position 0) with a negative offset lifts the header by that distance. Example:
     * feedbackLayout top 1500, pr_smooth 100 and status bar 60 give offset -1340.
     */
    private void switchUI() {
        if (headType == 1) {
            mListView.setSelection(0);
            // Tab 1 also resets the toolbar to its transparent top state right away instead of
            // waiting for a scroll callback.
            showToolbarColor(0);
        } else if (headType == 2) {
            mListView.setSelectionFromTop(0, -(feedbackLayout.getTop() - getResources().getDimensionPixelSize(R.dimen.pr_smooth) - AppService.getStatueBarHeight(this)));
        }
        if (headType == 3) {
            mListView.setSelectionFromTop(0, -(productDetailLayout.getTop() - getResources().getDimensionPixelSize(R.dimen.pr_smooth) - AppService.getStatueBarHeight(this)));
        }
    }

    @Override
    public void goWhere(int positon) {
        switch (positon) {
            case 1:
                open(SearchT.class, "globalSearch", 1);
                break;
            case 2:
                if (checkLoginAndRegStateFinsh()) {
                    open(WishListT.class);
                }
                break;
            case 3:
                if (checkLoginAndRegStateFinsh()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("type", 2);
                    hashMap.put("source", "RecentlyViewed");
                    open(RecentlyViewedActivity.class, hashMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds the header's child views once so the init* methods and the response handlers can fill
     * them without further lookups.
     */
    private void initHeadView() {
        mHeaderView = inflateView(R.layout.product_detail_header_view);
        favBtn = mHeaderView.findViewById(R.id.product_fav_btn);
        shareBtn = mHeaderView.findViewById(R.id.get_more_coupons_img);
        mDescWebView = (CustomWebView) mHeaderView.findViewById(R.id.product_desc_webview);
        mightLikeGv = mHeaderView.findViewById(R.id.might_like_list);
        mightLikeGv1 = mHeaderView.findViewById(R.id.might_like_list1);
        ratingLv = mHeaderView.findViewById(R.id.feedback_list);
        productSelectSkuTxt = mHeaderView.findViewById(R.id.product_select_sku_txt);
        feedbackLayoutTop = mHeaderView.findViewById(R.id.feedback_top_layout);
        feedbackLayout = mHeaderView.findViewById(R.id.feedback_layout);
        productDetailLayout = mHeaderView.findViewById(R.id.ll_product_detail);
        buyerProtectionTxt = mHeaderView.findViewById(R.id.buyer_protection_count_txt);
        feedbackRb = mHeaderView.findViewById(R.id.feedback_rb);
        ratingCountTxt = mHeaderView.findViewById(R.id.rating_count_txt);
        feedbackTopRb = mHeaderView.findViewById(R.id.feedback_rb1);
        ratingCountTopTxt = mHeaderView.findViewById(R.id.rating_count_txt1);
        countDownFl = mHeaderView.findViewById(R.id.count_down_fl);
        timeLayout = mHeaderView.findViewById(R.id.time_layout);
        countDownImg = mHeaderView.findViewById(R.id.count_down_img);
        hourTxt = mHeaderView.findViewById(R.id.home_flash_clock_hour_txt);
        minuteTxt = mHeaderView.findViewById(R.id.home_flash_clock_minute_txt);
        secondTxt = mHeaderView.findViewById(R.id.home_flash_clock_second_txt);
        freeShipTipTxt = mHeaderView.findViewById(R.id.free_shipping_txt);
    }

    /**
     * The header and footer are added before setAdapter, which older platform versions require.
     * Recommended products are the list's own rows and go through ShopHotAdapter.
     */
    private void initListView() {
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.addHeaderView(mHeaderView);
        mFooterView = new ProductListProgressBottomTextView(INSTANCE);
        mFooterView.setPageType(ProductListProgressBottomTextView.PageType.Both);
        mListView.addFooterView(mFooterView);
        mShopHotAdapter = new ShopHotAdapter(INSTANCE);
        mShopHotAdapter.setShopItemClickListener(this);
        mListView.setAdapter(mShopHotAdapter);
        mListView.setOnScrollListener(this);
    }

    /**
     * Fades the toolbar in over the first 380 px of scroll. Example: y = 190 gives alpha 0.5 for
     * the texts and 127 for the background and images. At y = 0 the status tint is transparent and
     * the tab areas are not clickable; at y ≥ 380, including the Integer.MAX_VALUE from
     * getListviewDistanceY, everything is opaque and the status tint is white.
     */
    private void showToolbarColor(int y) {
        if (y < 0) {
            y = 0;
        }
        if (y >= 380) {
            leftProductTxt.setAlpha(1);
            rightDescTxt.setAlpha(1);
            centerFeedbackTxt.setAlpha(1);
            naviTopLayout.getBackground().setAlpha(255);
            smallProductImg.setImageAlpha(255);
            selectLeftImg.setImageAlpha(255);
            selectRightImg.setImageAlpha(255);
            selectCenterImg.setImageAlpha(255);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white);
            penetrateRl.setClickable(true);
            smallProductImg.setClickable(true);
            leftDescLayout.setClickable(true);
            centerFeedbackLayout.setClickable(true);
            rightDescLayout.setClickable(true);
        } else {
            float alpha = (float) y / 380;
            int alpha1 = (int) (255 * alpha);
            leftProductTxt.setAlpha(alpha);
            rightDescTxt.setAlpha(alpha);
            centerFeedbackTxt.setAlpha(alpha);
            naviTopLayout.getBackground().setAlpha(alpha1);
            smallProductImg.setImageAlpha(alpha1);
            selectLeftImg.setImageAlpha(alpha1);
            selectRightImg.setImageAlpha(alpha1);
            selectCenterImg.setImageAlpha(alpha1);
            penetrateRl.setClickable(true);
            smallProductImg.setClickable(true);
            leftDescLayout.setClickable(true);
            centerFeedbackLayout.setClickable(true);
            rightDescLayout.setClickable(true);
            if (y == 0) {
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.transparent);
                penetrateRl.setClickable(false);
                smallProductImg.setClickable(false);
                leftDescLayout.setClickable(false);
                centerFeedbackLayout.setClickable(false);
                rightDescLayout.setClickable(false);
            } else {
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.white);
            }
        }
    }

    /**
     * The scroll distance is exact only while the header (position 0) is the first visible row; it
     * is then -top of that row, because the multiplication by position gives 0. Once the header is
     * off screen, Integer.MAX_VALUE stands for "far down", which keeps the toolbar opaque and
     * makes onScroll pick tab 3.
     */
    private int getListviewDistanceY() {
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        int distanceY;
        if (firstVisiblePosition == 0) {
            distanceY = -top + firstVisiblePosition * c.getHeight();
        } else {
            distanceY = Integer.MAX_VALUE;
        }
        return distanceY;
    }

    /**
     * Same idea for a RecyclerView: while item 0 is first visible, its height minus its decorated
     * bottom is how far it has scrolled. Example: height 500 and bottom 320 give 180. Any other
     * first position returns Integer.MAX_VALUE.
     */
    private int getRecycleviewDistanceY(RecyclerView mRecyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        View c = mRecyclerView.getChildAt(0); // 获取可视的第一个view
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int distanceY;
        if (firstVisiblePosition == 0) {
            distanceY = (firstVisiblePosition + 1) * c.getHeight() - layoutManager.getDecoratedBottom(c);
        } else {
            distanceY = Integer.MAX_VALUE;
        }
        return distanceY;
    }

    /**
     * The floating tip card spans the screen width minus 8 dp on each side and sits 80 dp below
     * the top. Swipes and taps on the gesture view come back through touchLeft, touchRight and
     * touchClick.
     */
    private void initTips() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 8) * 2;
        lp.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 80), DensityUtil.dip2px(this, 8), 0);
        cvTip.setLayoutParams(lp);
        gestureView.setTouchListener(this);
    }

    /**
     * Called from the task-25 handler when tipsData is non-empty. A closeTime of -1 keeps the card
     * up until the user swipes it; any other value starts the auto-dismiss timer.
     */
    private void openTips() {
        updateTipsInfo();
        openAnimator(cvTip);
        if (tipsData.optInt("closeTime") == -1) {
            return;
        }
        initTimers();
    }

    private void updateTipsInfo() {
        // showType 1 shows the value as text and 2 loads it as an image or GIF. Other types leave
        // both views as they are.
        if (tipsData.optInt("showType") == 1) {
            llTips.setVisibility(View.VISIBLE);
            ivTip.setVisibility(View.GONE);
            tvTip.setText(tipsData.optString("value"));
        } else if (tipsData.optInt("showType") == 2) {
            llTips.setVisibility(View.GONE);
            ivTip.setVisibility(View.VISIBLE);
            displayGifWithGlide(this, ivTip, tipsData.optString("value"));
        }
    }

    /**
     * Floating-tip payload from task 25. touchClick, updateTipsInfo and initTimers all read it, so
     * they must not run before that response.
     */
    private JSONObject tipsData;
    /**
     * Set when the user swipes the tip away; onTimer then skips its own slide-out animation.
     */
    private boolean isStartAnimator;

    private void initTimers() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first run comes after closeTime seconds (closeTime 5 gives 5000 ms). BaseTimerTask
        // gets this activity as its ITimerListener, and onTimer cancels mTimer on its first run.
        // isStartAnimator is reset so that only a later swipe suppresses the automatic slide-out.
        mTimer.schedule(new BaseTimerTask(this), tipsData.optInt("closeTime") * 1000, 1000);
        isStartAnimator = false;
    }

    /**
     * Called after task 17. The three older bottom buttons are hidden in both login states, and
     * the single image button takes its picture from buyBtn: canBuy with buttonStyle 1 gives
     * buy-now, canBuy otherwise gives add-to-cart, and not canBuy gives sold-out.
     */
    private void updateBottomUI() {
        if (App.isLogin()) {
            hideViewId(R.id.question_layout, true);
            hideViewId(R.id.product_buy_now_btn, true);
            hideViewId(R.id.add_to_cart_btn, true);
        } else {
            hideViewId(R.id.question_layout, true);
            hideViewId(R.id.product_buy_now_btn, true);
            hideViewId(R.id.add_to_cart_btn, true);
        }
        if (!AppUtil.isNull(data.optJSONObject("buyBtn"))) {
            add2CartBtn1.setClickable(true);
            if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 1) {
                    add2CartBtn1.setImageResource(gl(R.drawable.buynow, R.drawable.buynow_fr));
                } else {
                    add2CartBtn1.setImageResource(gl(R.drawable.btn_add_to_cart, R.drawable.btn_add_to_cart_fr));
                }
            } else {
                add2CartBtn1.setImageResource(gl(R.drawable.soldout, R.drawable.soldout_fr));
            }
        }
    }

    /**
     * Fills the upper header from data, the task-17 payload, so data must be set before this runs.
     * Each init* helper it calls hides its section when the matching key is missing.
     */
    private void initProductDT() {
        TextView priceFluctuationTxt = mHeaderView.findViewById(R.id.product_discount_txt);
        initViewFont(priceFluctuationTxt);
        // The discount strip shows when either priceFluctuation or commodityTips is non-blank, and
        // each of its two texts is then shown or hidden on its own.
        if (StringUtils.isNotBlank(data.optString("priceFluctuation")) || StringUtils.isNotBlank(data.optString("commodityTips"))) {
            showViewWithHeaderById(mHeaderView, R.id.discount_layout);
            if (StringUtils.isNotBlank(data.optString("priceFluctuation"))) {
                showViewWithHeaderById(mHeaderView, R.id.product_discount_txt);
                priceFluctuationTxt.setText(data.optString("priceFluctuation"));
            } else {
                hideViewWithHeaderById(mHeaderView, R.id.product_discount_txt, true);
            }
            if (StringUtils.isNotBlank(data.optString("commodityTips"))) {
                showView(freeShipTipTxt);
                freeShipTipTxt.setText(data.optString("commodityTips"));
            } else {
                hideView(freeShipTipTxt, true);
            }
        } else {
            hideViewWithHeaderById(mHeaderView, R.id.discount_layout, true);
        }
        product = data.optJSONObject("product");
        // product falls back to an empty object, so later optString and optLong calls return
        // defaults instead of failing on null.
        product = (product == null ? new JSONObject() : product);
        isCollected = data.optBoolean("isCollected");
        displayGifWithGlide(this, shareBtn, data.optJSONObject("shareButton").optString("buttonImg1"));
        updateAdd2wishListUI();
        hasAdded2Cart = data.optBoolean("hasAdded2Cart");
        mBuyBtn = (Button) findViewById(R.id.product_buy_now_btn);
        // When logged out the buy button stays enabled, so a tap reaches the login check in
        // onClick. When logged in it follows product.canBuy.
        if (isLogin()) {
            if (product.optBoolean("canBuy")) {
                mBuyBtn.setEnabled(true);
                mBuyBtn.setBackgroundResource(R.drawable.round_corner_shade_yellow_border_transparent_bg_style);
                mBuyBtn.setTextColor(getResources().getColor(R.color.orange));
            } else {
                mBuyBtn.setEnabled(false);
                mBuyBtn.setBackgroundResource(R.drawable.round_corner_shade_gray_border_transparent_bg_style);
                mBuyBtn.setTextColor(getResources().getColor(R.color.color_gray_99));
            }
        } else {
            mBuyBtn.setEnabled(true);
            mBuyBtn.setBackgroundResource(R.drawable.round_corner_shade_yellow_border_transparent_bg_style);
            mBuyBtn.setTextColor(getResources().getColor(R.color.orange));
        }

        mAdd2CartBtn = (Button) findViewById(R.id.add_to_cart_btn);
        // Add-to-cart follows the same pattern with data.canAdd2Cart. When it is enabled, its
        // label also reflects hasAdded2Cart.
        if (isLogin()) {
            if (data.optBoolean("canAdd2Cart")) {
                mAdd2CartBtn.setBackgroundResource(R.drawable.round_corner_shade_orange_style);
                mAdd2CartBtn.setEnabled(true);
                updateHasAdded2CartUI();
            } else {
                mAdd2CartBtn.setEnabled(false);
                mAdd2CartBtn.setBackgroundResource(R.drawable.round_corner_shade_gray_style);
            }
        } else {
            mAdd2CartBtn.setEnabled(true);
            mAdd2CartBtn.setBackgroundResource(R.drawable.round_corner_shade_orange_style);
        }

        String subTitle = product.optString("subTitle");
        if (StringUtils.isNotBlank(subTitle)) {
            showView(subTitleTxt);
            subTitleTxt.setText(subTitle);
            // The subtitle is underlined only when it has a subTitleTarget; tapping it then opens
            // that target in the web view.
            if (StringUtils.isNotBlank(product.optString("subTitleTarget"))) {
                subTitleTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                subTitleTxt.getPaint().setAntiAlias(true);
            }
        } else {
            hideView(subTitleTxt, true);
        }

        TextView productNameTxt = mHeaderView.findViewById(R.id.product_name_txt);
        TextView productSellCountTxt = mHeaderView.findViewById(R.id.product_buy_count_txt);

        productNameTxt.setText(product.optString("productName"));

        productSellCountTxt
                .setText(String.format(gl("Bought by: %d people", "Acheté par: %d personnes"),
                        product.optLong("soldCount")));

        productSellCountTxt.setText(product.optString("soldCountShow"));

        TextView priceTxt = mHeaderView.findViewById(R.id.product_price_txt);
        priceTxt.getPaint().setFakeBoldText(true);
        priceTxt.setText(product.optString("priceUnionShow"));

        ImageView imgPrime = mHeaderView.findViewById(R.id.prime_img);
        TextView tvPrimeRawPrice = mHeaderView.findViewById(R.id.product_prime_raw_price_txt);
        // Strike-through on the original price; the row is hidden when
        // originalSellingPriceUnionShow is blank.
        tvPrimeRawPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        if (StringUtils.isBlank(product.optString("originalSellingPriceUnionShow"))) {
            hideView(tvPrimeRawPrice, true);
        } else {
            showView(tvPrimeRawPrice);
            tvPrimeRawPrice.setText(product.optString("originalSellingPriceUnionShow"));
        }

        if (StringUtils.isBlank(product.optString("primeIcon"))) {
            hideView(imgPrime, true);
        } else {
            showView(imgPrime);
            Glide.with(this).load(product.optString("primeIcon")).into(imgPrime);
        }

        // optDouble returns NaN for a missing productScore, and NaN > 0 is false, so the top
        // rating row stays hidden when there is no score.
        if (data.optDouble("productScore") > 0) {
            showView(feedbackLayoutTop);
            feedbackTopRb.setRating((float) data.optDouble("productScore"));
            ratingCountTopTxt.setText("" + data.optDouble("productScore"));
        } else {
            hideView(feedbackLayoutTop, true);
        }

        // Section initialisers that each read their own key from data; the order only affects
        // which views are laid out first.
        initMoreDiscount();
        initEstimateTime();
        initShippingFeeLayout();
        initWholeSaleTipsLayout();
        initWholeSalePrice();
        initServiceTipsLayout();
        initBuyerProtectionLayout();
        initProductImgs();
        initFlashSaleCountDown();
        initDescView();

        if (product.optBoolean("productQaSwitch")) {
            addTextViewByIdAndStr(R.id.product_customer_question_txt, product.optString("productDetailQa"));
            showViewWithHeaderById(mHeaderView, R.id.product_customer_question_txt);
            showViewWithHeaderById(mHeaderView, R.id.question_top_line);
        } else {
            hideViewWithHeaderById(mHeaderView, R.id.product_customer_question_txt, true);
            hideViewWithHeaderById(mHeaderView, R.id.question_top_line, true);
        }
        // The colour/size row needs buyBtn.canBuy and more than one SKU. productSKUList comes from
        // task 22, so if that response is not in yet the row stays hidden until
        // initFeaturesDetails checks again.
        if (!data.optJSONObject("buyBtn").optBoolean("canBuy") || productSKUList == null || productSKUList.length() <= 1) {
            hideViewWithHeaderById(mHeaderView, R.id.select_color_size_top_line, true);
            hideViewWithHeaderById(mHeaderView, R.id.select_color_size_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.select_color_size_top_line);
            showViewWithHeaderById(mHeaderView, R.id.select_color_size_layout);
        }
    }

    /**
     * A non-null mocCutInfo shows the extra-discount row with its icon and name and hides the
     * plain divider line; otherwise the divider shows instead.
     */
    private void initMoreDiscount() {
        mocCutInfo = data.optJSONObject("mocCutInfo");
        if (AppUtil.isNull(data) || AppUtil.isNull(mocCutInfo)) {
            hideViewWithHeaderById(mHeaderView, R.id.ll_more_discount, true);
            showViewWithHeaderById(mHeaderView, R.id.view_product_detail_line);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.ll_more_discount);
            hideViewWithHeaderById(mHeaderView, R.id.view_product_detail_line, true);
            ImageView iv_icon = mHeaderView.findViewById(R.id.iv_icon);
            TextView tv_more_dicount = mHeaderView.findViewById(R.id.tv_more_dicount);
            Glide.with(this).load(mocCutInfo.optString("icon")).into(iv_icon);
            tv_more_dicount.setText(mocCutInfo.optString("mocName"));
        }
    }

    /**
     * Called by both the task-17 and task-22 handlers. The isNull(data) checks let it run when SKU
     * data arrives before product info, and whichever call comes second leaves the row correct.
     */
    private void initFeaturesDetails() {
        if (AppUtil.isNull(data) || !data.optJSONObject("buyBtn").optBoolean("canBuy") || (productSKUList == null || productSKUList.length() <= 1)) {
            hideViewWithHeaderById(mHeaderView, R.id.select_color_size_top_line, true);
            hideViewWithHeaderById(mHeaderView, R.id.select_color_size_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.select_color_size_top_line);
            showViewWithHeaderById(mHeaderView, R.id.select_color_size_layout);
        }
        mProductDescLayout = mHeaderView.findViewById(R.id.product_desc_layout);
        productFeaturesDetailsTxt = mHeaderView.findViewById(R.id.product_features_details_txt);
        // With no attriList the attribute table is hidden and the title gets a right arrow, which
        // suggests tapping through to the full description.
        if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONArray("attriList"))) {
            hideViewWithHeaderById(mHeaderView, R.id.product_desc_layout, true);
            hideViewWithHeaderById(mHeaderView, R.id.product_desc_all_txt, true);
            productFeaturesDetailsTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
            return;
        }
        showViewWithHeaderById(mHeaderView, R.id.product_desc_layout);
        showViewWithHeaderById(mHeaderView, R.id.product_desc_all_txt);
        // Old rows are removed first, so the second call from the other response handler does not
        // duplicate them.
        mProductDescLayout.removeAllViews();
        productFeaturesDetailsTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        JSONArray array = data.optJSONArray("attriList");
        // at most four attribute rows are shown in the header
        for (int i = 0; array != null && i < (array.length() < 4 ? array.length() : 4); i++) {
            JSONObject obj = array.optJSONObject(i);
            LinearLayout view = (LinearLayout) inflateView(R.layout.m0_product_desc_cell);
            TextView titleTxt = ViewHolder.get(view, R.id.title_txt);
            TextView contentTxt = ViewHolder.get(view, R.id.content_txt);

            initViewFont(titleTxt);
            initViewFont(contentTxt);

            // Even rows use color_f2 and odd rows color_fa, giving alternating stripes.
            if (i % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.color_f2));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.color_fa));
            }
            titleTxt.setText(obj.optString("attriName"));
            contentTxt.setText(obj.optString("attriValue"));
            mProductDescLayout.addView(view);
        }
    }

    /**
     * Shows the delivery-estimate row from shippingInfo.arrivedLabel and arrivedDateShow; tapping
     * it opens the logistics dialog in onClick.
     */
    private void initEstimateTime() {
        if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingInfo"))) {
            hideViewWithHeaderById(mHeaderView, R.id.shipping_main_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.shipping_main_layout);
            this.addTextViewByIdAndStr(R.id.shipping_title_txt, data.optJSONObject("shippingInfo").optString("arrivedLabel"));
            this.addTextViewByIdAndStr(R.id.shipping_content_txt, data.optJSONObject("shippingInfo").optString("arrivedDateShow"));
        }
    }

    /**
     * Shows the shipping-fee row from the same two keys under shippingFeeTip; tapping it opens the
     * logistics dialog in fee mode.
     */
    private void initShippingFeeLayout() {
        if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingFeeTip"))) {
            hideViewWithHeaderById(mHeaderView, R.id.shipping_fee_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.shipping_fee_layout);
            addTextViewByIdAndStr(R.id.shipping_fee_title_txt, data.optJSONObject("shippingFeeTip").optString("arrivedLabel"));
            addTextViewByIdAndStr(R.id.shipping_fee_content_txt, data.optJSONObject("shippingFeeTip").optString("arrivedDateShow"));
        }
    }

    private void initWholeSaleTipsLayout() {
        LinearLayout layout = mHeaderView.findViewById(R.id.whole_sale_tips_layout);
        // Cleared first because task 17 can run again, after a login result or when the countdown
        // ends, and would otherwise stack duplicate wholesale rows.
        layout.removeAllViews();
        JSONArray wsInfoArray = data.optJSONArray("wsInfo");
        for (int i = 0; wsInfoArray != null && i < wsInfoArray.length(); i++) {
            JSONObject obj = wsInfoArray.optJSONObject(i);
            LinearLayout view = (LinearLayout) inflateView(R.layout.m0_product_detail_whole_sale_cell);
            TextView titleTxt = ViewHolder.get(view, R.id.title_txt);
            TextView contentTxt = ViewHolder.get(view, R.id.content_txt);
            initViewFont(titleTxt);
            initViewFont(contentTxt);
            titleTxt.setText(obj.optString("price"));
            contentTxt.setText(obj.optString("condition"));
            layout.addView(view);
        }
    }

    /**
     * Rebuilds the wholesale ladder in reverse server order. Example: [{number 1, "A"}, {number
     * 10, "B"}] gives numberList [10, 1]. If the ladder is missing it returns before clearing, so
     * earlier thresholds stay in place.
     */
    private void initWholeSalePrice() {
        JSONArray wsInfoArray = data.optJSONArray("wholesalePriceLadder");
        if (AppUtil.isNull(wsInfoArray)) {
            return;
        }
        priceMap.clear();
        numberList.clear();
        for (int i = wsInfoArray.length() - 1; i >= 0; i--) {
            JSONObject obj = wsInfoArray.optJSONObject(i);
            priceMap.put(obj.optInt("number"), obj.optString("price"));
            numberList.add(obj.optInt("number"));
        }

    }

    /**
     * 比较价格
     */
    private void compareCountPrice(int amount, TextView itemPrice) {
        if (priceMap.size() == 0 || numberList.size() == 0) {
            return;
        } else {
            List<Integer> list = new ArrayList<>();
            for (Integer key : numberList) {
                if (amount - key >= 0) {
                    list.add(key);
                    continue;
                } else {
                    continue;
                }
            }
            if (list.size() == 0) {
                if (AppUtil.isNull(selectSkuObject)) {
                    return;
                } else {
                    itemPrice.setText(selectSkuObject.optString("priceUnionShow"));
                }
            } else {
                itemPrice.setText(priceMap.get(Collections.max(list)));
            }
        }
    }

    /**
     * Looks up the image pager, indicator, placeholder, subtitle and the two tip rows once, for
     * initProductImgs, initProductDT and the tip initialisers.
     */
    private void updateHeaderView() {
        mImagePager = (ViewPager) mHeaderView.findViewById(R.id.product_images_viewpager);
        mImagePageIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.product_images_pageindicator);
        productDefaultImg = mHeaderView.findViewById(R.id.product_default_img);
        subTitleTxt = mHeaderView.findViewById(R.id.product_sub_title_txt);
        mServiceTipsLayout = mHeaderView.findViewById(R.id.product_service_tip_layout);
        mBuyerProtectionTipsLayout = mHeaderView.findViewById(R.id.buyer_protection_tip_layout);
        initTextFont(R.id.product_sub_title_txt);
    }

    /**
     * Each recommendation response gets a new adapter with mode 1 filled with
     * recommededProductList; an empty list hides the block and its see-more link.
     */
    private void updateMightLikeLayout() {
        LinearLayout layout = (LinearLayout) mHeaderView.findViewById(R.id.might_like_layout);
        if (AppUtil.isNull(recommededProductList)) {
            hideView(layout, true);
            hideViewWithHeaderById(mHeaderView, R.id.see_more_txt, true);
        } else {
            showView(layout);
            showViewWithHeaderById(mHeaderView, R.id.see_more_txt);
            mProductDetailMightLikeAdapter = new ProductDetailMightLikeAdapter(this, 1);
            mightLikeGv.setAdapter(mProductDetailMightLikeAdapter);
            mProductDetailMightLikeAdapter.fillNewData(recommededProductList);
        }
    }

    /**
     * Store recommendations from task 21 use adapter mode 2 in the second grid; an empty list
     * hides the block, the grid and its see-more link.
     */
    private void updateMightLikeLayout1() {
        LinearLayout layout = (LinearLayout) mHeaderView.findViewById(R.id.might_like_layout1);
        if (AppUtil.isNull(recommededProductFromStoreList)) {
            hideView(layout, true);
            hideView(mightLikeGv1, true);
            hideViewWithHeaderById(mHeaderView, R.id.see_more_txt1, true);
        } else {
            showView(layout);
            showView(mightLikeGv1);
            mProductDetailMightLikeAdapter1 = new ProductDetailMightLikeAdapter(this, 2);
            mightLikeGv1.setAdapter(mProductDetailMightLikeAdapter1);
            mProductDetailMightLikeAdapter1.fillNewData(recommededProductFromStoreList);
        }
    }

    /**
     * Pairs with onStop: the browse timer starts here and ends there. The cart badge is read from
     * the cached SP_CART_COUNT each time the screen comes back, so changes made on other screens
     * show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the user tapped a share image in the share dialog before leaving, the success dialog
        // is shown once on return and the flag is cleared.
        if (shareCommonDialog != null && shareCommonDialog.isClickShareImg()) {
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }
        SensorsDataAPI.sharedInstance().trackTimerStart("BrowseProductDetail");
        String amount = getSp("SP_CART_COUNT", "0");
        cartAmountTxt.setText(amount);
        if ("0".equals(cartAmountTxt.getText().toString())) {
            hideView(cartAmountTxt, false);
        } else {
            showView(cartAmountTxt);
            // Counts above 9 use the wider oval background, so two-digit numbers fit.
            if (Integer.parseInt(cartAmountTxt.getText().toString()) > 9) {
                cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
            }
        }
    }

    /**
     * Adds a full-screen hint overlay for the given step. Flag 17 anchors its Y to the store
     * button, flags 10 and 18 to the wishlist button, and any other flag gets Y 0.
     */
    private void tryShowFocusHintView(int focusFlag) {
        int[] ints = new int[2];
        favBtn.getLocationInWindow(ints);
        ALog.e("mBuyBtn的Y坐标是-->" + ints[1] + "屏幕的高度是--->" + DeviceInfo.getScreenHeight(this));
        mFocusHintView = new FocusHintView(INSTANCE);
        int screenWidth = 0;
        int top = 0;
        if (focusFlag == 17) {
            screenWidth = ((DeviceInfo.getScreenWidth(this)) * 10 / 38) / 2;
            storeLayout.getLocationInWindow(ints);
            top = ints[1];
        } else if (focusFlag == 10) {
            screenWidth = DeviceInfo.getScreenWidth(this);
            top = ints[1];
        } else if (focusFlag == 18) {
            screenWidth = DeviceInfo.getScreenWidth(this);
            top = ints[1];
        }
        mFocusHintView.setPointY(top);
        mFocusHintView.setup(INSTANCE, focusFlag, this);
        mRootView.addView(mFocusHintView);
    }

    @Override
    public void onFocusHintViewDismiss(int focusFlag) {
        setSp(getFocusHintKey(focusFlag), true);
        if (mFocusHintView != null) {
            mRootView.removeView(mFocusHintView);
            mFocusHintView = null;
        }
        // hints are chained: 17 -> 10 -> 18
        if (focusFlag == 17) {
            tryShowFocusHintView(10);
        }
        if (focusFlag == 10) {
            tryShowFocusHintView(18);
        }
    }

    /**
     * The description is a web page with JavaScript and DOM storage on and an overview layout that
     * zooms out to fit.
     */
    private void initDescView() {
        WebSettings webSettings = mDescWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        mDescWebView.setInitialScale(100);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Without a productDetailUrl from the server, the URL is built from the fresh host,
        // product id, language code, user id, app version, "android" and a country. The country is
        // the user's when logged in and the saved selection otherwise.
        if (StringUtils.isBlank(data.optString("productDetailUrl"))) {
            String descUrl = String.format("%sTradePortal/productDetail?productId=%s&lang=%s&currentUserId=%d&appVersion=%s&osType=%s&countryId=%s",
                    HttpRequest.getFreshHost(), product.optString("id"), App.getInstance().gl("en", "fr"),
                    App.getUserId_2(), AppUtil.getAppVersion(), "android", App.isLogin() ? App.getUserInfo().optString("country") : getSp("SP_SELECT_COUNTRY", ""));
            JSHookAop.loadUrl(mDescWebView, descUrl);
            mDescWebView.loadUrl(descUrl);
        } else {
            JSHookAop.loadUrl(mDescWebView, data.optString("productDetailUrl"));
            mDescWebView.loadUrl(data.optString("productDetailUrl"));
        }
        mDescWebView.requestFocus();
    }

    /**
     * The header shows the total count, for example "Buyer Protection(3)", but at most two cells.
     * With more than one entry each cell is half the width (screen minus common_30); with more
     * than two the more image also shows. The section stays hidden when the list is missing.
     */
    private void initBuyerProtectionLayout() {
        buyerProtectionList = data.optJSONArray("buyerServiceList");
        hideViewWithHeaderById(mHeaderView, R.id.buyer_protection_main_layout, true);
        if (AppUtil.isNull(buyerProtectionList)) {
            return;
        }

        showViewWithHeaderById(mHeaderView, R.id.buyer_protection_main_layout);
        buyerProtectionTxt.setText(String.format(gl("Buyer Protection(%s)", "Protection d’acheteur(%s)"), "" + buyerProtectionList.length()));
        mBuyerProtectionTipsLayout.removeAllViews();
        int displayWidth = (int) (DeviceInfo.getScreenWidth(INSTANCE) - getResources().getDimension(R.dimen.common_30));
        int serviceTipsCount = buyerProtectionList.length();
        if (serviceTipsCount > 2) {
            showViewWithHeaderById(mHeaderView, R.id.buyer_protection_more_sup_img);
        } else {
            hideViewWithHeaderById(mHeaderView, R.id.buyer_protection_more_sup_img, false);
        }
        if (serviceTipsCount > 1) {
            displayWidth = displayWidth / 2;
            serviceTipsCount = 2;
        }
        for (int i = 0; i < serviceTipsCount; i++) {
            JSONObject obj = buyerProtectionList.optJSONObject(i);
            LinearLayout view = (LinearLayout) inflateView(R.layout.m0_product_detail_service_tips_cell);
            view.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setPadding((int) getResources().getDimension(R.dimen.common_5), 0, 0, 0);
            ImageView imgIcon = ViewHolder.get(view, R.id.icon_img);
            TextView tvName = ViewHolder.get(view, R.id.name_txt);
            initViewFont(tvName);
            displayGifWithGlide(App.getInstance(), imgIcon, obj.optString("iconImg"));
            tvName.setText(obj.optString("title"));
            mBuyerProtectionTipsLayout.addView(view);
            if (i == 1) {
                break;
            }
        }
    }

    /**
     * Same layout rules as the buyer-protection row, for sellerServiceList: at most two half-width
     * cells, a more image past two entries, and the section hidden when the list is missing.
     */
    private void initServiceTipsLayout() {
        serviceTipList = data.optJSONArray("sellerServiceList");
        hideViewWithHeaderById(mHeaderView, R.id.service_tip_main_layout, true);
        if (AppUtil.isNull(serviceTipList)) {
            return;
        }
        showViewWithHeaderById(mHeaderView, R.id.service_tip_main_layout);
        mServiceTipsLayout.removeAllViews();
        int displayWidth = (int) (DeviceInfo.getScreenWidth(INSTANCE) - getResources().getDimension(R.dimen.common_30));
        int serviceTipsCount = serviceTipList.length();
        if (serviceTipsCount > 2) {
            showViewWithHeaderById(mHeaderView, R.id.more_sup_img);
        } else {
            hideViewWithHeaderById(mHeaderView, R.id.more_sup_img, false);
        }
        if (serviceTipsCount > 1) {
            displayWidth = displayWidth / 2;
            serviceTipsCount = 2;
        }
        for (int i = 0; i < serviceTipsCount; i++) {
            JSONObject obj = serviceTipList.optJSONObject(i);
            LinearLayout view = (LinearLayout) inflateView(R.layout.m0_product_detail_service_tips_cell);
            view.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setPadding((int) getResources().getDimension(R.dimen.common_5), 0, 0, 0);
            ImageView imgIcon = ViewHolder.get(view, R.id.icon_img);
            TextView tvName = ViewHolder.get(view, R.id.name_txt);
            initViewFont(tvName);
            displayGifWithGlide(App.getInstance(), imgIcon, obj.optString("iconImg"));
            tvName.setText(obj.optString("title"));
            mServiceTipsLayout.addView(view);
            if (i == 1) {
                break;
            }
        }
    }

    /**
     * Called from the task-23 handler. storeId is needed later by the coupon dialog and task 20,
     * and isFollowed drives the follow button.
     */
    private void initStoreProfile() {
        storeId = storeProfileData.optLong("storeId");
        isFollowed = storeProfileData.optBoolean("isFollowed");
        ImageView storeLogoImg = mHeaderView.findViewById(R.id.store_logo_img);
        TextView storeName = mHeaderView.findViewById(R.id.store_name_txt);
        TextView followerTxt = mHeaderView.findViewById(R.id.follower_count_txt);
        ImageView storeGradeImg = mHeaderView.findViewById(R.id.store_grade_img);
        ImageView whatsappImg = mHeaderView.findViewById(R.id.whatsapp_img);
        TextView storeGoodsCountTxt = mHeaderView.findViewById(R.id.store_goods_count_txt);
        TextView storeNewCountTxt = mHeaderView.findViewById(R.id.store_new_count_txt);
        TextView storeFollowerCountTxt = mHeaderView.findViewById(R.id.store_follower_count_txt);
        initViewFont(storeName);
        storeName.getPaint().setFakeBoldText(true);
        initViewFont(storeGoodsCountTxt);
        initViewFont(storeNewCountTxt);
        initViewFont(storeFollowerCountTxt);
        initTextFont(R.id.store_goods_txt);
        initTextFont(R.id.store_new_txt);
        initTextFont(R.id.store_follower_txt);
        updateFollowBtn();

        TextView storeGoodsTxt = mHeaderView.findViewById(R.id.store_goods_txt);
        TextView storeNewTxt = mHeaderView.findViewById(R.id.store_new_txt);
        TextView storeFollowerTxt = mHeaderView.findViewById(R.id.store_follower_txt);

        storeGoodsTxt.setText(gl("Goods", "produits"));
        storeNewTxt.setText(gl("New", "nouveau"));
        storeFollowerTxt.setText(gl("Followers", "followers"));
        Glide.with(this).load(storeProfileData.optString("storeHeadImg")).into(storeLogoImg);
        Glide.with(this).load(storeProfileData.optString("gradeShow")).into(storeGradeImg);

        // The chat row needs both an account and an icon URL in whatsAppVO; if either is blank the
        // row is hidden.
        if (AppUtil.isNull(storeProfileData) || AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO"))
                || StringUtils.isBlank(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"))
                || StringUtils.isBlank(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccountImgURL"))) {
            hideViewWithHeaderById(mHeaderView, R.id.whatsapp_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.whatsapp_layout);
            Glide.with(this).load(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccountImgURL")).into(whatsappImg);
        }

        storeName.setText(String.format("%s %s", storeProfileData.optString("shopNamePref"), storeProfileData.optString("storeName")));
        storeGoodsCountTxt.setText("" + storeProfileData.optLong("totalItem"));
        storeNewCountTxt.setText("" + storeProfileData.optLong("totalNewItem"));
        storeFollowerCountTxt.setText("" + storeProfileData.optLong("totalFollower"));
        followerTxt.setText(storeProfileData.optString("followerCount"));
    }

    /**
     * Picks the followed or follow image in the current language; onClick calls it again right
     * after toggling isFollowed.
     */
    private void updateFollowBtn() {
        ImageView followBtn = mHeaderView.findViewById(R.id.store_follow_btn);
        followBtn.setImageResource(isFollowed ? gl(R.drawable.store_followed, R.drawable.store_followed_fr)
                : gl(R.drawable.store_follow, R.drawable.store_follow_fr));
    }

    /**
     * Shown when the store allows coupons or has promotions. freeShipTipList is set by
     * initFreeShipLayout, which the task-23 handler calls just before this method.
     */
    private void initCouponsLayout() {
        canGetCoupons = storeProfileData != null && storeProfileData.optBoolean("canGetCoupons");
        LinearLayout layout = mHeaderView.findViewById(R.id.coupon_layout_all);
        hideView(layout, true);
        if (!(canGetCoupons || !AppUtil.isNull(freeShipTipList))) {
            return;
        }
        showView(layout);
        addClickListener(mHeaderView, R.id.coupon_layout_all);
    }

    /**
     * initTimer first cancels any earlier countdown, because task 17 can run again. Example:
     * timeCount 7200000 starts a two-hour countdown. With endTime ≤ 0 the digits are hidden and no
     * timer starts.
     */
    private void initFlashSaleCountDown() {
        initTimer();
        if (!AppUtil.isNull(data.optJSONObject("promotionalTips"))) {
            endTime = data.optJSONObject("promotionalTips").optLong("timeCount");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are used; they give the background's aspect ratio, so
            // adjustHeadSize can scale countDownImg to full screen width.
            BitmapFactory.decodeResource(getResources(), R.drawable.count_down_bg, options);
            adjustHeadSize(countDownImg, options.outWidth, options.outHeight);
            Glide.with(this).load(data.optJSONObject("promotionalTips").optString("bgImg")).into(countDownImg);
            showView(countDownFl);
        } else {
            hideView(countDownFl, true);
        }
        if (endTime <= 0) {
            hideView(timeLayout, true);
            return;
        }
        showView(timeLayout);
        mTimeTimer = new Timer();
        mTimeTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only posts messages; the decrement and view updates
                // happen in the handler on the main thread.
                if (endTime > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        };
        mTimeTimer.schedule(mTimeTask, 1000, 1000);
    }

    /**
     * What 1 ticks the clock down by one second. What 2 means the promotion ended: the timer is
     * stopped and product info is fetched again, which rebuilds this section.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                fillDateTime();
            } else if (msg.what == 2) {
                release();
                executeWeb(17, null);
            }
        }
    };

    private void initTimer() {
        // Drops any tick still queued from a previous timer before cancelling it, so old ticks
        // cannot decrement the new endTime.
        handler.removeMessages(1);
        this.release();
    }

    /**
     * Cancels and clears the countdown task and timer; it is safe to call when neither exists.
     */
    public void release() {
        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
        if (mTimeTimer != null) {
            mTimeTimer.cancel();
            mTimeTimer = null;
        }
    }

    /**
     * Example: endTime 3725000 ms becomes 3724000, leave = 3724 s, giving hour 1, minute 2, second
     * 4, shown as 01:02:04. Hours are capped at 99 so two digits are enough, and at zero or below
     * it shows 00:00:00.
     */
    public void fillDateTime() {
        endTime -= 1000;
        if (endTime <= 0) {
            updateTime(0, 0, 0);
            return;
        }
        int leave = (int) (endTime / 1000);
        int hour = leave / 3600;
        hour = hour > 99 ? 99 : hour;
        int minute = leave % 3600 / 60;
        int second = leave % 60;

        updateTime(hour, minute, second);
    }

    /**
     * Zero-pads each part to two digits: 5 becomes "05", 12 stays "12".
     */
    private void updateTime(int hourValue, int minuteValue, int secondValue) {
        hourTxt.setText(hourValue > 9 ? String.format("%d", hourValue) : String.format("0%d", hourValue));
        minuteTxt.setText(minuteValue > 9 ? String.format("%d", minuteValue) : String.format("0%d", minuteValue));
        secondTxt.setText(secondValue > 9 ? String.format("%d", secondValue) : String.format("0%d", secondValue));
    }

    /**
     * Remaining promotion time in milliseconds, counted down by one second per tick.
     */
    private long endTime;

    private void initFreeShipLayout() {
        // Both values stay null when there is no store data; initCouponsLayout, the coupon dialog
        // and the free-shipping dialog read them.
        freeShipTipList = storeProfileData == null ? null : storeProfileData.optJSONArray("storePromotionList");
        freeShipTitle = storeProfileData == null ? null : storeProfileData.optString("storePromotionTitle");
        LinearLayout layout = mHeaderView.findViewById(R.id.product_service_tips_layout);
        TextView moreSuppInfoTxt = mHeaderView.findViewById(R.id.more_support_txt);
    }

    /**
     * Up to five small and five large image URLs are read, blanks skipped, so the two lists can
     * differ in length. The pager is a square as wide as the screen, and its indicator hides when
     * there is at most one page.
     */
    private void initProductImgs() {
        List<String> imageDatas = new ArrayList<String>();
        List<String> imageBigDatas = new ArrayList<String>();
        String[] keys = new String[]{"productImg0", "productImg1", "productImg2", "productImg3", "productImg4"};
        String[] keys1 = new String[]{"productBigImg0", "productBigImg1", "productBigImg2", "productBigImg3", "productBigImg4"};
        for (int i = 0; i < keys.length; i++) {
            String image = product.optString(keys[i]);
            if (StringUtils.isNotBlank(image)) {
                imageDatas.add(image);
            }
        }
        for (int i = 0; i < keys1.length; i++) {
            String image = product.optString(keys1[i]);
            if (StringUtils.isNotBlank(image)) {
                imageBigDatas.add(image);
            }
        }
        if (imageDatas.size() > 0) {
            hideView(productDefaultImg, true);
            hideView(smallProductDefaultImg, true);
            String imageUrl = getImageUrl(imageDatas.get(0), "_320_234");
            Glide.with(this).load(imageUrl).transform(new CropCircleTransformation()).into(smallProductImg);
            // The round toolbar thumbnail opens the zoom viewer with the large URLs joined by
            // commas; the trailing comma is stripped.
            smallProductImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuffer sb = new StringBuffer("");
                    for (String item : imageBigDatas) {
                        sb.append(item).append(",");
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", StringUtils.removeEnd(sb.toString(), ","));
                    map.put("selectedIndex", 0);
                    map.put("suffix", "_320_234");
                    open(PhotoZoomPagerT.class, map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            showView(productDefaultImg);
            showView(smallProductDefaultImg);
        }
        int screenWidth = DeviceInfo.getScreenWidth(INSTANCE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        mImagePager.setLayoutParams(lp);
        ImagePagerAdapter mImagePagerAdapter = new ImagePagerAdapter(this, imageDatas, imageBigDatas, false);
        mImagePager.setAdapter(mImagePagerAdapter);
        mImagePageIndicator.setViewPager(mImagePager);
        mImagePageIndicator.setVisibility(mImagePagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by the task-24 handler and, if ratings already arrived, by the task-17 handler. The
     * reviews only appear when both ratingDatas and data exist, so whichever response lands second
     * fills them. productRatingData must be non-null, which both callers ensure.
     */
    private void initDetailReviews() {
        hideView(centerFeedbackLayout, true);
        hideViewWithHeaderById(mHeaderView, R.id.feedback_layout_top_line, true);
        hideViewWithHeaderById(mHeaderView, R.id.feedback_layout, true);
        hideViewWithHeaderById(mHeaderView, R.id.product_customer_reviews_txt, true);
        hideViewWithHeaderById(mHeaderView, R.id.product_reviews_layout, true);
        hideViewWithHeaderById(mHeaderView, R.id.feedback_view_all_txt, true);
        hideViewWithHeaderById(mHeaderView, R.id.review_top_line, true);

        if (!AppUtil.isNull(ratingDatas) && !AppUtil.isNull(data)) {
            showView(centerFeedbackLayout);
            showViewWithHeaderById(mHeaderView, R.id.feedback_layout);
            showViewWithHeaderById(mHeaderView, R.id.feedback_layout_top_line);
            feedbackRb.setRating((float) data.optDouble("productScore"));
            ratingCountTxt.setText("" + data.optDouble("productScore"));
            updateFeedbackLayout();
        }
        if (productRatingData.optBoolean("isViewAll")) {
            showViewWithHeaderById(mHeaderView, R.id.feedback_view_all_txt);
        }
    }

    /**
     * Each call creates a new adapter for the review list, so a repeated call replaces the rows
     * instead of adding to them.
     */
    private void updateFeedbackLayout() {
        if (AppUtil.isNull(ratingDatas)) {
            return;
        }
        mFeedBackAdapter = new FeedBackAdapter(this, 1);
        ratingLv.setAdapter(mFeedBackAdapter);
        ratingLv.setDivider(null);
        ratingLv.setDividerHeight(0);
        mFeedBackAdapter.fillNewData(ratingDatas);
    }

    /**
     * Opened from the splash screen, back goes to the main screen. Otherwise, if the wishlist
     * state differs from the server's isCollected, result 0xCA is set before closing so the caller
     * knows it changed.
     */
    @Override
    public void goBack() {
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else {
            if (data != null && data.optBoolean("isCollected") != isCollected) {
                setResult(0xCA);
            }
            super.goBack();
        }
    }

    /**
     * True when the buy tap went straight through a single-SKU product; addProduct2CartArg then
     * sends quantity "1" instead of the sheet's count.
     */
    private boolean isSingleSKU;

    /**
     * Single click handler for the activity and the registered header views. Each case records a
     * tracking event and then acts; early returns call trackViewOnClick themselves, since the call
     * at the end is skipped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navi_left:
                // This flag is set in onActivityResult after a login. Back then clears the app
                // cache and goes to the main screen instead of the previous one.
                if (getSp("LoginSuccessBackProduct", false)) {
                    setSp("LoginSuccessBackProduct", false);
                    App.INSTANCE.clearCache();
                    goMain();
                } else {
                    goBack();
                }
                break;
            case R.id.iv_product_navi_home:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Home");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Opens the main screen and then closes every activity in the task manager, so
                // back does not return here.
                open(MainActivity.class, "isFromProductDT", true, true);
                tTaskManager.closeAllActivity();
                break;
            case R.id.iv_product_navi_more:
                ProductDTPop ddpop = new ProductDTPop(this, this);
                if (!ddpop.isShowing()) {
                    ddpop.showAsDropDown(v);
                }
                break;
            case R.id.navi_title_left_layout:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Product");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 1;
                updateContentUI();
                switchUI();
                break;
            case R.id.navi_title_center_layout:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Feedbacks");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 2;
                updateContentUI();
                switchUI();
                break;
            case R.id.navi_title_right_layout:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Description");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 3;
                updateContentUI();
                switchUI();
                break;
            case R.id.wishlist_layout:
            case R.id.product_fav_btn:
                // Needs a login and loaded product info. The wishlist icon flips before the
                // request (11 collect, 12 uncollect) is sent.
                if (!checkLoginAndRegStateFinsh() || data == null) {
                    break;
                }
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Wishlist");
                    isCollected = !isCollected;
                    updateAdd2wishListUI();
                    if (isCollected) {
                        clickPosition.put("Wishlisticon_Type", "收藏");
                    } else {
                        clickPosition.put("Wishlisticon_Type", "取消收藏");
                    }
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                executeWeb(isCollected ? 11 : 12, null);
                break;
            case R.id.select_color_size_layout:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "SelectColorSize");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // falls through: also tracked like the bottom buy button
            case R.id.add_to_cart_btn1:
                // Only the tracking label depends on buttonStyle; both styles reach the same
                // purchase logic in the next case.
                if (data != null) {
                    if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 1) {
                        try {
                            JSONObject clickPosition = new JSONObject();
                            clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Buy\u00a0Now");
                            SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject clickPosition = new JSONObject();
                            clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Add To Cart");
                            SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // falls through
            case R.id.product_select_sku_txt:
                // Needs a login, product info and SKU data. onlyCanBuyDirect sends the buy to
                // checkout (createOrderFrom 1); otherwise it goes to the cart (2).
                if (checkLoginAndRegStateFinsh() && !AppUtil.isNull(data) && !AppUtil.isNull(productSkuData)) {
                    if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                        if (data.optBoolean("onlyCanBuyDirect")) {
                            isFromPressCart = false;
                            createOrderFrom = 1;
                        } else {
                            isFromPressCart = true;
                            createOrderFrom = 2;
                        }
                        // Zero or several SKUs open the selection sheet. Exactly one SKU skips it:
                        // it is added to the cart through task 14 with quantity "1", or opened in
                        // checkout with quantity 1.
                        if (AppUtil.isNull(productSKUList) || productSKUList.length() != 1) {
                            isSingleSKU = false;
                            showPopView = true;
                            showBuyPopView();
                        } else {
                            isSingleSKU = true;
                            selectSkuObject = productSKUList.optJSONObject(0);
                            if (isFromPressCart) {
                                executeWeb(14, null);
                            } else {
                                Map<String, Object> hashMap = new HashMap<>();
                                hashMap.put("sourceFrom", getIntentString("sourceFrom"));
                                hashMap.put("orderFrom", getIntentString("orderFrom"));
                                Map<Long, Long> selectionInfo = new HashMap<>();
                                selectionInfo.put(selectSkuObject.optLong("id"), 1l);
                                hashMap.put("selectionInfo", map2String(selectionInfo));
                                hashMap.put("createOrderFrom", createOrderFrom);
                                open(CartCheckOutT.class, hashMap);
                            }
                        }
                    } else {
                        // When buying is blocked, the server's errorMsg for the button is shown
                        // instead.
                        toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                    }
                }
                break;
            case R.id.store_title_layout:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Store");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // falls through
            case R.id.store_layout:
            case R.id.view_store_txt:
                if (data != null) {
                    openViewStore();
                }
                break;
            case R.id.cart_layout:
                if (checkLoginAndRegStateFinsh()) {
                    try {
                        JSONObject clickPosition = new JSONObject();
                        clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Cart");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    open(ShoppingCartT.class);
                }
                break;
            case R.id.get_more_coupons_img:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Share");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "商品详情页");
                    // The share dialog gets mode 100, the product id and its mobile URL, plus the
                    // image pager.
                    showShareDialog(100, product.optLong("id"), product.optString("mUrl"), mImagePager);

                }
                break;
            case R.id.product_features_details_txt:
            case R.id.product_desc_layout:
            case R.id.product_desc_all_txt:
                if (!AppUtil.isNull(data)) {
                    try {
                        JSONObject clickPosition = new JSONObject();
                        clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Description");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If the description tab is already active, nothing scrolls.
                if (headType == 3) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                headType = 3;
                updateContentUI();
                switchUI();
                break;
            case R.id.freeship_layout_all:
                if (AppUtil.isNull(freeShipTipList)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "FreeShipping");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The free-shipping dialog is built once with the lists present at that time and
                // reused on later taps.
                if (mDialogFreeShip == null) {
                    mDialogFreeShip = new DialogFreeShip(INSTANCE, null, freeShipTipList, freeShipTitle);
                }
                if (isValidContext(this)) {
                    mDialogFreeShip.show();
                }
                break;
            case R.id.coupon_layout_all:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Coupons");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new coupon dialog is built on each tap. onGetCoupon keeps the tapped coupon so
                // the task-19 handler can mark it fetched and refresh the dialog; closeDialog
                // drops the reference.
                mDialogCoupons = new DialogCoupons1(INSTANCE, null, storeId, freeShipTipList);
                mDialogCoupons.setCouponListener(new DialogCoupons1.CouponListener() {
                    @Override
                    public void closeDialog() {
                        mDialogCoupons = null;
                    }

                    @Override
                    public void notLogin() {
                        checkLoginAndRegStateFinsh();

                    }

                    @Override
                    public void onGetCoupon(int position, JSONObject coupon) {
                        try {
                            JSONObject clickPosition = new JSONObject();
                            clickPosition.put("CouponsPageClick_ButtonName", "GetItNow");
                            SensorsDataAPI.sharedInstance(ProductDT.this).track("CouponsPageClick", clickPosition);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        selectStoreCouponData = coupon;
                        executeWeb(19, null, coupon.optLong("id"));
                    }
                });
                if (isValidContext(this)) {
                    mDialogCoupons.show();
                }
                break;
            case R.id.conn_failed_img:
                // Retry sends the same four requests as onCreate when the network is back, and
                // otherwise keeps the offline image up.
                if (isNetOk()) {
                    hideViewId(R.id.conn_failed_img, true);
                    showViewById(R.id.product_main_layout);
                    executeWeb(17, null);
                    hideViewWithHeaderById(mHeaderView, R.id.store_introduce, false);
                    executeWeb(23, null);
                    executeWeb(22, null);
                    executeWeb(24, null);
                } else {
                    toast(NET_WORK_UNABLE);
                    hideViewId(R.id.product_main_layout, true);
                    showViewById(R.id.conn_failed_img);
                }
                break;
            case R.id.shipping_main_layout:
                if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingInfo"))) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "FreeShipping");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Delivery mode: the dialog receives logisticInfo and viewDest.value, and its
                // view-destination action comes back through goViewDest.
                mDialogProductLogistic = new DialogProductLogistic(this, this, data.optJSONObject("shippingInfo"),
                        data.optJSONObject("shippingInfo").optJSONArray("logisticInfo"), data.optJSONObject("shippingInfo").optJSONObject("viewDest").optString("value"),
                        false);
                if (isValidContext(this)) {
                    mDialogProductLogistic.show();
                }
                break;
            case R.id.shipping_fee_layout:
                if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingFeeTip"))) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "ShippingFee");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fee mode, flagged by the last argument true, with shippingFeeInfo and no
                // destination text.
                mDialogProductLogistic = new DialogProductLogistic(this, this, data.optJSONObject("shippingFeeTip"),
                        data.optJSONObject("shippingFeeTip").optJSONArray("shippingFeeInfo"), "", true);
                if (isValidContext(this)) {
                    mDialogProductLogistic.show();
                }
                break;
            case R.id.product_buy_now_btn:
                // The two bottom buttons set checkout or cart mode before the login check, so the
                // sheet's confirm button knows which path to take.
                createOrderFrom = 1;
                isFromPressCart = false;
                if (checkLoginAndRegStateFinsh()) {
                    showPopView = true;
                    showBuyPopView();
                }
                break;
            case R.id.add_to_cart_btn:
                isFromPressCart = true;
                createOrderFrom = 2;
                if (checkLoginAndRegStateFinsh()) {
                    showPopView = true;
                    showBuyPopView();
                }
                break;
            case R.id.see_more_txt:
                if (data != null) {
                    try {
                        JSONObject clickPosition = new JSONObject();
                        clickPosition.put("ProductDetailsButtonClick_ClickPosition", "RecommendViewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // assumeType 1 (general) or 2 (store) is written into the shared data object,
                    // and the whole object is passed as a string to the see-all screen.
                    addKeyValue2JsonObject(data, "assumeType", 1);
                    open(ProductDTMightLikeT.class, "data", data.toString());
                }
                break;
            case R.id.see_more_txt1:
                if (data != null) {
                    try {
                        JSONObject clickPosition = new JSONObject();
                        clickPosition.put("ProductDetailsButtonClick_ClickPosition", "SellerRecommendations-viewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addKeyValue2JsonObject(data, "assumeType", 2);
                    open(ProductDTMightLikeT.class, "data", data.toString());
                }
                break;
            case R.id.product_sub_title_txt:
                String targetUrl = product != null ? product.optString("subTitleTarget") : "";
                if (StringUtils.isBlank(targetUrl)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // hashMap declared in this case stays in scope for the later cases of the switch,
                // which assign to it instead of declaring their own.
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("title", product.optString("subTitle"));
                hashMap.put("url", targetUrl);
                openWebView(hashMap);
                break;
            case R.id.count_down_fl:
                if (data != null) {
                    // Only promotions of type 1 open their url in the web view; other types ignore
                    // the tap.
                    if (!AppUtil.isNull(data.optJSONObject("promotionalTips")) && data.optJSONObject("promotionalTips").optInt("type") == 1) {
                        hashMap = new HashMap<>();
                        hashMap.put("title", data.optJSONObject("promotionalTips").optString("title"));
                        hashMap.put("url", data.optJSONObject("promotionalTips").optString("url"));
                        openWebView(hashMap);
                    }
                }
                break;
            case R.id.more_sup_img:
            case R.id.product_service_tip_layout:
            case R.id.service_tip_main_layout:
                if (AppUtil.isNull(serviceTipList)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "ServiceCommitment");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The service-tips dialog is cached, and onPause drops it when it is not showing,
                // so a later tap rebuilds it from the current list.
                if (mServiceTipsDialog == null) {
                    mServiceTipsDialog = new DialogServiceTip(INSTANCE, null, serviceTipList, gl("Service Commitment", "Service chargé de l’échéance"));
                }
                if (isValidContext(this)) {
                    mServiceTipsDialog.show();
                }
                break;
            case R.id.feedback_view_all_txt:
            case R.id.feedback_layout:
            case R.id.product_comments_txt:
                if (product != null) {
                    try {
                        JSONObject clickPosition = new JSONObject();
                        clickPosition.put("ProductDetailsButtonClick_ClickPosition", "FeedbackViewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    open(FeedBackLT.class, "id", product.optString("id"));
                }
                break;
            case R.id.question_layout:
                if (!AppUtil.isNull(product)) {
                    hashMap = new HashMap<>();
                    hashMap.put("title", product.optString("productQaTitle"));
                    // The bottom question button opens productQaForAsk; the header question text
                    // opens productQaUrl.
                    hashMap.put("url", product.optString("productQaForAsk"));
                    hashMap.put("moreType", 2);
                    openWebView(hashMap);
                }
                break;
            case R.id.product_customer_question_txt:
                if (!AppUtil.isNull(product)) {
                    try {
                        JSONObject clickPosition = new JSONObject();
                        clickPosition.put("ProductDetailsButtonClick_ClickPosition", "Questions");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hashMap = new HashMap<>();
                    hashMap.put("title", product.optString("productQaTitle"));
                    hashMap.put("url", product.optString("productQaUrl"));
                    hashMap.put("moreType", 2);
                    openWebView(hashMap);
                }
                break;
            case R.id.store_follow_btn:
                // Follow flips locally first; task 20 then picks the collect or uncollect endpoint
                // from the new value.
                if (checkLoginAndRegStateFinsh()) {
                    isFollowed = !isFollowed;
                    updateFollowBtn();
                    executeWeb(20, null);
                }
                break;
            case R.id.whatsapp_layout:
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ContactSellerClick_page", "商品详情页");
                    SensorsDataAPI.sharedInstance(this).track("ContactSellerClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isValidContext(this)) {
                    new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.open_whatsapp_msg))
                            .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(di, which);
                                }
                            }).setPositiveButton(getString(R.string.confirm_txt),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    // Confirming opens the chat with the account, greeting, title
                                    // and fallback web URL from whatsAppVO, if that object exists.
                                    if (!AppUtil.isNull(storeProfileData) && !AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO"))) {
                                        openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"),
                                                storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"),
                                                storeProfileData.optJSONObject("whatsAppVO").optString("title"),
                                                storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(di, which);
                                }
                            }).show();
                }
                break;
            case R.id.buyer_protection_tip_layout:
            case R.id.buyer_protection_more_sup_img:
            case R.id.buyer_protection_main_layout:
                if (AppUtil.isNull(buyerProtectionList)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject clickPosition = new JSONObject();
                    clickPosition.put("ProductDetailsButtonClick_ClickPosition", "BuyerProtection");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mBuyerProtectionDialog == null) {
                    mBuyerProtectionDialog = new DialogServiceTip(INSTANCE, null, buyerProtectionList, gl("Buyer Protection", "Protection d’acheteur"));
                }
                if (isValidContext(this)) {
                    mBuyerProtectionDialog.show();
                }
                break;
            case R.id.ll_more_discount:
                if (AppUtil.isNull(mocCutInfo)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The extra-discount dialog is built once with mocCutInfo and reused on later
                // taps.
                if (mMoreDiscountDialog == null) {
                    mMoreDiscountDialog = new MoreDiscountDialog(this, mocCutInfo);
                }
                if (isValidContext(this)) {
                    mMoreDiscountDialog.show();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callback from DialogProductLogistic. It opens the object's viewDest title and url in the web
     * view and does nothing when either object is missing.
     */
    @Override
    public void goViewDest(JSONObject data) {
        if (AppUtil.isNull(data)) {
            return;
        }
        JSONObject object = data.optJSONObject("viewDest");
        if (AppUtil.isNull(object)) {
            return;
        }
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", object.optString("title"));
        hashMap.put("url", object.optString("url"));
        hashMap.put("moreType", 2);
        openWebView(hashMap);
    }

    /**
     * 1 for direct checkout and 2 for the cart flow; passed to checkout as createOrderFrom.
     */
    private int createOrderFrom;
    /**
     * When true, confirming adds to the cart (task 14); when false, it opens checkout.
     */
    private boolean isFromPressCart;

    @Override
    public void onShopItemClick(JSONObject obj, Object... params) {
        orderFrom = "Recommend_FromProductDT";
        Map<String, Object> hashMap = new HashMap<>();
        orderFrom = orderFrom == null ? "" : orderFrom;
        hashMap.put("orderFrom", orderFrom);
        hashMap.put("source", "Recommend");
        hashMap.put("selectedProductId", "" + obj.optLong("id"));
        open(ProductDT.class, hashMap);
    }

    /**
     * Opens the store screen for the product's seller. product must already be set, which the
     * callers ensure by checking data first.
     */
    private void openViewStore() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("sellerId", product.optString("sellerId"));
        hashMap.put("goStoreTag", 1);
        hashMap.put("browseStoreFrom", "ProductDT");
        open(StoreDT.class, hashMap);
    }

    /**
     * The ViewStub is inflated once on first show, which also builds the attribute buttons. After
     * that, each show slides the sheet up and fades the backdrop in 200 ms later.
     */
    private void showBuyPopView() {
        if (showPopView) {
            if (popView == null) {
                popView = ((ViewStub) findViewById(R.id.product_pop_view_stub)).inflate();
                updatePopView();
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            popView.setAnimation(animation);
            popView.setVisibility(View.VISIBLE);
            popView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(ProductDT.this, R.anim.fade_in);
                    productPopBlankView.setAnimation(animation);
                    productPopBlankView.setVisibility(View.VISIBLE);
                }
            }, 200);
            // The SKU buttons and selection are refreshed when the product has attributes, when no
            // SKU is chosen yet, or when the login check fails. An attribute-less product with a
            // chosen SKU only gets its stock values filled in.
            if (!checkLoginAndRegStateFinsh() || !AppUtil.isNull(skuAttributeSet) || AppUtil.isNull(selectSkuObject)) {
                if (!AppUtil.isNull(productSkuData)) {
                    selectSkuBtnsIfOnlyOneAvaiableSku();
                    updateSKUBtn();
                    tryUpdateSelectSkuItem();
                }
            } else {
                selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
                popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
            }
        } else {
            popView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once, when the stub is first inflated. The count field starts at minimumQuantity, which
     * reads 0 if the key is missing.
     */
    private void updatePopView() {
        productImg = (GifImageView) popView.findViewById(R.id.product_img);
        popPriceTxt = (TextView) popView.findViewById(R.id.product_price_txt);
        popQuantityTxt = (TextView) popView.findViewById(R.id.product_quantity_txt);
        amountTitleTxt = (TextView) popView.findViewById(R.id.amount_title_txt);
        TextView confirmBtn = (TextView) popView.findViewById(R.id.product_confirm_buy_btn);
        productPopBlankView = popView.findViewById(R.id.product_pop_blank_view);
        TextView addBtn = (TextView) popView.findViewById(R.id.tv_add);
        TextView reduceBtn = (TextView) popView.findViewById(R.id.tv_reduce);
        TextView wholeSaleTipsTxt = (TextView) popView.findViewById(R.id.whole_sale_tips_txt);
        numTxt = popView.findViewById(R.id.tv_num);

        numTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The minus button looks inactive (plain white) at 1 and the plus button at the
            // selected SKU's stock; the click handlers apply the real limits.
            @Override
            public void afterTextChanged(Editable s) {
                if (1 == Integer.parseInt(s.toString())) {
                    reduceBtn.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    reduceBtn.setBackgroundResource(R.drawable.btn_minus_selector);
                }
                if (selectSkuObjectQuantity == Integer.parseInt(s.toString())) {
                    addBtn.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    addBtn.setBackgroundResource(R.drawable.btn_minus_selector);
                }
            }
        });
        propertyLayout = (LinearLayout) popView.findViewById(R.id.product_property_layout);
        initViewFont(popPriceTxt);
        initViewFont(popQuantityTxt);
        initViewFont(amountTitleTxt);
        amountTitleTxt.getPaint().setFakeBoldText(true);
        initViewFont(confirmBtn);
        confirmBtn.getPaint().setFakeBoldText(true);
        initViewFont(numTxt);
        productPopBlankView.setOnClickListener(popviewBtnClickListener);
        popView.findViewById(R.id.close_btn).setOnClickListener(popviewBtnClickListener);
        confirmBtn.setOnClickListener(popviewBtnClickListener);
        addBtn.setOnClickListener(popviewBtnClickListener);
        reduceBtn.setOnClickListener(popviewBtnClickListener);
        numTxt.setOnClickListener(popviewBtnClickListener);
        productImg.setOnClickListener(popviewBtnClickListener);
        numTxt.setText("" + data.optLong("minimumQuantity"));

        if (StringUtils.isNotBlank(data.optString("wholesaleTips"))) {
            showView(wholeSaleTipsTxt);
            wholeSaleTipsTxt.setText(data.optString("wholesaleTips"));
        } else {
            hideView(wholeSaleTipsTxt, true);
        }
        popPriceTxt.getPaint().setFakeBoldText(true);
        // For wholesale products without attributes whose SKU is already chosen, the sheet shows
        // that SKU's price; in every other case it shows the product price.
        if (data.optBoolean("isWholesale")) {
            if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            } else {
                popPriceTxt.setText(product.optString("priceUnionShow"));
            }
        } else {
            popPriceTxt.setText(product.optString("priceUnionShow"));
        }

        String image = product.optString("productImg0");
        displayGifWithGlide(this, productImg, image);
        initAttributes();
    }

    /**
     * Builds one block per attribute with a flowing grid of value buttons. Each SKUBtn's index is
     * attribute × 1000 + value, so skuBtnTap recovers the attribute by dividing by 1000. Example:
     * attribute 2, value 5 gives 2005, and 2005 / 1000 = 2. This assumes fewer than 1000 values
     * per attribute.
     */
    private void initAttributes() {
        propertyLayout.removeAllViews();
        int reduceX = getDimen(R.dimen.common_15);
        int rightMargin = DeviceInfo.getScreenWidth(this) - reduceX;
        int bottomMargin = (int) getResources().getDimension(R.dimen.common_10);
        int btnHeight = getDimen(R.dimen.search_item_height);
        skuBtnArrayContainers.clear();
        int skuAttributesCount = skuAttributeSet != null ? skuAttributeSet.length() : 0;
        for (int i = 0; i < skuAttributesCount; i++) {
            View view = inflateView(R.layout.m0_product_detail_property);
            TextView nameTxt = ViewHolder.get(view, R.id.product_property_name_txt);
            TextView descTxt = ViewHolder.get(view, R.id.product_property_desc_txt);
            TextView sizeCompBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
            FrameLayout propertyCellLayout = ViewHolder.get(view, R.id.product_property_cell_layout);
            LinearLayout sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);
            LinearLayout sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
            TextView selectSizeTxt = ViewHolder.get(view, R.id.select_size_txt);
            TextView sizeTxt = ViewHolder.get(view, R.id.size_txt);

            initViewFont(sizeCompBtn);
            initViewFont(nameTxt);
            nameTxt.getPaint().setFakeBoldText(true);
            initViewFont(descTxt);
            sizeCompBtn.setVisibility(View.GONE);
            sizeDataLayout.setVisibility(View.GONE);

            JSONObject item = skuAttributeSet.optJSONObject(i);
            boolean containSizeData = item.optBoolean("containSizeData");
            if (containSizeData) {
                sizeCompBtn.setVisibility(View.VISIBLE);
                // The size-chart button opens sizeDescTarget from the SKU data in a web view.
                sizeCompBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("title", "Sizing Chart");
                        hashMap.put("url", productSkuData.optString("sizeDescTarget"));
                        hashMap.put("moreType", 2);
                        openWebView(hashMap);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            nameTxt.setText(String.format("Select %s", item.optString("attriName")));
            descTxt.setText(StringUtils.isNotEmpty(item.optString("attriDesc")) ? String.format(" - %s", item.optString("attriDesc")) : "");
            JSONArray skuTypes = item.optJSONArray("skuAttributeValues");
            propertyCellLayout.removeAllViews();
            int skuTypesCount = skuTypes.length();
            int cellMarginLeft = reduceX;
            int cellMarginTop = reduceX;
            List<SKUBtn> skuBtnArray = new ArrayList<SKUBtn>();
            skuBtnArrayContainers.add(skuBtnArray);
            for (int j = 0; j < skuTypesCount; j++) {
                TextView skuBtn = (TextView) inflateView(R.layout.m0_product_detail_sku_btn);
                initViewFont(skuBtn);
                JSONObject skuType = skuTypes.optJSONObject(j);
                String displayValue = skuType.optString("valueName");
                skuBtn.setText(displayValue);
                final SKUBtn skuBtnItem = new SKUBtn(i * 1000 + j, skuBtn, skuType);
                skuBtnArray.add(skuBtnItem);
                skuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skuBtnTap(skuBtnItem);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // buttons flow left to right and wrap to a new row when the width is exceeded
                int cellWidth = Math.min(rightMargin - 2 * reduceX, (int) skuBtn.getPaint().measureText(displayValue) + 2 * reduceX);
                // Example with reduceX 45 and a 1080 px screen, so rightMargin is 1035: a 200 px
                // label gives width 290. At left 800, 800 + 290 > 1035, so it wraps to left 45 and
                // moves down one row (btnHeight + 45). Otherwise the next left is left + 290 + 45.
                if (cellMarginLeft + cellWidth > rightMargin) {
                    cellMarginLeft = reduceX;
                    cellMarginTop = cellMarginTop + btnHeight + reduceX;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellWidth, btnHeight);
                layoutParams.leftMargin = cellMarginLeft;
                layoutParams.topMargin = cellMarginTop;
                propertyCellLayout.addView(skuBtn, layoutParams);
                cellMarginLeft += (cellWidth + reduceX);
                // An attribute with a single value is selected from the start, and skuBtnTap will
                // not let it be deselected.
                if (1 == skuTypesCount) {
                    selectSkuBtns.put(String.valueOf(i), skuBtnItem);
                }
            }
            // The tags let updateSKUBtn find views later with findViewWithTag: 501 is this
            // attribute block, 601 the select-size prompt and 2000 + j each size column. The
            // columns share the width equally, and values stay blank until a size is chosen.
            if (containSizeData) {
                sizeDataLayout.setVisibility(View.VISIBLE);
                view.setTag(String.valueOf(501 + ""));
                selectSizeTxt.setTag(String.valueOf(601));
                sizeDataLayout1.removeAllViews();
                int sizeMetaDataCount = sizeMetaData == null ? 0 : sizeMetaData.length();
                if (sizeMetaDataCount > 0) {
                    float cellWidth = (rightMargin - 2 * reduceX) * 1.0f / sizeMetaDataCount;
                    for (int j = 0; j < sizeMetaDataCount; j++) {
                        LinearLayout view2 = (LinearLayout) inflateView(R.layout.m0_product_detail_size_item);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        view2.setLayoutParams(lp);
                        TextView keyTxt = ViewHolder.get(view2, R.id.size_key_txt);
                        TextView valueTxt = ViewHolder.get(view2, R.id.size_value_txt);
                        initViewFont(keyTxt);
                        initViewFont(valueTxt);
                        view2.setTag(String.valueOf(2000 + j));
                        keyTxt.setText(sizeMetaData.optJSONObject(j).optString("key"));
                        valueTxt.setText("");
                        sizeDataLayout1.addView(view2);
                    }
                }
            }
            propertyLayout.addView(view);
        }
    }

    /**
     * Puts a line break before every "(": "M (38)" becomes "M \n(38)".
     */
    private String reverseLine(String text) {
        if (text.contains("(")) {
            return text.replaceAll("\\(", "\n\\(");
        } else {
            return text;
        }
    }

    /**
     * Tapping the selected value deselects it, unless it is the attribute's only value; tapping
     * another value replaces the selection for that attribute. Button states and the matching SKU
     * are then recomputed.
     */
    private void skuBtnTap(SKUBtn item) {
        int containerIndex = item.index / 1000;
        String tag = String.valueOf(containerIndex);
        if (selectSkuBtns.get(tag) == item) {
            List<SKUBtn> container = skuBtnArrayContainers.get(containerIndex);
            if (container != null && container.size() == 1) {
                return;
            }
            selectSkuBtns.remove(tag);
        } else {
            selectSkuBtns.put(tag, item);
        }
        updateSKUBtn();
        tryUpdateSelectSkuItem();
    }

    private void tryUpdateSelectSkuItem() {
        // Cleared first, so a partial selection always leaves no SKU. A match is searched only
        // when every attribute has a value, by comparing getSkuIdText with each SKU's skuKey.
        selectSkuObject = null;
        if (skuBtnArrayContainers.size() > 0 && selectSkuBtns.size() == skuBtnArrayContainers.size()) {
            String skuKey = getSkuIdText();
            for (int i = 0; productSKUList != null && i < productSKUList.length(); i++) {
                JSONObject obj = productSKUList.optJSONObject(i);
                if (skuKey.equals(obj.optString("skuKey"))) {
                    selectSkuObject = obj;
                    break;
                }
            }
        }
        if (!AppUtil.isNull(selectSkuObject)) {
            showViewById(R.id.select_product_sku_txt);
            addTextViewByIdAndStr(R.id.select_product_sku_txt, String.format("Selected: %s", selectSkuObject.optString("transeSkuKeyShow")));
            if (App.getInstance().getCartItemSkus() != null && App.getInstance().getCartItemSkus().contains(selectSkuObject.optString("id"))) {
                showViewById(R.id.item_in_cart_txt);
            } else {
                hideViewId(R.id.item_in_cart_txt, true);
            }
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            } else if (data.optBoolean("isWholesale")) {
                // Wholesale pricing uses the smaller of stock and entered count. Example: stock 5
                // and count 12 price the tier reached by 5.
                compareCountPrice((int) selectSkuObjectQuantity < Integer.parseInt(tvTxt(numTxt)) ? (int) selectSkuObjectQuantity : Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
            } else {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            }
            String image = selectSkuObject.optString("skuImage");
            if (StringUtils.isNotBlank(image)) {
                displayGifWithGlide(this, productImg, image);
            } else {
                setDefaultSkuPopImage();
            }
            popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
            // A count at or above the new SKU's stock is lowered to that stock, for example 12
            // down to 5.
            if (Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity) {
                numTxt.setText(selectSkuObjectQuantity + "");
            }
        } else {
            popQuantityTxt.setText("");
            hideViewId(R.id.select_product_sku_txt, true);
            hideViewId(R.id.item_in_cart_txt, true);
            // With no match the price field copies the text of the view found by
            // product_price_txt, and the image goes back to the first product image.
            if (!AppUtil.isNull(skuAttributeSet) && AppUtil.isNull(selectSkuObject)) {
                popPriceTxt.setText(tvTxt(R.id.product_price_txt));
            }
            setDefaultSkuPopImage();
        }
    }

    /**
     * Parses the skuKey of the only SKU; "12:301|15:402" gives {12→301, 15→402}. Pairs without
     * exactly one colon are skipped. The selection is replaced only if a button matches in every
     * attribute, and out-of-stock or unparseable SKUs change nothing.
     */
    private void selectSkuBtnsIfOnlyOneAvaiableSku() {
        if (productSKUList.length() != 1) {
            return;
        }
        JSONObject skuObject = productSKUList.optJSONObject(0);
        long quantity = skuObject.optLong("quantity");
        if (quantity <= 0) {
            return;
        }
        String skuKey = skuObject.optString("skuKey");
        String[] skus = skuKey == null ? null : StringUtils.split(skuKey, "|");
        Map<String, String> attrMap = new HashMap<String, String>();
        for (int i = 0; skus != null && i < skus.length; i++) {
            String[] kv = StringUtils.split(skus[i], ":");
            if (kv == null || kv.length != 2) {
                continue;
            }
            attrMap.put(kv[0], kv[1]);
        }
        if (attrMap.size() == 0) {
            return;
        }
        Map<String, SKUBtn> anotherSelectSkuBtns = new HashMap<String, SKUBtn>();
        int indexJ = 0;
        for (List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
            String tag = String.format("%d", indexJ);
            for (SKUBtn item : skuBtnArray) {
                JSONObject sku = item.obj;
                String sid = sku.optString("skuAttributeId");
                String vid = sku.optString("valueId");
                if (StringUtils.isNotBlank(vid) && StringUtils.equals(attrMap.get(sid), vid)) {
                    anotherSelectSkuBtns.put(tag, item);
                    break;
                }
            }
            indexJ++;
        }
        if (anotherSelectSkuBtns.size() == skuBtnArrayContainers.size()) {
            selectSkuBtns = anotherSelectSkuBtns;
            selectSkuObject = skuObject;
        }
    }

    /**
     * Lets updateSKUBtn show the select-size prompt once after a selection with no size data;
     * showing the prompt clears the flag.
     */
    private boolean noSelectSize = true;

    /**
     * First collects the skuKeys that can be bought. When minimumQuantity is above 1 a SKU needs
     * at least that much stock, otherwise any stock above 0; with minimum 3, stock 2 is left out.
     * Then the size table is filled, and each button is enabled only if some buyable SKU fits it.
     */
    private void updateSKUBtn() {
        List<String> skuIds = new ArrayList<String>();
        for (int i = 0; productSKUList != null && i < productSKUList.length(); i++) {
            JSONObject obj = productSKUList.optJSONObject(i);
            long quantity = obj.optLong("quantity");
            if (data.optLong("minimumQuantity") > 1) {
                if (quantity >= data.optLong("minimumQuantity")) {
                    skuIds.add(obj.optString("skuKey"));
                }
            } else {
                if (quantity > 0) {
                    skuIds.add(obj.optString("skuKey"));
                }
            }
        }

        // The size rows come from the first selected button whose valueId has an entry in
        // sizeData. These values come from a HashMap, so with several candidates the winner does
        // not follow attribute order.
        Collection<SKUBtn> skuBtns = selectSkuBtns.values();
        JSONArray sizes = null;
        if (skuBtns != null) {
            if (skuBtns.size() > 0) {
                for (SKUBtn btn : skuBtns) {
                    String sizeKey = btn.obj.optString("valueId");
                    JSONArray size = sizeData == null ? null : sizeData.optJSONArray(sizeKey);
                    if (size == null) {
                        noSelectSize = true;
                    } else {
                        sizes = size;
                        break;
                    }
                }
            } else {
                noSelectSize = true;
            }
        }
        int sizeDataCount = sizes == null ? 0 : sizes.length();
        TextView selectSizeTxt = (TextView) propertyLayout.findViewWithTag(String.valueOf(601));
        if (selectSizeTxt != null) {
            // The prompt shows when no size rows were found and the flag is set, and it clears the
            // flag; any other case hides it.
            if (sizeDataCount == 0 && noSelectSize) {
                noSelectSize = false;
                showView(selectSizeTxt);
            } else {
                hideView(selectSizeTxt, true);
            }
        }
        for (int i = 0; i < sizeDataCount; i++) {
            JSONObject o = sizes.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // The first size row also titles the table, for example Sizing Chart "M", in the
            // current language.
            if (i == 0) {
                TextView tv = ((TextView) ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(501 + "")))
                        .findViewById(R.id.size_txt));
                tv.setText(String.format(gl("Sizing Chart \"%s\"", "Tableau des Tailles \"%s\""), o.optString("value")));
            }
            TextView valueTxt = (TextView) ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(2000 + i)))
                    .findViewById(R.id.size_value_txt);
            valueTxt.setText("");
            valueTxt.setText(o.optString("value"));
        }
        ColorStateList yesState = AppUtil.getColorStateList(R.color.orange);
        ColorStateList actionState = AppUtil.getColorStateList(R.color.white);
        ColorStateList normalState = AppUtil.getColorStateList(R.color.color_33);
        ColorStateList soldOutState = AppUtil.getColorStateList(R.color.lightgray);
        int index = 0;
        // Each button is tested with the other attributes' selections plus itself. Example: with
        // Red chosen for colour, the size button M is checked as {colour Red, size M}. For the
        // colour buttons the own selection is removed first, so Blue is checked as {colour Blue}
        // plus any chosen size.
        for (List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
            String tag = String.valueOf(index);
            SKUBtn selectedSKUBtn = selectSkuBtns.get(tag);
            Map<String, SKUBtn> fromSelectSkuBtns = new HashMap<String, SKUBtn>();
            fromSelectSkuBtns.putAll(selectSkuBtns);
            if (selectedSKUBtn != null) {
                fromSelectSkuBtns.remove(tag);
            }
            for (SKUBtn item : skuBtnArray) {
                if (selectedSKUBtn == item) {
                    item.btn.setEnabled(true);
                    item.btn.setTextColor(actionState);
                    item.btn.getPaint().setFakeBoldText(true);
                    item.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                } else {
                    item.btn.setTextColor(normalState);
                    item.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                    item.btn.getPaint().setFakeBoldText(false);
                    fromSelectSkuBtns.put(tag, item);
                    boolean ok = haveProductWith(fromSelectSkuBtns, skuIds);
                    item.btn.setEnabled(ok);
                    fromSelectSkuBtns.remove(tag);
                }
                // Disabled buttons get the sold-out colour on top of the style chosen above.
                if (!item.btn.isEnabled()) {
                    item.btn.setTextColor(soldOutState);
                }
            }
            ++index;
        }
    }

    /**
     * With a single attribute, a SKU fits when its whole skuKey equals the first
     * "attributeId:valueId" pair. With several, its "|"-separated pairs must contain every
     * selected pair. Example: skuKey "12:301|15:402" fits {"12:301"}.
     */
    private boolean haveProductWith(Map<String, SKUBtn> selectSkuBtns, List<String> containerSKU) {
        boolean ok = false;
        int selectedBtnCount = skuBtnArrayContainers.size();
        List<String> selectedSkuAttributes = new ArrayList<String>();
        for (Map.Entry<String, SKUBtn> entry : selectSkuBtns.entrySet()) {
            SKUBtn item = entry.getValue();
            selectedSkuAttributes.add(String.format("%s:%s", item.obj.optString("skuAttributeId"), item.obj.optString("valueId")));
        }
        for (String skuId : containerSKU) {
            if (selectedBtnCount == 1) {
                if (selectedSkuAttributes.size() > 0 && skuId.equals(selectedSkuAttributes.get(0))) {
                    ok = true;
                    break;
                }
            } else {
                String[] containerSkuAttributes = StringUtils.split(skuId, "|");
                List<String> fromContainerSkuAttributes = new ArrayList<String>();
                for (int i = 0; containerSkuAttributes != null && i < containerSkuAttributes.length; i++) {
                    fromContainerSkuAttributes.add(containerSkuAttributes[i]);
                }
                ok = fromContainerSkuAttributes.containsAll(selectedSkuAttributes);
                if (ok) {
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Scales the image to screen width and keeps its aspect ratio: height = imageHeight ×
     * screenWidth / imageWidth. Example: 750×200 on a 1080 px screen gives 288.
     */
    private void adjustHeadSize(ImageView head, int dftImageWidth, int dftImageHeight) {
        int screenWidth = DeviceInfo.getScreenWidth(INSTANCE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, (int) ((float) dftImageHeight * ((float) screenWidth * 1.0f / (float) dftImageWidth)));
        head.setLayoutParams(lp);
    }

    /**
     * Shows the first product image in the sheet; with a blank URL the image is left unchanged.
     */
    private void setDefaultSkuPopImage() {
        String imageUrl = product.optString("productImg0");
        if (StringUtils.isNotBlank(imageUrl)) {
            displayGifWithGlide(this, productImg, imageUrl);
        }
    }

    /**
     * Builds "Color:Red Size:M" from the selections, stopping at the first attribute index that
     * has none.
     */
    private String getSkuShowText() {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; ; i++) {
            SKUBtn btn = selectSkuBtns.get(String.format("%d", i));
            if (btn == null) {
                break;
            }
            JSONObject obj = skuAttributeSet.optJSONObject(i);
            String tag = obj == null ? "" : obj.optString("attriName");
            sb.append(String.format("%s:%s", tag, btn.obj.optString("valueName"))).append(" ");
        }
        return StringUtils.removeEnd(sb.toString(), " ");
    }

    /**
     * Builds the lookup key from "attriId:valueId" pairs sorted as strings and joined by "|".
     * Example: 15:402 and 12:301 give "12:301|15:402". tryUpdateSelectSkuItem only finds a SKU
     * when the server's skuKey lists its pairs in this same string order.
     */
    private String getSkuIdText() {
        List<String> skuIDSet = new ArrayList<String>();
        for (int i = 0; ; i++) {
            SKUBtn btn = selectSkuBtns.get(String.format("%d", i));
            if (btn == null) {
                break;
            }
            skuIDSet.add(String.format("%s:%s", skuAttributeSet.optJSONObject(i).optString("attriId"), btn.obj.optString("valueId")));
        }
        Collections.sort(skuIDSet);
        StringBuffer sb = new StringBuffer("");
        for (String setItem : skuIDSet) {
            sb.append(setItem).append("|");
        }
        return StringUtils.removeEnd(sb.toString(), "|");
    }

    /**
     * The backdrop, close and confirm buttons fall through to the hide animation at the end; the
     * plus, minus, count and image taps return early and leave the sheet open.
     */
    private View.OnClickListener popviewBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.product_pop_blank_view || v.getId() == R.id.close_btn) {
                // Closing copies the current selection into the header's select row, or shows the
                // bold Select prompt when no SKU is chosen.
                if (AppUtil.isNull(selectSkuObject)) {
                    productSelectSkuTxt.setText(gl("Select", "choisir"));
                    productSelectSkuTxt.getPaint().setFakeBoldText(true);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_4a));
                } else {
                    productSelectSkuTxt.getPaint().setFakeBoldText(false);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_77));
                    productSelectSkuTxt.setText(selectSkuObject.optString("transeSkuKeyShow"));
                }
            } else if (v.getId() == R.id.product_confirm_buy_btn) {
                if (AppUtil.isNull(selectSkuObject)) {
                    productSelectSkuTxt.setText(gl("Select", "choisir"));
                    productSelectSkuTxt.getPaint().setFakeBoldText(true);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_4a));
                } else {
                    productSelectSkuTxt.getPaint().setFakeBoldText(false);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_77));
                    productSelectSkuTxt.setText(selectSkuObject.optString("transeSkuKeyShow"));
                }
                // Confirming with some attributes unchosen names them in a toast. With none
                // chosen, every attribute is named. Otherwise the names of attributes without a
                // selection are listed.
                if (skuBtnArrayContainers.size() > 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
                    List<String> msgList = new ArrayList<String>();
                    if (0 == selectSkuBtns.size() && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
                        for (int j = 0; j < skuAttributeSet.length(); j++) {
                            msgList.add(skuAttributeSet.optJSONObject(j).optString("attriName"));
                        }
                    } else {
                        for (int j = 0; j < skuAttributeSet.length(); j++) {
                            if (!selectSkuBtns.containsKey(String.valueOf(j))) {
                                msgList.add(skuAttributeSet.optJSONObject(j).optString("attriName"));
                            }
                        }
                    }
                    // An empty list shows no toast but still stops the confirm. Only the first
                    // three missing names are listed, for example "Please select Color,Size &
                    // Style".
                    if (msgList.size() == 0) {

                    } else if (msgList.size() == 1) {
                        toast(String.format("Please select %s", msgList.get(0)));
                    } else if (msgList.size() == 2) {
                        toast(String.format("Please select %s & %s", msgList.get(0), msgList.get(1)));
                    } else {
                        toast(String.format("Please select %s,%s & %s", msgList.get(0), msgList.get(1), msgList.get(2)));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // All attributes can be chosen and still match no SKU; then nothing is bought and
                // a toast asks for a selection.
                if (AppUtil.isNull(selectSkuObject)) {
                    toast(gl("Please select sku", "Merci de sélectionner SKU"));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (isFromPressCart) {
                    executeWeb(14, null);
                } else {
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("sourceFrom", getIntentString("sourceFrom"));
                    hashMap.put("orderFrom", getIntentString("orderFrom"));
                    String amount = numTxt.getText().toString();
                    Map<Long, Long> selectionInfo = new HashMap<>();
                    // Checkout receives {skuId: count} as a string; an empty count field counts as
                    // 1.
                    selectionInfo.put(selectSkuObject.optLong("id"), StringUtils.isNotEmpty(amount) ? Long.parseLong(amount) : 1l);
                    hashMap.put("selectionInfo", map2String(selectionInfo));
                    hashMap.put("createOrderFrom", createOrderFrom);
                    open(CartCheckOutT.class, hashMap);
                }
            } else if (v.getId() == R.id.tv_add) {
                String amount = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(amount)) {
                    long amountInt = Long.parseLong(amount);
                    // Plus stops at the selected SKU's stock. With no SKU chosen, that limit is
                    // whatever the last chosen SKU's stock was, or 0.
                    if (amountInt == selectSkuObjectQuantity) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    numTxt.setText("" + ++amountInt);
                    if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
                        compareCountPrice(Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tv_reduce) {
                String amount = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(amount)) {
                    long amountInt = Long.parseLong(amount);
                    // Minus stops at 1 and at minimumQuantity. With minimum 3, a count of 3 does
                    // not go down.
                    if (amountInt <= 1 || amountInt == data.optLong("minimumQuantity")) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    numTxt.setText("" + --amountInt);
                    if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
                        compareCountPrice((int) amountInt, popPriceTxt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tv_num) {
                // The quantity dialog is bounded by the selected SKU's stock (0 if none) and
                // minimumQuantity. The keyboard opens 200 ms after the dialog shows; the result
                // comes back through updateQuantityShow.
                EnterQuantityAlert enterQuantityAlert = new EnterQuantityAlert(ProductDT.this, ProductDT.this,
                        null != selectSkuObject ? selectSkuObject.optLong("quantity") : 0, data.optLong("minimumQuantity"), null != selectSkuObject ? selectSkuObject.optString("quantityShow") : "");
                if (isValidContext(ProductDT.this)) {
                    enterQuantityAlert.show();
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterQuantityAlert.showKeyboard();
                        }
                    }, 200);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.product_img) {
                // The zoom image is the SKU's large image if set, then its small image, then the
                // first product image; with no SKU chosen, the first product image.
                if (!AppUtil.isNull(selectSkuObject)) {
                    String imageUrl = selectSkuObject.optString("skuImageBig");
                    String skuImage = selectSkuObject.optString("skuImage");
                    Map<String, Object> hashMap = new HashMap<>();
                    if (StringUtils.isNotBlank(imageUrl)) {
                        hashMap.put("data", imageUrl);
                        hashMap.put("selectedIndex", 0);
                    } else if (StringUtils.isNotBlank(skuImage)) {
                        hashMap.put("data", skuImage);
                        hashMap.put("selectedIndex", 0);
                    } else {
                        hashMap.put("data", product.optString("productImg0"));
                        hashMap.put("selectedIndex", 0);
                    }
                    open(PhotoZoomPagerT.class, hashMap);
                } else {
                    String imageUrl = product.optString("productImg0");
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("data", imageUrl);
                    hashMap.put("selectedIndex", 0);
                    open(PhotoZoomPagerT.class, hashMap);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The backdrop fades out first; 200 ms later the sheet slides down and
            // showBuyPopView(false) hides it.
            Animation animation = AnimationUtils.loadAnimation(ProductDT.this, R.anim.fade_out);
            productPopBlankView.setAnimation(animation);
            productPopBlankView.setVisibility(View.GONE);
            popView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(ProductDT.this, R.anim.push_bottom_out);
                    popView.startAnimation(animation);
                    showPopView = false;
                    showBuyPopView();
                }
            }, 200);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void updateQuantityShow(String amount) {
        numTxt.setText(amount);
        if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
            compareCountPrice(Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
        }
    }

    /**
     * Stock of the selected SKU; it caps the plus button, the count clamp and the minus-button
     * style.
     */
    private long selectSkuObjectQuantity;

    /**
     * Computes a flying-dot path from a third of the way across the given view to the cart badge,
     * with the midpoint as control point, and adds the dot to the animation layer.
     */
    private void initAnim(View rloc) {
        int[] location = new int[2];
        rloc.getLocationInWindow(location);
        location[0] = location[0] + rloc.getWidth() / 3;
        animText = new LinearLayout(this);
        animText.setGravity(Gravity.CENTER);
        ball = new ImageView(this);
        ball.setImageResource(R.drawable.sign);
        animText.addView(ball, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        int[] cartLocation = new int[2];
        cartAmountTxt.getLocationInWindow(cartLocation);
        tx = cartLocation[0];
        ty = cartLocation[1];
        fx = location[0];
        fy = location[1];
        mx = (tx + fx) / 2;
        my = (ty + fy) / 2;
        setAnim(location);
    }

    /**
     * Cart request body. selectSkuObject must be set, which both callers of task 14 ensure. Source
     * fields are added only when the intent carries them.
     */
    private HashMap<String, Object> addProduct2CartArg() {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("sellerId", product.optString("sellerId"));
        arg.put("productId", product.optLong("id"));
        arg.put("productSkuId", selectSkuObject.optLong("id"));
        if (!StringUtils.isEmpty(getIntentString("orderFrom"))) {
            arg.put("orderFrom", getIntentString("orderFrom"));
        }
        if (!StringUtils.isEmpty(getIntentString("sourceFrom"))) {
            arg.put("sourceFrom", getIntentString("sourceFrom"));
        }
        arg.put("quantity", isSingleSKU ? "1" : numTxt.getText().toString());
        return arg;
    }

    /**
     * Request body for task 17, built from the intent extras, with fromKeyWord added only when
     * present.
     */
    private HashMap<String, Object> getProductDetailArg() {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("productId", getIntentString("selectedProductId"));
        arg.put("sourceFrom", "");
        arg.put("productDetailSource", getIntentString("source"));
        arg.put("productFrom", getIntentString("orderFrom"));
        if (StringUtils.isNotEmpty(fromKeyWord)) {
            arg.put("fromKeyWord", fromKeyWord);
        }
        return arg;
    }

    /**
     * Maps task numbers to service calls; the results arrive in taskDone under the same number.
     * Tasks 17 and 22 to 26 first record a start time for the duration logs.
     */
    @Override
    public HttpResult doTask(int task, Object... params) throws Exception {
        if (task == 10) {
            return HttpService.getProductDetail((String) params[0], (String) params[1], (String) params[2]);
        } else if (task == 11) {
            return HttpService.collectProduct(product != null ? product.optLong("id") : 0, "ProductDetail");
        } else if (task == 12) {
            return HttpService.unCollectProduct(product != null ? product.optLong("id") : 0);
        } else if (task == 13) {
            return HttpService.getStoreInfo(product.optString("sellerId"), "");
        } else if (task == 14) {
            return HttpService.addProductToCart(addProduct2CartArg());
        } else if (task == 15) {
            return HttpService.assumeLike(1, 1, product != null ? product.optLong("id") : 0, 6L);
        } else if (task == 17) {
            startTime1 = System.currentTimeMillis();
            return HttpService.getProductDetailInfo(getProductDetailArg());
        } else if (task == 18) {
            return HttpService.queryAllCoupons(storeId);
        } else if (task == 19) {
            return HttpService.fetchStoreCoupon((Long) params[0], "ProductDetailsL");
        } else if (task == 20) {
            HashMap<String, Object> arg = new HashMap<String, Object>();
            arg.put("storeId", storeId);
            return HttpService.doHttp(isFollowed ? "StorePortal/collectStore" : "StorePortal/unCollectStore", arg);
        } else if (task == 21) {
            return HttpService.assumeLike(2, 1, product != null ? product.optLong("id") : 0, 6L);
        } else if (task == 22) {
            startTime2 = System.currentTimeMillis();
            return HttpService.getProductDetailSKU(getIntentString("selectedProductId"));
        } else if (task == 23) {
            startTime3 = System.currentTimeMillis();
            return HttpService.getProductDetailStoreInfo(getIntentString("selectedProductId"));
        } else if (task == 24) {
            startTime4 = System.currentTimeMillis();
            return HttpService.queryProductDetailRating(getIntentString("selectedProductId"));
        } else if (task == 25) {
            startTime5 = System.currentTimeMillis();
            return HttpService.getFloatingLayer(1);
        } else if (task == 26) {
            startTime6 = System.currentTimeMillis();
            // Pages hold 30 items. Example: 60 already loaded while loading more gives page 1 + 60
            // / 30 = 3.
            int pageIndex = 1;
            if (loadMore && haveMore && mightLikeDatas != null) {
                pageIndex += mightLikeDatas.length() / 30;
            }
            return HttpService.productDetailAssumeLike(11, pageIndex, product.optLong("storeId"), getIntentString("selectedProductId"), 30L);
        }
        return super.doTask(task, params);
    }

    @Override
    public void taskDone(int task, HttpResult result) {
        // Any response, including failures and a null result, clears the running flag and removes
        // the skeleton and shimmer, so the first reply of any kind ends the loading look.
        taskRunning = false;
        hideViewId(R.id.shimmer_bg_img, true);
        hideViewId(R.id.shimmer_light_img, true);
        hideViewId(R.id.product_detail_bottom_mask, true);
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
            shimmerAnimator = null;
        }
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (task == 10) {
                orderFrom = orderFrom == null ? "" : orderFrom;
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("data", (String) result.payload);
                hashMap.put("orderFrom", orderFrom);
                open(ProductDT.class, hashMap);
            } else if (task == 13) {
                setSp("STORE_INTENT_DATA", (String) result.payload);
                open(StoreDT.class);
            } else if (task == 14) {
                App.getInstance().getAppEventsLogger().logEvent("fb_mobile_add_to_cart");
                Bundle bundle = new Bundle();
                App.getInstance().getFirebaseAnalytics().logEvent("add_to_cart", bundle);
                rotateOnXCoordinate(false);
                // The badge count is recomputed from the returned cart groups and cached. The
                // chosen SKU is also marked in the app's cart-status map, which is saved to
                // preferences.
                JSONArray groups = AppUtil.toJsonObject((String) result.payload).optJSONArray("shoppingCartGroup");
                setSp("SP_CART_COUNT", "" + calcCartCount(groups));
                hasAdded2Cart = true;
                updateHasAdded2CartUI();

                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject obj = groups.optJSONObject(i);
                    for (int j = 0; j < obj.optJSONArray("items").length(); j++) {
                        if (obj.optJSONArray("items").optJSONObject(j).optLong("skuId") == (AppUtil.isNull(selectSkuObject) ? 0 : selectSkuObject.optLong("id"))) {
                            addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), selectSkuObject.optString("id"), true);
                        }
                    }
                }
                setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
                String amount = getSp("SP_CART_COUNT", "0");
                if ("0".equals(amount)) {
                    hideView(cartAmountTxt, false);
                } else {
                    showView(cartAmountTxt);
                    cartAmountTxt.setText(amount);
                    if (Integer.parseInt(amount) > 9) {
                        cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
                    } else {
                        cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
                    }
                }
            } else if (task == 15) {
                hideViewWithHeaderById(mHeaderView, R.id.progress_round_img1, true);
                recommededProductList = AppUtil.toJsonArray((String) result.payload);
                updateMightLikeLayout();
            } else if (task == 21) {
                recommededProductFromStoreList = AppUtil.toJsonArray((String) result.payload);
                updateMightLikeLayout1();
            } else if (task == 17) {
                // Once product info is parsed, the header, attribute table, reviews (if ratings
                // are already in) and bottom button are filled, and then tasks 15, 21, 25 and 26
                // start.
                data = AppUtil.toJsonObject((String) result.payload);
                ALog.i("接口getProductDetailInfo访问的时间是: " + (System.currentTimeMillis() - startTime1));
                data = AppUtil.toJsonObject((String) result.payload);
                initProductDT();
                initFeaturesDetails();
                if (productRatingData != null) {
                    initDetailReviews();
                }
                updateBottomUI();
                executeWeb(15, null);
                executeWeb(21, null);
                executeWeb(25, null);
                executeWeb(26, null);
            } else if (task == 19) {
                addKeyValue2JsonObject(selectStoreCouponData, "fetched", true);
                if (mDialogCoupons != null) {
                    mDialogCoupons.refreshDialog();
                }
                toast(getResources().getString(R.string.success_coupon_txt));
            } else if (task == 22) {
                ALog.i("接口getProductDetailSKU访问的时间是: " + (System.currentTimeMillis() - startTime2));
                hideViewId(R.id.progress_round_sku_img, true);
                showView(add2CartBtn1);
                productSkuData = AppUtil.toJsonObject((String) result.payload);
                productSKUList = productSkuData.optJSONArray("productSKU");
                skuAttributeSet = productSkuData.optJSONArray("skuAttributeSet");
                // A product without attributes gets its first SKU chosen at once, so the buy flow
                // needs no selection.
                if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList)) {
                    selectSkuObject = productSKUList.optJSONObject(0);
                }
                sizeData = productSkuData.optJSONObject("sizeData");
                if (sizeData != null && sizeData.length() > 0) {
                    // Only the first key's array is used as the size table's column headers.
                    Iterator<String> it = sizeData.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        sizeMetaData = sizeData.optJSONArray(key);
                        break;
                    }
                }
                initFeaturesDetails();
            } else if (task == 23) {
                ALog.i("接口getProductDetailStoreInfo访问的时间是: " + (System.currentTimeMillis() - startTime3));
                hideViewWithHeaderById(mHeaderView, R.id.progress_round_img, true);
                showViewWithHeaderById(mHeaderView, R.id.store_introduce);
                storeProfileData = AppUtil.toJsonObject((String) result.payload);
                initStoreProfile();
                initFreeShipLayout();
                initCouponsLayout();
            } else if (task == 24) {
                ALog.i("接口queryProductDetailRating访问的时间是: " + (System.currentTimeMillis() - startTime4));
                productRatingData = AppUtil.toJsonObject((String) result.payload);
                ratingDatas = productRatingData.optJSONArray("ratingList");
                addTextViewByIdAndStr(R.id.product_comments_txt, String.format(gl("Feedback (%s)", "Avis (%s)"), "" + productRatingData.optLong("commentCount")));
                initDetailReviews();
            } else if (task == 25) {
                ALog.i("接口getFloatingLayer访问的时间是: " + (System.currentTimeMillis() - startTime5));
                tipsData = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(tipsData)) {
                    openTips();
                }
            } else if (task == 26) {
                ALog.i("接口getFloatingLayer访问的时间是: " + (System.currentTimeMillis() - startTime6));
                JSONArray productBaseInfos = AppUtil.toJsonArray((String) result.payload);
                if (!loadMore) {
                    mightLikeDatas = productBaseInfos;
                } else {
                    if (mightLikeDatas == null) {
                        mightLikeDatas = new JSONArray();
                    }
                    for (int i = 0; productBaseInfos != null && i < productBaseInfos.length(); i++) {
                        mightLikeDatas.put(productBaseInfos.optJSONObject(i));
                    }
                }

                int count = mightLikeDatas == null ? 0 : mightLikeDatas.length();
                // Example: 30 loaded of 75 gives haveMore true; 75 of 75 gives false, which stops
                // further page loads.
                haveMore = count != result.pageTotalCount;
                if (count == 0) {
                    hideViewWithHeaderById(mHeaderView, R.id.ll_hot_shop, true);
                } else {
                    showViewWithHeaderById(mHeaderView, R.id.ll_hot_shop);
                }
                loadMightLikeDatas();
                // Returns before super.taskDone, so the base class never sees paged-list
                // responses.
                return;
            }
        } else {
            // Failed cart adds show the server message unless failtype is "11". Failed coupon
            // fetches always show it. Other failures, except 25, -199 and -1099, replace the page
            // with the offline image.
            if (14 == task) {
                if (!AppUtil.isNull(result.rawJson) && !"11".equals(result.rawJson.optString("failtype"))) {
                    toast(result.returnMsg);
                }
            } else if (19 == task) {
                toast(result.returnMsg);
            } else if (25 != task && -199 != task && -1099 != task) {
                hideViewId(R.id.progress_round_sku_img, true);
                hideViewId(R.id.product_main_layout, true);
                showViewById(R.id.conn_failed_img);
                toast(result.returnMsg);
            }
        }
        super.taskDone(task, result);
    }

    /**
     * Chooses the full-cart, first-add or added image. The first-add tip flag is then cleared in
     * the base data and saved, so it shows only once. The image flips from 90° to 0° about the X
     * axis over 600 ms and hides one second after the flip ends.
     */
    private void rotateOnXCoordinate(boolean isFull) {
        cartAddedImg.setOnClickListener(null);
        if (isFull) {
            cartAddedImg.setImageResource(R.drawable.cart_full);
        } else if (App.getInstance().getBaseData().optBoolean("firstAddToCartTip")) {
            addKeyValue2JsonObject(App.getInstance().getBaseData(), "firstAddToCartTip", false);
            setSp("SP_APP_BASEDATA", App.getInstance().getBaseData().toString());
            cartAddedImg.setImageResource(R.drawable.cart_first_added);
        } else {
            cartAddedImg.setImageResource(R.drawable.cart_added);
        }
        float centerX = cartAddedImg.getWidth() / 2.0f;
        float centerY = cartAddedImg.getHeight();
        Rotate3dAnimation rotation = new Rotate3dAnimation(90.0f, 0.0f, centerX, centerY, 0.0f, Rotate3dAnimation.ROTATE_X_AXIS, true);
        rotation.setDuration(600);
        cartAddedImg.startAnimation(rotation);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showView(cartAddedImg);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cartAddedImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideView(cartAddedImg, true);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Shows buttonImg2 when collected and buttonImg1 otherwise; it needs data.collectionButton, so
     * it runs only after task 17.
     */
    private void updateAdd2wishListUI() {
        if (isCollected) {
            displayGifWithGlide(this, favBtn, data.optJSONObject("collectionButton").optString("buttonImg2"));
        } else {
            displayGifWithGlide(this, favBtn, data.optJSONObject("collectionButton").optString("buttonImg1"));
        }
    }

    /**
     * The label switches between the "added" and "add" wording in the current language.
     */
    private void updateHasAdded2CartUI() {
        mAdd2CartBtn.setText(gl(hasAdded2Cart ? "Added" : "Add to Cart", hasAdded2Cart ? "Ajoutée" : "Ajouter au panier"));
    }

    /**
     * Example: a group with three items, one of them in state 3, counts 2.
     */
    private int calcCartCount(JSONArray cartGrps) {
        int productsCount = 0;
        for (int i = 0; cartGrps != null && i < cartGrps.length(); i++) {
            JSONObject obj = cartGrps.optJSONObject(i);
            for (int j = 0; obj != null && j < obj.optJSONArray("items").length(); j++) {
                // items in product state 3 are not counted
                if (obj.optJSONArray("items").optJSONObject(j).optInt("productState") != 3) {
                    productsCount++;
                }
            }
        }
        return productsCount;
    }

    /**
     * Sends taps on these header views to this activity's onClick, which tells them apart by id.
     */
    private void initHeadListener() {
        addClickListener(mHeaderView, R.id.product_comments_txt);
        addClickListener(mHeaderView, R.id.get_more_coupons_img);
        addClickListener(mHeaderView, R.id.product_customer_reviews_txt);
        addClickListener(mHeaderView, R.id.product_sub_title_txt);
        addClickListener(mHeaderView, R.id.store_follow_btn);
        addClickListener(mHeaderView, R.id.view_store_txt);
        addClickListener(mHeaderView, R.id.product_select_sku_txt);
        addClickListener(mHeaderView, R.id.select_color_size_layout);
        addClickListener(mHeaderView, R.id.product_service_tip_layout);
        addClickListener(mHeaderView, R.id.service_tip_main_layout);
        addClickListener(mHeaderView, R.id.product_fav_btn);
        addClickListener(mHeaderView, R.id.store_title_layout);
        addClickListener(mHeaderView, R.id.more_sup_img);
        addClickListener(mHeaderView, R.id.shipping_main_layout);
        addClickListener(mHeaderView, R.id.shipping_fee_layout);
        addClickListener(mHeaderView, R.id.see_more_txt);
        addClickListener(mHeaderView, R.id.see_more_txt1);
        addClickListener(mHeaderView, R.id.product_customer_question_txt);
        addClickListener(mHeaderView, R.id.feedback_layout);
        addClickListener(mHeaderView, R.id.feedback_view_all_txt);
        addClickListener(mHeaderView, R.id.product_features_details_txt);
        addClickListener(mHeaderView, R.id.product_desc_layout);
        addClickListener(mHeaderView, R.id.product_desc_all_txt);
        addClickListener(mHeaderView, R.id.count_down_fl);
        addClickListener(mHeaderView, R.id.whatsapp_layout);
        addClickListener(mHeaderView, R.id.buyer_protection_more_sup_img);
        addClickListener(mHeaderView, R.id.buyer_protection_main_layout);
        addClickListener(mHeaderView, R.id.buyer_protection_tip_layout);

        addClickListener(mHeaderView, R.id.ll_more_discount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog that is not showing is dropped, so the next tap rebuilds it from the current
        // service list.
        if (mServiceTipsDialog != null && !mServiceTipsDialog.isShowing()) {
            mServiceTipsDialog = null;
        }
    }

    private void setAnim(final int[] start) {
        ViewGroup animLayout = AddToCartHelper.createAnimLayout(this);
        animLayout.addView(animText);
        view = AddToCartHelper.addViewToAnimLayout(this, animLayout, animText, start, true);
    }

    /**
     * Back after a login goes to the main screen. An open hint is dismissed instead of leaving,
     * which may bring up the next hint in the chain.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSp("LoginSuccessBackProduct", false)) {
                setSp("LoginSuccessBackProduct", false);
                App.INSTANCE.clearCache();
                goMain();
                return true;
            }
            if (mFocusHintView != null) {
                onFocusHintViewDismiss(mFocusHintView.getFlag());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 500 with result 2010 sets the post-login back flag and reloads product info, so
        // login-dependent buttons refresh.
        if (requestCode == 500 && resultCode == 2010) {
            setSp("LoginSuccessBackProduct", true);
            executeWeb(17, null);
        }
    }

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

    @Override
    public void touchClick() {
        if (tipsData.optInt("actionType") == 2 && StringUtils.isNotEmpty(tipsData.optString("url"))) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("url", tipsData.optString("url"));
            openWebView(hashMap);
        }
    }

    @Override
    public void onTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStartAnimator) {
                    startLeftAnimator(cvTip);
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        release();
        handler.removeCallbacksAndMessages(null);
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
            shimmerAnimator = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            JSONObject properties = new JSONObject();
            properties.put("BrowseProductDetail_browseFrom", getIntentString("orderFrom"));
            properties.put("BrowseProductDetail_storeName", AppUtil.isNull(storeProfileData) ? "" : storeProfileData.optString("storeName"));
            properties.put("BrowseProductDetail_productId", getIntentString("selectedProductId"));
            properties.put("BrowseProductDetail_productNo", !AppUtil.isNull(product) ? product.optString("productNo") : "");
            SensorsDataAPI.sharedInstance().trackTimerEnd("BrowseProductDetail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int v = getListviewDistanceY();
        if (mImagePager != null) {
            mImagePager.setTranslationY(v / 2);
        }
        showToolbarColor(v);

        if (feedbackLayout.getVisibility() == View.VISIBLE) {
            if (v < feedbackLayout.getTop() - getResources().getDimensionPixelSize(R.dimen.pr_smooth) - AppService.getStatueBarHeight(this)) {
                headType = 1;
            } else if (v < productDetailLayout.getTop() - getResources().getDimensionPixelSize(R.dimen.pr_smooth) - AppService.getStatueBarHeight(this)) {
                headType = 2;
            } else {
                headType = 3;
            }
        } else {
            if (v < productDetailLayout.getTop() - getResources().getDimensionPixelSize(R.dimen.pr_smooth) - AppService.getStatueBarHeight(this)) {
                headType = 1;
            } else {
                headType = 3;
            }
        }
        updateContentUI();

        // The next page loads when the last row is visible, the list holds more than the header,
        // no task is running, more pages exist and the network is up. taskRunning is set here so
        // repeated scroll events do not send duplicates.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            if (totalItemCount > mListView.getHeaderViewsCount() && !taskRunning && haveMore && isNetOk()) {
                loadMore = true;
                taskRunning = true;
                if (mFooterView != null) {
                    mFooterView.setFooterViewStatus(ProductListProgressBottomTextView.Status.Loading);
                    // The list scrolls by the footer's height so the loading text comes into view.
                    mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
                }
                executeWeb(26, null);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onShopHotClick(JSONObject obj, Object... params) {
        try {
            JSONObject clickPosition = new JSONObject();
            clickPosition.put("ProductDetailsButtonClick_ClickPosition", "StoreRecommendProductPictures");
            SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", clickPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderFrom", "Recommend_FromProductDT_ Desription");
        hashMap.put("source", "Recommend");
        hashMap.put("selectedProductId", "" + obj.optLong("id"));
        open(ProductDT.class, hashMap);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$screen_name", "ProductDetail");
        return jsonObject;
    }
}
