/*
 * Runs the home screen inside an AdsT host: onCreateView binds and sizes the views, onLazyInitView
 * starts the first data requests, and the visibility callbacks refresh badges, dialogs and
 * analytics timers. Requests go through executeWeb with an integer task id; doTask maps that id to
 * an HttpService call and taskDone parses the string payload for the same id. The results update
 * views, shared preferences and the static App.gHomeData. updateHomeContent redraws every home
 * section from App.gHomeData, so it must run after that field is set. String events from EventBus
 * trigger refreshes and clear the shared parentT.taskRunning busy flag.
 */
package com.jaldalio.lite.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.ChatMessageListT;
import com.jaldalio.lite.t.adapter.BannerImgAdapter;
import com.jaldalio.lite.t.adapter.HomeCirclesAdapter;
import com.jaldalio.lite.t.adapter.HomeFloorAdapter;
import com.jaldalio.lite.t.adapter.HomeProductPagerAdapter;
import com.jaldalio.lite.t.adapter.JaldalioPicksAdapter;
import com.jaldalio.lite.t.adapter.SelfPickTipsAdapter;
import com.jaldalio.lite.t.adapter.StarShopAdapter;
import com.jaldalio.lite.t.dialog.DialogAccountRecommend;
import com.jaldalio.lite.t.dialog.DialogAssistant;
import com.jaldalio.lite.t.dialog.DialogEarnCoins;
import com.jaldalio.lite.t.dialog.DialogHomeAd;
import com.jaldalio.lite.t.dialog.DialogImGuide;
import com.jaldalio.lite.t.dialog.DialogNewUserOffer;
import com.jaldalio.lite.t.dialog.DialogUpdateApp;
import com.jaldalio.lite.t.dialog.RateAppAlert;
import com.jaldalio.lite.t.dialog.RegisterCompleteDialog;
import com.jaldalio.lite.t.m0.SearchT;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.util.TimeCountForNoHandler;
import com.jaldalio.lite.t.view.FlashSaleView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.indicator.DrawableIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * DialogAssistant, RateAppAlert and DialogUpdateApp are each built with this fragment as their
 * listener, so goRate, updateCancle, onFollow and onNoSkip are called back from those dialogs and
 * then start tasks or open pages here.
 */
public class HomeNewFragment extends BaseFragment implements DialogAssistant.AssistantListener,  RateAppAlert.GoRateListener, DialogUpdateApp.UpdateAppListener {
    GifImageView activityEnterImg;
    LinearLayout topHeaderLayout;
    ImageView activityGetCouponImg;
    FrameLayout homeStarShopLayout;
    TextView starShopTitleTxt;
    ImageView starShopBgImg;
    Banner starShopBanner;
    CustomListView mCustomListView, floorListview;
    CustomGridView mCustomGridView;
    private HomeProductPagerAdapter vpAdapter;
    /**
     * Holds the tab entries for the product pager: the indexCategory items first, then the second
     * config array. It is cleared and refilled on each updateHomeContent and handed to vpAdapter,
     * both at construction and through updateData.
     */
    private List<JSONObject> mHomeTabList = new ArrayList<>();
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private TabLayout.OnTabSelectedListener mOnTabSelectedListener;
    View naviLeftLayout;
    TabLayout toolbarTab;
    Banner mBanner, selfPickBanner;
    /**
     * Reused list of banner image URLs; updateHomeContent clears it before refilling, so old
     * entries never carry over into a new adapter.
     */
    private List<String> bannerUrls = new ArrayList<>();
    private DialogAssistant mDialogAssistant;
    View homeFlashSaleLayout, statusView;
    ImageView flashSaleTopBg;
    private FlashSaleView mFlashSaleView;
    /**
     * Set by refreshGetCouponItem just before task 7; doTask reads its "target" as the request
     * URL, so it must be assigned before executeWeb(7) runs.
     */
    private JSONObject homeGetCouponItem;
    AppBarLayout mAppBarLayout;
    CoordinatorLayout mCoordinatorLayout;
    View loginLayout;
    ImageView selectCountryImg, scrollTopImg;
    private HomeCirclesAdapter mHomeCirclesAdapter;
    private HomeFloorAdapter mHomeFloorAdapter;
    private JaldalioPicksAdapter mJaldalioPicksAdapter;
    GifImageView floatingLayerImg;
    View selectCountryLayout;
    TextView loginTxt, loginContentTxt;
    private JSONArray payOrderDatas;
    /**
     * Parsed payload of task 8; while it is null, tryShowUpdateAppDialog treats both hasNewVersion
     * and updateFlag as false.
     */
    private JSONObject updateInfo;
    private RateAppAlert mRateAppAlert;
    /**
     * Records which button the rate dialog reported; goRate sets it before starting task 6, and
     * doTask sends it with remarkAppRate.
     */
    private boolean  isRateButton;
    /**
     * Accumulator for the split home responses: task 15 replaces it, and tasks 16 and 17 merge
     * into it. Task 17 then publishes it as App.gHomeData, so 15 has to finish before the merges.
     */
    private JSONObject temHomeData;
    ImageView homeTopBgImg;
    TextView msgUnreadCountTxt;
    /**
     * Time captured when task 19 is sent. It is persisted as pushFBTimeNew only when that task
     * returns orders, so the next request starts from the last time a non-empty result came back.
     */
    private long pushFBTime;
    /**
     * Once this is non-null the update dialog is not rebuilt, so it appears at most once per
     * fragment instance.
     */
    private DialogUpdateApp dialogUpdateApp;
    ViewFlipper hotKeysFlipper;
    private DialogImGuide mDialogImGuide;
    SwipeRefreshLayout mSwipeRefreshLayout;
    DrawableIndicator indicator;
    View guideViewLayout;
    ImageView tagImg;
    TextView tagTxt;
    /**
     * Button data from the assistant dialog, kept so that a later task 23 result can open its
     * "value" URL.
     */
    private JSONObject followBtnData;
    /**
     * Touch positions for the guide swipe; endY stays 0 until the first ACTION_UP, and the dismiss
     * check in initUserGuideView requires it to be non-zero.
     */
    private int startY, endY;
    ViewPager mViewPager;

