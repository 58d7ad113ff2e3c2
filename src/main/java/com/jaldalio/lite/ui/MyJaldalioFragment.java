/*
 * Runs the signed-in user's personal-center screen: a three-column staggered grid of recommended
 * products whose single header view carries the profile card, order counters, a server-driven menu
 * list, a banner row and a floating bubble. onResume starts task 0, and taskDone, on success,
 * caches the payload, refreshes the header and menu, then may start task 4 (recommendations) and
 * task 3 (banners). The scroll listener pages more products through task 4. Paging depends on the
 * shared fields mightLikeDatas, loadMore, haveMore and taskRunning. EventBus registration in
 * onBindView is paired with unregistration in onDestroy.
 */
package com.jaldalio.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.widgets.CircleImageView;
import com.android.widgets.CustomListView;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.ListProgressBottomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.ChatMessageListT;
import com.jaldalio.lite.t.adapter.RecommendProductAdapter;
import com.jaldalio.lite.t.adapter.ShopTripleAdapter;
import com.jaldalio.lite.t.dialog.FillAccountAlert;
import com.jaldalio.lite.t.m0.InviteFriendT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m0.ShoppingCartT;
import com.jaldalio.lite.t.m0.WishListT;
import com.jaldalio.lite.t.m3.AddressLT;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.m3.RecentlyViewedActivity;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.sub.LanguageT;
import com.jaldalio.lite.t.sub.SetT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.zbar.CaptureActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen acts as its own click handler, the account-completion dialog callback, the
 * product-tile callback, the grid relayout callback and the impression tracker's listener, so
 * every event ends up in a method of this class.
 */
