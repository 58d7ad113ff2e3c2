/*
 * Shows the user's wish list as an expandable list grouped by how long ago each item was added,
 * and shows a plain list of recommended products instead when the wish list is empty. Requests go
 * through executeWeb with an action number, run in doTask and come back in taskDone. taskDone
 * fills shared JSON state (raw items, groups, children by group id) and switches between the two
 * pull-to-refresh lists using isFromNoData. Edit mode, driven by flag, lets items be checked and
 * deleted. Add-to-cart either adds directly or goes to checkout, detouring through phone
 * verification when pre-checkout fails. A promotion tip card, a header banner, and the category
 * and option filters all feed into the list query.
 */
package com.jaldalio.lite.t.m0;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.android.widgets.ListProgressView;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshExpandableListView;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.ShopAdapter;
import com.jaldalio.lite.t.adapter.ShopCartInvalidAdapter;
import com.jaldalio.lite.t.adapter.WishListAdapter;
import com.jaldalio.lite.t.dialog.CartSKUPop;
import com.jaldalio.lite.t.dialog.DialogCoupons;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.WishListFilterCategoryPop;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.sub.AboutUsT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.user.VerifyMobileT;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表
 */

public class WishListT extends SNSShareT implements WishListAdapter.ModifyCountInterface,
        WishListAdapter.CheckInterface, WishListAdapter.GoStoreInterface, WishListAdapter.GoProductDTInterface,
        WishListAdapter.SelectCouponInterface, WishListAdapter.TapStoreDialogInterface,
        WishListAdapter.Add2CartInterface, CartSKUPop.ConfirmSKUListener, AbsListView.OnScrollListener,
        ShopItemClickListener, EnterQuantityAlert.UpdateQuantityListener, View.OnClickListener, ShopCartInvalidAdapter.GoProductFromInvalidInterface, WishListAdapter.FindSimilarInterface, WishListFilterCategoryPop.CategorySelectListener, ScreenAutoTracker, TouchListener, ITimerListener, WishListAdapter.ShareInterface {
    /**
     * Inner list of mPullToRefreshExpandableListView; it carries header A and footer A and shows
     * the grouped wish list.
     */
    private ExpandableListView mExpandableListView;
    FrameLayout mRootView;
    /**
     * Two header/footer pairs are built from the same layout: A for the wish-list view and B for
     * the recommendation view. Each list therefore has its own banner, empty hint and loading
     * footer, and code that changes one header usually changes both.
     */
    private View mHeaderViewA;
    private ListProgressView mFooterViewA;
    private View mHeaderViewB;
    private ListProgressView mFooterViewB;
    private ImageView headerBgImg;
    private LinearLayout noDatasLayout;
    TextView naviRightTxt;
    ImageView naviRightImg;
    private TextView gotItTxt;
    private ImageView headerBgImgB;
    private LinearLayout noDatasLayoutB;
    private TextView gotItTxtB;
    private WishListAdapter mWishListAdapter;
    /**
     * Group rows in display order, rebuilt by groupingDatas; each has groupId, groupName, layout
     * flags and, once checked, isChoosed.
     */
    private JSONArray mStoreGroups;
    /**
     * Children of each group keyed by groupId (100 to 500 from groupingDatas); the adapter and
     * every selection and deletion loop look items up here by the group's id.
     */
    private Map<Long, JSONArray> mGoodsChildren = new HashMap<>();
    private Map<Long, JSONArray> mAssumeChildren = new HashMap<>();

    /**
     * Every wish-list item loaded so far across pages: replaced on a fresh load, appended to on
     * load-more, and trimmed when items are deleted. Null means nothing has been loaded yet, which
     * makes loadDatas request the list.
     */
    private JSONArray wishListRawDatas;
    TextView checkoutBtn;
    private LinearLayout mightLikeLayout;
    private LinearLayout wishlistHintLayout;
    /**
     * Edit-mode state. 0 shows the delete icon, and 1 shows the Done text and the bottom delete
     * bar. 2 is set after returning from a recommended product (request 301); it displays like 0
     * and becomes 1 on the next header tap, because (2 + 1) % 2 is 1.
     */
    private int flag = 0;
    private ImageView noDatasImg;
    private ImageView noDatasImgB;
    TextView naviTitleTxt;
    /**
     * Item id to its stockSelected for every checked item, rebuilt by calucate.
     */
    private Map<Long, Long> map = new HashMap<>();
    /**
     * Item ids sent by the removal requests (actions 19 and 20), joined with commas by
     * list2String; refilled by calucate, deleteCartItem and the clear-all handler.
     */
    private List<String> deleteProductIds = new ArrayList<>();
    CheckBox allChekbox;
    private DialogCoupons mDialogCoupons;
    private JSONArray productCouponList;
    private int selectPos;
    private DialogFreeShip mDialogFreeShip;
    CheckBox cb1;
    CheckBox cb2;
    TextView tvTip;
    ImageView ivTip;
    LinearLayout llTips;
    private LinearLayout mightLikeLayoutB;
    private LinearLayout wishlistHintLayoutB;
    private String source = "";
    private int deleteProductFromShopIndex;
    private int deleteProductIndex;
    /**
     * True while the recommendation list is shown instead of the wish list; scroll paging, item
     * deletion, scroll-to-top and refresh all pick their list from it.
     */
    private boolean isFromNoData;
    private JSONObject selectProduct;
    private JSONObject deleteProductFromShop;
    private JSONObject goSelectStore;
    private List<JSONObject> selectProductList = new ArrayList<>();
    private JSONObject data;
    /**
     * Page numbers for the wish list and the recommendation list; each resets to 1 on
     * pull-to-refresh and is increased in doTask only for a load-more while haveMore is set.
     */
    private int page = 1;
    private boolean loadMore;
    /**
     * Set from whether the last page returned any items. One flag is shared by both lists, so it
     * reflects whichever list answered most recently.
     */
    private boolean haveMore;
    private ShopAdapter mShopAdapter;
    private ListView mListView;
    private int assumePage = 1;
    private JSONArray assumeLikeDatas;
    private JSONArray mAssumeGroups;
    /**
     * Records how the SKU was chosen before pre-checkout: 1 means the only SKU was taken with
     * quantity 1, and 2 means the SKU pop supplied a quantity in skuNumber.
     */
    private int selectSkuFlag;
    private JSONObject selectSku;
    private String skuNumber;
    private JSONObject transType;
    private WishListFilterCategoryPop mWishListFilterCategoryPop;
    private long startTime;
    private JSONObject banner;
    /**
     * Set once the user swipes the tip card away, so the timer does not slide it out again.
     */
    private boolean isStartAnimator;
    LinearLayout cbLayout1;
    LinearLayout cbLayout2;
    private JSONObject selectCategory;
    private int totalCount;
    private JSONObject selectedProduct;
    private JSONObject tipsData;
    private JSONArray categorys;
    TextView filterTxt1;
    TextView filterTxt2;
    CardView cvTip;
    LinearLayout rvContentLl;
    ImageView scrollTopImg;
    ImageView naviLeftImg;
    private Timer mTimer;
    private JSONObject deleteProduct;
    private JSONArray invalidDatas;
    private JSONArray filterArrays;
    ImageView cartTopBgImg;
    CustomGestureView gestureView;
    /**
     * Makes the tip request (action 25) go out only once, after the first successful wish-list
     * load.
     */
    private boolean hasTips;
    LinearLayout topBgLayout;
    TextView sortTxt;

    PullToRefreshListView mPullToRefreshListView;

    PullToRefreshExpandableListView mPullToRefreshExpandableListView;

    /**
     * Adds the sort-layout click, sets the title, and prepares both right-hand controls: a 40 dp
     * delete icon for view mode and Done text for edit mode. loadDatas and onClick decide which of
     * the two is visible.
     */
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        findViewById(R.id.sort_layout).setOnClickListener(this);
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.wish_list_title));
        hideViewId(R.id.navi_top_bottom_line, true);
        naviRightImg.setImageDrawable(new IconicsDrawable(INSTANCE).icon(EcIconics.kuu_md_btn_delete).color(getResources().getColor(R.color.color_22)).sizeDp(40));
        addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.done_txt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both pull-to-refresh lists live in this layout; only one is visible at a time.
        setContentView(R.layout.signle_pull_to_refresh_expandablelistview);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        topBgLayout = (LinearLayout) findViewById(R.id.navi_top_bg_layout);
        cartTopBgImg = (ImageView) findViewById(R.id.cart_top_bg);
        naviRightTxt = (TextView) findViewById(R.id.navi_right_txt);
        naviLeftImg = (ImageView) findViewById(R.id.navi_left_img);
        naviRightImg = (ImageView) findViewById(R.id.navi_right_img);
        naviTitleTxt = (TextView) findViewById(R.id.navi_title_txt);
        checkoutBtn = (TextView) findViewById(R.id.product_checkout_btn);
        allChekbox = (CheckBox) findViewById(R.id.all_chekbox);
        cb1 = (CheckBox) findViewById(R.id.check_box1);
        cb2 = (CheckBox) findViewById(R.id.check_box2);
        cbLayout1 = (LinearLayout) findViewById(R.id.cb_layout1);
        cbLayout2 = (LinearLayout) findViewById(R.id.cb_layout2);
        rvContentLl = (LinearLayout) findViewById(R.id.rv_content);
        scrollTopImg = (ImageView) findViewById(R.id.scroll_top_img);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_to_refresh_expandable_listview);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        sortTxt = (TextView) findViewById(R.id.sort_txt);
        filterTxt1 = (TextView) findViewById(R.id.filter_txt1);
        filterTxt2 = (TextView) findViewById(R.id.filter_txt2);
        cvTip = (CardView) findViewById(R.id.cv_tip);
        gestureView = (CustomGestureView) findViewById(R.id.cgv);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivTip = (ImageView) findViewById(R.id.iv_tip);
        llTips = (LinearLayout) findViewById(R.id.ll_tip);

        // Every click registered here ends up in onClick, which switches on the view id.
        findViewById(R.id.navi_right_txt).setOnClickListener(this);
        findViewById(R.id.navi_right_img).setOnClickListener(this);
        findViewById(R.id.product_checkout_btn).setOnClickListener(this);
        findViewById(R.id.all_chekbox).setOnClickListener(this);
        findViewById(R.id.total_txt).setOnClickListener(this);
        findViewById(R.id.cb_layout1).setOnClickListener(this);
        findViewById(R.id.cb_layout2).setOnClickListener(this);
        findViewById(R.id.scroll_top_img).setOnClickListener(this);
        initNaviHeadView();

        initTextFont(R.id.total_txt);
        initTextFont(R.id.product_checkout_btn);
        initTips();
        // Footers show the loading and no-more states during paging.
        mFooterViewA = new ListProgressView(INSTANCE);
        mFooterViewA.setPageType(ListProgressView.PageType.Both);
        mFooterViewB = new ListProgressView(INSTANCE);
        mFooterViewB.setPageType(ListProgressView.PageType.Both);
        mHeaderViewA = inflateView(R.layout.wishlist_header_view);
        headerBgImg = mHeaderViewA.findViewById(R.id.store_bg_img);
        noDatasLayout = mHeaderViewA.findViewById(R.id.no_data_hint_layout);
        noDatasImg = mHeaderViewA.findViewById(R.id.no_data_hint_img);
        mightLikeLayout = mHeaderViewA.findViewById(R.id.might_like_layout);
        wishlistHintLayout = mHeaderViewA.findViewById(R.id.wishlist_header_hint_layout);
        gotItTxt = mHeaderViewA.findViewById(R.id.got_it_txt);
        // Banner clicks use the banner object loaded by action 30; before that response arrives,
        // banner is null and the click is only tracked.
        headerBgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing by banner target. "banner…" opens a native page, http or https opens a
                // web view, and anything containing "aboutJaldalio" opens AboutUsT. A blank target is
                // only tracked.
                if (banner != null) {
                    SensorsUtil.track("WishlistBannerclick");
                    String url = banner.optString("target");
                    if (StringUtils.isBlank(url)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", banner.optString("title"));
                    map.put("url", url);
                    if (url.startsWith("banner")) {
                        // The order-from label tells the next page whether this screen was opened
                        // with wishListTag 1 or not.
                        goNativePage(url, getIntentInt("wishListTag") == 1 ? "WishList_MyJaldaLio_FromBanner" : "WishList_Home_FromBanner", 0);
                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        map.put("orderFrom", getIntentInt("wishListTag") == 1 ? "WishList_MyJaldaLio_FromBanner" : "WishList_Home_FromBanner");
                        openWebView(map);
                    } else if (url.contains("aboutJaldalio")) {
                        open(AboutUsT.class);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Either got-it button hides the hint in both headers, so the two lists stay consistent.
        gotItTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(wishlistHintLayout, true);
                hideView(wishlistHintLayoutB, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mHeaderViewB = inflateView(R.layout.wishlist_header_view);
        headerBgImgB = mHeaderViewB.findViewById(R.id.store_bg_img);
        noDatasLayoutB = mHeaderViewB.findViewById(R.id.no_data_hint_layout);
        noDatasImgB = mHeaderViewB.findViewById(R.id.no_data_hint_img);
        mightLikeLayoutB = mHeaderViewB.findViewById(R.id.might_like_layout);
        wishlistHintLayoutB = mHeaderViewB.findViewById(R.id.wishlist_header_hint_layout);
        gotItTxtB = mHeaderViewB.findViewById(R.id.got_it_txt);
        // Same banner routing as header A, for the header of the recommendation list.
        headerBgImgB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null) {
                    SensorsUtil.track("WishlistBannerclick");
                    String url = banner.optString("target");
                    if (StringUtils.isBlank(url)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", banner.optString("title"));
                    map.put("url", url);
                    if (url.startsWith("banner")) {
                        goNativePage(url, getIntentInt("wishListTag") == 1 ? "WishList_MyJaldaLio_FromBanner" : "WishList_Home_FromBanner", 0);
                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        map.put("orderFrom", getIntentInt("wishListTag") == 1 ? "WishList_MyJaldaLio_FromBanner" : "WishList_Home_FromBanner");
                        openWebView(map);
                    } else if (url.contains("aboutJaldalio")) {
                        open(AboutUsT.class);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        gotItTxtB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(wishlistHintLayout, true);
                hideView(wishlistHintLayoutB, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The hint shows in both headers unless the stored focus-hint flag for key 13 is true.
        if (!getSp(getFocusHintKey(13), false)) {
            showView(wishlistHintLayout);
            showView(wishlistHintLayoutB);
        } else {
            hideView(wishlistHintLayout, true);
            hideView(wishlistHintLayoutB, true);
        }

        initPullToRefreshListView();
        iniExpandableListView();

        // Builds the category filter list: an all-categories entry with id -1 first, then the
        // categories stored in the newCategory preference, skipping the one whose categoryId
        // equals the fixed value below. With stored ids [5, 7] the result is [-1, 5, 7].
        JSONObject allCategory = new JSONObject();
        addKeyValue2JsonObject(allCategory, "categoryId", -1L);
        addKeyValue2JsonObject(allCategory, "categoryName", id2String(R.string.wish_list_all_categories));
        JSONArray categoryArray = AppUtil.toJsonArray(getSp("newCategory", ""));
        categorys = new JSONArray();
        categorys.put(allCategory);
        for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
            if (-15868138793L != categoryArray.optJSONObject(i).optLong("categoryId")) {
                categorys.put(categoryArray.optJSONObject(i));
            }
        }

        // Only the first entry (all categories) starts selected; selectCategory later re-marks the
        // chosen entry by name.
        if (categorys != null) {
            for (int i = 0; categorys != null && i < categorys.length(); i++) {
                if (i == 0) {
                    addKeyValue2JsonObject(categorys.optJSONObject(i), "selected", true);
                } else {
                    addKeyValue2JsonObject(categorys.optJSONObject(i), "selected", false);
                }
            }
        }

        // The categoryId of selectCategory goes straight into the wish-list query, so the first
        // request filters by -1.
        selectCategory = !AppUtil.isNull(categorys) ? categorys.optJSONObject(0) : new JSONObject();
        sortTxt.setText(selectCategory != null ? selectCategory.optString("categoryName") : "");


        // Option filters come from base data under wishlistOption. The first two values label the
        // two toggle chips, and the chips' checked states become the two boolean arguments of the
        // wish-list query.
        filterArrays = gDatas4Base("wishlistOption");
        if (!AppUtil.isNull(filterArrays)) {
            showViewById(R.id.filter_layout);
            filterTxt1.setText(filterArrays.optJSONObject(0).optString("value"));
            if (filterArrays.length() >= 2) {
                filterTxt2.setText(filterArrays.optJSONObject(1).optString("value"));
            }
        } else {
            hideViewId(R.id.filter_layout, false);
        }
        // Requests the banner (action 30). loadDatas then finds no items loaded yet and requests
        // the wish list (action 10).
        executeWeb(30, null);
        loadDatas();
    }


    private void iniExpandableListView() {
        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A refresh is refused while another request runs or the network is down, but the
                // spinner is still stopped so it does not hang.
                if (taskRunning || !isNetOk()) {
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    return;
                }
                // Pull-to-refresh restarts both lists from page 1 and clears loadMore, so taskDone
                // replaces the data instead of appending to it.
                loadMore = false;
                taskRunning = true;
                page = 1;
                assumePage = 1;
                startTime = System.currentTimeMillis();
                executeWeb(10, null);
            }
        });
        mExpandableListView = mPullToRefreshExpandableListView.getRefreshableView();
        mExpandableListView.setDivider(null);
        mExpandableListView.setDividerHeight(0);
        mExpandableListView.addHeaderView(mHeaderViewA);
        mExpandableListView.addFooterView(mFooterViewA);

        // The activity itself implements every adapter callback, so all row actions (check,
        // delete, share, add to cart, coupon, store) come back to the methods below.
        mWishListAdapter = new WishListAdapter(this);
        mWishListAdapter.setShareInterface(this);
        mWishListAdapter.setModifyCountInterface(this);
        mWishListAdapter.setCheckInterface(this);
        mWishListAdapter.setGoStoreInterface(this);
        mWishListAdapter.setFindSimilarInterface(this);
        mWishListAdapter.setGoProductDTInterface(this);
        mWishListAdapter.setSelectCouponInterface(this);
        mWishListAdapter.setTapStoreDialogInterface(this);
        mWishListAdapter.setAdd2CartInterface(this);
        mExpandableListView.setAdapter(mWishListAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOnScrollListener(this);
        // Returning true consumes group clicks, so the groups expanded in loadDatas can never be
        // collapsed by tapping.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent, v, groupPosition);
                return true;
            }
        });
    }

    /**
     * Sets up the recommendation list with the same refresh rules as the wish list, using header
     * B, footer B and a ShopAdapter whose item clicks reach onShopItemClick.
     */
    private void initPullToRefreshListView() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (taskRunning || !isNetOk()) {
                    mPullToRefreshListView.onRefreshComplete();
                    return;
                }
                loadMore = false;
                taskRunning = true;
                page = 1;
                assumePage = 1;
                startTime = System.currentTimeMillis();
                executeWeb(10, null);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.addHeaderView(mHeaderViewB);
        mListView.addFooterView(mFooterViewB);

        mShopAdapter = new ShopAdapter(this);
        mShopAdapter.setShopItemClickListener(this);
        mListView.setAdapter(mShopAdapter);
        mListView.setOnScrollListener(this);
    }

    /**
     * Sizes the tip card to the screen width minus 8 dp on each side and places it 56 dp from the
     * top. On a 1080 px screen at 3x density that is 1080 - 48 = 1032 px wide. Swipes and taps on
     * the gesture view arrive in touchLeft, touchRight and touchClick.
     */
    private void initTips() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 8) * 2;
        layoutParams.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 56), DensityUtil.dip2px(this, 8), 0);
        cvTip.setLayoutParams(layoutParams);
        gestureView.setTouchListener(this);
    }

    /**
     * Fills the card, animates it in and, unless closeTime is -1, starts the auto-dismiss timer;
     * tipsData must already hold the action 25 response.
     */
    private void openTips() {
        updateTipsInfo();
        openAnimator(cvTip);
        if (tipsData.optInt("closeTime") != -1) {
            initTimers();
        }
    }

    /**
     * Schedules BaseTimerTask to fire first after closeTime seconds and then every second. onTimer
     * cancels the timer on its first run, so in practice it fires once; with closeTime 5, the
     * first call comes after 5000 ms.
     */
    private void initTimers() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        BaseTimerTask mTask = new BaseTimerTask(this);
        mTimer.schedule(mTask, 1000 * tipsData.optInt("closeTime"), 1000);
        // Cleared so the timer's slide-out runs unless the user swipes first.
        isStartAnimator = false;
    }

    /**
     * showType 1 treats value as text and showType 2 as an image address loaded through Glide as a
     * GIF; any other type leaves the card as it was.
     */
    private void updateTipsInfo() {
        if (tipsData.optInt("showType") == 1) {
            llTips.setVisibility(View.VISIBLE);
            ivTip.setVisibility(View.GONE);
            tvTip.setText(tipsData.optString("value"));
        } else if (tipsData.optInt("showType") == 2) {
            llTips.setVisibility(View.GONE);
            ivTip.setVisibility(View.VISIBLE);
            displayGifWithGlide(WishListT.this, ivTip, tipsData.optString("value"));
        }
    }

    // Groups the wish list items by how long ago they were added
    private void groupingDatas(JSONArray datas) {
        // Items go into five buckets by the day difference between createTimeShow and now: 7 or
        // less, 8 to 31, 32 to 93, 94 to 372, and anything larger. An item added 40 days ago lands
        // in the three-months bucket.
        JSONArray lastWeekDatas = new JSONArray();
        JSONArray lastMonthDatas = new JSONArray();
        JSONArray lastThreeMonthsDatas = new JSONArray();
        JSONArray lastYearDatas = new JSONArray();
        JSONArray oneYearAgoDatas = new JSONArray();
        // mStoreGroups is rebuilt from scratch, while mGoodsChildren is only overwritten for
        // non-empty buckets. An id whose bucket is empty now keeps its earlier entry, but with no
        // matching group it is not reached by the loops that walk mStoreGroups.
        mStoreGroups = new JSONArray();
        // Every group gets showMightLikeLayout false here.
        Boolean showMightLikeLayout = false;
        for (int i = 0; !AppUtil.isNull(datas) && i < datas.length(); i++) {
            JSONObject giftProduct = datas.optJSONObject(i);
            // The current time is formatted in the same pattern before DateUtil.daysOfTwo compares
            // the two strings.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date();
            String curDateStr = formatter.format(curDate);
            int diff = DateUtil.daysOfTwo(giftProduct.optString("createTimeShow"), curDateStr);
            if (diff <= 7) {
                lastWeekDatas.put(giftProduct);
            } else if ((diff > 7) && (diff <= 31)) {
                lastMonthDatas.put(giftProduct);
            } else if ((diff > 31) && (diff <= 93)) {
                lastThreeMonthsDatas.put(giftProduct);
            } else if ((diff > 93) && (diff <= 372)) {
                lastYearDatas.put(giftProduct);
            } else {
                oneYearAgoDatas.put(giftProduct);
            }
        }

        // Groups are appended newest bucket first, and their fixed ids 100, 200, 300, 400 and 500
        // are the keys into mGoodsChildren.
        if (lastWeekDatas.length() != 0) {
            JSONObject lastWeekGroup = new JSONObject();
            addKeyValue2JsonObject(lastWeekGroup, "groupId", 100);
            addKeyValue2JsonObject(lastWeekGroup, "groupName", id2String(R.string.wish_list_last_week));
            addKeyValue2JsonObject(lastWeekGroup, "showGroupLayout", true);
            addKeyValue2JsonObject(lastWeekGroup, "showMightLikeLayout", showMightLikeLayout);
            mStoreGroups.put(lastWeekGroup);
            mGoodsChildren.put(lastWeekGroup.optLong("groupId"), lastWeekDatas);
        }
        if (lastMonthDatas.length() != 0) {
            JSONObject lastMonthGroup = new JSONObject();
            addKeyValue2JsonObject(lastMonthGroup, "groupId", 200);
            addKeyValue2JsonObject(lastMonthGroup, "groupName", id2String(R.string.wish_list_last_month));
            addKeyValue2JsonObject(lastMonthGroup, "showGroupLayout", true);
            addKeyValue2JsonObject(lastMonthGroup, "showMightLikeLayout", showMightLikeLayout);
            mStoreGroups.put(lastMonthGroup);
            mGoodsChildren.put(lastMonthGroup.optLong("groupId"), lastMonthDatas);
        }
        if (lastThreeMonthsDatas.length() != 0) {
            JSONObject lastThreeMonthsGroup = new JSONObject();
            addKeyValue2JsonObject(lastThreeMonthsGroup, "groupId", 300);
            addKeyValue2JsonObject(lastThreeMonthsGroup, "groupName", id2String(R.string.wish_list_last_three_months));
            addKeyValue2JsonObject(lastThreeMonthsGroup, "showGroupLayout", true);
            addKeyValue2JsonObject(lastThreeMonthsGroup, "showMightLikeLayout", showMightLikeLayout);
            mStoreGroups.put(lastThreeMonthsGroup);
            mGoodsChildren.put(lastThreeMonthsGroup.optLong("groupId"), lastThreeMonthsDatas);
        }
        if (lastYearDatas.length() != 0) {
            JSONObject lastYearGroup = new JSONObject();
            addKeyValue2JsonObject(lastYearGroup, "groupId", 400);
            addKeyValue2JsonObject(lastYearGroup, "groupName", id2String(R.string.wish_list_last_year));
            addKeyValue2JsonObject(lastYearGroup, "showGroupLayout", true);
            addKeyValue2JsonObject(lastYearGroup, "showMightLikeLayout", showMightLikeLayout);
            mStoreGroups.put(lastYearGroup);
            mGoodsChildren.put(lastYearGroup.optLong("groupId"), lastYearDatas);
        }
        if (oneYearAgoDatas.length() != 0) {
            JSONObject oneYearAgoGroup = new JSONObject();
            addKeyValue2JsonObject(oneYearAgoGroup, "groupId", 500);
            addKeyValue2JsonObject(oneYearAgoGroup, "groupName", id2String(R.string.wish_list_one_year_ago));
            addKeyValue2JsonObject(oneYearAgoGroup, "showGroupLayout", true);
            addKeyValue2JsonObject(oneYearAgoGroup, "showMightLikeLayout", showMightLikeLayout);
            mStoreGroups.put(oneYearAgoGroup);
            mGoodsChildren.put(oneYearAgoGroup.optLong("groupId"), oneYearAgoDatas);
        }
    }

    /**
     * Both headers share the empty-hint state, so switching lists never shows a stale hint.
     */
    private void showNoDataHint(boolean show) {
        noDatasImg.setImageResource(R.drawable.wishlist_empty_image);
        noDatasLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        noDatasImgB.setImageResource(R.drawable.wishlist_empty_image);
        noDatasLayoutB.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * With items loaded, hands groups and children to the adapter and updates the footer, edit
     * controls and expansion. With nothing loaded yet, it requests the wish list instead.
     */
    private void loadDatas() {
        if (wishListRawDatas != null) {
            mWishListAdapter.fillNewData(mStoreGroups, mGoodsChildren);
            if (mFooterViewA != null) {
                // Footer A stays blank while more pages may come or the list is empty, and shows
                // the no-more state once a page comes back empty.
                if (haveMore || mWishListAdapter.getGroupCount() == 0) {
                    mFooterViewA.setFooterViewStatus(ListProgressView.Status.Nothing);
                } else {
                    mFooterViewA.setFooterViewStatus(ListProgressView.Status.NoData);
                }
            }

            // Only flag 1 shows the edit controls; 0 and 2 both show view mode.
            if (flag == 1) {
                showViewById(R.id.navi_right_txt);
                hideView(naviRightImg, true);
                showViewById(R.id.product_bottom_layout);
            } else {
                showView(naviRightImg);
                hideViewId(R.id.navi_right_txt, true);
                hideViewId(R.id.product_bottom_layout, true);
            }
            // All groups are expanded after each fill, because group clicks are consumed and could
            // not expand them.
            for (int i = 0; i < mWishListAdapter.getGroupCount(); i++) {
                mExpandableListView.expandGroup(i);
            }
            // With no groups, the right-hand edit control and the bottom bar are hidden.
            if (mWishListAdapter.getGroupCount() == 0) {
                hideViewId(R.id.navi_right_layout, false);
                showNoDataHint(true);
                clearCart();
            } else {
                showViewById(R.id.navi_right_layout);
            }
        } else {
            executeWeb(10, null);
        }
    }

    /**
     * Fills the recommendation list and uses the same footer rule as loadDatas; the edit controls
     * are hidden because recommended items cannot be deleted here.
     */
    private void loadAssumeDatas() {
        if (assumeLikeDatas != null) {
            mShopAdapter.fillNewData(assumeLikeDatas);
            if (mFooterViewB != null) {
                if (haveMore || mShopAdapter.getCount() == 0) {
                    mFooterViewB.setFooterViewStatus(ListProgressView.Status.Nothing);
                } else {
                    mFooterViewB.setFooterViewStatus(ListProgressView.Status.NoData);
                }
            }
            hideViewId(R.id.navi_right_layout, false);
            hideViewId(R.id.product_bottom_layout, true);
        }
    }

    /**
     * Loads the next page when all of these hold: the last row is visible, the list has more than
     * its header rows, no request is running, the last page was not empty, and the network is up.
     * Example: 10 rows visible from row 15 of 25 gives 25 >= 25, so it triggers. isFromNoData
     * picks which footer, list and action (40 or 10) take part.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount >= totalItemCount)
                && (totalItemCount > (isFromNoData ? mListView.getHeaderViewsCount() : mExpandableListView.getHeaderViewsCount()))
                && !taskRunning && haveMore && isNetOk()) {
            loadMore = true;
            taskRunning = true;
            // The footer is set to loading and scrolled into view over 300 ms before the request
            // starts.
            if (mFooterViewA != null && mFooterViewB != null) {
                if (isFromNoData) {
                    mFooterViewB.setFooterViewStatus(ListProgressView.Status.Loading);
                    mListView.smoothScrollBy(mFooterViewB.getViewHeight(), 300);
                } else {
                    mFooterViewA.setFooterViewStatus(ListProgressView.Status.Loading);
                    mExpandableListView.smoothScrollBy(mFooterViewA.getViewHeight(), 300);
                }
            }

            startTime = System.currentTimeMillis();
            if (isFromNoData) {
                executeWeb(40, null);
            } else {
                executeWeb(10, null);
            }
        }
        // The scroll-to-top button appears once the first visible row index reaches 5.
        scrollTopImg.setVisibility(firstVisibleItem < 5 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A touch scroll clears focus from any focused view.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View current = getCurrentFocus();
            if (current != null) {
                current.clearFocus();
            }
        }
    }

    /**
     * Opens product detail with request code 301; onActivityResult then requests the wish list
     * again whatever the result. orderFrom is Recommend_WishlistNull when coming from the
     * recommendation list. The productId field wins, and if it is empty the numeric id is used.
     */
    @Override
    public void onShopItemClick(final JSONObject jsonObject, Object... args) {
        selectedProduct = jsonObject;
        source = getIntentString("source");
        String orderFrom = isFromNoData ? "Recommend_WishlistNull" : getIntentInt("wishListTag") == 1 ? "WishList_MyJaldaLio" : "WishList_Home";
        Map<String, Object> map = new HashMap<>();
        map.put("orderFrom", orderFrom);
        map.put("source", source);
        map.put("selectedProductId", StringUtils.isNotEmpty(selectedProduct.optString("productId")) ? selectedProduct.optString("productId") : (selectedProduct.optLong("id") + ""));
        open(ProductDTNew.class, 301, map);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        switch (arg.getId()) {
            case R.id.navi_right_txt:
            case R.id.navi_right_img:
                // Tapping the right-hand control toggles edit mode: 0 enters it, 1 leaves it, and
                // the modulo step flips the flag. From 2, neither branch runs and the flag becomes
                // 1.
                if (flag == 0) {
                    mWishListAdapter.setUpEditAll(true);
                    showViewById(R.id.product_bottom_layout);
                    showViewById(R.id.navi_right_txt);
                    hideView(naviRightImg, true);
                } else if (flag == 1) {
                    mWishListAdapter.setUpEditAll(false);
                    showView(naviRightImg);
                    hideViewId(R.id.navi_right_txt, true);
                    hideViewId(R.id.product_bottom_layout, true);
                }
                flag = (flag + 1) % 2;
                break;
            case R.id.product_checkout_btn:
                // Delete in edit mode does nothing until calucate has collected at least one
                // checked id. After confirmation, action 20 sends those ids and taskDone removes
                // the same items locally.
                if (deleteProductIds.size() == 0) {
                    // The early return skips the shared tracking call at the end of the method, so
                    // the click is tracked here instead.
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg);
                    return;
                }
                if (isValidContext(this)) {
                    new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.sure_to_delete_txt)).setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeWeb(20, null);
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
                doCheckAll();
                break;
            case R.id.clear_all_txt:
                // Collects the id of every item in invalidDatas; with none, the click is only
                // tracked. After confirmation action 21 runs, and its success empties invalidDatas
                // and hides the invalid-items title.
                deleteProductIds.clear();
                for (int i = 0; invalidDatas != null && i < invalidDatas.length(); i++) {
                    JSONObject jsonObject = invalidDatas.optJSONObject(i);
                    deleteProductIds.add(jsonObject.optLong("id") + "");
                }
                if (deleteProductIds.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg);
                    return;
                }
                if (isValidContext(this)) {
                    new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.sure_to_delete_txt)).setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            case R.id.cb_layout1:
                // Toggles the first option chip, updates its look and reloads; doTask reads the
                // checked state as the first boolean of the query.
                if (!AppUtil.isNull(filterArrays)) {
                    SensorsUtil.track("WishlistPageClick", "WishlistPageClick_ButtonName", filterArrays.optJSONObject(0).optString("value"));
                }
                if (cb1.isChecked()) {
                    cb1.setChecked(false);
                    cbLayout1.setBackgroundResource(R.drawable.round_corner_sale_btn_bg);
                    filterTxt1.setTextColor(getResources().getColor(R.color.color_gray_66));
                } else {
                    cb1.setChecked(true);
                    cbLayout1.setBackgroundResource(R.drawable.round_corner_sale_btn_selected_bg);
                    filterTxt1.setTextColor(getResources().getColor(R.color.orange));
                }
                refreshDatas();
                break;
            case R.id.cb_layout2:
                // The second chip is tracked only when at least two options exist, matching the
                // labels set in onCreate.
                if (!AppUtil.isNull(filterArrays) && filterArrays.length() >= 2) {
                    SensorsUtil.track("WishlistPageClick", "WishlistPageClick_ButtonName", filterArrays.optJSONObject(1).optString("value"));
                }
                if (cb2.isChecked()) {
                    cb2.setChecked(false);
                    cbLayout2.setBackgroundResource(R.drawable.round_corner_sale_btn_bg);
                    filterTxt2.setTextColor(getResources().getColor(R.color.color_gray_66));
                } else {
                    cb2.setChecked(true);
                    cbLayout2.setBackgroundResource(R.drawable.round_corner_sale_btn_selected_bg);
                    filterTxt2.setTextColor(getResources().getColor(R.color.orange));
                }
                refreshDatas();
                break;
            case R.id.sort_layout:
                // A new category pop is built on each tap from the current categorys array, whose
                // selected flags carry the last choice.
                mWishListFilterCategoryPop = new WishListFilterCategoryPop(WishListT.this, this, categorys);
                mWishListFilterCategoryPop.refreshData(categorys);
                if (!mWishListFilterCategoryPop.isShowing()) {
                    mWishListFilterCategoryPop.showAsDropDown(findViewById(R.id.sort_filter_layout));
                }
                break;
            case R.id.scroll_top_img:
                // Jumps to the top of whichever list is visible.
                if (isFromNoData) {
                    mListView.setSelection(0);
                } else {
                    mExpandableListView.setSelection(0);
                }
                break;
            default:
                break;
        }
        // Tracking runs for every click that reaches the end of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(arg);
    }

    @Override
    public void selectCategory(JSONObject selectCategory) {
        // A different categoryId triggers a reload. refreshDatas waits 300 ms and
        // this.selectCategory is assigned just below, so the request reads the new category.
        // Picking the same category only updates the label and the marks.
        if (selectCategory.optLong("categoryId") != this.selectCategory.optLong("categoryId")) {
            refreshDatas();
        }
        this.selectCategory = selectCategory;
        sortTxt.setText(selectCategory.optString("categoryName"));
        categorys.optJSONObject(0).optLong("categoryId");
        this.selectCategory.optLong("categoryId");
        // After initSelected, each entry whose categoryName equals the chosen one gets selected
        // true and the pop adapter is refreshed; matching is by name, not by id.
        mWishListFilterCategoryPop.initSelected();
        if (!AppUtil.isNull(this.selectCategory)) {
            for (int i = 0; i < categorys.length(); i++) {
                if (this.selectCategory.optString("categoryName").equals(categorys.optJSONObject(i).optString("categoryName"))) {
                    AppUtil.addKeyValue2JsonObject(categorys.optJSONObject(i), "selected", true);
                    mWishListFilterCategoryPop.refreshAdapter();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 is the one onShareClick passes to showShareDialog; result 200 or 202
        // reloads.
        if (requestCode == 300) {
            if (resultCode == 200 || resultCode == 202) {
                refreshDatas();
            }
        } else if (requestCode == 301) {
            flag = 2;
            executeWeb(10, null);
        } else if (requestCode == 10003 && resultCode == 200) {
            if (selectSkuFlag == 1) {
                updateData2Checkout(1);
            } else if (selectSkuFlag == 2) {
                updateData2Checkout(StringUtils.isNotEmpty(skuNumber) ? Long.parseLong(skuNumber) : 1);
            }
        }
    }

    /**
     * Waits 300 ms, then puts whichever list is visible into its refreshing state. The refresh
     * listeners set up in initPullToRefreshListView and iniExpandableListView are what reset
     * paging and issue the request.
     */
    public void refreshDatas() {
        if (isFromNoData) {
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setRefreshing(true);
                }
            }, 300);
        } else {
            mPullToRefreshExpandableListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshExpandableListView.setRefreshing(true);
                }
            }, 300);
        }
    }

    /**
     * Counts every child across all groups and hides the edit controls when none remain. Each
     * group must have an entry in mGoodsChildren, since the inner loop reads its length.
     */
    private void setCartCount() {
        int count = 0;
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONArray jsonArray = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("groupId"));
            for (int j = 0; j < jsonArray.length(); j++) {
                count++;
            }
        }
        if (count == 0) {
            clearCart();
        }
    }

    /**
     * Hides the right-hand edit control and the bottom delete bar.
     */
    private void clearCart() {
        hideViewId(R.id.navi_right_layout, false);
        hideViewId(R.id.product_bottom_layout, true);
    }

    /**
     * Rebuilds the selection from the isChoosed flags on every child: the count, the
     * id-to-quantity map and the delete id list. The delete button text becomes the delete label
     * followed by the count, so 3 checked items give label(3). A zero count runs setCartCount to
     * hide the controls if the list is empty.
     */
    private void calucate() {
        totalCount = 0;
        map.clear();
        deleteProductIds.clear();
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONArray jsonArray = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("groupId"));
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                if (jsonObject.optBoolean("isChoosed")) {
                    totalCount++;
                    map.put(jsonObject.optLong("id"), jsonObject.optLong("stockSelected"));
                    deleteProductIds.add(jsonObject.optLong("id") + "");
                }
            }
        }
        checkoutBtn.setText(String.format("%s(%s)", id2String(R.string.delete_txt), totalCount + ""));
        if (totalCount == 0) {
            setCartCount();
        }
    }

    /**
     * True only when every group is marked isChoosed; with no groups it returns true.
     */
    private boolean isAllCheck() {
        for (int i = 0; i < mStoreGroups.length(); i++) {
            JSONObject group = mStoreGroups.optJSONObject(i);
            if (!group.optBoolean("isChoosed")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the all-checkbox state onto every group and child, then recounts through calucate.
     */
    private void doCheckAll() {
        for (int i = 0; i < mStoreGroups.length(); i++) {
            addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isChoosed", allChekbox.isChecked());
            JSONArray jsonArray = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("groupId"));
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                addKeyValue2JsonObject(jsonObject, "isChoosed", allChekbox.isChecked());
            }
        }
        mWishListAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Builds the add-to-cart body from selectProduct, selectSku, skuNumber and transType.
     * sourceFrom is added only when the intent carries a non-empty one, and the transport type
     * only when one was chosen.
     */
    private HashMap<String, Object> addProduct2CartArg() {
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("sellerId", selectProduct.optString("sellerId"));
        postMap.put("productId", selectProduct.optLong("id"));
        postMap.put("productSkuId", selectSku.optLong("id"));
        postMap.put("orderFrom", "WishList_FromProductDT");
        if (!StringUtils.isEmpty(getIntentString("sourceFrom"))) {
            postMap.put("sourceFrom", getIntentString("sourceFrom"));
        }
        if (!AppUtil.isNull(transType)) {
            postMap.put("transportationType", transType.optString("value"));
        }
        postMap.put("quantity", skuNumber);
        return postMap;
    }

    @Override
    public HttpResult doTask(int action, Object... args) throws Exception {
        // Runs the request for an action number; the result arrives in taskDone with the same
        // number. Numbers not handled here go to the base class.
        if (action == 10) { //收藏商品列表
            // The page advances only for a load-more, so a refresh asks for the page the refresh
            // listener just reset to 1. Example: after page 2, a scroll load-more with haveMore
            // true requests page 3.
            if (loadMore && haveMore) {
                page++;
            }
            // Query arguments are the selected category id (-1 for all), the two option chip
            // states and the page.
            return HttpService.queryCollectionProducts(selectCategory.optLong("categoryId"), cb1.isChecked(), cb2
                    .isChecked(), page);
        } else if (action == 19 || action == 20) { //删除
            String productId = list2String(deleteProductIds);
            return HttpService.clearCollectProduct(productId);
        } else if (action == 30) {  //Banner
            return HttpService.getWishListBanner();
        } else if (action == 40) { //猜你喜欢
            // Same paging rule as action 10, applied to assumePage.
            if (loadMore && haveMore) {
                assumePage++;
            }
            return HttpService.assumeLike(6, assumePage, 0L, 20L);
        } else if (action == 25) { //促销Tips
            return HttpService.getFloatingLayer(3);
        } else if (action == 26) {  //加车
            // Fetches the SKUs for selectProduct, using productId when present and the numeric id
            // otherwise.
            return HttpService.getProductDetailSKU(StringUtils.isNotEmpty(selectProduct.optString("productId")) ? selectProduct.optString("productId") : (selectProduct.optLong("id") + ""));
        } else if (action == 27) {  //加车
            return HttpService.addProductToCart(addProduct2CartArg());
        } else if (action == 28) {  //预结算
            return HttpService.preCheckOut();
        }
        return super.doTask(action, args);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void taskDone(int action, HttpResult result) {
        // Both spinners stop and the running flag clears before anything else, so an error or
        // early return never leaves a refresh or paging stuck.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshExpandableListView.onRefreshComplete();
        taskRunning = false;
        // A null result shows the default error and skips the base class.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (action == 10) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // The first successful wish-list load also fetches the promotion tip (action 25).
                if (!hasTips) {
                    executeWeb(25, null);
                    hasTips = true;
                }
                // When both the new page and everything loaded before are empty, the view switches
                // to recommendations and fetches them, and the return skips the base class. An
                // empty later page with items already loaded keeps the wish list.
                if (AppUtil.isNull(datas) && AppUtil.isNull(wishListRawDatas)) { //显示猜你喜欢
                    isFromNoData = true;
                    hideView(mPullToRefreshExpandableListView, true);
                    mPullToRefreshListView.setFocusable(true);
                    showView(mPullToRefreshListView);
                    showView(mightLikeLayout);
                    showView(mightLikeLayoutB);
                    showNoDataHint(true);
                    executeWeb(40, null); //猜你喜欢
                    return;
                } else {  //展开正常的列表
                    // Otherwise the wish list is shown, and the recommendation views and the empty
                    // hint are hidden.
                    isFromNoData = false;
                    hideView(mPullToRefreshListView, true);
                    mPullToRefreshExpandableListView.setFocusable(true);
                    showView(mPullToRefreshExpandableListView);
                    hideView(mightLikeLayout, true);
                    hideView(mightLikeLayoutB, true);
                    showNoDataHint(false);
                }

                // Each load resets the all-checkbox and hides the delete bar.
                allChekbox.setChecked(false);
                hideViewId(R.id.product_bottom_layout, true);
                // A fresh load replaces the raw list, while a load-more appends to it.
                if (!loadMore) {
                    wishListRawDatas = datas;
                } else {
                    if (wishListRawDatas == null) {
                        wishListRawDatas = new JSONArray();
                    }

                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        wishListRawDatas.put(datas.optJSONObject(i));
                    }
                }
                if (wishListRawDatas != null) {
                    wishListRawDatas.length();
                }

                // haveMore stays true while pages come back non-empty; the first empty page stops
                // paging.
                haveMore = datas.length() > 0;
                // Groups are rebuilt from all loaded items and then shown, and the adapter's edit
                // state is set from flag.
                groupingDatas(wishListRawDatas);
                loadDatas();
                mWishListAdapter.setUpEditAll(flag == 1);
            } else if (action == 40) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // Same replace-or-append rule for the recommendation list, which is then shown
                // through loadAssumeDatas.
                if (!loadMore) {
                    assumeLikeDatas = datas;
                } else {
                    if (assumeLikeDatas == null) {
                        assumeLikeDatas = new JSONArray();
                    }

                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        assumeLikeDatas.put(datas.optJSONObject(i));
                    }
                }
                if (assumeLikeDatas != null) {
                    assumeLikeDatas.length();
                }

                haveMore = datas.length() > 0;

                loadAssumeDatas();
            } else if (action == 11) {
                toast(result.returnMsg);

                // Removes the item at deleteProductIndex from its group, and removes the group
                // itself once it has no items left. refreshCart then updates counts and views.
                JSONArray array = mGoodsChildren.get((deleteProductFromShop != null ? deleteProductFromShop.optLong("groupId") : 0L));
                if (array != null) {
                    array.remove(deleteProductIndex);
                }

                JSONObject group = mStoreGroups.optJSONObject(deleteProductFromShopIndex);
                JSONArray goods = mGoodsChildren.get((group != null ? group.optLong("groupId") : 0L));
                if (goods != null && goods.length() == 0) {
                    mStoreGroups.remove(deleteProductFromShopIndex);
                }
                refreshCart();
            } else if (action == 19) {
                // A single-item removal started from deleteCartItem reloads the whole list instead
                // of editing it locally.
                refreshDatas();
            } else if (action == 20) {
                // Bulk delete. For each group, checked children are removed by id from the group's
                // items and from wishListRawDatas, and checked groups are collected; those groups
                // are then removed by groupId. Removal goes by id, so every entry sharing a
                // checked id goes too.
                JSONArray deleteShops = new JSONArray();
                for (int i = 0; i < mStoreGroups.length(); i++) {
                    JSONObject group = mStoreGroups.optJSONObject(i);
                    if (group.optBoolean("isChoosed")) {
                        deleteShops.put(group);
                    }
                    JSONArray deleteGoods = new JSONArray();
                    JSONArray goods = mGoodsChildren.get((group.optLong("groupId")));
                    for (int j = 0; j < goods.length(); j++) {
                        JSONObject jsonObject = goods.optJSONObject(j);
                        if (jsonObject.optBoolean("isChoosed")) {
                            deleteGoods.put(jsonObject);
                        }
                    }
                    if (!AppUtil.isNull(goods) && !AppUtil.isNull(deleteGoods)) {
                        removeAll(goods, deleteGoods, "id");
                    }
                    if (!AppUtil.isNull(wishListRawDatas) && !AppUtil.isNull(deleteGoods)) {
                        removeAll(wishListRawDatas, deleteGoods, "id");
                    }
                }
                if (!AppUtil.isNull(mStoreGroups) && !AppUtil.isNull(deleteShops)) {
                    removeAll(mStoreGroups, deleteShops, "groupId");
                }
                refreshCart();
            } else if (action == 18) {
                //加载活动优惠信息
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                // Copies discountDesc onto each group whose groupId equals a discount's storeId;
                // with no discounts, every group's text is cleared.
                JSONArray discountArray = jsonObject.optJSONArray("cartStoreDis");
                if (!AppUtil.isNull(discountArray)) {
                    for (int i = 0; i < discountArray.length(); i++) {
                        JSONObject discountObject = discountArray.optJSONObject(i);
                        for (int j = 0; j < mStoreGroups.length(); j++) {
                            JSONObject shopObject = mStoreGroups.optJSONObject(j);
                            if (shopObject.optLong("groupId") == discountObject.optLong("storeId")) {
                                addKeyValue2JsonObject(shopObject, "discountDesc", discountObject.optString("discountDesc"));
                            }
                        }
                    }
                    mWishListAdapter.notifyDataSetChanged();
                } else {
                    for (int j = 0; j < mStoreGroups.length(); j++) {
                        JSONObject shopObject = mStoreGroups.optJSONObject(j);
                        addKeyValue2JsonObject(shopObject, "discountDesc", "");
                    }
                    mWishListAdapter.notifyDataSetChanged();
                }
            } else if (action == 12 || action == 13) {
            } else if (action == 19) {
                productCouponList = AppUtil.toJsonArray((String) result.payload);
                mDialogCoupons = new DialogCoupons(INSTANCE, null, productCouponList);
                mDialogCoupons.setCouponListener(new DialogCoupons.CouponListener() {
                    @Override
                    public void onGetCoupon(int selectPosition) {
                        selectPos = selectPosition;
                        executeWeb(20, null);
                    }

                    @Override
                    public void notLogin() {
                    }

                    @Override
                    public void closeDialog() {
                        mDialogCoupons = null;
                    }
                });
                if (isValidContext(this)) {
                    mDialogCoupons.show();
                }
            } else if (action == 14) {
                // Stores the payload under STORE_INTENT_DATA before opening StoreDT.
                setSp("STORE_INTENT_DATA", (String) result.payload);
                open(StoreDT.class);
            } else if (action == 15 || action == 16) {

            } else if (action == 21) { //清理全部失效
                // Local state follows the clear-all: the invalid list is emptied and its title
                // hidden.
                invalidDatas = new JSONArray();
                hideViewId(R.id.invalid_title_layout, true);
            } else if (action == 30) {
                // Only the first banner in the payload is used. It is sized to the full screen
                // width at a width-to-height ratio of 36:11, so a 1080 px wide screen gives a
                // height of 330 px, and both headers get the same params and image.
                banner = AppUtil.toJsonArray((String) result.payload).optJSONObject(0);
                if (!AppUtil.isNull(banner)) {
                    showView(headerBgImg);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.getScreenWidth(this),
                            (int) (DeviceInfo.getScreenWidth(this) * 11 / 36.0F));
                    headerBgImg.setLayoutParams(params);
                    Glide.with(this).load(banner.optString("src")).into(headerBgImg);
                    showView(headerBgImgB);
                    new LinearLayout.LayoutParams(DeviceInfo.getScreenWidth(this),
                            (int) (DeviceInfo.getScreenWidth(this) * 11 / 36.0F));
                    headerBgImgB.setLayoutParams(params);
                    Glide.with(this).load(banner.optString("src")).into(headerBgImgB);
                } else {
                    hideView(headerBgImg, true);
                    hideView(headerBgImgB, true);
                }
            } else if (action == 25) {
                // Returns early, so the base class never handles the tip response.
                tipsData = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(tipsData)) {
                    openTips();
                }
                return;
            } else if (action == 26) {
                // A single SKU is chosen automatically with quantity 1. wishButton 1 adds it to
                // the cart (27); otherwise pre-checkout runs (28) with selectSkuFlag 1. Several
                // SKUs open CartSKUPop, which answers through confirmSKU.
                JSONObject returnObj = AppUtil.toJsonObject((String) result.payload);
                JSONArray skuArray = returnObj.optJSONArray("productSKU");
                if (!AppUtil.isNull(skuArray) && skuArray.length() == 1) {
                    selectSku = skuArray.optJSONObject(0);
                    skuNumber = "1";

                    if (selectProduct.optInt("wishButton") == 1) {
                        executeWeb(27, null);
                    } else {
                        selectSkuFlag = 1;
                        executeWeb(28, null);
                    }
                } else {
                    new CartSKUPop(this, returnObj, selectProduct, this).showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                }
            } else if (action == 28) {
                // A successful pre-checkout opens checkout with the quantity chosen for
                // selectSkuFlag; a failure is handled in the else branch below.
                if (selectSkuFlag == 1) {
                    updateData2Checkout(1);
                } else if (selectSkuFlag == 2) {
                    updateData2Checkout(StringUtils.isNotEmpty(skuNumber) ? Long.parseLong(skuNumber) : 1);
                }
            } else if (action == 27) {
                // Logs an add-to-cart event in USD with the returned usdPrice to the app events
                // logger and tracks the same data. It then shows a long snackbar whose action
                // opens the cart after a login check.
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                // Log the add-to-cart event

                Bundle facebookParmat = new Bundle();
                facebookParmat.putString("fb_currency", "USD");
                App.getInstance().getAppEventsLogger().logEvent("fb_mobile_add_to_cart", obj.optDouble("usdPrice"), facebookParmat);

                HashMap<String, Object> facebookMap = new HashMap<String, Object>();
                facebookMap.put("ClientFacebookTransdata_Process", "addtocart");
                facebookMap.put("ClientFacebookTransdata_Productid", selectProduct.optString("productId"));
                facebookMap.put("ClientFacebookTransdata_Amount", obj.optDouble("usdPrice"));

                SensorsUtil.track("ClientFacebookTransdata", facebookMap);

                Snackbar snackbar = Snackbar.make(mRootView, id2String(R.string.product_detail_item_added_to_cart), Snackbar.LENGTH_LONG).setAction(id2String(R.string.wish_list_go_to_cart), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkLoginAndRegStateFinsh()) {
                            open(ShoppingCartT.class);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }).setActionTextColor(getResources().getColor(R.color.color_ff9E));
                // The snackbar's own text and action views are found by their ids and restyled:
                // white text with a check icon, and a rounded button sized by the common_30 and
                // common_90 dimensions.
                View view = snackbar.getView();
                view.setBackgroundColor(getResources().getColor(R.color.color_ff9E));
                TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                Button btn = (Button) view.findViewById(R.id.snackbar_action);

                textView.setTextColor(Color.WHITE);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.md_btn_checked_white, 0, 0, 0);
                textView.setCompoundDrawablePadding(10);

                btn.setBackgroundResource(R.drawable.round_white_50);
                btn.getLayoutParams().height = getDimen(R.dimen.common_30);
                btn.getLayoutParams().width = getDimen(R.dimen.common_90);
                btn.setTextColor(getResources().getColor(R.color.color_ff9E));
                btn.setTextSize(14);
                btn.setPadding(0, 0, 0, 5);

                snackbar.show();
            }
        } else {
            // When the failed pre-checkout response carries an obj, its phone opens VerifyMobileT
            // with request 10003, and onActivityResult continues checkout on success. The base
            // class is skipped either way.
            if (action == 28) {
                // Pre-checkout asks for phone verification first
                if (result != null && !AppUtil.isNull(result.rawJson)) {
                    JSONObject jsonObject = result.rawJson.optJSONObject("obj");
                    if (jsonObject != null) {
                        open(VerifyMobileT.class, 10003, "phone", jsonObject.optString("phone"));
                    }
                }
                return;
            }
            // Other failures show the server message, except the tip request, which fails
            // silently.
            if (action != 25) {
                toast(result.returnMsg);
            }
        }
        super.taskDone(action, result);
    }

    /**
     * Builds the checkout arguments for the one selected SKU. selectionInfo maps the SKU id to the
     * quantity, and skuSelected lists one entry with skuId, stockSelected and an optional
     * transport type. SKU id 55 with number 2 gives the selection {55: 2} and stockSelected "2".
     * Without a SKU, nothing opens.
     */
    private void updateData2Checkout(long number) {
        if (!AppUtil.isNull(selectSku)) {
            Map<String, Object> map = new HashMap<>();
            map.put("sourceFrom", getIntentString("sourceFrom"));
            map.put("orderFrom", getIntentString("orderFrom"));

            Map<Long, Long> selectionMap = new HashMap<>();
            selectionMap.put(selectSku.optLong("id"), number);
            map.put("selectionInfo", map2String(selectionMap));

            // selectProductList is cleared first, so each checkout carries only the current SKU.
            selectProductList.clear();
            JSONObject jsonObject = new JSONObject();
            addKeyValue2JsonObject(jsonObject, "skuId", selectSku.optString("id"));
            addKeyValue2JsonObject(jsonObject, "stockSelected", String.valueOf(number));
            if (!AppUtil.isNull(transType)) {
                addKeyValue2JsonObject(jsonObject, "transportationType", transType.optString("value"));
            }
            selectProductList.add(jsonObject);
            map.put("skuSelected", list2JSON(selectProductList));
            open(CartCheckOutT.class, map);
        }
    }

    /**
     * Answer from CartSKUPop: stores the product, SKU, transport type and quantity. It then adds
     * to the cart (wishButton 1) or runs pre-checkout with selectSkuFlag 2, so the quantity in
     * count is used.
     */
    @Override
    public void confirmSKU(JSONObject product, JSONObject sku, JSONObject type, String count) {
        selectProduct = product;
        selectSku = sku;
        transType = type;
        skuNumber = count;
        if (selectProduct.optInt("wishButton") == 1) {
            executeWeb(27, null);
        } else {
            selectSkuFlag = 2;
            executeWeb(28, null);
        }
    }

    /**
     * Removes an element by reaching through reflection into the list held in JSONArray's private
     * field named values. A negative index, or one past the end, does nothing; throws if that
     * field cannot be found or read.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void removeFromJsonArray(int index, JSONArray data) throws Exception {
        if (index < 0) {
            return;
        }
        Field values = JSONArray.class.getDeclaredField("values");
        values.setAccessible(true);
        List list = (List) values.get(data);
        int length = list.size();
        if (index >= length) {
            return;
        }
        list.remove(index);
    }

    /**
     * Replaces mGoodsChildren with each entry's items keyed by its groupId; a null or empty array
     * leaves the map as it was.
     */
    private void array2Map(JSONArray array) {
        if (!AppUtil.isNull(array)) {
            mGoodsChildren.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                mGoodsChildren.put(jsonObject.optLong("groupId"), jsonObject.optJSONArray("items"));
            }
        }
    }

    /**
     * Adds id-to-stockSelected for every child of every group into map, without clearing it first.
     */
    private void initMap() {
        if (mGoodsChildren.size() > 0) {
            for (Map.Entry entry : mGoodsChildren.entrySet()) {
                JSONArray jsonArray = (JSONArray) entry.getValue();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(j);
                    map.put(jsonObject.optLong("id"), jsonObject.optLong("stockSelected"));
                }
            }
        }
    }

    /**
     * Redraws after a local removal. If no groups remain, the view switches to recommendations as
     * after an empty load, and wishListRawDatas is reset to an empty array. The deleted product's
     * id is then dropped from map and counts are rebuilt.
     */
    private void refreshCart() {
        mWishListAdapter.notifyDataSetChanged();

        if (mWishListAdapter.getGroupCount() == 0) {
            wishListRawDatas = new JSONArray();
            hideView(mPullToRefreshExpandableListView, true);
            mPullToRefreshListView.setFocusable(true);
            showView(mPullToRefreshListView);
            showNoDataHint(true);
            showView(mightLikeLayout);
            showView(mightLikeLayoutB);
            clearCart();
            isFromNoData = true;
            executeWeb(40, null);
        }

        map.remove(deleteProduct != null ? deleteProduct.optLong("id") : 0L);
        calucate();
    }

    /**
     * Removes from array every element whose key value equals that of any element in subset. After
     * a removal, j is stepped back so the element that slid into j is checked too: ids [1, 2, 2,
     * 3] minus [2] give [1, 3]. Values compare through optLong, so a missing key counts as 0.
     */
    @SuppressWarnings("all")
    private void removeAll(final JSONArray array, JSONArray subset, String key) {
        for (int i = 0; i < subset.length(); i++) {
            for (int j = 0; j < array.length(); j++) {
                if (array.optJSONObject(j).optLong(key) == subset.optJSONObject(i).optLong(key))
                    array.remove(j--);
            }
        }
    }

    /**
     * Joins with commas and drops the trailing one: ["12", "34"] gives "12,34", and an empty list
     * gives an empty string.
     */
    private String list2String(List<String> data) {
        if (data.size() == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String product : data) {
                sb.append(product).append(",");
            }
            return StringUtils.removeEnd(sb.toString(), ",");
        }
    }

    /**
     * Applies a group checkbox to all of its children. Each child's state is mirrored by id into
     * the app-wide product status object, which is saved to preferences after each child. The
     * all-checkbox is then synced and the selection recounted. The group's own isChoosed is not
     * written here.
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        JSONArray jsonArray = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("groupId"));
        for (int i = 0; i < jsonArray.length(); i++) {
            addKeyValue2JsonObject(jsonArray.optJSONObject(i), "isChoosed", isChecked);
            addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), jsonArray.optJSONObject(i).optString("id"), isChecked);
            setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
        }
        if (isAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }

        mWishListAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Derives the group flag from its children: if any child's stored isChoosed differs from
     * isChecked the group becomes unchecked, otherwise it takes isChecked. The child's own flag is
     * not written here, so this reads what is already stored on the items. Example: checking when
     * all three children already read true marks the group true.
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        JSONArray jsonArray = mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("groupId"));
        int i = 0;
        for (; i < jsonArray.length(); i++) {
            if (jsonArray.optJSONObject(i).optBoolean("isChoosed") != isChecked) {
                addKeyValue2JsonObject(mStoreGroups.optJSONObject(groupPosition), "isChoosed", false);
                break;
            }
        }
        if (i >= jsonArray.length()) {
            addKeyValue2JsonObject(mStoreGroups.optJSONObject(groupPosition), "isChoosed", isChecked);
        }
        if (isAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }
        addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), ((JSONObject) mWishListAdapter.getChild(groupPosition, childPosition)).optString("id"), isChecked);
        setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
        mWishListAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Position of the row whose quantity dialog is open; set by doEditCount and read by
     * updateQuantityShow.
     */
    private int selectGroupFromDialog;
    private int selectChildFromDialog;

    /**
     * Dialog callback: stores the typed quantity on the row and in map, then recounts; num must
     * parse as a long.
     */
    @Override
    public void updateQuantityShow(String num) {
        JSONObject jsonObject = (JSONObject) mWishListAdapter.getChild(selectGroupFromDialog, selectChildFromDialog);
        addKeyValue2JsonObject(jsonObject, "stockSelected", num);
        long itemId = jsonObject.optLong("id");
        map.put(itemId, Long.parseLong(num));
        mWishListAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Remembers the row and opens the quantity dialog bounded by stockStart and stockLimit. The
     * keyboard is shown 200 ms later, once the dialog is on screen.
     */
    @Override
    public void doEditCount(int groupPosition, int childPosition, final long stockStart, final long stockLimit, String productQuantity) {
        selectGroupFromDialog = groupPosition;
        selectChildFromDialog = childPosition;
        final EnterQuantityAlert mEnterQuantityAlert = new EnterQuantityAlert(this, this, stockStart, stockLimit, productQuantity);
        if (WishListT.this.isValidContext(WishListT.this)) {
            mEnterQuantityAlert.show();
            mPullToRefreshExpandableListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEnterQuantityAlert.showKeyboard();
                }
            }, 200);
        }
    }

    /**
     * Adds one to stockSelected unless it already equals stockLimit: 4 with limit 5 becomes 5, and
     * 5 stays 5. The shown count, map and totals are then updated.
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, final long stockLimit, View showCountView, boolean isChecked) {
        JSONObject jsonObject = (JSONObject) mWishListAdapter.getChild(groupPosition, childPosition);
        long stockNow = jsonObject.optLong("stockSelected");
        if (stockNow == stockLimit) {
            return;
        }
        stockNow++;
        addKeyValue2JsonObject(jsonObject, "stockSelected", stockNow);
        ((TextView) showCountView).setText("" + stockNow);
        long itemId = ((JSONObject) mWishListAdapter.getChild(groupPosition, childPosition)).optLong("id");
        map.put(itemId, stockNow);
        mWishListAdapter.notifyDataSetChanged();
        calucate();
    }

    /**
     * Remembers the row indices and group and puts the single item id in deleteProductIds. After
     * confirmation it sends action 19, whose success reloads the list. An index with no group
     * returns before any dialog.
     */
    private void deleteCartItem(int groupPosition, int childPosition) {
        deleteProductFromShopIndex = groupPosition;
        deleteProductIndex = childPosition;
        deleteProductFromShop = mStoreGroups.optJSONObject(groupPosition);
        if (mStoreGroups != null && mStoreGroups.optJSONObject(groupPosition) == null) {
            return;
        }

        deleteProduct = mGoodsChildren.get((mStoreGroups.optJSONObject(groupPosition).optLong("groupId"))).optJSONObject(childPosition);
        deleteProductIds.clear();
        deleteProductIds.add(deleteProduct.optLong("id") + "");
        if (isValidContext(this)) {
            new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.sure_to_delete_txt)).setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executeWeb(19, null);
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
     * Deleting applies only while the wish list, not the recommendation list, is visible.
     */
    @Override
    public void doDeleteChild(int groupPosition, int childPosition) {
        if (!isFromNoData) {
            deleteCartItem(groupPosition, childPosition);
        }
    }

    @Override
    public void goProductDTFromInvalid(JSONObject jsonObject) {

    }

    /**
     * Opens the item's searchSimilarUrl in a web view with an empty title.
     */
    @Override
    public void findSimilar(JSONObject selectProduct) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", "");
        map.put("url", selectProduct.optString("searchSimilarUrl"));
        map.put("orderFrom", "Search_similar_WishList");
        openWebView(map);
    }

    /**
     * Opens StoreDT for the row's storeId, or with an empty seller id when no row is passed.
     */
    @Override
    public void goStore(JSONObject jsonObject) {
        goSelectStore = jsonObject;
        Map<String, Object> map = new HashMap<>();
        map.put("sellerId", goSelectStore != null ? goSelectStore.optString("storeId") : "");
        map.put("goStoreTag", 11);
        map.put("browseStoreFrom", "Wishlist");
        open(StoreDT.class, map);
    }

    /**
     * Opens product detail the same way as onShopItemClick but with no request code, so returning
     * does not reload.
     */
    @Override
    public void goProductDT(JSONObject selectedProduct) {
        this.selectedProduct = selectedProduct;
        source = getIntentString("source");
        Map<String, Object> map = new HashMap<>();
        String orderFrom = getIntentInt("wishListTag") == 1 ? "WishList_MyJaldaLio" : "WishList_Home";
        map.put("orderFrom", orderFrom);
        map.put("source", source);
        map.put("selectedProductId", StringUtils.isNotEmpty(this.selectedProduct.optString("productId")) ? this.selectedProduct.optString("productId") : (this.selectedProduct.optLong("id") + ""));
        open(ProductDTNew.class, map);
    }

    /**
     * Keeps the group and issues action 19, which doTask sends as the removal request built from
     * deleteProductIds.
     */
    @Override
    public void doSelectCoupon(JSONObject jsonObject, int position) {
        goSelectStore = jsonObject;
        executeWeb(19, null);
    }

    /**
     * The free-shipping dialog is built on the first call only, so later calls show it with the
     * rules from that first call.
     */
    @Override
    public void tapDialog(JSONArray freeShipRules) {
        if (mDialogFreeShip == null) {
            mDialogFreeShip = new DialogFreeShip(INSTANCE, null, freeShipRules, id2String(R.string.cart_discounts));
        }
        if (isValidContext(this)) {
            mDialogFreeShip.show();
        }
    }

    /**
     * Stores the tapped product and fetches its SKUs (action 26); taskDone picks the next step
     * from the SKU count.
     */
    @Override
    public void add2Cart(JSONObject selectedProduct) {
        this.selectProduct = selectedProduct;
        SensorsUtil.track("WishlistPageClick", "WishlistPageClick_ButtonName", "AddToCart");
        executeWeb(26, null);
    }

    /**
     * Opens the share dialog with request code 300 and the content layout; onActivityResult
     * reloads on result 200 or 202.
     */
    @Override
    public void onShareClick(JSONObject jsonObject) {
        doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "wishlist");
        showShareDialog(300, jsonObject.optLong("id"), jsonObject.optString("mSiteShareUrl"), rvContentLl, jsonObject);
    }

    /**
     * After returning from a share, shows the success dialog once, then clears the click flag so
     * later resumes do not repeat it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shareCommonDialog != null && shareCommonDialog.isClickShareImg()) {
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }
    }

    /**
     * A swipe slides the tip card out in that direction and marks it, so the timer skips its own
     * slide-out.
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
     * A tap opens the tip's url in a web view only when actionType is 2 and url is non-empty.
     */
    @Override
    public void touchClick() {
        if (tipsData.optInt("actionType") == 2 && StringUtils.isNotEmpty(tipsData.optString("url"))) {
            Map<String, Object> postMap = new HashMap<>();
            postMap.put("url", tipsData.optString("url"));
            openWebView(postMap);
        }
    }

    /**
     * Called from the timer thread, so the work is posted to the UI thread. It slides the card
     * left unless a swipe already did, and cancels the timer so the one-second repeats stop after
     * this first run.
     */
    @Override
    public void onTimer() {
        runOnUiThread(() -> {
            if (!isStartAnimator) {
                startLeftAnimator(cvTip);
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        });
    }

    /**
     * Cancels a pending tip timer, so it cannot fire after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    /**
     * The analytics screen name is the localized wish-list title.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("$screen_name", id2String(R.string.wish_list_title));
        return obj;
    }
}