    /**
     * Returns a new fragment with an empty Bundle as its arguments; nothing from datas is put into
     * the Bundle.
     */
    public static HomeNewFragment newInstance(JSONObject... datas) {
        Bundle args = new Bundle();
        HomeNewFragment fragment = new HomeNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later call goes through parentT, so the host activity must be an AdsT; any other
        // host throws ClassCastException here.
        parentT = (AdsT) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.home_new, container,false);
        mSwipeRefreshLayout =  rootView.findViewById(R.id.swipe_container);
        mAppBarLayout =  rootView.findViewById(R.id.home_abl);
        hotKeysFlipper =  rootView.findViewById(R.id.hot_keys_flipper);
        statusView = rootView.findViewById(R.id.status_view);
        homeTopBgImg =  rootView.findViewById(R.id.home_top_bg);
        msgUnreadCountTxt = rootView.findViewById(R.id.msg_unread_count_btn);
        naviLeftLayout =  rootView.findViewById(R.id.navi_left_layout);
        mCoordinatorLayout = rootView.findViewById(R.id.cdl);
        topHeaderLayout = rootView.findViewById(R.id.navi_top_layout);
        mViewPager = rootView.findViewById(R.id.main_vp_container);
        toolbarTab = rootView.findViewById(R.id.toolbar_tab);
        mBanner = rootView.findViewById(R.id.banner_home);
        selfPickBanner = rootView.findViewById(R.id.banner_self_pick);
        mCustomGridView =  rootView.findViewById(R.id.circle_list);
        activityEnterImg = rootView.findViewById(R.id.activity_enter_img);
        mCustomListView = rootView.findViewById(R.id.jaldalio_picks_listview);
        activityGetCouponImg =  rootView.findViewById(R.id.activity_get_coupon_img);
        homeFlashSaleLayout =  rootView.findViewById(R.id.home_flash_sale_layout);
        flashSaleTopBg =  rootView.findViewById(R.id.flash_sale_top_bg);
        homeStarShopLayout =  rootView.findViewById(R.id.home_star_shop_layout);
        starShopTitleTxt =  rootView.findViewById(R.id.star_shop_title_txt);
        starShopBgImg =  rootView.findViewById(R.id.star_shop_bg);
        starShopBanner =  rootView.findViewById(R.id.star_shop_banner);
        indicator =  rootView.findViewById(R.id.star_shop_indicator);
        floorListview =  rootView.findViewById(R.id.floor_listview);
        floatingLayerImg = rootView.findViewById(R.id.floating_layer_img);
        selectCountryLayout =  rootView.findViewById(R.id.select_country_layout);
        selectCountryImg =  rootView.findViewById(R.id.select_country_img);
        scrollTopImg =  rootView.findViewById(R.id.scroll_top_img);
        loginLayout =  rootView.findViewById(R.id.login_layout);
        loginContentTxt = rootView.findViewById(R.id.login_content_txt);
        loginTxt = rootView.findViewById(R.id.login_txt);
        guideViewLayout =  rootView.findViewById(R.id.guide_view_layout);
        tagImg =  rootView.findViewById(R.id.guide_swipe_img);
        tagTxt =  rootView.findViewById(R.id.guide_view_txt);

        // Each of these views sends its clicks to onClick below, which branches on the view id.
        rootView.findViewById(R.id.navi_top_search_layout).setOnClickListener(this);
        rootView.findViewById(R.id.navi_right_main_layout).setOnClickListener(this);
        rootView.findViewById(R.id.select_country_layout).setOnClickListener(this);
        rootView.findViewById(R.id.floating_layer_img).setOnClickListener(this);
        rootView.findViewById(R.id.login_txt).setOnClickListener(this);
        rootView.findViewById(R.id.scroll_top_img).setOnClickListener(this);

        // Sizes the status spacer to the status bar height and makes it transparent (color 0), so
        // the header background drawn behind it shows through.
        statusView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        layoutParams.height = AppService.getStatueBarHeight(parentT);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(0);

        FrameLayout.LayoutParams layoutParams4TopL = (FrameLayout.LayoutParams) homeTopBgImg.getLayoutParams();
        // The top background covers the status bar plus 56 dp. For example, with a status bar
        // height of 72 and dip2px returning 168 for 56 dp, the height is 240.
        layoutParams4TopL.height = AppService.getStatueBarHeight(parentT) + DensityUtil.dip2px(parentT, 56f);
        homeTopBgImg.setLayoutParams(layoutParams4TopL);

        CoordinatorLayout.LayoutParams layoutParams456 = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        // Pushes the app bar below the status bar plus 50 dp of header. For example, 72 + 150
        // gives a top margin of 222.
        layoutParams456.topMargin = (AppService.getStatueBarHeight(parentT) + DensityUtil.dip2px(parentT, 50f));
        mAppBarLayout.setLayoutParams(layoutParams456);

        // The photoSearch flag in the base data decides whether the left navigation area is shown
        // or hidden.
        if(App.getInstance().getBaseData().optBoolean("photoSearch")){
            parentT.showView(naviLeftLayout);
        }else {
            parentT.hideView( naviLeftLayout, true);
        }


        parentT.initHotKeysFlipper(hotKeysFlipper);
        initUserGuideView();
        hideOrShowSelectCountryImg();
        SensorsUtil.registerSuperProperties();

        ALog.d("Home页面加载完成~~~~");

        // Flash sale and the tab bar start hidden; updateHomeContent shows them only when the home
        // data carries the matching arrays.
        parentT.hideView(  homeFlashSaleLayout, true);
        parentT.hideView(  toolbarTab, true);

        initViews();

        initAppBarScroll();

        // Registration is paired with unregister in onDestroy; until then onEvent receives every
        // posted string event.
        EventBus.getDefault().register(this);