public class MyJaldalioFragment extends BaseFragment implements View.OnClickListener, FillAccountAlert.ConfirmListener,
        ShopItemClickListener, RecycleViewScrollListener, RecycleViewExposureTrack.ItemExposeListener {
    /**
     * Menu list inside the header view, filled from the "personalCenter" array of the page data.
     */
    private CustomListView mCustomListView;
    private MyAdapter mAdapter;
    private CircleImageView mUserAvatarImg;
    /**
     * Header inflated once in onBindView and attached as the recycler's header, so product tiles
     * start at adapter position 1; most header lookups go through it.
     */
    private View mHeaderView;
    private TextView headerMsgUnreadCountTxt;

    RecyclerView mRecyclerView;
    /**
     * False when task 4 should replace the product list with page 1, true when it should append
     * the next page.
     */
    private boolean loadMore;
    private RecommendProductAdapter mRecommendProductAdapter;
    private ShopTripleAdapter mShopTripleAdapter;
    /**
     * Recommended products accumulated across pages; element i is shown at adapter position i + 1
     * because of the header.
     */
    private JSONArray mightLikeDatas;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    /**
     * Set in taskDone by comparing the loaded count with the server's total; the scroll listener
     * only requests another page while it is true.
     */
    private boolean haveMore;
    private String mHeaderBgUrl;
    private LinearLayout avatarParentLayout;
    private ImageView mHeaderViewBgImg;

    private TextView testModeBtn;
    private ListProgressBottomTextView mFooterView;

    LinearLayout headerTopLayout;
    View setTopBtn;
    ImageView mSerivceBubbleBtn;
    View msgLayout;
    TextView userNameTopTxt;
    TextView msgUnreadCountTxt;
    private TextView languageTxt;
    TextView languageTopTxt;
    private LinearLayout bannerImageLayout;
    private ImageView mUserGradeImg;
    private ImageView primeTagImg;

    /**
     * Guards this screen's paging request; set before task 4 starts and cleared in taskDone for
     * action 4. It is separate from parentT.taskRunning.
     */
    private boolean taskRunning;
    /**
     * Starts true and this file only reads it; it gates the recommendation fetch after page data
     * arrives.
     */
    private boolean isRefreshListDatas = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentT = (AdsT) activity;
    }

    @Override
    protected Object setLayout() {
        return R.layout.m4_product_list;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, View view) {
        mSerivceBubbleBtn = view.findViewById(R.id.m3_serivce_bubble_img);
        userNameTopTxt = view.findViewById(R.id.m3_header_user_name_top_txt);
        headerTopLayout = view.findViewById(R.id.m3_header_header_top_layout);
        msgUnreadCountTxt = view.findViewById(R.id.msg_unread_count_btn);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        setTopBtn = view.findViewById(R.id.m3_header_set_top_btn);
        msgLayout = view.findViewById(R.id.msg_layout);
        languageTopTxt = (TextView) view.findViewById(R.id.language_top_txt);

        mSerivceBubbleBtn.setOnClickListener(this);
        view.findViewById(R.id.m3_header_user_avatar_top_img).setOnClickListener(this);
        view.findViewById(R.id.m3_header_edit_top_btn).setOnClickListener(this);
        view.findViewById(R.id.switch_language_top_layout).setOnClickListener(this);
        view.findViewById(R.id.m3_header_scan_top_btn).setOnClickListener(this);
        view.findViewById(R.id.m3_header_set_top_btn).setOnClickListener(this);
        view.findViewById(R.id.msg_layout).setOnClickListener(this);
        view.findViewById(R.id.m3_header_user_name_top_txt).setOnClickListener(this);

        // Three columns with GAP_HANDLING_NONE, so the manager does not rebalance spans on its
        // own; onScrollPositon triggers that explicitly.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecommendProductAdapter = new RecommendProductAdapter(parentT);
        // The wrapping adapter is what allows the header view to sit above the product tiles.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mRecommendProductAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        mRecommendProductAdapter.setShopItemClickListener(this);
        mHeaderView = parentT.inflateView(R.layout.m4);
        mCustomListView = mHeaderView.findViewById(R.id.listview);
        bannerImageLayout = mHeaderView.findViewById(R.id.four_img_layout);
        headerMsgUnreadCountTxt = mHeaderView.findViewById(R.id.header_msg_unread_count_btn);
        testModeBtn = mHeaderView.findViewById(R.id.test_mode_btn);
        languageTxt = (TextView) mHeaderView.findViewById(R.id.language_txt);

        // Adding the header shifts every product position by one, which onItemViewInvisible
        // accounts for.
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Lets the scroll listener call back into onScrollPositon.
        mOnScrollListener.setRecycleViewScrollListener(this);
        parentT.addTextViewByIdAndStr(mHeaderView, R.id.like_txt, parentT.id2String(R.string.my_jaldalio_jaldalio_for_you));
        // The return/refund entry is hidden when the base data flags returns as unavailable.
        if (App.getInstance().getBaseData().optBoolean("canNotReturn")) {
            parentT.hideView(mHeaderView.findViewById(R.id.m3_order_return_btn_layout), true);
        } else {
            parentT.showView(mHeaderView.findViewById(R.id.m3_order_return_btn_layout));
        }
        initHeaderView();
        mAdapter = new MyAdapter(parentT);
        mCustomListView.setAdapter(mAdapter);
        // Cached page data fills the menu at once; with no cache and no network, the retry image
        // is shown instead, and with no cache but a network the menu waits for task 0.
        if (!AppUtil.isNull(parentT.getMyJaldalioData())) {
            parentT.hideViewWithHeaderById(mHeaderView, R.id.try_again_img, true);
            mAdapter.fillNewData(parentT.getMyJaldalioData().optJSONArray("personalCenter"));
        } else if (!parentT.isNetOk()) {
            parentT.showViewWithHeaderById(mHeaderView, R.id.try_again_img);
        }
        updateHeadReadWarning();
        initMykikuuBannerView();
        // Registers for the unread-message event handled by onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        ALog.d("MyKiKUU页面加载完成~~~~");
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        addClickListener(mHeaderView, R.id.m3_header_bg_img,
                R.id.m3_header_wish_list_count_layout,
                R.id.switch_language_layout,
                R.id.m3_header_store_followed_count_layout,
                R.id.m3_header_record_views_items_count_layout,
                R.id.m3_header_user_name_txt,
                R.id.m3_header_scan_btn,
                R.id.m3_header_set_btn,
                R.id.m3_header_user_avatar_img,
                R.id.m3_header_edit_gray_btn,
                R.id.m3_header_edit_white_btn,
                R.id.get_coupon_layout,
                R.id.all_orders_layout,
                R.id.m3_header_login_reg,
                R.id.m3_order_return_btn_layout,
                R.id.header_msg_layout,
                R.id.m3_order_pendding_btn_layout,
                R.id.user_grade_img,
                R.id.jaldalio_prime_layout,
                R.id.m3_order_in_transit_btn_layout,
                R.id.m3_order_completed_btn_layout);
    }

    @Override
    public void onItemViewVisible(int position) {
    }

    @Override
    public void onItemViewInvisible(int position, long duration) {
        if (!AppUtil.isNull(mightLikeDatas)) {
            // Position 0 is the header view, so product i sits at position i + 1.
            JSONObject datas = mightLikeDatas.optJSONObject(position - 1);
            if (datas != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("GetProductImp_duration", "" + duration);
                params.put("GetProductImp_position", "" + position);
                params.put("GetProductImp_browseFrom", "Recommend_MyJaldaLio");
                params.put("GetProductImp_productId", datas.optString("id"));
                params.put("GetProductImp_productNo", datas.optString("productNo"));
                params.put("GetProductImp_storeId", datas.optString("storeId"));
                LogServiceUtils.getInstance().send(params);
            }
        }
    }

    /**
     * Fills the banner row from preloaded banner JSON stored as a string in shared preferences, so
     * banners can show before task 3 answers; an empty or unparsable value leaves the row
     * untouched.
     */
    private void initMykikuuBannerView() {
        JSONObject baseData = AppUtil.toJsonObject(parentT.getSp("SP_PRELOAD_BANNER_DATAS", ""));
        if (!AppUtil.isNull(baseData)) {
            JSONArray datas = baseData.optJSONArray("myJaldaLioBannerList");
            if (AppUtil.isNull(datas)) {
                parentT.hideViewWithHeaderById(mHeaderView, R.id.placeholder_view, true);
            } else {
                parentT.showViewWithHeaderById(mHeaderView, R.id.placeholder_view);
                setMykikuuBannerDatas(datas);
            }
        }
    }

    /**
     * Rebuilds the banner row from scratch; a null array only clears it. Each image is a square a
     * quarter of the screen width wide, e.g. 1080 px gives 270 x 270 px.
     */
    private void setMykikuuBannerDatas(JSONArray datas) {
        bannerImageLayout.removeAllViews();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject data = datas.optJSONObject(i);
            String src = data.optString("src");
            ImageView imageView = new ImageView(parentT);
            int imageHeight = DeviceInfo.getScreenWidth(parentT) / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageHeight, imageHeight);
            imageView.setLayoutParams(params);
            Glide.with(parentT).load(src).placeholder(R.drawable.product_detail_default_bg2).into(imageView);
            bannerImageLayout.addView(imageView);
            // The loop index is copied into a local so the click handler can capture it; banner
            // labels are 1-based, so index 0 is reported as "Other_MyJaldaLio_Banner1".
            int pos = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentT.adTapHandler(data, "Other_MyJaldaLio_Banner" + (pos + 1));
                    doSensorsTask(data.optString("title"));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    /**
     * List adapter for the header menu. Item ids carry meaning: -1 is a divider row, -2 the
     * login/register row, 30 shows the invite code, and 10, 50, 90 and 160 change how the web page
     * opens.
     */
    private class MyAdapter extends JsonArrayAdapter {

        MyAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = parentT.inflateView(R.layout.m4_list_cell);
            }
            LinearLayout listCellMainLayout = ViewHolder.get(view, R.id.list_cell_main_layout);
            LinearLayout imageLayout = ViewHolder.get(view, R.id.image_layout);
            ImageView iconImg = ViewHolder.get(view, R.id.icon_img);
            TextView title_txt = ViewHolder.get(view, R.id.title_txt);
            TextView targe_txt = ViewHolder.get(view, R.id.targe_txt);
            View lineView = ViewHolder.get(view, R.id.line_view);

            // The divider line is hidden by default and shown only for the id -1 row below.
            parentT.hideView(lineView, true);
            final JSONObject each = (JSONObject) getItem(position);

            // An id -1 row hides its content and shows only the divider on a white background.
            if (each.optInt("id") == -1) {
                parentT.hideView(listCellMainLayout, true);
                parentT.showView(lineView);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                parentT.showView(listCellMainLayout);
                view.setBackgroundResource(R.drawable.style_list_cell_default_bg_press_light_gray_selector);
            }
            // The login/register row hides the right-hand text; both branches set the same title
            // colour.
            if (each.optInt("id") == -2) {
                parentT.hideView(targe_txt, true);
                title_txt.setTextColor(getResources().getColor(R.color.color_33));
            } else {
                title_txt.setTextColor(getResources().getColor(R.color.color_33));
                parentT.showView(targe_txt);
            }
            Glide.with(parentT).load(each.optString("icon")).placeholder(R.drawable.flash_sale_placeholder).into(iconImg);
            title_txt.setText(each.optString("title"));
            // The invite-code row shows the user's code from the user info instead of the item's
            // "value".
            if (each.optInt("id") == 30) {
                targe_txt.setText(App.getUserInfo().optString("inviteCode"));
            } else {
                targe_txt.setText(each.optString("value"));
            }


            // When the item has an "imgs" array, a strip of thumbnails replaces the right-hand
            // text.
            if (AppUtil.isNull(each.optJSONArray("imgs"))) {
                parentT.hideView(imageLayout, true);
                parentT.showView(targe_txt);
            } else {
                parentT.hideView(targe_txt, true);
                parentT.showView(imageLayout);
                JSONArray jsonArrayImg = each.optJSONArray("imgs");
                // Clearing first keeps a recycled cell from accumulating thumbnails from earlier
                // rows.
                imageLayout.removeAllViews();
                for (int i = 0; jsonArrayImg != null && i < jsonArrayImg.length(); i++) {
                    // Each element of "imgs" must be a string; anything else makes the cast throw.
                    String src = (String) jsonArrayImg.opt(i);
                    ImageView imageView = new ImageView(parentT);
                    // Thumbnails are one twelfth of the screen width, e.g. 90 px on a 1080 px
                    // screen, with an 8 px right margin.
                    int imageHeight = DeviceInfo.getScreenWidth(parentT) / 12;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageHeight, imageHeight);
                    params.setMargins(0, 0, 8, 0);
                    imageView.setLayoutParams(params);
                    Glide.with(parentT).load(src).placeholder(R.drawable.flash_sale_placeholder).into(imageView);
                    imageLayout.addView(imageView);
                }
            }
            // Click routing order: the login row leaves before analytics, then sensorsHandle
            // records the click, then type 1 opens a web page and anything else is read as a
            // "jaldalio" scheme link dispatched on its host. Every path that returns calls
            // trackViewOnClick first.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri;
                    if (each.optInt("id") == -2) {//注册或登录
                        AppUtil.setSensor2Register("MyJaldalio");
                        open(LoginAndRegContainerT.class);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    sensorsHandle(each);

                    // Type 1 items open their "url" in the host's web view, with extras chosen by
                    // item id.
                    if (each.optInt("type") == 1) {
                        if (each.optInt("id") == 10) {   //K-PAY
                            String url = each.optString("url");
                            ALog.e("KPay url:" + url);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("title", each.optString("title"));
                            params.put("url", url);
                            params.put("moreType", 2);
                            parentT.openWebView(params);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("title", each.optString("title"));
                        params.put("url", each.optString("url"));
                        // Id 90 adds share text and a share link with moreType 1; id 50 opens at
                        // once with moreType 1; id 160 adds a page origin and no moreType; every
                        // other id gets moreType 2.
                        if (each.optInt("id") == 90) {
                            params.put("moreShareContent", parentT.id2String(R.string.my_jaldalio_vip) + "\n");
                            params.put("moreShareContentUrl", "http://m.shop.example/static/pages/download.html");
                            params.put("moreType", 1);
                        } else if (each.optInt("id") == 50) {
                            params.put("moreType", 1);
                            parentT.openWebView(params);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        } else if (each.optInt("id") == 160) {
                            params.put("pageOrigin", "MyJaldaLio");
                        } else {
                            params.put("moreType", 2);
                        }
                        parentT.openWebView(params);
                    } else if ((uri = Uri.parse(each.optString("url"))) != null
                            && "jaldalio".equals(uri.getScheme())) {
                        if ("cart".equals(uri.getHost())) {
                            open(ShoppingCartT.class);
                        } else if ("orderList".equals(uri.getHost())) {
                            open(MyOrderLT.class);
                        } else if ("coupons".equals(uri.getHost())) {
                            open(CouponLT.class);
                        } else if ("tel".equals(uri.getHost())) {
                            parentT.telCustomService();
                        } else if ("share".equals(uri.getHost())) {
                        } else if ("referral".equals(uri.getHost())) {
                            parentT.showShareDialog(800,
                                    0L, App.INSTANCE.getBaseData().optString("targetUrl"), null);
                        } else if ("wishlist".equals(uri.getHost())) {
                            doSensorsTask("Wish List");
                            // Wish list, followed stores and recently viewed all need a signed-in
                            // user; checkLoginAndRegState decides whether to go on.
                            if (parentT.checkLoginAndRegState()) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("wishListTag", 1);
                                open(WishListT.class, params);
                            }
                        } else if ("storefollowed".equals(uri.getHost())) {
                            doSensorsTask("Store Followed");
                            if (parentT.checkLoginAndRegState()) {
                                // The followed-stores page address comes from the
                                // "collectStoreListUrl" object of the page data; nothing opens
                                // without it.
                                JSONObject datas = parentT.getMyJaldalioData();
                                JSONObject json = datas.optJSONObject("collectStoreListUrl");
                                if (!AppUtil.isNull(datas) && !AppUtil.isNull(json)) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("title", json.optString("title"));
                                    params.put("url", json.optString("url"));
                                    params.put("moreType", 2);
                                    parentT.openWebView(params);
                                }
                            }
                        } else if ("recentlyviewed".equals(uri.getHost())) {
                            doSensorsTask("Recently Viewed");
                            if (parentT.checkLoginAndRegState())
                                openProductList(2, "PreviouslyViewed_Self", "RecentlyViewed");
                        } else if ("addressmanagement".equals(uri.getHost())) {
                            open(AddressLT.class);
                        } else if ("invitefriend".equals(uri.getHost())) {
                            open(InviteFriendT.class);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.d("MyKiKUU页面的onResume方法~~~~~~~");
        showTestMode();
        if (parentT.isLogin()) {
            updateUserInfo();
        }
        if (parentT.isNetOk()) {
            executeWeb(0, null);
        }
    }

    /**
     * Shows the test-mode label with the configured server address only when the debug flag is
     * stored in shared preferences.
     */
    private void showTestMode() {
        boolean isDebugMode = parentT.getSp("SP_DEBUG_MODE", false);
        if (isDebugMode) {
            testModeBtn.setVisibility(View.VISIBLE);
            String address = parentT.getSp("SP_INPUT_SERVER_ADDRESS", "http://test.shop.example:8093/");
            testModeBtn.setText(String.format("%s\n%S", "TestMode", address));
        } else {
            testModeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the localized header labels in one batch; it runs again after settings return so a
     * language change shows without rebuilding the screen.
     */
    private void setupFont() {
        Map<Integer, String> textDatas = new HashMap<>();
        textDatas.put(R.id.m3_header_wish_list_count_text_txt, parentT.id2String(R.string.wish_list_title));
        textDatas.put(R.id.m3_header_store_followed_count_text_txt, parentT.id2String(R.string.store_followed));
        textDatas.put(R.id.m3_header_record_views_items_count_text_txt, parentT.id2String(R.string.recently_viewed));
        textDatas.put(R.id.m3_header_my_order_title_txt, parentT.id2String(R.string.my_jaldalio_my_order));
        textDatas.put(R.id.m3_order_pendding_btn, parentT.id2String(R.string.my_jaldalio_pending_payment));
        textDatas.put(R.id.m3_order_in_transit_btn, parentT.id2String(R.string.my_jaldalio_in_transit));
        textDatas.put(R.id.m3_order_completed_btn, parentT.id2String(R.string.my_jaldalio_pending_feedback));
        textDatas.put(R.id.m3_order_return_btn, parentT.id2String(R.string.my_jaldalio_return_refund));
        textDatas.put(R.id.m3_header_all_order_title_txt, parentT.id2String(R.string.my_jaldalio_view_all));
        parentT.addTextViewByIdAndStr(mHeaderView, textDatas);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        updateMsgReadStateUI(msgUnreadCountTxt);
        updateMsgReadStateUI(headerMsgUnreadCountTxt);
        updateLanguageName();
    }

    private void updateLanguageName() {
        String language = parentT.getCurrentLanguage();
        languageTxt.setText(language);
        languageTopTxt.setText(language);
    }

    /**
     * Shows a plain red dot when the stored unread flag is set and the user is signed in; a null
     * view is ignored.
     */
    private void updateMsgReadStateUI(TextView msgUnreadCountTxt) {
        if (msgUnreadCountTxt != null) {
            boolean hasUnread = parentT.getSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false);
            if (hasUnread && parentT.isLogin()) {
                parentT.showView(msgUnreadCountTxt);
                msgUnreadCountTxt.setBackgroundResource(R.drawable.red_circle);
            } else {
                parentT.hideView(msgUnreadCountTxt, true);
            }
        }
    }

    /**
     * Sums three stored push counters and shows the total; above 9 it uses the first background
     * id, otherwise the second, so at least two ids are needed. Example: 4 + 3 + 5 = 12 picks the
     * first.
     */
    private void updateMsgReadStateUI(TextView msgUnreadCountTxt, int... unReadBgResId) {
        int SP_PUSH_MESSAGE_COUNT_TYPE3 = parentT.getSp("SP_PUSH_MESSAGE_COUNT_TYPE3", 0);
        int SP_PUSH_MESSAGE_COUNT_TYPE4 = parentT.getSp("SP_PUSH_MESSAGE_COUNT_TYPE4", 0);
        int SP_PUSH_MESSAGE_COUNT_TYPE5 = parentT.getSp("SP_PUSH_MESSAGE_COUNT_TYPE5", 0);
        int total = SP_PUSH_MESSAGE_COUNT_TYPE3 + SP_PUSH_MESSAGE_COUNT_TYPE4 + SP_PUSH_MESSAGE_COUNT_TYPE5;
        if (total > 0 && parentT.isLogin()) {
            parentT.showView(msgUnreadCountTxt);
            if (total > 9) {
                msgUnreadCountTxt.setBackgroundResource(unReadBgResId[0]);
            } else {
                msgUnreadCountTxt.setBackgroundResource(unReadBgResId[1]);
            }
            msgUnreadCountTxt.setText(String.valueOf(total));
        } else {
            parentT.hideView(msgUnreadCountTxt, true);
        }
    }

    /**
     * The prompt under the profile shows only for a signed-in user whose user info carries a
     * non-blank message and whose profile is not fully filled; if the first two conditions fail,
     * the layout is left as it is.
     */
    private void updateHeadReadWarning() {
        if (StringUtils.isNotBlank(App.getUserInfo().optString("unRegistFinishedMsg"))
                && parentT.isLogin()) {
            if (AppService.isUserAllInfoFilled()) {
                parentT.hideView(mHeaderView.findViewById(R.id.get_coupon_layout), true);
            } else {
                parentT.showView(mHeaderView.findViewById(R.id.get_coupon_layout));
                parentT.addTextViewByIdAndStr(mHeaderView, R.id.get_coupon_txt,
                        App.getUserInfo().optString("unRegistFinishedMsg"));
            }
        }
    }

    /**
     * Rebuilds the login-dependent parts of the header; it runs from onBindView, after each
     * successful task 0 and after settings return, so every branch sets its views both ways.
     */
    private void initHeaderView() {
        parentT.addTextViewByIdAndStr(mHeaderView, R.id.m3_header_login_reg, parentT.id2String(R.string.settings_login_register));
        ((TextView) mHeaderView.findViewById(R.id.m3_header_wish_list_count_txt)).getPaint().setFakeBoldText(true);
        ((TextView) mHeaderView.findViewById(R.id.m3_header_store_followed_count_txt)).getPaint().setFakeBoldText(true);
        ((TextView) mHeaderView.findViewById(R.id.m3_header_record_views_items_count_txt)).getPaint().setFakeBoldText(true);
        setupFont();
        mHeaderView.findViewById(R.id.set_unread_img).setVisibility(App.getUserInfo().optBoolean("isPasswordEmpty") ? View.VISIBLE : View.GONE);
        avatarParentLayout = mHeaderView.findViewById(R.id.m3_profile_user_avatar_parent_layout);
        mHeaderViewBgImg = mHeaderView.findViewById(R.id.m3_header_bg_img);
        mUserGradeImg = mHeaderView.findViewById(R.id.user_grade_img);
        primeTagImg = mHeaderView.findViewById(R.id.m3_header_prime_tag_img);
        final BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        if (parentT.isLogin()) {
            parentT.showViewWithHeaderById(mHeaderView, R.id.profile_login_cv);
            parentT.hideViewWithHeaderById(mHeaderView, R.id.m3_header_login_reg, true);
            parentT.showViewWithHeaderById(mHeaderView, R.id.header_msg_layout);
            parentT.showView(msgLayout);
            // The background height covers the top bar plus half the avatar card, which is taller
            // for prime members. With dip2px taken as dp times 3: 240 + 366 / 2 + 20 = 443 px
            // normally, and 240 + 441 / 2 + 20 = 480 px for prime.
            int height = 0;
            if (AppUtil.isNull(App.getUserInfo().optJSONObject("accountPrime"))) {
                height = DensityUtil.dip2px(parentT, 80) + DensityUtil.dip2px(parentT, 122) / 2 + 20;
                avatarParentLayout.setBackgroundResource(R.drawable.round_white);
                Glide.with(parentT).load(R.drawable.m33_head_bg).placeholder(R.drawable.m33_head_bg).into(mHeaderViewBgImg);
            } else {
                height = DensityUtil.dip2px(parentT, 80) + DensityUtil.dip2px(parentT, 147) / 2 + 20;
                avatarParentLayout.setBackgroundResource(R.drawable.round_corner_shade_gradual_black_style);
                Glide.with(parentT).load(App.getUserInfo().optJSONObject("accountPrime").optString("primeBgImg"))
                        .placeholder(R.drawable.m33_head_bg).into(mHeaderViewBgImg);
            }
            mHeaderViewBgImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
        } else {
            parentT.showViewWithHeaderById(mHeaderView, R.id.m3_header_login_reg);
            parentT.hideViewWithHeaderById(mHeaderView, R.id.profile_login_cv, true);
            parentT.hideViewWithHeaderById(mHeaderView, R.id.header_msg_layout, true);
            parentT.hideView(msgLayout, true);
            // A signed-out header only needs room for the login button: with dp times 3, 240 + 144
            // / 2 + 20 = 332 px.
            int height = DensityUtil.dip2px(parentT, 80) + DensityUtil.dip2px(parentT, 48) / 2 + 20;
            mHeaderViewBgImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
        }
        // The grade badge shows only when the user info has an "accountGradeVo" object.
        if (AppUtil.isNull(App.getUserInfo().optJSONObject("accountGradeVo"))) {
            parentT.hideView(mUserGradeImg, true);
        } else {
            String gradeIcon = App.getUserInfo().optJSONObject("accountGradeVo").optString("gradeIcon");
            parentT.showView(mUserGradeImg);
            Glide.with(parentT).load(gradeIcon).into(mUserGradeImg);
        }
        // The prime strip and its texts come from the "accountPrime" object and are hidden without
        // it.
        if (AppUtil.isNull(App.getUserInfo().optJSONObject("accountPrime"))) {
            parentT.hideViewWithHeaderById(mHeaderView, R.id.jaldalio_prime_layout, true);
        } else {
            String primeImg = App.getUserInfo().optJSONObject("accountPrime").optString("primeImg");
            parentT.showViewWithHeaderById(mHeaderView, R.id.jaldalio_prime_layout);
            Glide.with(parentT).load(primeImg).into(primeTagImg);
            parentT.addTextViewByIdAndStr(mHeaderView, R.id.m3_header_jaldalio_prime_name_txt,
                    App.getUserInfo().optJSONObject("accountPrime").optString("primeMsg"));
            parentT.addTextViewByIdAndStr(mHeaderView, R.id.m3_header_jaldalio_prime_btn_msg_txt,
                    App.getUserInfo().optJSONObject("accountPrime").optString("primeBtnMsg"));
        }
        // Counts are filled last; updateDataUI returns without changes when signed out.
        updateDataUI();
    }

    /**
     * Copies the user info into the header and the collapsed top bar. The avatar field is assigned
     * before the image request so the target can set the loaded drawable on it.
     */
    private void updateUserInfo() {
        JSONObject datas = App.getUserInfo();
        TextView m3_header_user_name_txt = ((TextView) mHeaderView.findViewById(R.id.m3_header_user_name_txt));
        m3_header_user_name_txt.getPaint().setFakeBoldText(true);
        m3_header_user_name_txt.setText(datas.optString("userNick"));
        userNameTopTxt.setText(datas.optString("userNick"));
        parentT.addTextViewByIdAndStr(mHeaderView, R.id.m3_header_user_signword_txt, datas.optString("signWord"));
        mUserAvatarImg = (CircleImageView) mHeaderView.findViewById(R.id.m3_header_user_avatar_img);
        Glide.with(parentT).load(datas.optString("headPhoto"))
                .placeholder(R.drawable.default_avatar).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mUserAvatarImg.setImageDrawable(resource);
                    }
                });
        // Prime members get white text and the white edit button to match the darker background;
        // others get dark text and the gray button.
        if (AppUtil.isNull(datas.optJSONObject("accountPrime"))) {
            m3_header_user_name_txt.setTextColor(getResources().getColor(R.color.color_22));
            parentT.showViewWithHeaderById(mHeaderView, R.id.m3_header_edit_gray_btn);
            parentT.hideViewWithHeaderById(mHeaderView, R.id.m3_header_edit_white_btn, true);
        } else {
            m3_header_user_name_txt.setTextColor(getResources().getColor(R.color.white));
            parentT.showViewWithHeaderById(mHeaderView, R.id.m3_header_edit_white_btn);
            parentT.hideViewWithHeaderById(mHeaderView, R.id.m3_header_edit_gray_btn, true);
        }
    }

    /**
     * Fills the wish-list, followed-store and recently-viewed counts, the follower counts and the
     * four order badges from the page data and user info.
     */
    private void updateDataUI() {
        if (!parentT.isLogin()) return;
        Map<Integer, String> textDatas = new HashMap<>();
        JSONObject baseData = parentT.getMyJaldalioData();
        long wishListCount = baseData.optLong("wishListCount");
        long followStoreCount = baseData.optLong("followStoreCount");
        long recordViewCount = baseData.optLong("recordViewCount");
        textDatas.put(R.id.m3_header_wish_list_count_txt, String.format("%d", wishListCount));
        textDatas.put(R.id.m3_header_store_followed_count_txt, String.format("%d", followStoreCount));
        textDatas.put(R.id.m3_header_record_views_items_count_txt, String.format("%d", recordViewCount));

        parentT.gl("Following", "Abonnements");
        int beFollowedCount = App.getUserInfo().optInt("beFollowedCount");
        // A count of 1 or 0 selects the singular pair and 2 or more the plural pair.
        parentT.gl(beFollowedCount > 1 ? "Followers" : "Follower", beFollowedCount > 1 ? "Abonnés" : "Abonné");
        textDatas.put(R.id.m3_header_follower_count_txt, beFollowedCount + "");
        textDatas.put(R.id.m3_header_following_count_txt, App.getUserInfo().optString("followingCount"));
        parentT.addTextViewByIdAndStr(mHeaderView, textDatas);

        TextView orderPeddingCountBtn = (TextView) mHeaderView.findViewById(R.id.m3_order_pendding_count_btn);
        TextView orderInTransitCountBtn = (TextView) mHeaderView.findViewById(R.id.m3_order_in_transit_count_btn);
        TextView orderCompletedCountBtn = (TextView) mHeaderView.findViewById(R.id.m3_order_completed_count_btn);
        TextView orderReturnCountBtn = (TextView) mHeaderView.findViewById(R.id.m3_order_return_count_btn);
        // All badges are hidden and cleared first, so a count that drops to zero does not leave a
        // stale badge.
        parentT.hideView(orderPeddingCountBtn, true);
        parentT.hideView(orderInTransitCountBtn, true);
        parentT.hideView(orderCompletedCountBtn, true);
        parentT.hideView(orderReturnCountBtn, true);
        orderPeddingCountBtn.setText("");
        orderInTransitCountBtn.setText("");
        orderCompletedCountBtn.setText("");
        orderReturnCountBtn.setText("");

        long vPeddingOrderCount = baseData.optLong("peddingOrderCount");
        long vInTransitOrderCount = baseData.optLong("inTransitOrderCount");
        long vCompletedOrderCount = baseData.optLong("completedOrderCount");
        long vFeedbackOrderCount = baseData.optLong("feedbackOrderCount");
        long refundOrRefundOrderCount = baseData.optLong("refundOrRefundOrderCount");
        // Badge rule shared by all four counters: 0 stays hidden, 1 to 9 shows the digit on a red
        // circle, above 9 shows "9+" on an orange oval. Example: 12 pending orders show "9+".
        if (vPeddingOrderCount > 0) {
            parentT.showView(orderPeddingCountBtn);
            if (vPeddingOrderCount > 9) {
                orderPeddingCountBtn.setText("9+");
                orderPeddingCountBtn.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                orderPeddingCountBtn.setText(String.valueOf(vPeddingOrderCount));
                orderPeddingCountBtn.setBackgroundResource(R.drawable.red_circle);
            }
        }
        if (vInTransitOrderCount > 0) {
            parentT.showView(orderInTransitCountBtn);
            if (vInTransitOrderCount > 9) {
                orderInTransitCountBtn.setText("9+");
                orderInTransitCountBtn.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                orderInTransitCountBtn.setText(String.valueOf(vInTransitOrderCount));
                orderInTransitCountBtn.setBackgroundResource(R.drawable.red_circle);
            }
        }
        // The completed-orders badge shows feedbackOrderCount.
        if (vFeedbackOrderCount > 0) {
            parentT.showView(orderCompletedCountBtn);
            if (vFeedbackOrderCount > 9) {
                orderCompletedCountBtn.setText("9+");
                orderCompletedCountBtn.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                orderCompletedCountBtn.setText(String.valueOf(vFeedbackOrderCount));
                orderCompletedCountBtn.setBackgroundResource(R.drawable.red_circle);
            }
        }
        if (refundOrRefundOrderCount > 0) {
            parentT.showView(orderReturnCountBtn);
            if (refundOrRefundOrderCount > 9) {
                orderReturnCountBtn.setText("9+");
                orderReturnCountBtn.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                orderReturnCountBtn.setText(String.valueOf(refundOrRefundOrderCount));
                orderReturnCountBtn.setBackgroundResource(R.drawable.red_circle);
            }
        }
    }

    /**
     * Status 0 shows no dialog. Statuses 10 and 30 open the dialog with an empty account and true
     * as the last argument; every other non-zero status pre-fills the user's account and passes
     * false. The dialog is shown only while the host context is valid.
     */
    private void tryShowAccountDialog(JSONObject baseData) {
        int accountStatus = baseData.optInt("accountStatus");
        if (accountStatus != 0) {
            if (10 == baseData.optInt("accountStatus") || 30 == baseData.optInt("accountStatus")) {
                mFillAccountAlert = new FillAccountAlert(parentT,
                        this, baseData.optString("accountStatusInfo"),
                        "", true);
                if (parentT.isValidContext(parentT)) mFillAccountAlert.show();
            } else {
                mFillAccountAlert = new FillAccountAlert(parentT,
                        this, baseData.optString("accountStatusInfo"),
                        App.getUserInfo().optString("account"), false);
                if (parentT.isValidContext(parentT)) mFillAccountAlert.show();
            }
        }
    }

    /**
     * Kept so onPause can dismiss the dialog, taskDone can avoid opening a second one, and a
     * successful task 2 can close it.
     */
    private FillAccountAlert mFillAccountAlert;

    @Override
    public void onPause() {
        super.onPause();
        if (mFillAccountAlert != null) {
            if (mFillAccountAlert.isShowing()) {
                mFillAccountAlert.dismiss();
                mFillAccountAlert = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onViewClicked(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Routes every header and top-bar tap by view id; the header and top-bar copies of the same
     * action share a case.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m3_header_login_reg:
                AppUtil.setSensor2Register("MyJaldalio");
                open(LoginAndRegContainerT.class);
                break;
            case R.id.m3_header_scan_btn:
            case R.id.m3_header_scan_top_btn:
                // 扫一扫
                open(CaptureActivity.class);
                doSensorsTask("SCAN");
                break;
            case R.id.m3_header_user_avatar_img:
            case R.id.m3_header_user_name_txt:
            case R.id.m3_header_edit_gray_btn:
            case R.id.m3_header_edit_white_btn:
            case R.id.m3_header_user_avatar_top_img:
            case R.id.m3_header_edit_top_btn:
            case R.id.get_coupon_layout:
            case R.id.m3_header_user_name_top_txt:
                // 个人信息
                if (parentT.isLogin()) {
                    doSensorsTask("修改个人信息");
                    open(Profile2T.class, 300);
                }
                break;
            case R.id.msg_layout:
            case R.id.header_msg_layout:
                // 消息
                if (parentT.checkLoginAndRegState()) {
                    HashMap<String, Object> params = new HashMap<>();
                    // Message taps are also recorded as a home click with a fixed position label
                    // before the message list opens.
                    params.put("clickPosition", "part1_4");
                    params.put("clickPositionName", "消息");
                    SensorsUtil.track("HomeClick", params);
                    open(ChatMessageListT.class);
                }
                break;
            case R.id.all_orders_layout:
                doSensorsTask("My Orders");
                // Order list tabs are indexed 0 for all orders, 1 pending payment, 2 in transit
                // and 3 feedback.
                if (parentT.checkLoginAndRegState()) openOrderList(0);
                break;
            // Prime and grade taps do nothing unless the matching object is present in the user
            // info.
            case R.id.jaldalio_prime_layout:
                if (!AppUtil.isNull(App.getUserInfo().optJSONObject("accountPrime"))) {
                    doSensorsTask("JaldaLioPrime");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("url", App.getUserInfo().optJSONObject("accountPrime").optString("url"));
                    params.put("orderFrom", "Recommend_JaldaLio Prime");
                    parentT.openWebView(params);
                }
                break;
            case R.id.user_grade_img:
                if (!AppUtil.isNull(App.getUserInfo().optJSONObject("accountGradeVo"))) {
                    JSONObject target = App.getUserInfo().optJSONObject("accountGradeVo").optJSONObject("target");
                    if (!AppUtil.isNull(target)) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("title", target.optString("title"));
                        params.put("url", target.optString("url"));
                        parentT.openWebView(params);
                    }
                }
                break;
            case R.id.m3_header_wish_list_count_layout:
                doSensorsTask("Wish List");
                if (parentT.checkLoginAndRegState()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("wishListTag", 1);
                    open(WishListT.class, params);
                }
                break;
            case R.id.m3_header_store_followed_count_layout:
                doSensorsTask("Store Followed");
                if (parentT.checkLoginAndRegState()) {
                    JSONObject baseData = parentT.getMyJaldalioData();
                    JSONObject jsonObject = baseData.optJSONObject("collectStoreListUrl");
                    if (!AppUtil.isNull(baseData) && !AppUtil.isNull(jsonObject)) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("title", jsonObject.optString("title"));
                        params.put("url", jsonObject.optString("url"));
                        params.put("moreType", 2);
                        parentT.openWebView(params);
                    }
                }
                break;
            case R.id.m3_header_record_views_items_count_layout:
                doSensorsTask("Recently Viewed");
                if (parentT.checkLoginAndRegState())
                    openProductList(2, "PreviouslyViewed_Self", "RecentlyViewed");
                break;
            case R.id.m3_order_pendding_btn_layout:
                doSensorsTask("Pending Payment");
                if (parentT.checkLoginAndRegState()) openOrderList(1);
                break;
            case R.id.m3_order_in_transit_btn_layout:
                doSensorsTask("In Transit");
                if (parentT.checkLoginAndRegState()) openOrderList(2);
                break;
            case R.id.m3_order_completed_btn_layout:
                doSensorsTask("Feedback");
                if (parentT.checkLoginAndRegState()) openOrderList(3);
                break;
            case R.id.m3_order_return_btn_layout:
                doSensorsTask("Return & Refund");
                if (parentT.checkLoginAndRegState()) {
                    // The return page address comes from the base data; a blank address stops here
                    // without opening anything.
                    String url = App.INSTANCE.getBaseData().optString("returnUrl");
                    if (StringUtils.isBlank(url)) break;
                    ALog.e("KPay url:" + url);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", App.INSTANCE.getBaseData().optString("returnPageTitle"));
                    params.put("url", url);
                    params.put("customPageName", "return");
                    params.put("moreType", 2);
                    parentT.openWebView(params);
                }
                break;
            case R.id.switch_language_layout:
            case R.id.switch_language_top_layout:
                doSensorsTask("Language");
                open(LanguageT.class);
                break;
            case R.id.m3_header_set_btn:
            case R.id.m3_header_set_top_btn:
                doSensorsTask("设置");
                // Settings open with request code 400, whose result triggers the header relabel in
                // onActivityResult.
                open(SetT.class, 400);
                break;
            case R.id.m3_serivce_bubble_img:
                // The bubble's data must be in the page data; with "guideFloating" 1 it opens a
                // web page without a header and with a page source added, otherwise it goes
                // through the ad handler with banner index 0.
                JSONObject jsonObject = parentT.getMyJaldalioData().optJSONObject("floatingLayer");
                if (AppUtil.isNull(jsonObject)) return;
                if (jsonObject.optInt("guideFloating") == 1) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isNoHeader", true);
                    params.put("url", parentT.addPageSource2Url(jsonObject.optString("target"), "MykikuuFloat"));
                    parentT.openWebView(params);
                    doSensorsTask("MykikuuFloat");
                } else {
                    parentT.adTapHandler(jsonObject, "Other_MyJaldaLio_Banner" + 0);
                    doSensorsTask("banner");
                }
                break;
            case R.id.try_again_img:
                // The retry image reruns the page data request only when the network is up.
                if (parentT.isNetOk()) doTask(0);
                break;
        }
    }

    @Override
    public void confirmAccount(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
        doTask(2);
    }

    private void openOrderList(int index) {
        open(MyOrderLT.class, "index", index);
    }

    /**
     * Opens the product list screen with the type, source and page name passed as extras.
     */
    private void openProductList(int type, String customPageName, String source) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("source", source);
        params.put("customPageName", customPageName);
        open(RecentlyViewedActivity.class, params);
    }

    private String account;
    private String pwd;

    @Override
    public HttpResult doTask(int action, Object... params) throws Exception {
        if (4 == action) {
            int page = 1;
            // The next page number comes from how many products are loaded, at 30 per page.
            // Example: 60 loaded gives 1 + 60 / 30 = 3; 45 loaded gives 1 + 1 = 2. A first load or
            // a refresh uses page 1.
            if (loadMore && haveMore && (mightLikeDatas != null)) {
                page = 1 + (mightLikeDatas.length() / 30);
            }
            return HttpService.assumeLike(10, page, 0, 30);
        } else if (3 == action) {
            return HttpService.getAppBanner(20);
        } else if (2 == action) {
            return HttpService.completAccountDetail(account, pwd);
        } else if (1 == action) {
            return HttpService.saveAccountProfilePhoto(mHeaderBgUrl);
        } else if (action == 0) {
            return HttpService.getMyJaldaLioData();
        } else {
            return super.doTask(action, params);
        }
    }

    @Override
    public void taskDone(int action, HttpResult result) {
        if (4 == action) {
            taskRunning = false;
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
        }
        parentT.taskRunning = false;
        if (action == 0
                || action == 1
                || action == 2
                || action == 3
                || 4 == action) {
            // With no result, the retry image is shown only if there is no cached page data;
            // returning here skips the base class handler.
            if (result == null) {
                if (AppUtil.isNull(parentT.getMyJaldalioData())) {
                    parentT.showViewWithHeaderById(mHeaderView, R.id.try_again_img);
                }
                return;
            }
            if (result.isSuccess()) {
                // A saved photo is written into the user info as "profilePhoto", the info is
                // stored again, and the host gets result 200.
                if (action == 1) {
                    JSONObject datas = App.getUserInfo();
                    parentT.addKeyValue2JsonObject(datas, "profilePhoto", parentT.getImageUrl(mHeaderBgUrl, null));
                    App.setUserInfo(AppUtil.toJsonObject(datas.toString()));
                    parentT.setResult(200);
                    return;
                } else if (action == 2) {
                    mFillAccountAlert.dismiss();
                    parentT.toast(result.returnMsg);
                    parentT.addKeyValue2JsonObject(App.getUserInfo(), "account",
                            AppUtil.toJsonObject((String) result.payload).optString("account"));
                    App.setUserInfo(App.getUserInfo());
                    parentT.setSp("SP_LAST_LOGIN_USER_USERNAME", account);
                    return;
                } else if (action == 3) {
                    // Server banners replace the preloaded row; an empty list hides the
                    // placeholder.
                    JSONArray datas = AppUtil.toJsonObject((String) result.payload).optJSONArray("bannerList");
                    if (AppUtil.isNull(datas)) {
                        parentT.hideViewWithHeaderById(mHeaderView, R.id.placeholder_view, true);
                    } else {
                        parentT.showViewWithHeaderById(mHeaderView, R.id.placeholder_view);
                    }
                    setMykikuuBannerDatas(datas);
                    return;
                } else if (4 == action) {
                    // A first-page load replaces the list and a paging load appends to it.
                    // haveMore compares the loaded count with the server total: 60 of 60 gives
                    // false, 30 of 95 gives true.
                    JSONArray moreDatas = AppUtil.toJsonArray((String) result.payload);
                    if (!loadMore) {
                        mightLikeDatas = moreDatas;
                    } else {
                        if (mightLikeDatas == null) mightLikeDatas = new JSONArray();
                        for (int i = 0; moreDatas != null && i < moreDatas.length(); i++) {
                            mightLikeDatas.put(moreDatas.optJSONObject(i));
                        }
                    }
                    int count = mightLikeDatas == null ? 0 : mightLikeDatas.length();
                    haveMore = count != result.pageTotalCount;
                    loadDatas();
                    return;
                } else {
                    // Page data success: the payload is stored before updateDataUI and fillNewData
                    // run, which read through getMyJaldalioData rather than the local datas.
                    parentT.hideViewWithHeaderById(mHeaderView, R.id.try_again_img, true);
                    JSONObject datas = AppUtil.toJsonObject((String) result.payload);
                    parentT.setSp("SP_MY_JALDALIO_CACHE_DATAS", (String) result.payload);
                    updateDataUI();
                    mAdapter.fillNewData(parentT.getMyJaldalioData().optJSONArray("personalCenter"));

                    //设置右下角泡泡
                    if (!AppUtil.isNull(parentT.getMyJaldalioData().optJSONObject("floatingLayer"))) {
                        parentT.showView(mSerivceBubbleBtn);
                        parentT.displayGifWithGlide(parentT, mSerivceBubbleBtn, parentT.getMyJaldalioData().optJSONObject("floatingLayer").optString("src"));
                    } else {
                        parentT.hideView(mSerivceBubbleBtn, true);
                    }

                    // The account dialog opens only when none is currently showing, so repeated
                    // reloads do not stack dialogs.
                    if (mFillAccountAlert == null || (mFillAccountAlert != null && !mFillAccountAlert.isShowing()))
                        tryShowAccountDialog(parentT.getMyJaldalioData());
                    // When recommendations are enabled, loadMore is reset so task 4 fetches page 1
                    // and replaces the list. Otherwise the section stays visible only if products
                    // are already loaded.
                    if (datas.optBoolean("openRecommend") && isRefreshListDatas) {
                        loadMore = false;
                        executeWeb(4, null);
                        parentT.showViewWithHeaderById(mHeaderView, R.id.header_divider_view);
                        parentT.showViewWithHeaderById(mHeaderView, R.id.might_like_layout);
                    } else if (AppUtil.isNull(mightLikeDatas)) {
                        parentT.hideViewWithHeaderById(mHeaderView, R.id.header_divider_view, true);
                        parentT.hideViewWithHeaderById(mHeaderView, R.id.might_like_layout, true);
                    } else {
                        parentT.showViewWithHeaderById(mHeaderView, R.id.header_divider_view);
                        parentT.showViewWithHeaderById(mHeaderView, R.id.might_like_layout);
                    }
                    // The header is rebuilt to match the new data, and banners are fetched after
                    // the page data.
                    initHeaderView();
                    executeWeb(3, null);
                }
            } else {
                // Failed results show the server message; only this path and the page data success
                // path reach the base class handler.
                parentT.toast(result.returnMsg);
            }
        }
        super.taskDone(action, result);
    }

    private void loadDatas() {
        // Hands the whole accumulated list to the product adapter; a null list leaves it
        // unchanged.
        if (mightLikeDatas != null) {
            mRecommendProductAdapter.refreshDatas(mightLikeDatas);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                if (resultCode == 200) {  //头像
                    Glide.with(parentT).load(App.getUserInfo().optString("headPhoto"))
                            .placeholder(R.drawable.default_avatar).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mUserAvatarImg.setImageDrawable(resource);
                        }
                    });
                } else if (resultCode == 201) {
                    updateUserInfo();
                }
                break;
            case 400:
                if (resultCode == 200) {
                    setupFont();
                    initHeaderView();
                    mAdapter.notifyDataSetChanged();
                    App.forceTryFetchBaseData = false;
                }
                break;
        }
    }

    /**
     * Scroll handling for the product grid: it requests the next page near the end and toggles the
     * collapsed top bar by scroll distance.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        // Running sum of vertical scroll deltas since the listener was created.
        int scrollY = 0;

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            if (!taskRunning) {
                if (haveMore) {
                    if (parentT.isNetOk()) {
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 30,
                                LoadingFooter.State.Loading, null);
                        loadMore = true;
                        taskRunning = true;
                        executeWeb(4, null);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecycleViewExposureTrack.getInstance().init(recyclerView).startTrack(MyJaldalioFragment.this);

            // The top bar shows once the running offset reaches 200 px. Example: scrolling down
            // 150 then 80 gives 230 and shows it; scrolling up 50 gives 180 and hides it again.
            scrollY += dy;
            if (parentT.isLogin()) {
                if (scrollY < 200) {
                    parentT.hideView(userNameTopTxt, false);
                    parentT.hideView(setTopBtn, false);
                    parentT.hideView(headerTopLayout, false);
                } else {
                    parentT.showView(userNameTopTxt);
                    parentT.showView(setTopBtn);
                    parentT.showView(headerTopLayout);
                }
            } else {
                // Signed-out users see the welcome text in the top bar instead of a name.
                parentT.addTextViewWithStringId(userNameTopTxt, R.string.my_jaldalio_welcome);
                if (scrollY < 200) {
                    parentT.hideView(userNameTopTxt, false);
                    parentT.hideView(setTopBtn, false);
                    parentT.hideView(headerTopLayout, false);
                } else {
                    parentT.showView(userNameTopTxt);
                    parentT.showView(setTopBtn);
                    parentT.showView(headerTopLayout);
                }
            }
        }
    };

    /**
     * Records an analytics click name for known menu ids; other ids record nothing here.
     */
    private void sensorsHandle(JSONObject datas) {
        int id = datas.optInt("id");
        switch (id) {
            case 10:
                doSensorsTask("K-PAY");
                break;
            case 20:
                doSensorsTask("My Coupons");
                break;
            case 50:
                doSensorsTask("Service Center");
                break;
            case 60:
                doSensorsTask("Return Policy");
                break;
            case 70:
                doSensorsTask("Money Go");
                break;
            case 80:
                doSensorsTask("Questionnaire");
                break;
            case 90:
                doSensorsTask("VIP Center");
                break;
            case 100:
                doSensorsTask("User's Guide");
                break;
        }
    }

    @Override
    public void onShopItemClick(JSONObject datas, Object... extras) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderFrom", "Recommend_MyJaldaLio");
        params.put("source", "Recommend_MyJaldaLio");
        params.put("selectedProductId", StringUtils.isNotEmpty(datas.optString("productId")) ? datas.optString("productId") : datas.optLong("id") + "");
        open(ProductDTNew.class, 800, params);
    }

    @Override
    public void onScrollPositon() {
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }

    /**
     * Every screen click is recorded under one event name, with the button label as its property.
     */
    private void doSensorsTask(String buttonName) {
        SensorsUtil.track("MyJaldaLioClick", "MyJaldaLioClick_ButtonName", buttonName);
    }

    @Subscribe
    public void onEvent(String msg) {
        if (msg.equals("UNREAD_IM_MESSAGE_EVENT")) {
            updateMsgReadStateUI(msgUnreadCountTxt);
            updateMsgReadStateUI(headerMsgUnreadCountTxt);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MyJaldalioFragment newInstance(JSONObject... params) {
        Bundle args = new Bundle();
        MyJaldalioFragment fragment = new MyJaldalioFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
