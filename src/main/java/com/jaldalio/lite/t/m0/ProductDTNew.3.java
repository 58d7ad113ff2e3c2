package com.jaldalio.lite.t.m0;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.util.AppUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.RecommendProductAdapter;
import com.jaldalio.lite.t.dialog.DialogImGuideFromProduct;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product detail screen. A header view sits above a three-column staggered grid of recommended
 * products, and a top bar with four tabs is restyled from headType.
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener,
        DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {
    Button add2CartBtn1;
    ImageView bottomFavBtn;
    CustomGestureView gestureView;
    ImageView cartAddedImg;
    TextView cartAmountTxt;
    TextView cartTxt;
    CardView cvTip;
    ImageView favBottomBtn;
    TextView mAdd2CartBtn;
    LinearLayout cartLayout;
    TextView mBuyBtn;
    FrameLayout mRootView;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    ImageView shareBtn;
    ImageView smallProductDefaultImg, smallProductImg;
    ImageView ivBottomIm;
    private String fromKeyWord;

    ImageView tagBuyNowImg;
    ImageView tagCartImg;
    ImageView tagConfirmImg;
    TextView tvTip;
    ImageView ivTip;
    LinearLayout llTips;
    //渐变头部
    LinearLayout naviTopLayout, leftDescLayout, centerFeedbackLayout, rightDescLayout, lastDescLayout;
    TextView leftProductTxt, rightDescTxt, lastDescTxt, centerFeedbackTxt;
    HorizontalScrollView mHorizontalScrollView;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private RecommendProductAdapter mRecommendProductAdapter;
    private View mHeaderView;
    ImageView selectLeftImg, selectCenterImg, selectRightImg, selectLastImg;
    RelativeLayout penetrateRl;
    ImageView shimmerLightImg;
    private JSONArray mightLikeDatas;
    private int requestCode;
    private DialogImGuideFromProduct mDialogImGuideFromProduct;
    private JSONObject storeProfileData;

    /**
     * The order matters. Views are bound first, the header is built before it is attached to the
     * list, and the scroll callback is hooked up only after the header is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m0_product_detail2);
        mRootView = findViewById(R.id.root_view);
        naviTopLayout = findViewById(R.id.navi_top_bg_layout);
        smallProductImg = findViewById(R.id.iv_small_img);
        smallProductDefaultImg = findViewById(R.id.iv_small_default_img);
        cartAmountTxt = findViewById(R.id.shopping_cart_amount_txt);
        bottomFavBtn = findViewById(R.id.bottom_wishlist_img);
        leftProductTxt = findViewById(R.id.navi_title_left_txt);
        centerFeedbackTxt = findViewById(R.id.navi_title_center_txt);//评价
        rightDescTxt = findViewById(R.id.navi_title_right_txt);
        lastDescTxt = findViewById(R.id.navi_title_last_txt);
        leftDescLayout = findViewById(R.id.navi_title_left_layout);
        rightDescLayout = findViewById(R.id.navi_title_right_layout);
        lastDescLayout = findViewById(R.id.navi_title_last_layout);
        centerFeedbackLayout = findViewById(R.id.navi_title_center_layout);
        selectLeftImg = findViewById(R.id.iv_select_left);
        selectRightImg = findViewById(R.id.iv_select_right);
        selectLastImg = findViewById(R.id.iv_select_last);
        selectCenterImg = findViewById(R.id.iv_select_center);
        mHorizontalScrollView = findViewById(R.id.navi_hsv_layout);
        add2CartBtn1 = findViewById(R.id.add_to_cart_btn1);
        cartLayout = findViewById(R.id.cart_layout);
        mBuyBtn = findViewById(R.id.product_buy_now_btn);
        mAdd2CartBtn = findViewById(R.id.add_to_cart_btn);
        cartAddedImg = findViewById(R.id.cart_added_img);
        cvTip = findViewById(R.id.cv_tip);
        gestureView = findViewById(R.id.cgv);
        tvTip = findViewById(R.id.tv_tip);
        ivTip = findViewById(R.id.iv_tip);
        llTips = findViewById(R.id.ll_tip);
        penetrateRl = findViewById(R.id.rl_penetrate);
        shimmerLightImg = findViewById(R.id.shimmer_light_img);
        favBottomBtn = findViewById(R.id.product_fav_bottom_img);
        shareBtn = findViewById(R.id.iv_product_navi_share);
        tagCartImg = findViewById(R.id.tag_cart_btn_click_img);
        tagBuyNowImg = findViewById(R.id.tag_buy_now_btn_click_img);
        tagConfirmImg = findViewById(R.id.tag_buy_now_confirm_click_img);
        mSwipeRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);

        ivBottomIm = findViewById(R.id.iv_bottom_im);
        cartTxt = findViewById(R.id.cart_txt);
        findViewById(R.id.scroll_top_img).setOnClickListener(this);
        findViewById(R.id.product_buy_now_btn).setOnClickListener(this);
        findViewById(R.id.add_to_cart_btn).setOnClickListener(this);
        findViewById(R.id.add_to_cart_btn1).setOnClickListener(this);
        findViewById(R.id.wishlist_layout).setOnClickListener(this);
        findViewById(R.id.cart_layout).setOnClickListener(this);
        findViewById(R.id.seller_layout).setOnClickListener(this);
        findViewById(R.id.question_layout).setOnClickListener(this);
        findViewById(R.id.conn_failed_img).setOnClickListener(this);
        findViewById(R.id.wishlist_bottom_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_left_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_center_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_right_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_last_layout).setOnClickListener(this);
        findViewById(R.id.iv_navi_left).setOnClickListener(this);
        findViewById(R.id.iv_product_navi_home).setOnClickListener(this);//首页
        findViewById(R.id.iv_product_navi_more).setOnClickListener(this);//点点点更多
        findViewById(R.id.iv_product_navi_share).setOnClickListener(this);//分享
        View navi_status_view = findViewById(R.id.status_view);
        navi_status_view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = navi_status_view.getLayoutParams();
        // The spacer is as tall as the status bar, so the page content starts below it.
        layoutParams.height = AppService.getStatueBarHeight(this);
        navi_status_view.setLayoutParams(layoutParams);
        navi_status_view.setBackgroundColor(Color.WHITE);

        fromKeyWord = getIntentString("fromKeyWord");

        // These calls run before setHeaderView below, so mHeaderView has to be ready by then.
        initHeadView();
        updateHeaderView();//更新头部内容
        updateCopywriting();
        initHeadListener();
        updateContentUI();
        initTips();
        // Pull-to-refresh is switched off, so the swipe layout never starts a refresh on this
        // page.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not reflow items into gaps by itself.
        // onScrollPositon does that by invalidating span assignments.
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecommendProductAdapter = new RecommendProductAdapter(this);
        // The wrapper adapter is what lets RecyclerViewUtils add the header view. Items still come
        // from mRecommendProductAdapter.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mRecommendProductAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        mRecommendProductAdapter.setShopItemClickListener(this);
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);//添加头布局


        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);//加载头布局后加

        initBottomBtnStatus();
        // With a network, the shimmer placeholder is shown and the page requests are started.
        // Without one, only the tappable connection-failed image is shown.
        if (isNetOk()) {

            hideViewId(R.id.conn_failed_img, true);
            showViewById(R.id.product_main_layout);
            showViewById(R.id.shimmer_bg_img);
            showViewById(R.id.shimmer_light_img);
            showViewById(R.id.product_detail_bottom_mask);
            int screenWidth = ScreenUtils.getScreenWidth();
            // The light sweeps from one screen width off the left edge to one off the right. On a
            // 1080 px screen that is 2160 px every 700 ms, repeated with no end.
            ObjectAnimator animator = ObjectAnimator.ofFloat(shimmerLightImg, "translationX", -screenWidth, screenWidth);
            animator.setDuration(700);
            animator.setRepeatCount(Animation.INFINITE);
            animator.start();
            executeWeb(17, null);
            // The store introduction section starts hidden.
            hideViewWithHeaderById(mHeaderView, R.id.store_introduce, false);//隐藏店铺简介模块
            executeWeb(22, null);
            executeWeb(23, null);
        } else {
            hideViewId(R.id.shimmer_bg_img, true);
            hideViewId(R.id.shimmer_light_img, true);
            hideViewId(R.id.product_detail_bottom_mask, true);
            hideViewId(R.id.progress_round_sku_img, true);
            hideViewId(R.id.product_main_layout, true);
            showViewById(R.id.conn_failed_img);
        }
        // From here on, onEvent receives posted JSONObject events on the main thread.
        EventBus.getDefault().register(this);

        // Exposure tracking is bound to this activity's lifecycle and reports through this
        // listener.
        RecycleViewExposureTrack.getInstance().init(mRecyclerView).startTrack(getLifecycle(), this);
        showImGuide();

        App.getInstance().getAppEventsLogger().logEvent("fb_mobile_content_view");

        // The bundle is empty, so view_item is logged with no parameters.
        Bundle bundle = new Bundle();
        App.getInstance().getFirebaseAnalytics().logEvent("view_item", bundle);


    }

    /**
     * Selects the highlighted top tab: 1 left, 2 center, 3 right, 4 last. Any other value leaves
     * the tab styling unchanged.
     */
    private int headType = 1;

    /**
     * Shows the chat guide dialog only when imTipsStage is 1 or 2, the tip text is not blank, and
     * the stored flag is not already true.
     */
    private void showImGuide() {
        if (!(getPageStructureData().optInt("imTipsStage") == 1 || getPageStructureData().optInt("imTipsStage") == 2)) {
            return;
        }
        if (StringUtils.isBlank(getPageStructureData().optString("productDetailImTips"))) {
            return;
        }
        if (getSp("SP_SHOW_IM_GUIDE_PRODUCT_DETAIL", false)) {
            return;
        }
        mDialogImGuideFromProduct = new DialogImGuideFromProduct(this, getPageStructureData().optString("productDetailImTips"), new DialogImGuideFromProduct.OnClickCheckListener() {
            @Override
            public void onClickCheck() {
                // Until the store profile has been loaded, tapping the guide does nothing.
                if (storeProfileData == null) {
                    return;
                }
                // chatType 2 asks for confirmation and then opens WhatsApp. chatType 3 goes to
                // in-app chat after the login check. Other values do nothing.
                int chatType = storeProfileData.optInt("chatType");
                if (chatType == 2) {
                    // Showing a dialog on an activity that is finishing or destroyed throws, so it
                    // is skipped then.
                    if (isValidContext(ProductDTNew.this)) {
                        new AlertDialog.Builder(INSTANCE)
                                .setMessage(getString(R.string.open_whatsapp_msg))
                                .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reports the dialog button click to Sensors
                                        // auto-tracking, because the listener replaces the default
                                        // handling.
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // If whatsAppVO is missing, nothing is opened, but the click is
                                // still tracked.
                                if (!AppUtil.isNull(storeProfileData)) {
                                    if (!AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO"))) {
                                        openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"), storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"), storeProfileData.optJSONObject("whatsAppVO").optString("title"), storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                            }
                        }).show();
                    }
                } else if (chatType == 3) {//进入app Im
                    // In-app chat only starts when the login and registration check passes.
                    if (checkLoginAndRegState()) {
                        doTask(28);
                    }
                }
            }
        });
        if (isValidContext(this)) {
            mDialogImGuideFromProduct.show();
        }
    }


    @Override
    public void onScrollPositon() {
        // Called while scrolling, so the staggered columns are re-laid out and gaps left by
        // GAP_HANDLING_NONE are closed.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }

    /**
     * The event payload is not read. The action depends only on the stored requestCode: 10001
     * wishlist, 10002 add to cart, 10004 cart. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JSONObject jsonObject) {
        if (requestCode == 10001) {//商品详情添加收藏
            updateAdd2Wishlist();
        } else if (requestCode == 10002) {//添加进购物车
            // Flags the main page to refresh.
            setSp("mainPageWillRefresh", true);
            if (getSp("SP_SELECT_COUNTRY", "").equals(App.getUserInfo().optLong("country"))) {
                add2CartBtn1.performClick();
            } else {
                setSp("isCountryInfoDiff", true);
                doTask(17);
                executeWeb(22, null);
                executeWeb(23, null);
            }
        } else if (requestCode == 10004) {//购物车
            setSp("mainPageWillRefresh", true);
            if (getSp("SP_SELECT_COUNTRY", "").equals(App.getUserInfo().optLong("country"))) {
                cartLayout.performClick();
            } else {
                // Opens the cart directly and then reloads this page's data.
                open(ShoppingCartT.class);
                doTask(17);
                executeWeb(22, null);
                executeWeb(23, null);
            }
        }
    }


    /**
     * The bottom button starts as a non-clickable orange "buy now" button.
     */
    private void initBottomBtnStatus() {
        add2CartBtn1.setText(id2String(R.string.buy_now_txt));
        add2CartBtn1.setClickable(false);
        add2CartBtn1.setBackgroundColor(getResources().getColor(R.color.orange));
    }

    /**
     * The top bar starts fully transparent, and its tabs are made non-clickable so the invisible
     * bar does not take taps. mutate() keeps the alpha change from reaching other views that share
     * the same background drawable.
     */
    @Override
    protected void initNaviHeadView() {//透明渐变
        naviTopLayout.getBackground().mutate().setAlpha(0);
        leftProductTxt.setAlpha(0f);
        rightDescTxt.setAlpha(0f);
        centerFeedbackTxt.setAlpha(0f);
        lastDescTxt.setAlpha(0f);
        smallProductImg.setImageAlpha(0);
        selectLeftImg.setImageAlpha(0);
        penetrateRl.setClickable(false);
        smallProductImg.setClickable(false);
        leftDescLayout.setClickable(false);
        centerFeedbackLayout.setClickable(false);
        rightDescLayout.setClickable(false);
        lastDescLayout.setClickable(false);
    }


    /**
     * If the data is null, the adapter keeps whatever it already shows.
     */
    private void loadMightLikeDatas() {
        if (mightLikeDatas != null) {
            mRecommendProductAdapter.refreshDatas(mightLikeDatas);
        }
    }


    /**
     * Exactly one tab indicator is visible. The selected tab's text is color_22 and bold, the
     * other three are color_77 and regular.
     */
    private void updateContentUI() {
        if (headType == 1) {
            selectLeftImg.setVisibility(View.VISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            selectLastImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            leftProductTxt.getPaint().setFakeBoldText(true);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.getPaint().setFakeBoldText(false);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            lastDescTxt.getPaint().setFakeBoldText(false);
        } else if (headType == 2) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.VISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            selectLastImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            leftProductTxt.getPaint().setFakeBoldText(false);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            lastDescTxt.getPaint().setFakeBoldText(false);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            centerFeedbackTxt.getPaint().setFakeBoldText(true);
        } else if (headType == 3) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.VISIBLE);
            selectLastImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            leftProductTxt.getPaint().setFakeBoldText(false);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            rightDescTxt.getPaint().setFakeBoldText(true);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            lastDescTxt.getPaint().setFakeBoldText(false);
        } else if (headType == 4) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            selectLastImg.setVisibility(View.VISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            leftProductTxt.getPaint().setFakeBoldText(false);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.getPaint().setFakeBoldText(false);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            lastDescTxt.getPaint().setFakeBoldText(true);
        }
    }

}