        // Waits 2000 ms after view creation before trying the IM guide dialog.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showImGuide();
            }
        }, 2000);

        // Only logged-in users get task 27 (language info), which is also delayed by 2000 ms.
        if(parentT.isLogin()){
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeWeb( 27, null );
                }
            }, 2000);
        }

        // When the host's countdown finishes, it asks App to fetch an account-recommend product;
        // this runs only if the host already owns a timer.
        if(parentT.getTimeCountForNoHandler() != null){
            parentT.getTimeCountForNoHandler().setOnTimeFinishListener(new TimeCountForNoHandler.OnTimeFinishListener() {
                @Override
                public void onTimeFinish() {
                    App.INSTANCE.tryFetchAccountRecommendProduct(1015);
                }
            });
        }

        // Task 31 loads the home pop-ups 200 ms after the view is created; taskDone turns each
        // entry into a dialog.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeWeb( 31, null );
            }
        }, 200);
        return rootView;

    }


    /**
     * Shows the IM guide only when imTipsStage is 1, the homePageImTips text is not blank, and the
     * SP_SHOW_IM_GUIDE_HOME_PAGE flag is still false.
     */
    private void showImGuide() {

        if(parentT.getPageStructureData().optInt("imTipsStage") == 1){
            if(StringUtils.isBlank(parentT.getPageStructureData().optString("homePageImTips"))){
                return;
            }

            if(parentT.getSp("SP_SHOW_IM_GUIDE_HOME_PAGE", false)){
                return;
            }
            mDialogImGuide = new DialogImGuide(parentT, parentT.getPageStructureData().optString("homePageImTips"), null);
            // The dialog is built either way but shown only when parentT passes isValidContext.
            if(parentT.isValidContext(parentT)){
                mDialogImGuide.show();
            }


        }else if(parentT.getPageStructureData().optInt("imTipsStage") == 2){

        }
    }

    /**
     * Installs a DragCallback whose canDrag always returns true, so dragging on the app bar itself
     * can move it. If the layout params or Behavior are null, the default dragging rule stays in
     * place.
     */
    private void initAppBarScroll() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        if (layoutParams != null) {
            AppBarLayout.Behavior mBehavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
            if (mBehavior != null) {
                mBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return true;
                    }
                });
            }
        }
    }


    private void initViews() {

        // The refresh spinner stops at one fifth of the screen height; on a 2000 px screen that is
        // 400 px.
        mSwipeRefreshLayout.setProgressViewEndTarget(false, DeviceInfo.getScreenHeight(parentT) / 5);

        mSwipeRefreshLayout.setColorSchemeResources( R.color.orange);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // parentT.taskRunning acts as a shared busy flag. It is set here, then cleared by
                // taskDone or by the REFRESH_HOME_PRODUCT_LIST_END event, after the tab pages
                // react to REFRESH_PRODUCT_LIST.
                if (!parentT.taskRunning && parentT.isNetOk()) {
                    parentT.taskRunning = true;
                    EventBus.getDefault().post("REFRESH_PRODUCT_LIST");
                } else {
                    // When busy or offline, the spinner is stopped after 1000 ms so the pull does
                    // not leave it spinning.
                    mSwipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is enabled only when the offset is 0, that is, with the app bar
                // fully expanded; any collapse makes the offset negative and turns refresh off.
                mSwipeRefreshLayout.setEnabled(verticalOffset >= 0);

                // The scroll-to-top button appears once the app bar has collapsed by 1600 px or
                // more; an offset of -1700 shows it and -1500 hides it.
                if(Math.abs(verticalOffset) < 1600){
                    parentT.hideView(scrollTopImg,true);
                }else {
                    parentT.showView(scrollTopImg);
                }

                // Floating-layer visibility and image are re-evaluated on every offset change, so
                // they follow the latest App.gHomeData.
                updateFloatingLayer();
            }
        });

    }

    /**
     * Runs the first load when the fragment first becomes visible, and orders it so that cached
     * content is drawn by loadData before its network refresh.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Task 19 (paid-order amounts) and task 21 (occurredPayment) run only for logged-in users.
        if(parentT.isLogin()){
            executeWeb( 19, null );
        }

        // The home ad fetch is done through App only when the showEDM preference is true.
        if(parentT.getSp("showEDM", false)){
            App.INSTANCE.tryFetchHomeAd();
        }

        // Task 22 caches the new-device payload, and task 24 may open the assistant dialog.
        executeWeb( 22, null );

        executeWeb( 24, null );

        loadData();

        App.getInstance().tryFetchPreloadBanner();

        if(parentT.isLogin()){
            executeWeb( 21, null );
        }

        // The hasShow flag is set once an update dialog has been shown, so after that task 8 no
        // longer checks for a new version.
        if(!parentT.getSp("hasShow", false)){
            executeWeb( 8, null );
        }
    }

    /**
     * Stores needUpdate from updateFlag even when there is no new version, then builds the update
     * dialog only when hasNewVersion is true.
     */
    private void tryShowUpdateAppDialog() {
        int hasNewVersion = ((updateInfo != null && updateInfo.optBoolean("hasNewVersion")) ? 1 : 0);
        boolean needUpdate = (updateInfo != null && updateInfo.optBoolean("updateFlag"));
        parentT.setSp("needUpdate", needUpdate);

        if (1 == hasNewVersion) {
            parentT.setSp("hasShow", true);
            if (dialogUpdateApp == null) {
                dialogUpdateApp = new DialogUpdateApp(parentT, updateInfo, this);
                dialogUpdateApp.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A back press with repeat count 0 is consumed, so the back key does not
                        // close the update dialog; repeated key events return false.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getRepeatCount() == 0) {
                                return true;//消息不想让继续传递就返回true
                            }
                        }
                        return false;
                    }
                });
                // Together with the key listener, touches outside the dialog cannot cancel it
                // either.
                dialogUpdateApp.setCanceledOnTouchOutside(false);
                if(parentT.isValidContext(parentT)){
                    dialogUpdateApp.show();
                }
            }
        }
    }

    private void tryShowRateAppDialog(){
        // Shows the rate dialog only while the base data has needRate true and no alert was built
        // yet. goRate later sets needRate to false, so this check then fails.
        if(App.getInstance().getBaseData().optBoolean("needRate") && mRateAppAlert == null){
            mRateAppAlert  = new RateAppAlert( parentT, this);
            if(parentT.isValidContext(parentT)){
                mRateAppAlert.show();
            }
        }
    }

    @Override
    public void goRate(int type) {
        // Type 1 opens the app's detail page through launchAppDetail with the store package; any
        // other type just records that the button was not used.
        if(1 == type){
            isRateButton = true;
            parentT.launchAppDetail(  parentT.getPackageName(), "com.android.vending");
        }else {
            isRateButton = false;
        }

        // Task 6 sends isRateButton, so it must be set above before the request is started.
        executeWeb( 6, null );

        // Writes needRate=false into the in-memory base data and saves the whole object under
        // SP_APP_BASEDATA.
        parentT.addKeyValue2JsonObject(App.getInstance().getBaseData(), "needRate", false);
        parentT.setSp("SP_APP_BASEDATA", App.getInstance().getBaseData().toString());
    }

    /**
     * Mirrors onHiddenChanged; taskDone reads it so that home ad dialogs (tasks 25 and 31) are not
     * shown while the fragment is hidden.
     */
    private boolean isHiden;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiden = hidden;
    }
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        hideOrShowSelectCountryImg();
        // mainPageWillRefresh is a one-shot request: it is removed before the refresh, so each
        // time it is set triggers one reload.
        if(parentT.getSp("mainPageWillRefresh", false)){
            parentT.removeSp("mainPageWillRefresh");
            fetchHomeFlushData();
        }

        tryShowRateAppDialog();

        tryUpdateData();
        updateMsgReadStateUI();

        // Allows host dialogs while this page is visible; onSupportInvisible turns it back off.
        parentT.setIsShowDialog(true);

        // Task 28 loads the logistics tips 1000 ms after each time the page becomes visible.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeWeb( 28, null );
            }
        }, 1000);

    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        parentT.setIsShowDialog(false);
    }

    /**
     * Refreshes the home data (task 26), asks the tab pages to reload with REFRESH_PRODUCT_LIST,
     * and tells the pager adapter to rebuild its pages.
     */
    private void fetchHomeFlushData(){
        executeWeb( 26, null );
        EventBus.getDefault().post("REFRESH_PRODUCT_LIST");
        if(vpAdapter != null){
            vpAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same home reload as fetchHomeFlushData, but posts the click-home event to the tab pages and
     * leaves the pager adapter untouched.
     */
    private void fetchHomeFlushDataFromClickHomeBtn(){
        executeWeb( 26, null );
        EventBus.getDefault().post("REFRESH_PRODUCT_LIST_FROM_CLICK_HOME");
    }

    /**
     * Logged-out users see the country picker with the current country icon; logged-in users do
     * not.
     */
    private void hideOrShowSelectCountryImg() {

        if(!App.isLogin()){
            parentT.showView(selectCountryLayout);
            parentT.displayGifWithGlide(  parentT, selectCountryImg, parentT.getCountryIcon());
        }else {
            parentT.hideView( selectCountryLayout, true);
        }

    }

    /**
     * The login banner appears only when androidShowLoginAlert is on and the user is logged out.
     */
    private void updateHomeLoginView(){
        if(App.getInstance().getBaseData().optBoolean("androidShowLoginAlert")){
            if(parentT.isLogin()){
                parentT.hideView(loginLayout, true);
            }else {
                parentT.showView(loginLayout);
                parentT.addTextViewWithStringId( loginContentTxt, R.string.home_page_easy_login);
                parentT.addTextViewWithStringId( loginTxt,R.string.home_page_join);

                // The button width is the measured text width plus common_15 on each side; for
                // example, 120 + 2 × 45 = 210 px.
                int senWidth = (int) (loginTxt.getPaint().measureText(parentT.tvTxt(loginTxt)) + (getResources().getDimension(R.dimen.common_15) * 2));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(senWidth, parentT.getDimen(R.dimen.common_25));
                loginTxt.setLayoutParams(layoutParams);
            }
        }else {
            parentT.hideView(loginLayout, true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Starts the HomepageBrowse timer; onStop ends it with the permission properties.
        SensorsDataAPI.sharedInstance().trackTimerStart("HomepageBrowse");
        updateHomeLoginView();
        updateMsgReadStateUI();
        // A stored registration-completion payload is shown once: it is removed right after its
        // dialog is shown.
        if(parentT.isValidContext(parentT) && parentT.isLogin()  && StringUtils.isNotBlank( parentT.getSp("SP_REGISTER_COMPLETION", "") ) ){
            new RegisterCompleteDialog(parentT, AppUtil.toJsonObject( parentT.getSp("SP_REGISTER_COMPLETION", "") )).show();
            parentT.removeSp("SP_REGISTER_COMPLETION");
        }
    }

    private void updateMsgReadStateUI(){
        // The badge view is null until onCreateView binds it, and this method can be reached from
        // onEvent.
        if(msgUnreadCountTxt != null){
            if(parentT.getSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false) && parentT.isLogin()){
                parentT.showView(msgUnreadCountTxt);
                msgUnreadCountTxt.setBackgroundResource(R.drawable.red_circle);
            }else {
                parentT.hideView( msgUnreadCountTxt, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navi_top_search_layout:
                // On API 21 and above, search opens with a shared-element transition named
                // searchBtn; older versions start it with no transition animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Map<String,Object> map = new HashMap<>();
                    map.put("globalSearch", 1);
                    parentT.open(SearchT.class, map, ActivityOptions.makeSceneTransitionAnimation(parentT, v, "searchBtn" ).toBundle());
                }else {
                    Intent intent = new Intent(parentT, SearchT.class);
                    intent.putExtra("globalSearch", 1);
                    startActivity(intent);
                    parentT.overridePendingTransition(0, 0);
                }

                break;
            case R.id.navi_right_main_layout://右角消息按钮
                // A logged-out tap records HomeMsg as the registration source. The message list
                // opens only when checkLoginAndRegState returns true.
                if (!parentT.isLogin()) {

                    AppUtil.setSensor2Register("HomeMsg");
                }

                if(parentT.checkLoginAndRegState()){
                    Map<String,Object> map = new HashMap<>();
                    map.put("clickPosition","part1_4");
                    map.put("clickPositionName", "消息");
                    SensorsUtil.track("HomeClick", map);

                    open(ChatMessageListT.class);
                }
                break;
            case R.id.select_country_layout:
                // Clears isFromThirdPartReg before opening the country chooser.
                parentT.removeSp("isFromThirdPartReg");
                Map<String,Object> map = new HashMap<>();
                map.put("clickPosition","part80");
                map.put("clickPositionName", "HomeSelectCountry");
                SensorsUtil.track("HomeClick", map);
                SensorsUtil.track("SelectCountryPageView", "SelectCountryPageView_From" ,"SelectCountryHome");
                open(ChooseCountryT.class, false);
                break;
            case R.id.floating_layer_img:
                // Does nothing until App.gHomeData holds a floatingLayer object.
                if(App.gHomeData != null){
                    JSONObject floatingLayer = App.gHomeData.optJSONObject("floatingLayer");

                    if(null != floatingLayer){
                        HashMap<String,Object> hashMap = new HashMap<>();
                        // guideFloating 1 opens the target in a header-less web view tagged with
                        // the HomeFloat source. Otherwise the layer goes through adTapHandler, and
                        // popType 20 is logged as part60_3 instead of part0.
                        if(floatingLayer.optInt("guideFloating") == 1 ){
                            Map<String,Object> map1 = new HashMap<>();
                            map1.put("isNoHeader", true);
                            map1.put("url", parentT.addPageSource2Url(floatingLayer.optString("target"), "HomeFloat"));
                            map1.put("orderFrom", "Home_Float");
                            parentT.openWebView(map1);

                            hashMap.put("clickPosition","part70");
                            hashMap.put("clickPositionName", floatingLayer != null ? floatingLayer.optString("title") : "");
                            SensorsUtil.track("HomeClick", hashMap);
                        }else {
                            parentT.adTapHandler(floatingLayer, "Home_Banner_banner0");

                            hashMap.put("clickPositionName", floatingLayer != null ? floatingLayer.optString("title") : "");
                            if(floatingLayer.optInt("popType") == 20){
                                hashMap.put("clickPosition","part60_3");
                            }else {
                                hashMap.put("clickPosition","part0");
                            }
                            SensorsUtil.track("HomeClick", hashMap);
                        }
                    }

                }

                break;

            case R.id.login_txt:

                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("clickPosition","part60");
                hashMap.put("clickPositionName", "HomeLogin");
                SensorsUtil.track("HomeClick", hashMap);

                open(LoginAndRegContainerT.class);

                break;
            case R.id.scroll_top_img:
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if(behavior!=null&&behavior instanceof AppBarLayout.Behavior){
                    AppBarLayout.Behavior appBarLayoutBehavior = ((AppBarLayout.Behavior) behavior);
                    // Setting the offset to 0 snaps the app bar back to fully expanded, then hides
                    // the button that triggered it.
                    appBarLayoutBehavior.setTopAndBottomOffset(0);

                    parentT.hideView(scrollTopImg,true);
                }
                break;
            default:
                break;
        }

        // Auto-track runs for every clicked view, after whichever branch handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStop() {
        super.onStop();

        JSONObject properties = new JSONObject();
        // checkPermission4Sensors fills the properties that are sent with the end of the
        // HomepageBrowse timer.
        parentT.checkPermission4Sensors(properties);
        SensorsDataAPI.sharedInstance().trackTimerEnd("HomepageBrowse", properties);

    }
    /**
     * floatingLayerStyle 1 keeps the layout's size, and style 2 forces a 60 × 60 dp box; for any
     * other style the image is not touched. Both styles hide the image when the home data has no
     * floatingLayer.
     */
    private void updateFloatingLayer(){

        if(App.getInstance().getBaseData().optInt("floatingLayerStyle") == 1){
            //1.正常样式
            if(App.gHomeData == null || AppUtil.isNull( App.gHomeData.optJSONObject("floatingLayer") ) ){
                parentT.hideView(  floatingLayerImg, true);
            }else {
                parentT.showView(  floatingLayerImg);
                parentT.loadAndShowGif(parentT, floatingLayerImg, App.gHomeData.optJSONObject("floatingLayer").optString("src"));
            }
        }else if(App.getInstance().getBaseData().optInt("floatingLayerStyle") == 2){
            //2.小样式
            if(App.gHomeData == null || AppUtil.isNull( App.gHomeData.optJSONObject("floatingLayer") )){
                parentT.hideView(  floatingLayerImg, true);
            }else {
                parentT.showView(  floatingLayerImg);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( DensityUtil.dip2px(parentT, 60), DensityUtil.dip2px(parentT, 60));
                floatingLayerImg.setLayoutParams(layoutParams);
                parentT.loadAndShowGif(parentT, floatingLayerImg, App.gHomeData.optJSONObject("floatingLayer").optString("src"));
            }
        }
    }

    private void tryUpdateData(){

        // Refetches user info and message state only when more than 2 × 60 × 1000 = 120000 ms have
        // passed; a last update 180000 ms ago triggers it.
        if ((System.currentTimeMillis() - App.lastUpdateUserInfoTs) > 2 * 60 * 1000) {
            App.INSTANCE.tryFetchUserInfo();
            App.INSTANCE.tryFetchMsgReadState();
        }
    }

    /**
     * Maps each task id to one HttpService call and returns its HttpResult; ids not listed go to
     * BaseFragment.doTask. taskDone later receives the result under the same id.
     */
    @Override
    public HttpResult doTask(int taskId, Object... headers) throws Exception {
        if(6 == taskId) {
            return HttpService.remarkAppRate(isRateButton);
        } else if (7 == taskId){
            HashMap<String, Object> paramMap = new HashMap<>();
            // Requests the coupon item's target URL with an empty parameter map, which is why
            // homeGetCouponItem must already be set.
            return HttpService.doHttp(homeGetCouponItem.optString("target"), paramMap);
        }else if( 8 == taskId){
            return HttpService.getLastAppVersion();
        }else if( 9 == taskId){
            return HttpService.cancleUpdateDialog();
        }else if( 15 ==  taskId){
            return HttpService.getAppHomeBannerData();
        }else if( 16 ==  taskId){
            return HttpService.getAppHomeTradeData();
        }else if( 17 ==  taskId){
            return HttpService.getAppHomeData();
        }else if( 19 ==  taskId){
            // Takes the new timestamp before the request, but sends the last persisted
            // pushFBTimeNew, so the server is asked for orders since the previous saved point.
            pushFBTime = System.currentTimeMillis();
            return HttpService.getNewAccountPayedAmount(parentT.getLongSp("pushFBTimeNew", 0L));
        }else if( 20 ==  taskId){
            return HttpService.updateAccountFPDMeta();
        }else if( 21 ==  taskId){
            return HttpService.occurredPayment();
        }else if( 22 ==  taskId){
            return HttpService.isNewDeviceIn24Hour();
        }else if( 23 ==  taskId){
            return HttpService.jumph5Guide();
        }else if( 24 ==  taskId){
            return HttpService.guidePopups();
        }else if( 25 ==  taskId){
            return HttpService.getHomeAdBanner();
        }else if( 26 ==  taskId){
            return HttpService.getNewAppHomeData();
        }else if( 27 ==  taskId){
            return HttpService.getLanguageInfo();
        }else if( 28 ==  taskId){
            return HttpService.getAppHomePageTips();
        }else if( 29 ==  taskId){
            // headers[0] carries the tip id passed by the logistics banner click.
            return HttpService.readHomePageTips((String) headers[0]);
        }else if( 30 ==  taskId){
            return HttpService.getAccountRecommendProduct();
        }else if( 31 ==  taskId){
            return HttpService.getHomePops();
        }
        return super.doTask(taskId, headers);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // Every task, successful or not, clears the busy flag and stops the spinner, including
        // tasks that did not start a refresh.
        parentT.taskRunning = false;

        mSwipeRefreshLayout.setRefreshing(false);

        // A null result returns before BaseFragment.taskDone is called.
        if (result == null) return;

        if (result.isSuccess()) {
             // Stores the version info, then decides whether to show the update dialog.
             if(8 == taskId){
                updateInfo = AppUtil.toJsonObject((String) result.payload);
                tryShowUpdateAppDialog();
            }else if( 15 ==  taskId){
                 temHomeData = AppUtil.toJsonObject((String) result.payload);
                 // Records which user the home data was loaded for, or 0 when logged out.
                 parentT.setSp("SP_HOME_DATA_USERID", parentT.isLogin() ? App.getUserId_2() : 0);
             }else if( 16 ==  taskId){
                 JSONObject otherTemHomeData = AppUtil.toJsonObject((String) result.payload);
                 parentT.mergeJSONData(temHomeData, otherTemHomeData);
             }else if( 17 ==  taskId){
                 // Last part of the split load: it merges into temHomeData, publishes it as
                 // App.gHomeData, caches it, and redraws.
                 JSONObject otherTemHomeData = AppUtil.toJsonObject((String) result.payload);
                 parentT.mergeJSONData(temHomeData, otherTemHomeData);
                 App.gHomeData = temHomeData;
                 parentT.setSp("SP_CART_COUNT", otherTemHomeData.optInt("shopCartItemCount")+"");
                 if (App.gHomeData != null){
                     parentT.setSp("SP_HOME_DATA", App.gHomeData.toString());
                 }
                 updateHomeContent();

                 updateFloatingLayer();

            } else if(18 == taskId){
                // The payload is taken as a URL string and opened only when it is not blank.
                String gotoUrl = (String) result.payload;
                if (StringUtils.isNotBlank(gotoUrl)) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("url", gotoUrl);
                    parentT.openWebView(map);
                }
            } else if ( 19  ==  taskId){
                 payOrderDatas = AppUtil.toJsonArray((String) result.payload);

                // Only a non-empty order list moves the saved timestamp forward; an empty list
                // leaves pushFBTimeNew as it was.
                if(!AppUtil.isNull(payOrderDatas)){
                    //保存计算得到的时间戳
                    parentT.setSp("pushFBTimeNew", pushFBTime);

                    for(int i = 0; i < payOrderDatas.length(); i++){
                        JSONObject order = payOrderDatas.optJSONObject(i);
                        if(!AppUtil.isNull(order)){
                            // A blank USD amount falls back to "0", so a BigDecimal can still be
                            // built; for example, "12.50" logs a purchase of 12.50 USD.
                            String price = StringUtils.isNotBlank(order.optString("totalAmount4USDShow")) ? order.optString("totalAmount4USDShow"): "0";

                            //FaceBook Analytics统计
                            BigDecimal totalAmount = new BigDecimal(price);
                            Bundle params = new Bundle();
                            //用户ID
                            params.putLong("accountId", App.getUserId_2());
                            //订单号
                            params.putString("productOrderId", order.optString("productOrderId"));
                            //国家
                            params.putString("countryId", order.optString("countryId"));
                            // Each order is reported three times: as a purchase to the Facebook
                            // events logger, as a purchase event to Firebase Analytics, and as
                            // ClientFacebookTransdata to Sensors.
                            App.getInstance().getAppEventsLogger().logPurchase(totalAmount, Currency.getInstance("USD"), params);

                            //Firebase Analytics 统计
                            Bundle params4Firebase = new Bundle();
                            //用户ID
                            params4Firebase.putLong("accountId", App.getUserId_2());
                            //订单号
                            params4Firebase.putString("transaction_id", order.optString("productOrderId"));
                            //国家
                            params4Firebase.putString("countryId", order.optString("countryId"));

                            params4Firebase.putDouble("value", totalAmount.doubleValue());
                            params4Firebase.putString("currency", "USD");
                            App.getInstance().getFirebaseAnalytics().logEvent("purchase", params4Firebase);

                            Map<String,Object> map = new HashMap<>();
                            map.put("ClientFacebookTransdata_Process", "paid");
                            map.put("ClientFacebookTransdata_OrderId", order.optString("productOrderId"));
                            map.put("ClientFacebookTransdata_Amount", totalAmount.doubleValue());
                            SensorsUtil.track("ClientFacebookTransdata", map);
                        }
                    }
                }

            }else if(20 == taskId){

            }else if( 21 ==  taskId){
                JSONObject userData = AppUtil.toJsonObject((String) result.payload);
                // Registers an isNewUser property that Sensors reads on each event: 0 when
                // occurredPayment is true, otherwise 1, from the captured userData.
                SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
                    @Override
                    public JSONObject getDynamicSuperProperties() {
                        try {
                            return new JSONObject().put("isNewUser", userData.optBoolean("occurredPayment") ? 0 : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }else if( 22 ==  taskId){
                // Keeps the raw payload in preferences for later use by the user-guide code.
                parentT.setSp("SP_USER_GUIDE_CACHE_DATAS", (String) result.payload);
            }else if( 23 ==  taskId){
                JSONObject gotoPageData = AppUtil.toJsonObject((String) result.payload);
                // With jumpH5 true, the saved follow button URL opens tagged with the HomePopup
                // source. Otherwise the native user guide is considered.
                if(gotoPageData.optBoolean("jumpH5")){
                    if(!AppUtil.isNull(followBtnData)){
                        Map<String,Object> map = new HashMap<>();
                        map.put("url",  parentT.addPageSource2Url( followBtnData.optString("value"), "HomePopup") );
                        map.put("isNoHeader", true);
                        parentT.openWebView(map);
                    }
                }else {
                    showUserGuideView();
                }
            }else if( 24 ==  taskId){
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                // The assistant dialog needs showPopups true and SP_SELECT_NOT_GHANA false.
                if(data.optBoolean("showPopups") && !parentT.getSp("SP_SELECT_NOT_GHANA", false)){
                    mDialogAssistant = new DialogAssistant(parentT, data, this);
                    if(parentT.isValidContext(parentT)){
                        mDialogAssistant.show();
                    }
                }
            }else if( 25 ==  taskId){
                JSONObject data = AppUtil.toJsonObject((String) result.payload);

                if(!AppUtil.isNull(data)){
                    DialogHomeAd homeAD = new DialogHomeAd(parentT, data);
                    // The ad dialog is built, but shown only when the fragment is not hidden,
                    // isSameCountry is false, and the context is valid.
                    if(!isHiden && !parentT.getSp("isSameCountry", false) && parentT.isValidContext(parentT)){
                        homeAD.show();
                    }
                }
            }else if( 26 ==  taskId){
                JSONObject other = AppUtil.toJsonObject((String) result.payload);
                // Unlike task 17, this replaces App.gHomeData entirely with the new payload
                // instead of merging.
                App.gHomeData = other;
                parentT.setSp("SP_CART_COUNT", other.optInt("shopCartItemCount")+"");
                if (App.gHomeData != null){
                    parentT.setSp("SP_HOME_DATA", App.gHomeData.toString());
                }
                updateHomeContent();

                updateFloatingLayer();

                // A newer baseVersion forces a base-data refetch; for example, 12 against a stored
                // 11 refetches, while 11 against 11 does not.
                if(other.optLong("baseVersion") > parentT.getLongSp("SP_APP_BASEDATA_VERSION", 0)){
                    App.forceTryFetchBaseData= true;
                    App.getInstance().tryFetchBaseData(6);
                }

            }else if( 27 ==  taskId){
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                if(StringUtils.isNotBlank(data.optString("needChangeLanguage"))){
                    // Saves the requested language, and only if it differs from the one stored
                    // before does it refetch base data, categories, filters and copy, then restart
                    // through goMain.
                    String oldLanguage = parentT.getSp("SP_APP_LANGUAGE", "");
                    parentT.setSp("SP_APP_LANGUAGE", data.optString("needChangeLanguage"));
                    if(!oldLanguage.equals(parentT.getSp("SP_APP_LANGUAGE", ""))){
                        App.forceTryFetchBaseData = true;
                        App.getInstance().tryFetchBaseData(9);
                        App.getInstance().tryFetchNewCategory();
                        App.getInstance().tryFetchSearchFilterCategory();
                        App.getInstance().tryFetchCopywriting();
                        parentT.goMain();
                    }
                }
            }else if( 28 ==  taskId){
                // Non-empty tips fill the self-pick banner; an empty or null list hides it.
                JSONArray data = AppUtil.toJsonArray((String) result.payload);
                if(!AppUtil.isNull(data)){
                    updateLogisticsRemindView(data);
                }else {
                    parentT.hideView( selfPickBanner, true);
                }


            }else if( 30 ==  taskId){
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                if(parentT.isValidContext(parentT) && !AppUtil.isNull(data)){
                    new DialogAccountRecommend( parentT, data).show();
                }
            }else if( 31 ==  taskId){
                JSONArray arrayData = AppUtil.toJsonArray((String) result.payload);
                // Walks the pop-ups from last to first, so the first entry's dialog is shown last.
                // popType 20, 10 and 30 each map to a dialog class, and other types are skipped.
                for(int i = arrayData.length() - 1; i >= 0; i--){
                    JSONObject data = arrayData.optJSONObject(i);
                    if(data.optInt("popType") == 20){
                        new DialogNewUserOffer(parentT, data).show();
                    }else if(data.optInt("popType") == 10){
                        DialogHomeAd homeAD = new DialogHomeAd(parentT, data);
                        if(!isHiden && !parentT.getSp("isSameCountry", false) && parentT.isValidContext(parentT)){
                            homeAD.show();
                        }
                    }else if(data.optInt("popType") == 30){
                        DialogEarnCoins earnCoins = new DialogEarnCoins(parentT, data);
                        if(parentT.isValidContext(parentT)){
                            earnCoins.show();
                        }
                    }
                }
            }

        } else {
            // Failures show the server message as a toast, except for task 11.
            if(11 != taskId){
                parentT.toast(result.returnMsg);
            }
        }

        // The base handler runs after every non-null result, whether it succeeded or failed.
        super.taskDone(taskId, result);
    }

    public void refreshDatas() {
        // Turns the spinner on before the reload; taskDone turns it off when any task finishes.
        mSwipeRefreshLayout.setRefreshing(true);
        fetchHomeFlushData();
    }

    /**
     * Draws the cached home data right away if there is any, then refreshes it from the network.
     */
    private void loadData() {
        if(App.gHomeData != null){
            updateHomeContent();
        }
        refreshDatas();
    }

    private void initUserGuideView() {
        guideViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the finger-down and finger-up positions; a swipe upward of 150 px or
                // more dismisses the guide.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = (int) event.getY();
                    ALog.d("startY--->" + startY);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endY = (int) event.getY();
                    ALog.d("endY---------->" + endY);

                }

                ALog.d("startY--->" + startY + "   endY---------->" + endY);
                // For example, startY 900 and endY 700 give 200 ≥ 150: the guide is hidden and
                // both M0TGuideClicked and initCountryData are saved, so showUserGuideView skips
                // it afterwards.
                if (endY != 0 && (startY - endY) >= 150) {
                    parentT.hideView(guideViewLayout, true);
                    parentT.setSp("M0TGuideClicked", true);

                    parentT.setSp("initCountryData", true);

                }
                // Returning true consumes every touch on the guide, so nothing beneath it receives
                // them.
                return true;
            }
        });
    }

    /**
     * Fills the self-pick banner with the tips. The adapter and the click listener share the same
     * list, so a removal shows up on the next notify.
     */
    private void updateLogisticsRemindView(JSONArray data) {
        parentT.showView( selfPickBanner);


        List<JSONObject> all = AppUtil.toArray(data);
        final SelfPickTipsAdapter adapter = new SelfPickTipsAdapter(all);
        selfPickBanner.setAdapter( adapter)
            .addBannerLifecycleObserver(this)
            .addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        selfPickBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                JSONObject bnd = all.get( position);
                if(!AppUtil.isNull(bnd)){
                    // Marks the tip as read with task 29, passing its id as the request header
                    // value.
                    executeWeb( 29, null, bnd.optString("id"));
                }
                parentT.adTapHandler( bnd);
                // Tips flagged hideAfterClick are removed from the shared list and the banner is
                // redrawn without them.
                if(bnd.optBoolean("hideAfterClick")){
                    all.remove(bnd);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateStarShop(JSONObject data){
        int screenWidth = DeviceInfo.getScreenWidth( parentT);
        // The height uses an int division first: 1080 / 180 = 6, times 128 = 768 px. A 1079 px
        // width gives 5 × 128 = 640.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( screenWidth, (int) (((screenWidth / 180 ) * 128) + 0.5f));
        starShopBgImg.setLayoutParams(layoutParams);
        parentT.displayGifWithGlide(  parentT, starShopBgImg, data.optString("backGroundImg"));
        starShopTitleTxt.setText( data.optString("portTitle"));


        // Builds the star-shop carousel from appHomeStoreListVOList and ties the banner to this
        // fragment's lifecycle.
        List<JSONObject> all = AppUtil.toArray( data.optJSONArray("appHomeStoreListVOList"));
        final StarShopAdapter adapter = new StarShopAdapter(all, parentT);
        starShopBanner.setAdapter( adapter)
            .addBannerLifecycleObserver(this)
            .addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        // A tap opens the store page with the item's storeId and goStoreTag 12.
        starShopBanner.setOnBannerListener(new OnBannerListener<JSONObject>() {

            @Override
            public void OnBannerClick(JSONObject data, int position) {
                if(!AppUtil.isNull(data)){
                    Map<String,Object> map = new HashMap<>();
                    map.put("sellerId", data.optString("storeId"));
                    map.put("goStoreTag", 12);
                    open(StoreDT.class, map);
                }
            }
        });

        starShopBanner.setIndicator( indicator, false);
        // Attaches the shared indicator view and the gallery effect after the adapter is set.
        starShopBanner.setBannerGalleryEffect(50, 10);
    }

    /**
     * Redraws each home section from App.gHomeData. Each section is guarded by its own key: some
     * sections are hidden when their key is empty, while the grid, the picks list and the floors
     * keep their last adapter.
     */
    private void updateHomeContent(){

        int screenWidth = DeviceInfo.getScreenWidth( parentT);
        if(!AppUtil.isNull(App.gHomeData) && !AppUtil.isNull(App.getHomeDatas( "homePageBanner"))){
            // The banner height uses a 101/180 ratio with int division; a 1080 px width gives 6 ×
            // 101 = 606 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( screenWidth, (int) (((screenWidth / 180 ) * 101) + 0.5f));
            mBanner.setLayoutParams(layoutParams);

            bannerUrls.clear();
            final JSONArray datas = App.getHomeDatas( "homePageBanner");
            for (int i = 0; datas != null && i < datas.length(); i++) {
                bannerUrls.add( datas.optJSONObject(i).optString("src"));
            }

            BannerImgAdapter adapter = new BannerImgAdapter( bannerUrls);
            mBanner.setAdapter( adapter)
                .addBannerLifecycleObserver(this)
                .setIndicator(new CircleIndicator( parentT))
                .setOnBannerListener(new OnBannerListener<String>() {

                    @Override
                    public void OnBannerClick(String data, int position) {
                        JSONObject bannerData = datas.optJSONObject(position);
                        // Click tracking uses a 1-based position: position 0 becomes
                        // Home_Banner_banner1 and part10_1. orderFrom is written into the banner
                        // JSON before adTapHandler reads it.
                        parentT.addKeyValue2JsonObject(bannerData, "orderFrom", "Home_Banner_banner" + (position + 1));

                        HashMap<String,Object> hashMap = new HashMap<>();
                        hashMap.put("clickPosition","part10_" + (position + 1));
                        hashMap.put("clickPositionName", bannerData.optString("title"));
                        hashMap.put("clickPositionID", bannerData.optLong("id")+"");
                        SensorsUtil.track("HomeClick", hashMap);

                        parentT.adTapHandler(bannerData);
                    }
                });
        }

        // A new grid adapter is created on each redraw and filled with the activity zone items.
        if(!AppUtil.isNull(App.getHomeDatas( "activityZone"))){
            mHomeCirclesAdapter = new HomeCirclesAdapter(parentT);
            mCustomGridView.setAdapter(mHomeCirclesAdapter);
            mHomeCirclesAdapter.fillNewData( App.getHomeDatas( "activityZone"));
        }

        // The star-shop block is shown and built only when appHomeStorePortVO is present.
        if(!AppUtil.isNull(App.getHomeData2Object( "appHomeStorePortVO"))){
            parentT.showView(  homeStarShopLayout);
            updateStarShop(App.getHomeData2Object( "appHomeStorePortVO"));
        }else {
            parentT.hideView(  homeStarShopLayout, true);
        }

        // Only the first homeHotPortal entry is used, and only if its src is not blank.
        if(!AppUtil.isNull(App.getHomeDatas( "homeHotPortal"))){
            final JSONObject each = App.getHomeDatas( "homeHotPortal").optJSONObject(0);
            if(StringUtils.isNotBlank(each.optString("src"))  ){
                parentT.showView(  activityEnterImg);
                // Uses an 11/36 ratio with int division; a 1080 px width gives 30 × 11 = 330 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( screenWidth, (int) (((screenWidth / 36 ) * 11) + 0.5f));
                activityEnterImg.setLayoutParams(layoutParams);
                parentT.loadAndShowGif(parentT, activityEnterImg, each.optString("src"));
                activityEnterImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //程序埋点
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("clickPosition","part15");
                        map.put("clickPositionName", each.optString("title"));
                        map.put("clickPositionID", each.optString("id"));
                        SensorsUtil.track("HomeClick", map);

                        parentT.homeBtnClick(each, 0, "Home_hotPortal");

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }else {
                parentT.hideView(  activityEnterImg, true);
            }
        }else{
            parentT.hideView(activityEnterImg, true);
        }

        // A new adapter is created for the picks list each time its data is present.
        if(!AppUtil.isNull(App.getHomeDatas( "jaldalioPicksList"))){
            mJaldalioPicksAdapter = new JaldalioPicksAdapter(parentT);
            mCustomListView.setAdapter(mJaldalioPicksAdapter);
            mJaldalioPicksAdapter.fillNewData( App.getHomeDatas( "jaldalioPicksList"));
        }

        // The coupon image uses the same 11/36 sizing, and a tap passes the item to
        // refreshGetCouponItem.
        if(!AppUtil.isNull(App.getHomeDatas( "homeCoupon"))) {

            final JSONObject each = App.getHomeDatas( "homeCoupon").optJSONObject(0);
            if (StringUtils.isNotBlank(each.optString("src"))) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( screenWidth, (int) (((screenWidth / 36) * 11) + 0.5f));
                activityGetCouponImg.setLayoutParams(layoutParams);
                parentT.displayGifWithGlide(parentT, activityGetCouponImg, each.optString("src"));

                activityGetCouponImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshGetCouponItem(each);

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                parentT.hideView(activityGetCouponImg, true);
            }
        }else{
            parentT.hideView(activityGetCouponImg, true);
        }

        if(!AppUtil.isNull( App.gHomeData) && !AppUtil.isNull( App.getHomeDatas( "flashSaleProduct"))){
            parentT.showView(  homeFlashSaleLayout);
            // The flash-sale view is created once and then reused. When its timer runs out it
            // reloads the home data, which redraws this section.
            if(mFlashSaleView == null){
                mFlashSaleView = new FlashSaleView(parentT, new FlashSaleView.FlashSaleListener() {
                    @Override
                    public void onTimeOut() {
                        fetchHomeFlushData();
                    }
                });
            }
            mFlashSaleView.initView( homeFlashSaleLayout,  App.gHomeData);
        }else {
            parentT.hideView(  homeFlashSaleLayout, true);
        }


        // A new adapter is created for the floor cards each time they are present.
        if(!AppUtil.isNull(App.getHomeDatas( "floorCards"))){
            mHomeFloorAdapter = new HomeFloorAdapter(parentT);
            floorListview.setAdapter(mHomeFloorAdapter);
            mHomeFloorAdapter.fillNewData( App.getHomeDatas( "floorCards"));
        }

        // Tabs are rebuilt when either tab array has entries; indexCategory entries come before
        // the second array.
        if(!AppUtil.isNull(App.getHomeDatas( "indexCategory")) || !AppUtil.isNull(App.getHomeDatas( "kukumallHomeConfigDtos"))){
            final JSONArray indexCategory = App.getHomeDatas( "indexCategory");
            final JSONArray kukumallHomeConfigDtos  = App.getHomeDatas( "kukumallHomeConfigDtos");


            mHomeTabList.clear();
            parentT.showView(  toolbarTab);
            toolbarTab.removeAllTabs();
            for (int i = 0; indexCategory != null && i < indexCategory.length(); i++) {
                final JSONObject each = indexCategory.optJSONObject(i);
                mHomeTabList.add(each);
            }

            for (int i = 0; kukumallHomeConfigDtos != null && i < kukumallHomeConfigDtos.length(); i++) {
                final JSONObject each = kukumallHomeConfigDtos.optJSONObject(i);
                mHomeTabList.add(each);
            }


            // The first pass creates the pager adapter; later passes reuse it through updateData
            // and notifyDataSetChanged.
            if(vpAdapter == null){
                vpAdapter = new HomeProductPagerAdapter(getChildFragmentManager(), parentT, mHomeTabList, null);
                mViewPager.setAdapter(vpAdapter);
            }else {
                vpAdapter.updateData(mHomeTabList);
                vpAdapter.notifyDataSetChanged();
            }

            // The previous listener pair is removed before new ones are added, so repeated redraws
            // leave exactly one pager listener and one tab listener.
            if (mOnPageChangeListener != null) {
                mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
            }
            if (mOnTabSelectedListener != null) {
                toolbarTab.removeOnTabSelectedListener(mOnTabSelectedListener);
            }

            // These two listeners keep the tab bar and the pager in sync in both directions.
            mOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(toolbarTab);
            mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            mOnTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                }
            };
            toolbarTab.addOnTabSelectedListener(mOnTabSelectedListener);

            // Adds one tab per entry, titled with its "name", in the same order the pager adapter
            // receives the list.
            for (int i = 0; i < mHomeTabList.size(); i++) {
                JSONObject homeTabItem = mHomeTabList.get(i);
                toolbarTab.addTab(toolbarTab.newTab().setText(homeTabItem.optString("name")));
            }
        }
    }


    /**
     * Saves the item for doTask, then branches on its type.
     */
    public void refreshGetCouponItem(JSONObject item){
        homeGetCouponItem = item;
        // Type 0 requests the item's target through task 7. Other types navigate: a "banner"
        // prefix opens a native page, an http prefix opens a web view, and any other target does
        // nothing.
        if(item.optLong("type") == 0){
            executeWeb( 7, null);
        }else {
            String target = item.optString("target");
            if(target.startsWith("banner")){
                parentT.goNativePage( target, "Home_getCoupon", 0);
            }else if(target.startsWith("http") || target.startsWith("https")){
                Map<String,Object> map = new HashMap<>();
                map.put("title", item.optString("title"));
                map.put("url", target);
                map.put("orderFrom", "Home_getCoupon");
                parentT.openWebView(map);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1021 is the one onFollow uses to open login. With result 2010, this closes
        // the assistant, runs task 23 if logged in, and reloads the home data.
        if (requestCode == 1021 && resultCode == 2010) {
            if (mDialogAssistant != null) {
                mDialogAssistant.dismiss();
            }

            if(parentT.isLogin()){
                executeWeb( 23, null);
            }
            refreshDatas();

            hideOrShowSelectCountryImg();
        }

    }

    /**
     * Saves the follow data for task 23. A logged-in user goes straight to its URL; otherwise
     * login opens with request code 1021, and onActivityResult picks up from there.
     */
    @Override
    public void onFollow(JSONObject data) {
        followBtnData = data;
        if(parentT.isLogin()){
            Map<String,Object> map = new HashMap<>();
            if(!AppUtil.isNull(data)){
                map.put("url",  data.optString("value"));
                map.put("isNoHeader", true);
                parentT.openWebView(map);
            }
        }else {
            open(LoginAndRegContainerT.class, 1021, "loginFinsh", true);
        }
    }

    /**
     * The assistant's no-skip choice falls through to the native user guide.
     */
    @Override
    public void onNoSkip() {
        showUserGuideView();
    }

    private void showUserGuideView(){
        // Once initCountryData is set (by the guide swipe), this method does nothing at all.
        if( !parentT.getSp("initCountryData", false)){
            // The guide shows only if the host approves the guide data and it was never swiped
            // away. Its image and text are each shown only when their strings are not blank.
            if(parentT.isShowNativeUserGuide( parentT.getUserGuideData()) &&  !parentT.getSp("M0TGuideClicked", false)){
                parentT.showView( guideViewLayout);
                if(StringUtils.isNotBlank(parentT.getUserGuideData().optString("homeImgUrl"))){
                    parentT.showView(tagImg);
                    parentT.displayGifWithGlide( parentT, tagImg, parentT.getUserGuideData().optString("homeImgUrl"));
                }else {
                    parentT.hideView(tagImg,true);
                }

                if(StringUtils.isNotBlank(parentT.getUserGuideData().optString("homeAlertMessage"))){
                    parentT.showView(tagTxt);
                    tagTxt.setText(parentT.getUserGuideData().optString("homeAlertMessage"));
                }else {
                    parentT.hideView(tagTxt, true);
                }
            }else {
                parentT.hideView(guideViewLayout, true);
            }
        }
    }

    /**
     * Reports a cancelled update dialog to the server through task 9.
     */
    @Override
    public void updateCancle() {
        executeWeb( 9, null);
    }

    @Subscribe
    public void onEvent(String event) {
        if (event.equals("UNREAD_IM_MESSAGE_EVENT")) {
            updateMsgReadStateUI();
        }else if(event.equals("REFRESH_HOME_DATA_EVENT")){
            fetchHomeFlushDataFromClickHomeBtn();
        }else if(event.equals("ACCOUNT_RECOMMEND_PRODUCT_EVENT1")){
            JSONObject data = AppUtil.toJsonObject(parentT.getSp("SP_ACCOUNT_RECOMMEND_PRODUCT", ""));
            if(parentT.isValidContext(parentT) && !AppUtil.isNull(data)){
                new DialogAccountRecommend( parentT, data).show();
            }
        }else if(event.equals("ASSIST_BACK_HOME")){
            refreshDatas();
        }else if(event.equals("REFRESH_HOME_PRODUCT_LIST_END")){
            // End of the tab-list refresh: clears the busy flag set in onRefresh and stops the
            // spinner.
            parentT.taskRunning = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Unregisters after the base teardown, pairing the register call in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void update() {

    }
}
