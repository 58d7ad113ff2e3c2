/*
 * Shows one store order. Its details sit in a header view inside a RecyclerView, and recommended
 * products fill a two-column grid below it that pages without end. The intent's "data" JSON is
 * drawn at once. Request 2 then fetches the full detail, which replaces the field `data` and
 * redraws the header before asking for recommendations (11) and a floating tip (10). Network work
 * is numbered: doTask maps each number to an HttpService call, and taskDone gets the HttpResult
 * for the same number. The shared taskRunning flag stops overlapping requests. The payment flow
 * runs through requests 5, 6 and 7, using DialogPayMethod callbacks and activity results.
 */
package com.jaldalio.lite.t.m3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CustomListView;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.OrderDetailAdapter;
import com.jaldalio.lite.t.adapter.OrderDetailProductAdapter;
import com.jaldalio.lite.t.dialog.DialogBuyAgain;
import com.jaldalio.lite.t.dialog.DialogOrderDTSelfPick;
import com.jaldalio.lite.t.dialog.DialogPayMethod;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.OrderCancelReasonPicker;
import com.jaldalio.lite.t.dialog.PhonesAlert;
import com.jaldalio.lite.t.logistics.PackageTrackDetailListT;
import com.jaldalio.lite.t.logistics.PackageTrackDetailT;
import com.jaldalio.lite.t.m0.CartCheckOutT;
import com.jaldalio.lite.t.m0.JaldalioChatT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m0.ShoppingCartT;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.pay.PayOrderT;
import com.jaldalio.lite.t.sub.FeedBackWriteT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.luck.picture.lib.utils.DoubleUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartOrderDetail extends BaseT implements OrderDetailAdapter.OperateOrderInterface,
        DialogProductLogistic.ViewDestListener, OrderCancelReasonPicker.CancelReasonPickListener,
        DialogPayMethod.PwdCallBackListener, ShopItemClickListener, View.OnClickListener,
        ScreenAutoTracker, TouchListener, ITimerListener, OnMapReadyCallback, RecycleViewScrollListener {
    /**
     * Header inflated in onCreate and attached as the RecyclerView header. Every order view
     * (status, address, pickup, service, items, prices) is looked up inside it, not in the
     * activity layout.
     */
    private View mHeaderView;
    private ImageView headerBgImg;
    private TextView orderNoTxt;
    private TextView orderTagTxt;
    private TextView orderReasonTxt;
    private LinearLayout deleteLayout;

    private GoogleMap mMap;

    private TextView contactTxt;
    private TextView mobileTxt;
    private TextView addressInfoTxt;
    private TextView addressCityTxt;
    private LinearLayout selfPickLayout;
    private TextView selfPickupLableTxt;
    private TextView selfPickupSubTitleTxt;
    private TextView selfPickupNameTxt;
    private TextView stationAlertMessageTxt;
    private LinearLayout selfPickLocationLayout;
    private TextView selfPickLocationTxt;
    private LinearLayout phoneLayout;
    private LinearLayout telLayout;
    private LinearLayout viewMapLayout;
    private ImageView phoneImg;
    private TextView phoneTxt;
    private ImageView viewMapImg;
    private TextView viewMapTxt;
    ImageView scrollTopImg;
    RecyclerView mRecyclerView;

    ImageView ivTip;
    CardView cvTip;
    CustomGestureView gestureView;
    TextView tvTip;


    private ImageView storeLogoImg;
    private TextView storeNameTxt;
    private CustomListView ordersLayout;
    private LinearLayout tipsLayout;

    private TextView amountPaidTitleTxt;
    private TextView amountWithTxt;
    private TextView amountPaidTxt;
    private TextView paidPriceTxt;
    private LinearLayout amountPaidLayout;

    private ImageView ivIm;
    private LinearLayout contactSellerLayout;
    private TextView contactSellerTxt;

    /**
     * Set from the detail's "customerService" object in setupData. The status kept beside it picks
     * the layouts: 1 shows the phone row, anything else shows the service layout. Values 2 and 3
     * decide what the live chat and leave message entries do.
     */
    private JSONObject customerServiceData;
    private int serviceStatusNo;

    private LinearLayout liveChatLayout;

    private LinearLayout leaveMessageLayout;
    LinearLayout llTips;
    private LinearLayout payPriceDetailLayout;
    private LinearLayout orderTimeLayout;
    private TextView operateRecordTxt;
    private LinearLayout timeLayout;

    /**
     * Floating tip returned by request 10. showType picks text or GIF, closeTime schedules the
     * automatic dismissal, and actionType with url makes a tap open a page.
     */
    private JSONObject tipsData;
    /**
     * One-shot timer for the tip. It is created lazily in initTimers and cancelled and nulled both
     * in onTimer and onDestroy.
     */
    private Timer mTimer;

    /**
     * Payment method dialog, rebuilt on each request 5 result. Request 6 and updatePrice push
     * prices into it, and a successful payment or a returning pay page dismisses it.
     */
    private DialogPayMethod payDetailFragment;

    /**
     * Set to true just before the default payment is looked up, so the next updatePrice call
     * fetches prices from the server (request 6) once. Later calls fill the dialog from the
     * payment type's own fields.
     */
    private boolean isRequestPrice;
    private OrderCancelReasonPicker reasonPicker;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * True once the user has swiped the tip away, so the timer does not animate it out a second
     * time. initTimers resets it.
     */
    private boolean isStartAnimator;

    private OrderDetailAdapter mOrderDetailAdapter;
    private OrderDetailProductAdapter mOrderDetailProductAdapter;
    /**
     * Fee rows from the product snapshot of request 1. The same array fills both the price section
     * and the time section.
     */
    private JSONArray datas;
    RelativeLayout mainLayout;
    /**
     * Cancel reasons read from base data once in onCreate and handed to the reason picker when it
     * is first built.
     */
    private JSONArray cancelReasons;

    private long startTime;

    /**
     * Current order detail. It starts as the intent JSON and is replaced by each successful
     * request 2. Many click handlers and request builders read it. In taskDone, the parameter
     * named data shadows it, so this.data is used there.
     */
    private JSONObject data;
    /**
     * "wayToTakingPackage" from the latest detail. Pickup rendering, the pickup dialog and the
     * label in updateSelfPick read it.
     */
    private JSONObject way2TakePkgData;
    /**
     * "paidRecord" from the latest detail. It is set before setupData runs, because setupData
     * shows or hides the payment record link from its status.
     */
    private JSONObject payRecord;
    /**
     * Store order number sent with payment requests. The pay button sets it, and payOrderArg and
     * switchPaymentArg add it only when it is not empty.
     */
    private String payRefNo;
    /**
     * Password from confirmPwd. It goes into request 7 as kpayPassword, and goPay clears it.
     */
    private String safeCode;
    /**
     * Payment type last chosen in the dialog. Its "value" is sent as payType and decides how a
     * request 7 result is routed.
     */
    private JSONObject payType;
    /**
     * True only on the password path (confirmPwd). It makes a successful payment reload the detail
     * and makes goBack return result 202.
     */
    private boolean isKpayOrder;
    /**
     * Order passed to cancelBtnTap. Request 3 cancels using its "id".
     */
    private JSONObject order;
    private JSONArray storeProductList;
    /**
     * Item from the last adapter callback (comment, return, confirm received, product detail).
     * Request 1, the default branch of both click handlers and onActivityResult all read it.
     */
    private JSONObject selectedProduct;
    /**
     * "choseTakeWay" inside way2TakePkgData. It gives the pickup text, the phone numbers, the map
     * link and the map coordinates.
     */
    private JSONObject choseTakeWayData;
    private String orderIdTitle, priceUnitValue;
    TextView storeRightTitleTxt;
    /**
     * requestTime and efficientKey are set together when request 2 is built and reported with
     * doInterfaceSensorsTask when it succeeds. The key is "getOrderDetail_" plus the request time
     * in milliseconds.
     */
    private long requestTime;
    private String efficientKey;
    private String successId;

    /**
     * Recommendation paging state. haveMore is true when the last page returned any items.
     * loadMore marks an append as opposed to a refresh, and page is the page number sent with
     * request 11.
     */
    private boolean haveMore;
    private boolean loadMore;
    private int page = 1;
    /**
     * Product ids of the order, rebuilt on every detail load and sent with each recommendation
     * request.
     */
    private List<String> productsIds = new ArrayList<>();
    private Map<Long, Long> map = new HashMap<>();
    /**
     * Items picked for buy-again. add2Cart and buyAgainNow each clear it and refill it before use.
     */
    private List<JSONObject> selectProductList = new ArrayList<>();

    TextView tipsPayTxt;
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.order_detail_title));
    }

    FrameLayout rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_order_detail2);
        rootView = findViewById(R.id.root_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        scrollTopImg = (ImageView) findViewById(R.id.scroll_top_img);
        storeRightTitleTxt = (TextView) findViewById(R.id.store_right_title_txt);
        tipsPayTxt = (TextView) findViewById(R.id.tips_order_pay_txt);

        cvTip = (CardView) findViewById(R.id.cv_tip);
        gestureView = (CustomGestureView) findViewById(R.id.cgv);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivTip = (ImageView) findViewById(R.id.iv_tip);
        llTips = (LinearLayout) findViewById(R.id.ll_tip);

        storeRightTitleTxt.setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.buy_again_txt).setOnClickListener(this);
        scrollTopImg.setOnClickListener(this);

        initNaviHeadView();
        initTips();
        cancelReasons = gDatas4Base("cancelReason");
        data = AppUtil.toJsonObject(getIntentString("data"));
        mOrderDetailAdapter = new OrderDetailAdapter(this);
        mOrderDetailAdapter.setOperateOrderInterface(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while another request is running or the network is down, and
                // the spinner is stopped so it does not hang.
                if (taskRunning || !isNetOk()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Pull-to-refresh restarts recommendations at page 1. It does not reload the order
                // detail itself.
                taskRunning = true;
                loadMore = false;
                page = 1;
                executeWeb(11, null);
            }
        });


        // Header views are wired to mOnClickListener, while bottom bar views use the activity's
        // own onClick.
        mHeaderView = inflateView(R.layout.new_order_detail_header);
        headerBgImg = (ImageView) mHeaderView.findViewById(R.id.header_bg_img);
        orderNoTxt = (TextView) mHeaderView.findViewById(R.id.order_no_txt);
        orderTagTxt = (TextView) mHeaderView.findViewById(R.id.order_tag_txt);
        orderReasonTxt = (TextView) mHeaderView.findViewById(R.id.order_reason_txt);
        orderReasonTxt.setOnClickListener(mOnClickListener);
        contactSellerLayout = (LinearLayout) mHeaderView.findViewById(R.id.contact_seller_layout);
        contactSellerLayout.setOnClickListener(mOnClickListener);
        deleteLayout = (LinearLayout) mHeaderView.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(mOnClickListener);

        contactTxt = (TextView) mHeaderView.findViewById(R.id.order_address_contact_txt);

        mobileTxt = (TextView) mHeaderView.findViewById(R.id.order_address_contact_mobile_txt);
        addressInfoTxt = (TextView) mHeaderView.findViewById(R.id.order_address_info_txt);
        addressCityTxt = (TextView) mHeaderView.findViewById(R.id.order_address_city_txt);

        selfPickLayout = (LinearLayout) mHeaderView.findViewById(R.id.self_pick_layout);
        selfPickLayout.setOnClickListener(mOnClickListener);
        selfPickupLableTxt = (TextView) mHeaderView.findViewById(R.id.self_pick_lable_txt);
        selfPickupSubTitleTxt = (TextView) mHeaderView.findViewById(R.id.self_pick_subtitle_txt);
        selfPickupNameTxt = (TextView) mHeaderView.findViewById(R.id.self_pick_name_txt);
        stationAlertMessageTxt = (TextView) mHeaderView.findViewById(R.id.station_alert_message_txt);
        selfPickLocationTxt = (TextView) mHeaderView.findViewById(R.id.self_pick_location_txt);
        selfPickLocationLayout = (LinearLayout) mHeaderView.findViewById(R.id.self_pick_location_layout);
        phoneLayout = (LinearLayout) mHeaderView.findViewById(R.id.phone_layout);
        phoneLayout.setOnClickListener(mOnClickListener);
        liveChatLayout = (LinearLayout) mHeaderView.findViewById(R.id.live_chat_layout);
        liveChatLayout.setOnClickListener(mOnClickListener);
        leaveMessageLayout = (LinearLayout) mHeaderView.findViewById(R.id.leave_message_layout);
        leaveMessageLayout.setOnClickListener(mOnClickListener);
        phoneImg = (ImageView) mHeaderView.findViewById(R.id.phone_img);
        phoneTxt = (TextView) mHeaderView.findViewById(R.id.phone_txt);
        viewMapLayout = (LinearLayout) mHeaderView.findViewById(R.id.view_map_layout);
        viewMapLayout.setOnClickListener(mOnClickListener);
        telLayout = (LinearLayout) mHeaderView.findViewById(R.id.tel_layout);
        telLayout.setOnClickListener(mOnClickListener);
        viewMapImg = (ImageView) mHeaderView.findViewById(R.id.view_map_img);
        viewMapTxt = (TextView) mHeaderView.findViewById(R.id.view_map_txt);

        storeLogoImg = (ImageView) mHeaderView.findViewById(R.id.store_logo_img);
        storeLogoImg.setOnClickListener(mOnClickListener);
        storeNameTxt = (TextView) mHeaderView.findViewById(R.id.store_name_txt);
        storeNameTxt.setOnClickListener(mOnClickListener);


        ordersLayout = (CustomListView) mHeaderView.findViewById(R.id.orders_layout);
        tipsLayout = (LinearLayout) mHeaderView.findViewById(R.id.product_service_tips_layout);

        payPriceDetailLayout = mHeaderView.findViewById(R.id.pay_price_detail_layout);
        amountPaidLayout = (LinearLayout) mHeaderView.findViewById(R.id.amount_paid_layout);
        amountPaidTitleTxt = (TextView) mHeaderView.findViewById(R.id.amount_paid_title_txt);
        paidPriceTxt = (TextView) mHeaderView.findViewById(R.id.paid_price_txt);
        amountWithTxt = (TextView) mHeaderView.findViewById(R.id.paid_with_txt);
        amountPaidTxt = (TextView) mHeaderView.findViewById(R.id.unpaid_txt);

        orderTimeLayout = (LinearLayout) mHeaderView.findViewById(R.id.order_time_layout);
        operateRecordTxt = (TextView) mHeaderView.findViewById(R.id.pay_operate_record_txt);

        ivIm = (ImageView) mHeaderView.findViewById(R.id.iv_im);
        contactSellerTxt = mHeaderView.findViewById(R.id.tv_contact_seller);
        operateRecordTxt.setOnClickListener(mOnClickListener);
        addTextViewWithStringId(operateRecordTxt, R.string.order_detail_payment_operation_record);

        mOrderDetailProductAdapter = new OrderDetailProductAdapter(this);
        mOrderDetailProductAdapter.setShopItemClickListener(this);

        // The product adapter is wrapped so a header can sit at position 0. The grid has two
        // columns with gap handling off, and onScrollPositon re-runs span assignment while
        // scrolling.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(mOrderDetailProductAdapter);
        mRecyclerView.setAdapter(mAdapter);
        recyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // The same listener triggers next-page loading and reports scroll position back to
        // onScrollPositon.
        mOnScrollListener.setRecycleViewScrollListener(this);


        ordersLayout.setDivider(null);
        ordersLayout.setDividerHeight(0);
        ordersLayout.setAdapter(mOrderDetailAdapter);

        // Items already in the intent data are shown at once, so the list is not empty while
        // request 2 is loading.
        storeProductList = data.optJSONArray("orderItems");
        if (!AppUtil.isNull(storeProductList)) {
            mOrderDetailAdapter.fillNewData(storeProductList);
        }
        setupData(data);


        startTime = System.currentTimeMillis();
        doTask(2);

        // Only the invisible callback reports. l is the time the item was visible, and index i - 1
        // skips the header, so assumeLikeDatas entry 0 sits at i = 1.
        RecycleViewExposureTrack.getInstance().init(mRecyclerView).startTrack(getLifecycle(), new RecycleViewExposureTrack.ItemExposeListener() {
            @Override
            public void onItemViewVisible(int i) {

            }

            @Override
            public void onItemViewInvisible(int i, long l) {
                if (!AppUtil.isNull(assumeLikeDatas)) {
                    JSONObject productJson = assumeLikeDatas.optJSONObject(i - 1);
                    if (productJson != null) {
                        Map map = new HashMap<>();
                        // i counts the header view. The position is sent as row_column, with row
                        // (i + 1) / 2 and column 2 for even i. So i = 1 gives 1_1, i = 2 gives 1_2
                        // and i = 3 gives 2_1.
                        map.put("GetProductImp_position", String.format("%s_%s", (i + 1) / 2, (i % 2 == 0) ? 2 : 1));
                        map.put("GetProductImp_browseFrom", "Recommend_OrderDT");
                        map.put("GetProductImp_duration", l + "");
                        map.put("GetProductImp_productId", productJson.optString("id"));
                        map.put("GetProductImp_productNo", productJson.optString("productNo"));
                        map.put("GetProductImp_storeId", productJson.optString("storeId"));
                        LogServiceUtils.getInstance().send(map);
                    }
                }
            }
        });
    }


    private void initStoreImIcon() {
        // Icon and text color of the contact-seller entry follow chatType: 1, 2, and any other
        // value each get their own pair. It is called only after request 2, so the intent data
        // never drives it.
        int chatType = data.optInt("chatType");
        if (chatType == 1) {
            ivIm.setImageResource(R.drawable.icon_im_useless);
            contactSellerTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
        } else if (chatType == 2) {
            ivIm.setImageResource(R.drawable.icon_whatsapp_new);
            contactSellerTxt.setTextColor(getResources().getColor(R.color.color_128));
        } else {
            ivIm.setImageResource(R.drawable.icon_jaldalio_im);
            contactSellerTxt.setTextColor(getResources().getColor(R.color.orange));
        }


    }

    private void doSensorsClickBtnTask(String ServiceCenterClick_ButtonName, String ServiceCenterClick_time) {
        // Service center click event. The user id is an empty string when nobody is logged in.
        HashMap<String, Object> map = new HashMap<>();
        map.put("ServiceCenterClick_ButtonName", ServiceCenterClick_ButtonName);
        map.put("ServiceCenterClick_from", "Order Detail");
        map.put("ServiceCenterClick_time", ServiceCenterClick_time);
        map.put("ServiceCenterClick_UserId", isLogin() ? App.getUserId_2() + "" : "");
        SensorsUtil.track("ServiceCenterClick", map);
    }


    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@LoadMore", "the state is Loading, just wait..");
                return;
            }

            if (!taskRunning && haveMore) {
                if (!isNetOk()) {
                    return;
                }
                RecyclerViewStateUtils.setFooterViewState(CartOrderDetail.this, mRecyclerView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(11, null);
            }
        }
    };

    // Click handling for the views inside the list header
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the store page by seller id, tagged with its source.
            if (v.getId() == R.id.store_logo_img || v.getId() == R.id.store_name_txt) {
                Map map = new HashMap<>();
                map.put("sellerId", "" + data.optLong("sellerId"));
                map.put("goStoreTag", 6);
                map.put("browseStoreFrom", "OrderDT");
                open(StoreDT.class, map);
            } else if (v.getId() == R.id.delete_layout) {
                // Deletion runs as request 16 only after the user confirms.
                new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.delete_order_txt))
                        .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doTask(16);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).show();
            } else if (v.getId() == R.id.contact_seller_layout) {
                if (!AppUtil.isNull(data)) {
                    // chatType 2 asks for confirmation, then opens WhatsApp with the fields of
                    // "whatsAppVO". chatType 3 needs a logged-in, registered user and starts
                    // request 15. Other values do nothing.
                    int chatType = data.optInt("chatType");
                    if (chatType == 2) {
                        if (isValidContext(CartOrderDetail.this)) {
                            new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.open_whatsapp_msg))
                                    .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("whatsAppVO"))) {
                                                openWhatsApp(data.optJSONObject("whatsAppVO").optString("whatsAppAccount"),
                                                        data.optJSONObject("whatsAppVO").optString("sayHi"),
                                                        data.optJSONObject("whatsAppVO").optString("title"),
                                                        data.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                            }
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    }).show();
                        }
                    } else if (chatType == 3 && checkLoginAndRegState()) {
                        SensorsUtil.track("OrderDetailPageClick", "OrderDetailPageClick_ButtonName", "ContactIM");
                        doTask(15);
                    }
                }
            } else if (v.getId() == R.id.order_reason_txt) {
                // Shows the cancellation details. A missing "serviceCenter" gives an empty string
                // instead of a value.
                DialogProductLogistic logistic = new DialogProductLogistic(CartOrderDetail.this, CartOrderDetail.this,
                        data.optJSONObject("orderCancelledReasonTip"),
                        data.optJSONObject("orderCancelledReasonTip").optJSONArray("cancelDetails"),
                        data.optJSONObject("orderCancelledReasonTip").optJSONObject("serviceCenter") == null ? ""
                                : data.optJSONObject("orderCancelledReasonTip").optJSONObject("serviceCenter").optString("value"), false);
                if (isValidContext(CartOrderDetail.this)) {
                    logistic.show();
                }
            } else if (v.getId() == R.id.self_pick_layout) {
                // The pickup dialog opens only when the pickup data has a non-empty popUpTitle.
                if (!AppUtil.isNull(way2TakePkgData) && StringUtils.isNotEmpty(way2TakePkgData.optString("popUpTitle"))) {
                    if (isValidContext(CartOrderDetail.this)) {
                        DialogOrderDTSelfPick dialog = new DialogOrderDTSelfPick(CartOrderDetail.this, way2TakePkgData);
                        dialog.show();
                    }
                }
            } else if (v.getId() == R.id.phone_layout) {
                if (!AppUtil.isNull(choseTakeWayData)) {
                    // The number field may hold several numbers. For example, "111,222" becomes
                    // two entries, each with that number as both key and value. The one picked in
                    // PhonesAlert is dialed with tel.
                    String phones = choseTakeWayData.optString("phoneNumber");
                    if (StringUtils.isNotBlank(phones)) {
                        String[] phone_s = phones.split(",");
                        JSONArray phoneArrays = new JSONArray();
                        for (String phone : phone_s) {
                            JSONObject json = new JSONObject();
                            addKeyValue2JsonObject(json, "key", phone);
                            addKeyValue2JsonObject(json, "value", phone);
                            phoneArrays.put(json);
                        }
                        if (isValidContext(CartOrderDetail.this)) {
                            PhonesAlert pickerPopup = new PhonesAlert(CartOrderDetail.this, new PhonesAlert.PhoneBackListener() {
                                @Override
                                public void callBack(String phone) {
                                    tel(phone);
                                }
                            }, phoneArrays);
                            pickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
            } else if (v.getId() == R.id.tel_layout) {
                if (!AppUtil.isNull(customerServiceData)) {
                    // A phone list is preferred. With no phone but a text in
                    // customerServicesContent, that text is shown in a plain dialog.
                    if (StringUtils.isNotBlank(customerServiceData.optString("customerServicesPhone"))) {

                        String phones = customerServiceData.optString("customerServicesPhone");
                        if (StringUtils.isNotBlank(phones)) {
                            String[] phone_s = phones.split(",");
                            JSONArray phoneArrays = new JSONArray();
                            for (String phone : phone_s) {
                                JSONObject json = new JSONObject();
                                addKeyValue2JsonObject(json, "key", phone);
                                addKeyValue2JsonObject(json, "value", phone);
                                phoneArrays.put(json);
                            }
                            if (isValidContext(CartOrderDetail.this)) {
                                PhonesAlert pickerPopup = new PhonesAlert(CartOrderDetail.this, new PhonesAlert.PhoneBackListener() {
                                    @Override
                                    public void callBack(String phone) {
                                        tel(phone);
                                    }
                                }, phoneArrays);
                                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    } else if (StringUtils.isNotBlank(customerServiceData.optString("customerServicesContent"))) {
                        if (isValidContext(CartOrderDetail.this)) {
                            AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setMessage(customerServiceData.optString("customerServicesContent"))
                                    .setPositiveButton(getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    }).show();
                        }
                    }
                }
            } else if (v.getId() == R.id.live_chat_layout) {
                SensorsUtil.track("OrderDetailPageClick", "OrderDetailPageClick_ButtonName", "LiveChat");
                // Status 2 opens the service URL directly. Status 3 first shows the liveChat title
                // and message with a button to the same URL. Other statuses only record the click.
                if (2 == serviceStatusNo) {
                    doSensorsClickBtnTask("LIVE CHAT", "工作时间");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", "");
                    map.put("url", customerServiceData.optString("serviceUrl"));
                    openWebView(map);
                } else if (3 == serviceStatusNo) {
                    doSensorsClickBtnTask("LIVE CHAT", "非工作时间");
                    if (isValidContext(CartOrderDetail.this) && !AppUtil.isNull(customerServiceData.optJSONObject("liveChat"))) {
                        JSONObject liveChat = customerServiceData.optJSONObject("liveChat");
                        AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                                .setTitle(liveChat.optString("liveChatTitle"))
                                .setMessage(liveChat.optString("liveChatMessage"))
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .setPositiveButton("LEAVE A MESSAGE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("title", "");
                                        map.put("url", customerServiceData.optString("serviceUrl"));
                                        openWebView(map);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .create();
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_88));
                        // Button colors can be set only after show(), because getButton needs the
                        // created dialog.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                    }
                }
            } else if (v.getId() == R.id.leave_message_layout) {
                // This is the reverse of live chat: status 2 shows leaveMessage with a button that
                // opens the service URL, and status 3 opens the URL directly.
                if (2 == serviceStatusNo) {
                    doSensorsClickBtnTask("Leave A Message", "工作时间");
                    if (isValidContext(CartOrderDetail.this)) {
                        AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                                .setMessage(customerServiceData.optString("leaveMessage"))
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .setPositiveButton("LIVE CHAT", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("title", "");
                                        map.put("url", customerServiceData.optString("serviceUrl"));
                                        openWebView(map);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .create();
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_88));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                    }
                } else if (3 == serviceStatusNo) {
                    doSensorsClickBtnTask("Leave A Message", "非工作时间");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", "");
                    map.put("url", customerServiceData.optString("serviceUrl"));
                    openWebView(map);
                }
            } else if (v.getId() == R.id.view_map_layout) {
                // Opens the pickup station's map page in the in-app web view.
                if (!AppUtil.isNull(choseTakeWayData)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", "");
                    map.put("url", choseTakeWayData.optString("viewMapUrl"));
                    map.put("moreType", 2);
                    open(WebViewActivity.class, map);
                }
            } else if (v.getId() == R.id.pay_operate_record_txt) {
                // Opens the payment record page only when the record holds a non-blank url.
                if (!AppUtil.isNull(payRecord)) {
                    SensorsDataAPI.sharedInstance(CartOrderDetail.this).track("GetPaymentRecordPage");
                    String url = payRecord.optString("url");
                    if (StringUtils.isNotBlank(url)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", url);
                        openWebView(map);
                    }
                }
            } else {
                // Any other header view opens product detail for selectedProduct.
                Map<String, Object> map = new HashMap<>();
                map.put("orderFrom", "Other_FromOrderDT");
                map.put("source", "OrderDetailPage");
                map.put("selectedProductId", selectedProduct.optString("productId"));
                goProductDetailTest(map);
            }
            // Every click is reported here, whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void updateBtnStatus(JSONObject data) {
        // The bottom bar shows when any of pay, tracking, cancel or buy-again is allowed, and each
        // button then follows its own flag. Tracking uses the title view on the right, so it also
        // changes whether that view can be clicked.
        if (data.optBoolean("canPay") || data.optBoolean("canTracking") || data.optBoolean("canCancel2") || data.optBoolean("canBuyAgain")) {
            showViewById(R.id.order_btns_layout);
            if (data.optBoolean("canPay")) {
                showViewById(R.id.pay_btn);
            } else {
                hideViewId(R.id.pay_btn, true);
            }
            if (data.optBoolean("canBuyAgain")) {
                showViewById(R.id.buy_again_txt);
            } else {
                hideViewId(R.id.buy_again_txt, true);
            }
            if (data.optBoolean("canTracking")) {
                showView(storeRightTitleTxt);
                addTextViewWithStringId(storeRightTitleTxt, R.string.order_detail_track);
                storeRightTitleTxt.setClickable(true);
            } else {
                hideView(storeRightTitleTxt, true);
                storeRightTitleTxt.setClickable(false);
            }
            if (data.optBoolean("canCancel2")) {
                showViewById(R.id.cancel_btn);
            } else {
                hideViewId(R.id.cancel_btn, true);
            }
        } else {
            hideViewId(R.id.order_btns_layout, true);
        }

        // Either field is enough to show the reminder. Prompt "Pay within" with time "30m" renders
        // as "Pay within <font color='#FF540D'>30m</font>", so only the time is colored.
        if (StringUtils.isNotBlank(data.optString("orderCancellationPrompt")) || StringUtils.isNotBlank(data.optString("orderCancellationTime"))) {
            showViewById(R.id.reminder_layout);
            String content = String.format("%s <font color='%s'>%s</font>", data.optString("orderCancellationPrompt"), "#FF540D", data.optString("orderCancellationTime"));
            tipsPayTxt.setText(Html.fromHtml(content));
        } else {
            hideViewId(R.id.reminder_layout, true);
        }
    }


    private void initTips() {
        // The tip card is the screen width less 8dp on each side, 56dp from the top. Example: a
        // 1080px screen at density 3 gives 1080 - 24 * 2 = 1032px. Gestures on the card come back
        // through touchLeft, touchRight and touchClick.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 8) * 2;
        layoutParams.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 56), DensityUtil.dip2px(this, 8), 0);
        cvTip.setLayoutParams(layoutParams);
        gestureView.setTouchListener(this);
    }


    private void openTips() {
        // A closeTime of -1 leaves the tip up until the user swipes it away. Any other value
        // schedules its automatic dismissal.
        updateTipsInfo();
        openAnimator(cvTip);
        if (tipsData.optInt("closeTime") != -1) {
            initTimers();
        }
    }

    private void updateTipsInfo() {
        //1：文案模版  2：GIPHY链接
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

    private void initTimers() {
        // The first run waits closeTime seconds (5 gives 5000ms). The 1000ms period has no effect,
        // since onTimer cancels the timer on that first run.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, tipsData.optInt("closeTime") * 1000, 1000);
        isStartAnimator = false;
    }

    @Override
    public void onShopItemClick(JSONObject data, Object... extras) {
        // A tap on a recommended product opens its detail page, with the recommendation as source.
        Map<String, Object> map = new HashMap<>();
        map.put("orderFrom", "Recommend_OrderDT");
        map.put("source", "Recommend");
        map.put("selectedProductId", "" + data.optLong("id"));
        open(ProductDTNew.class, map);
    }

    private void setupData(JSONObject data) {
        // Draws the header from one detail JSON. It runs for the intent data and again after each
        // request 2. Sections guarded by a missing key, such as customerService and payRecord,
        // keep whatever state they had before.
        Glide.with(this).load(data.optString("storeHeadPhoto")).into(storeLogoImg);
        if (StringUtils.isNotBlank(data.optString("headBgImg"))) {
            Glide.with(this).load(data.optString("headBgImg")).placeholder(R.drawable.m33_head_bg).into(headerBgImg);
        }
        JSONObject status = null;
        if (data != null) {
            status = data.optJSONObject("statusShow");
        }
        if (null != status) {
            orderTagTxt.setText(status.optString("name"));
        }


        // With a cancellation tip, the header shows "type,reason" in dark and red text. Without
        // one, the texts are white and the reason line is hidden.
        if (!AppUtil.isNull(data.optJSONObject("orderCancelledReasonTip"))) {
            showView(orderReasonTxt);
            orderReasonTxt.setText(String.format("%s,%s",
                    data.optJSONObject("orderCancelledReasonTip").optString("cancelTypeShow"),
                    data.optJSONObject("orderCancelledReasonTip").optString("cancellationReasons")));
            orderNoTxt.setTextColor(getResources().getColor(R.color.color_33));
            orderTagTxt.setTextColor(getResources().getColor(R.color.red_1b));
        } else {
            hideView(orderReasonTxt, true);
            orderNoTxt.setTextColor(getResources().getColor(R.color.white));
            orderTagTxt.setTextColor(getResources().getColor(R.color.white));
        }

        contactTxt.setText(data.optString("receiverName"));
        mobileTxt.setText(data.optString("receiverPhone"));
        addressInfoTxt.setText(data.optString("receiverInfo"));

        addressCityTxt.setVisibility(View.GONE);
        storeNameTxt.setText(String.format("%s %s", data.optString("shopNamePref"), data.optString("storeName")));
        orderNoTxt.setText(String.format("%s: %s", id2String(R.string.order_detail_order_no), data.optString("storeOrderNo")));

        updateBtnStatus(data);


        initViewFont(amountPaidTitleTxt);
        initViewFont(amountWithTxt);
        initViewFont(paidPriceTxt);

        paidPriceTxt.getPaint().setFakeBoldText(true);

        // A paid order shows amount, method and price. An unpaid one shows only the pay status
        // text.
        if (data.optBoolean("hasPaid")) {
            showView(amountPaidLayout);
            hideView(amountPaidTxt, true);
            addTextViewWithStringId(amountPaidTitleTxt, R.string.order_detail_amount_paid);

            if (StringUtils.isNotBlank(data.optString("paymentProfile"))) {
                showView(amountWithTxt);
                amountWithTxt.setText(data.optString("paymentProfile"));
            } else {
                hideView(amountWithTxt, true);
            }
            paidPriceTxt.setText(data.optString("priceShow"));
        } else {
            hideView(amountPaidLayout, true);
            showView(amountPaidTxt);
            amountPaidTxt.setText(data.optString("payStatusShow"));
        }

        if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("customerService"))) {
            customerServiceData = data.optJSONObject("customerService");
            serviceStatusNo = customerServiceData.optInt("status");
            addTextViewByIdAndStr(mHeaderView, R.id.customer_service_title_txt, customerServiceData.optString("customerServiceInfo"));
            // Status 1 swaps the service layout for the phone row. Leave message has its own flag.
            if (1 == serviceStatusNo) {
                hideViewWithHeaderById(mHeaderView, R.id.customer_service_layout, true);
                showViewWithHeaderById(mHeaderView, R.id.tel_layout);
            } else {
                hideViewWithHeaderById(mHeaderView, R.id.tel_layout, true);
                showViewWithHeaderById(mHeaderView, R.id.customer_service_layout);
            }

            if (customerServiceData.optBoolean("isShowLeaveMessage")) {
                showViewWithHeaderById(mHeaderView, R.id.leave_message_layout);
            } else {
                hideViewWithHeaderById(mHeaderView, R.id.leave_message_layout, true);
            }
        }

        if (!AppUtil.isNull(payRecord)) {
            // Payment record status 0 hides the link. In the onCreate pass payRecord is still
            // null, so this block is skipped.
            if (payRecord.optInt("status") == 0) {
                hideViewWithHeaderById(mHeaderView, R.id.pay_operate_record_txt, true);
            } else {
                showViewWithHeaderById(mHeaderView, R.id.pay_operate_record_txt);
            }
        }

        // The ImEntrance text both shows the contact-seller entry and becomes its label.
        if (StringUtils.isNotBlank(data.optString("ImEntrance"))) {
            showViewWithHeaderById(mHeaderView, R.id.contact_seller_layout);
            addTextViewByIdAndStr(mHeaderView, R.id.tv_contact_seller, data.optString("ImEntrance"));
        } else {
            hideViewWithHeaderById(mHeaderView, R.id.contact_seller_layout, true);
        }

        if (data.optBoolean("canDelete")) {
            showViewWithHeaderById(mHeaderView, R.id.delete_layout);
        } else {
            hideViewWithHeaderById(mHeaderView, R.id.delete_layout, true);
        }
    }


    private void updatePriceDetail(JSONArray datas) {
        // Rebuilds the price rows from scratch. A null array just clears them. Rows marked isBold
        // get bold 17sp dark text, and the others a gray label. A row with an "img" shows that
        // image.
        payPriceDetailLayout.removeAllViews();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            LinearLayout itemLayout = (LinearLayout) inflateView(R.layout.cart_checkout_price_item_cell);
            TextView titleTxt = (TextView) ViewHolder.get(itemLayout, R.id.checkout_subtotal_title_txt);
            TextView valueTxt = (TextView) ViewHolder.get(itemLayout, R.id.checkout_subtotal_price_txt);
            ImageView imageView = (ImageView) ViewHolder.get(itemLayout, R.id.qa_img);
            JSONObject data = datas.optJSONObject(i);
            titleTxt.setText(data.optString("label"));
            valueTxt.setText(data.optString("value"));

            if (StringUtils.isNotEmpty(data.optString("img"))) {
                showView(imageView);
                Glide.with(this).load(data.optString("img")).into(imageView);
            } else {
                hideView(imageView, true);
            }

            if (data.optBoolean("isBold")) {
                titleTxt.getPaint().setFakeBoldText(true);
                valueTxt.getPaint().setFakeBoldText(true);
                titleTxt.setTextColor(getResources().getColor(R.color.color_22));
                valueTxt.setTextColor(getResources().getColor(R.color.color_22));
                titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                valueTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else {
                titleTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
                valueTxt.setTextColor(getResources().getColor(R.color.color_22));
            }
            payPriceDetailLayout.addView(itemLayout);
        }
    }


    private void updateOrderTime(JSONArray datas) {
        // Reuses the price row layout for the status timeline, with the image always hidden and
        // all text light gray.
        orderTimeLayout.removeAllViews();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            LinearLayout itemLayout = (LinearLayout) inflateView(R.layout.cart_checkout_price_item_cell);
            TextView titleTxt = (TextView) ViewHolder.get(itemLayout, R.id.checkout_subtotal_title_txt);
            TextView valueTxt = (TextView) ViewHolder.get(itemLayout, R.id.checkout_subtotal_price_txt);
            ImageView imageView = (ImageView) ViewHolder.get(itemLayout, R.id.qa_img);

            initViewFont(titleTxt);
            initViewFont(valueTxt);
            hideView(imageView, true);

            JSONObject data = datas.optJSONObject(i);
            titleTxt.setText(data.optString("label"));
            valueTxt.setText(data.optString("value"));

            titleTxt.setTextColor(getResources().getColor(R.color.lightgray));
            valueTxt.setTextColor(getResources().getColor(R.color.lightgray));
            orderTimeLayout.addView(itemLayout);
        }
    }

    @Override
    public void goBack() {
        // Opened from the splash screen, back goes to the main screen. Otherwise result 202 is set
        // for a password (K-Pay) order or a payment type with value 10, then the screen closes.
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else {
            if (!isKpayOrder) {
                if (payType != null) {
                    if (10L == payType.optLong("value")) {
                        setResult(202);
                    }
                }
            } else {
                setResult(202);
            }
            super.goBack();
        }
    }


    @Override
    public void onClick(View v) {
        // Handles bottom bar, scroll-to-top and store title clicks. Header views are wired to
        // mOnClickListener.
        super.onClick(v);
        if (v.getId() == R.id.scroll_top_img) {
            // Hides the arrow and jumps to the top. onScrollPositon shows it again once the first
            // visible position passes 2.
            hideView(scrollTopImg, true);
            mRecyclerView.scrollToPosition(0);
        } else if (v.getId() == R.id.store_logo_img || v.getId() == R.id.store_name_txt) {
            Map map = new HashMap<>();
            map.put("sellerId", "" + data.optLong("sellerId"));
            map.put("goStoreTag", 6);
            map.put("browseStoreFrom", "OrderDT");
            open(StoreDT.class, map);
        } else if (v.getId() == R.id.store_right_title_txt) {
            if (data == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Logistic type 3 asks for package tracking (request 14) by store order number. Other
            // types open the logistic URL.
            JSONObject logisticsObject = data.optJSONObject("orderLogistic");

            if (!AppUtil.isNull(data) && !AppUtil.isNull(logisticsObject)) {
                if (3 == logisticsObject.optInt("type")) {
                    executeWeb(14, DEFAULT_TASK_TEXT, data.optString("storeOrderNo"));
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("url", logisticsObject.optString("url"));
                    map.put("moreType", 2);
                    openWebView(map);
                }
            }
        } else if (v.getId() == R.id.buy_again_txt) {
            // Quick repeat taps are ignored, so buy-again (request 12) starts once.
            if (!DoubleUtils.isFastDoubleClick()) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("PayAgainClick_from", "Order Detail");
                    SensorsDataAPI.sharedInstance(this).track("PayAgainClick",properties);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                doTask(12);
            }
        } else if (v.getId() == R.id.pay_btn) {
            // payRefNo must be set before request 5, because the later price and pay requests send
            // it. The taskRunning check keeps repeated taps from opening several dialogs.
            payRefNo = data.optString("storeOrderNo");
            if (!taskRunning) {
                taskRunning = true;
                doTask(5);
            }
        } else if (v.getId() == R.id.cancel_btn) {
            cancelBtnTap(data);
        } else if (v.getId() == R.id.order_reason_txt) {
            DialogProductLogistic logistic = new DialogProductLogistic(this, this,
                    data.optJSONObject("orderCancelledReasonTip"),
                    data.optJSONObject("orderCancelledReasonTip").optJSONArray("cancelDetails"),
                    data.optJSONObject("orderCancelledReasonTip").optJSONObject("serviceCenter").optString("value"), false);
            if (isValidContext(this)) {
                logistic.show();
            }
        } else if (v.getId() == R.id.self_pick_layout) {
            if (!AppUtil.isNull(way2TakePkgData) && StringUtils.isNotEmpty(way2TakePkgData.optString("popUpTitle"))) {
                if (isValidContext(this)) {
                    DialogOrderDTSelfPick dialog = new DialogOrderDTSelfPick(this, way2TakePkgData);
                    dialog.show();
                }
            }
        } else if (v.getId() == R.id.phone_layout) {
            if (!AppUtil.isNull(choseTakeWayData) && StringUtils.isNotEmpty(choseTakeWayData.optString("phoneNumber"))) {
                tel(choseTakeWayData.optString("phoneNumber"));
            }
        } else if (v.getId() == R.id.view_map_layout) {
            if (!AppUtil.isNull(choseTakeWayData)) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "");
                map.put("url", choseTakeWayData.optString("viewMapUrl"));
                map.put("moreType", 2);
                open(WebViewActivity.class, map);
            }
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("orderFrom", "Other_FromOrderDT");
            map.put("source", "OrderDetailPage");
            map.put("selectedProductId", selectedProduct.optString("productId"));
            goProductDetailTest(map);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void goViewDest(JSONObject data) {
        if (AppUtil.isNull(data)) return;
        JSONObject serviceCenter = data.optJSONObject("serviceCenter");
        if (AppUtil.isNull(serviceCenter)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("title", serviceCenter.optString("title"));
        map.put("url", serviceCenter.optString("url"));
        map.put("moreType", 2);
        open(WebViewActivity.class, map);
    }

    @Override
    public void goMyOrderLT() {

    }

    private HashMap<String, Object> payOrderArg() {
        // payType is 0 when none is chosen. The password is added only after confirmPwd, and goPay
        // clears it. Example: type 20 without a password gives {payType=20, storeOrderNo=...}.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("payType", payType == null ? 0 : payType.optLong("value"));
        if (!StringUtils.isEmpty(safeCode)) {
            map.put("kpayPassword", safeCode);
        }
        if (!StringUtils.isEmpty(payRefNo)) {
            map.put("storeOrderNo", payRefNo);
        }

        return map;

    }

    private HashMap<String, Object> switchPaymentArg() {
        // Same as payOrderArg but without a password. Used to price the selected payment type
        // (request 6).
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("payType", payType == null ? 0 : payType.optLong("value"));
        if (!StringUtils.isEmpty(payRefNo)) {
            map.put("storeOrderNo", payRefNo);
        }
        return map;
    }

    private HashMap<String, Object> batchAddProduct2CartArg() {
        // Sends the buy-again selection as JSON under skuSelected292, and forwards orderFrom only
        // when the intent carried one.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("skuSelected292", list2JSON(selectProductList));
        if (!StringUtils.isEmpty(getIntentString("orderFrom")))
            map.put("orderFrom", getIntentString("orderFrom"));
        return map;
    }

    @Override
    public HttpResult doTask(int id, Object... objects) throws Exception {
        if (1 == id) {
            return HttpService.getProductDetail(selectedProduct.optString("productId"), "", "OrderDetailPage");
        } else if (2 == id) {
            // The time and key are kept so the success branch can report this same request.
            requestTime = System.currentTimeMillis();
            efficientKey = "getOrderDetail_" + requestTime;
            return HttpService.getOrderDetailForStatistics(data.optLong("id"), efficientKey);
        } else if (3 == id) {
            JSONObject cancelInfo = (JSONObject) objects[0];
            return HttpService.cancelOrder(order.optString("id"), cancelInfo.optString("key"), 1);
        } else if (4 == id) {
            return HttpService.getStoreInfo("" + data.optLong("sellerId"), "");
        } else if (5 == id) {
            return HttpService.getCanUsePayType("" + data.optLong("id"));
        } else if (6 == id) {
            return HttpService.calculateOrderForPay(switchPaymentArg());
        } else if (7 == id) {
            return HttpService.payOrder(payOrderArg());
        } else if (8 == id) {
            return HttpService.handleDirectSuccess(successId);
        } else if (9 == id) {
            return HttpService.confirmReceivedOrder(((JSONObject) objects[0]).optString("id"));
        } else if (10 == id) {
            return HttpService.getFloatingLayer(4);
        } else if (11 == id) {
            // The page only moves forward on a load-more with more pages left. A refresh resets it
            // to 1. Example: page 2 plus a scroll to the end asks for page 3.
            if (loadMore) {
                if (haveMore) {
                    page = page + 1;
                }
            }
            // Product ids go as one comma-joined string built by list2String.
            return HttpService.assumeLike(9, page, list2String(productsIds), 20);
        } else if (12 == id) {
            return HttpService.getBuyAgainOrderProduct(data.optString("storeOrderNo"));
        } else if (13 == id) {
            return HttpService.batchAddProductToCart(batchAddProduct2CartArg());
        } else if (14 == id) {
            return HttpService.getPackageTrack((String) objects[0]);
        } else if (15 == id) {
            return HttpService.createChatFrame(data.optString("storeId"));
        } else if (16 == id) {
            return HttpService.hideStoreOrder(data.optString("storeOrderNo"));
        }
        return HttpService.getProductDetail(selectedProduct.optString("productId"), "", "OrderDetailPage");
    }

    @Override
    public void taskDone(int id, HttpResult data) {
        // Every result first clears taskRunning, ends the footer loading and stops the refresh
        // spinner. A null result shows the generic error and stops there.
        taskRunning = false;
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (data == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (data.isSuccess()) {
            if (1 == id) {
                // The product snapshot's "detailDesc" fills both the price and time sections. A
                // missing snapshot or feeObject clears them.
                JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                JSONObject detailsObject = returnJson.optJSONObject("snapshot");
                JSONObject feeObject = detailsObject == null ? null : detailsObject.optJSONObject("feeObject");
                datas = feeObject == null ? null : feeObject.optJSONArray("detailDesc");
                updatePriceDetail(datas);
                updateOrderTime(datas);
            } else if (2 == id) {
                // The detail replaces this.data. way2TakePkgData and payRecord are set before
                // setupData, because setupData reads payRecord.
                doInterfaceSensorsTask(requestTime, "getOrderDetail", efficientKey);
                JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                this.data = returnJson;

                way2TakePkgData = returnJson.optJSONObject("wayToTakingPackage");
                payRecord = returnJson.optJSONObject("paidRecord");

                setupData(returnJson);
                initStoreImIcon();
                updatePriceDetail(returnJson.optJSONArray("paymentDetail"));
                updateOrderTime(returnJson.optJSONArray("statusTrack"));

                if (!AppUtil.isNull(way2TakePkgData)) {
                    choseTakeWayData = way2TakePkgData.optJSONObject("choseTakeWay");
                    updateSelfPick(choseTakeWayData);


                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);

                    // The map shows only when base data enables "showStationMap" and the pickup
                    // JSON mentions both latitude and longitude. onMapReady then places the
                    // marker.
                    if (App.getInstance().getBaseData().optBoolean("showStationMap")) {
                        if (choseTakeWayData != null && choseTakeWayData.toString().contains("latitude")
                                && choseTakeWayData.toString().contains("longitude")) {
                            showViewWithHeaderById(mHeaderView, R.id.map_layout);
                            mapFragment.getMapAsync(this);
                            if (mapFragment != null && mapFragment.getView() != null)
                                mapFragment.getView().setOnClickListener(null);
                        } else {
                            hideViewWithHeaderById(mHeaderView, R.id.map_layout, true);
                        }
                    } else {
                        hideViewWithHeaderById(mHeaderView, R.id.map_layout, true);
                    }
                }

                storeProductList = returnJson.optJSONArray("orderItems");
                // The item list and productsIds are both rebuilt from the new items. Task
                // 11 sends that list with every recommendation request.
                mOrderDetailAdapter.fillNewData(storeProductList);
                productsIds.clear();
                for (int i = 0; !AppUtil.isNull(storeProductList) && i < storeProductList.length(); i++) {
                    JSONObject product = storeProductList.optJSONObject(i);
                    productsIds.add(product.optString("productId"));
                }

                // The recommendations use the productsIds just rebuilt, then the floating tip is
                // requested.
                executeWeb(11, null);
                executeWeb(10, null);

            } else if (3 == id || 9 == id) {
                // Cancel (3) and confirm received (9) both reload the detail. Request 9 also shows
                // the server message and opens the feedback form under request 301 when the reply
                // has "rate".
                if (9 == id) {
                    toast(data.returnMsg);
                }
                startTime = System.currentTimeMillis();
                executeWeb(2, null);

                if (9 == id) {
                    JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                    if (returnJson.optBoolean("rate")) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("order", selectedProduct);
                        map.put("type", 2);
                        open(FeedBackWriteT.class, 301, map);
                    }
                }
            } else if (4 == id) {
                // The store payload is stored under STORE_INTENT_DATA for StoreDT to pick up.
                setSp("STORE_INTENT_DATA", (String) data.payload);
                open(StoreDT.class);
            } else if (5 == id) {
                // Builds the payment dialog with the tips and expiry countdown from the raw reply.
                // isRequestPrice is set before tryFindDefaultPayment so the default choice fetches
                // its price. commitAllowingStateLoss lets it show even after the state has been
                // saved.
                JSONArray payTypes = AppUtil.toJsonArray((String) data.payload);
                long expireMseconds = 0;
                String noPaymentTip = "";
                String firstOrderTips = "";

                JSONObject cvsMsg = null;

                if (!AppUtil.isNull(data.rawJson)) {
                    noPaymentTip = data.rawJson.optString("NoPaymentTip");
                    expireMseconds = data.rawJson.optLong("expireMseconds");
                    firstOrderTips = data.rawJson.optString("firstOrderTips");
                    cvsMsg = data.rawJson.optJSONObject("additionalData");
                }
                payDetailFragment = new DialogPayMethod();
                payDetailFragment.initData(payTypes, noPaymentTip, firstOrderTips, cvsMsg, this);
                payDetailFragment.setCountDownTime(expireMseconds);
                payDetailFragment.setPwdCallBackListener(this);
                isRequestPrice = true;
                tryFindDefaultPayment(payTypes);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(payDetailFragment, "DialogPayMethod");
                transaction.commitAllowingStateLoss();

            } else if (6 == id) {
                // Pushes the server's total and source fee into the open dialog.
                JSONObject payInfo = AppUtil.toJsonObject((String) data.payload);
                if (payInfo != null) {
                    String totalPrice = payInfo.optString("totalFeeUnitShow");
                    if (payDetailFragment != null) {
                        payDetailFragment.updatePayTxt(totalPrice);
                        payDetailFragment.setTotalPrice(payInfo.optString("sourceFeeShow"));
                    }
                }
            } else if (7 == id) {

                // For payment value 210 only the order title and the currency value are prepared.
                // The value comes from the first "priceISOUnit" entry whose key equals priceUnit,
                // or stays empty, and the dialog stays open.
                if (payType.optLong("value") == 210L) {
                    long needPay = payType.optLong("needPayFee");
                    String priceUnit = payType.optString("priceUnit");
                    JSONArray priceISOUnits = gDatas4Base("priceISOUnit");
                    orderIdTitle = "";
                    orderIdTitle += "OrderId: " + payRefNo;
                    priceUnitValue = "";
                    for (int i = 0; i < priceISOUnits.length(); i++) {
                        JSONObject price = priceISOUnits.optJSONObject(i);
                        if (price.optString("key").equals(priceUnit)) {
                            priceUnitValue = price.optString("value");
                            break;
                        }
                    }
                } else {
                    // Other types close the dialog. A K-Pay order or value 10 just reloads the
                    // detail. The rest go by the reply's targetType.
                    if (payDetailFragment != null) {
                        payDetailFragment.dismiss();
                    }
                    if (isKpayOrder) {
                        startTime = System.currentTimeMillis();
                        executeWeb(2, null);
                        mOrderDetailAdapter.notifyDataSetChanged();
                    } else {
                        if (10L == payType.optLong("value")) {
                            startTime = System.currentTimeMillis();
                            executeWeb(2, null);
                            mOrderDetailAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                            String targetType = returnJson.optString("targetType");
                            String transactionNo = returnJson.optString("transactionNo");
                            String payNo = returnJson.optString("payNo");
                            // Value 20 with toPayResultPage opens the pay result screen. H5 opens
                            // payTarget under 302, and USSD and VERIFICATION open PayOrderT under
                            // 305. In onActivityResult, 302 and 305 reload the detail.
                            if (payType.optLong("value") == 20L && returnJson.optBoolean("toPayResultPage")) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("transactionNo", transactionNo);
                                map.put("payNo", payNo);
                                map.put("isFromOrderList", false);
                                map.put("toPayResultPage", returnJson.optBoolean("toPayResultPage"));
                                map.put("amount", payType.optString("inputKpayDeduct"));
                                open(PayOrderT.class, map);

                            } else if ("H5".equals(targetType)) {
                                String payTarget = AppUtil.toJsonObject((String) data.payload).optString("payTarget");
                                if (StringUtils.isNotBlank(payTarget)) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("title", id2String(R.string.checkout_pay));
                                    map.put("url", payTarget);
                                    map.put("isFromPay", false);
                                    map.put("moreType", 3);
                                    map.put("fillDeductAmount", payType.optString("inputKpayDeduct"));
                                    open(WebViewActivity.class, 302, map);
                                }
                            } else if ("USSD".equals(targetType)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("targetType", 6);
                                map.put("transactionNo", transactionNo);
                                map.put("toPayResultPage", returnJson.optBoolean("toPayResultPage"));
                                map.put("amount", payType.optString("inputKpayDeduct"));
                                open(PayOrderT.class, 305, map);
                            } else if ("VERIFICATION".equals(targetType)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("targetType", 7);
                                map.put("transactionNo", transactionNo);
                                map.put("toPayResultPage", returnJson.optBoolean("toPayResultPage"));
                                map.put("amount", payType.optString("inputKpayDeduct"));
                                open(PayOrderT.class, 305, map);
                            }
                        }
                    }
                }
            } else if (10 == id) {
                // The tip shows only when the payload parses to a non-empty object.
                tipsData = AppUtil.toJsonObject((String) data.payload);
                if (!AppUtil.isNull(tipsData)) {
                    openTips();
                }
            } else if (11 == id) {
                // A refresh replaces the list and a load-more appends to it. Any non-empty page
                // keeps haveMore true. Example: a page of 0 items sets haveMore false, and
                // loadAssumeDatas shows the end footer.
                JSONArray newDatas = AppUtil.toJsonArray((String) data.payload);
                if (!loadMore) {
                    assumeLikeDatas = newDatas;
                } else {
                    if (assumeLikeDatas == null) {
                        assumeLikeDatas = new JSONArray();
                    }
                    for (int i = 0; newDatas != null && i < newDatas.length(); i++) {
                        assumeLikeDatas.put(newDatas.optJSONObject(i));
                    }
                }

                haveMore = newDatas.length() > 0 ? true : false;

                loadAssumeDatas();
            } else if (12 == id) {
                JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                // Type 1 shows the buy-again dialog, with event type "2" when showBuyAgainItems is
                // empty and "3" otherwise. Type 2 buys every item at once. Any other type shows
                // the server message.
                int buyAgainPopupShowType = returnJson.optInt("buyAgainPopupShowType");
                if (buyAgainPopupShowType == 1) {
                    if (!AppUtil.isNull(returnJson)) {
                        JSONObject properties = new JSONObject();
                        if (AppUtil.isNull(returnJson.optJSONArray("showBuyAgainItems"))) {
                            addKeyValue2JsonObject(properties, "PayAgainDialog_Type", "2");
                        } else {
                            addKeyValue2JsonObject(properties, "PayAgainDialog_Type", "3");

                        }
                        DialogBuyAgain dialog = new DialogBuyAgain(this, returnJson, new DialogBuyAgain.OnBuyListener() {
                            @Override
                            public void add2Cart(JSONArray items) {
                                addKeyValue2JsonObject(properties, "PayAgainDialog_ButtonName", "Add to cart");
                                SensorsDataAPI.sharedInstance(CartOrderDetail.this).track("PayAgainDialogClick",properties);
                                // Only items with canAddToCart go into the cart request (13). On
                                // success the cart screen opens.
                                selectProductList.clear();
                                for (int i = 0; items != null && i < items.length(); i++) {
                                    JSONObject item = items.optJSONObject(i);
                                    if (item.optBoolean("canAddToCart")) {
                                        JSONObject json = new JSONObject();
                                        addKeyValue2JsonObject(json, "skuId", item.optString("productSkuId"));
                                        addKeyValue2JsonObject(json, "stockSelected", item.optString("quantity"));
                                        addKeyValue2JsonObject(json, "transportationType", item.optString("transportationType"));
                                        selectProductList.add(json);
                                    }
                                }
                                doTask(13);
                            }

                            @Override
                            public void directBuy(JSONArray items) {
                                addKeyValue2JsonObject(properties, "PayAgainDialog_ButtonName", "Buy now");
                                SensorsDataAPI.sharedInstance(CartOrderDetail.this).track("PayAgainDialogClick",properties);
                                buyAgainNow(items);
                            }
                        });
                        if (isValidContext(this)) {
                            dialog.show();
                        }
                    }
                } else if (buyAgainPopupShowType == 2) {
                    buyAgainNow(returnJson.optJSONArray("allBuyAgainItems"));
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(this).setMessage(returnJson.optString("msg"))
                            .setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                       JSONObject properties = new JSONObject();
                                        properties.put("PayAgainDialog_Type", "1");
                                        properties.put("PayAgainDialog_ButtonName", "");
                                        SensorsDataAPI.sharedInstance(CartOrderDetail.this).track("PayAgainDialogClick", properties);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                }
            } else if (13 == id) {
                open(ShoppingCartT.class);
            } else if (14 == id) {
                // A reply with directJump opens one package's tracking by expressNo. Otherwise the
                // whole payload opens the package list.
                JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                if (returnJson.optBoolean("directJump")) {
                    open(PackageTrackDetailT.class, "expressNo", returnJson.optString("expressNo"));
                } else {
                    open(PackageTrackDetailListT.class, "data", (String) data.payload);
                }
            } else if (15 == id) {
                JSONObject returnJson = AppUtil.toJsonObject((String) data.payload);
                // The chat screen gets an order summary built from this.data, the detail, not from
                // the HttpResult: number, status, amount, and one entry per order item.
                JSONObject orderData = new JSONObject();
                addKeyValue2JsonObject(orderData, "storeOrderNo", this.data.optString("storeOrderNo"));
                addKeyValue2JsonObject(orderData, "statusShow", this.data.optString("statusShowEn"));
                addKeyValue2JsonObject(orderData, "realPayAmountShow", this.data.optString("priceShow"));

                JSONArray items = this.data.optJSONArray("orderItems");
                JSONArray productOrderList = new JSONArray();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    JSONObject product = new JSONObject();
                    addKeyValue2JsonObject(product, "productImageUrl", item.optString("productPhoto"));
                    addKeyValue2JsonObject(product, "productName", item.optString("productName"));
                    addKeyValue2JsonObject(product, "productNo", item.optString("productNo"));
                    addKeyValue2JsonObject(product, "skuShow", item.optString("skuKeyShow"));
                    addKeyValue2JsonObject(product, "totalAmountShow", item.optString("priceShow"));
                    addKeyValue2JsonObject(product, "quantity", item.optString("quantity"));
                    productOrderList.put(product);
                }
                addKeyValue2JsonObject(orderData, "productOrderList", productOrderList);
                Map<String, Object> map = new HashMap<>();
                map.put("data", returnJson);
                map.put("orderData", orderData);
                open(JaldalioChatT.class, map);
            } else if (16 == id) {
                // After deletion, other screens are told through EventBus and this one closes.
                toast(id2String(R.string.delete_success_txt));
                EventBus.getDefault().post("ORDER_DETAIL_DELETE_EVENT");
                finish();
            } else {
                // Request 1 (and the fallback) opens product detail with the raw payload.
                Map<String, Object> map = new HashMap<>();
                map.put("data", (String) data.payload);
                map.put("orderFrom", "OrderDetailPage");
                open(ProductDTNew.class, map);
            }
        } else {
            // A failed request 5 still opens the payment dialog from whatever payload and raw data
            // came back, without the countdown.
            if (5 == id) {
                JSONArray payTypes = AppUtil.toJsonArray((String) data.payload);
                String noPaymentTip = "";
                String firstOrderTips = "";

                JSONObject cvsMsg = null;

                if (!AppUtil.isNull(data.rawJson)) {
                    noPaymentTip = data.rawJson.optString("NoPaymentTip");
                    firstOrderTips = data.rawJson.optString("firstOrderTips");
                    cvsMsg = data.rawJson.optJSONObject("additionalData");
                }
                payDetailFragment = new DialogPayMethod();
                payDetailFragment.initData(payTypes, noPaymentTip, firstOrderTips, cvsMsg, this);
                payDetailFragment.setPwdCallBackListener(this);
                isRequestPrice = true;
                tryFindDefaultPayment(payTypes);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(payDetailFragment, "DialogPayMethod");
                transaction.commitAllowingStateLoss();
            }

            // Failures show the server message, except the floating tip (10), which fails
            // silently.
            if (10 != id) {
                toast(data.returnMsg);
            }
        }
        super.taskDone(id, data);
    }

    /**
     * Opens checkout with the canBuy items of a buy-again list. If no item is marked canBuy,
     * nothing opens.
     */
    private void buyAgainNow(JSONArray allItems) {
        // Shares selectProductList with add2Cart. Example: three items with two marked canBuy give
        // two entries and open checkout under request 300.
        selectProductList.clear();
        for (int i = 0; allItems != null && i < allItems.length(); i++) {
            JSONObject item = allItems.optJSONObject(i);
            if (item.optBoolean("canBuy")) {
                JSONObject json = new JSONObject();
                addKeyValue2JsonObject(json, "skuId", item.optString("productSkuId"));
                addKeyValue2JsonObject(json, "stockSelected", item.optString("quantity"));
                addKeyValue2JsonObject(json, "transportationType", item.optString("transportationType"));
                selectProductList.add(json);
            }
        }
        if (selectProductList.size() > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("skuSelected", list2JSON(selectProductList));
            map.put("orderFrom", "submitOrderDetail_orderDetails");
            map.put("createOrderFrom", 3);
            open(CartCheckOutT.class, 300, map);
        }
    }

    private String list2String(List<String> products) {
        // Joins ids with commas: ["11","12"] gives "11,12", and an empty list gives "".
        if (products.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (String id : products) {
            builder.append(id);
            builder.append(",");
        }
        return StringUtils.removeEnd(builder.toString(), ",");
    }

    /**
     * Every recommendation page loaded so far. The exposure tracker reads entries by list
     * position.
     */
    private JSONArray assumeLikeDatas;

    private void loadAssumeDatas() {
        // The end footer shows only when no pages remain and the grid has items. Otherwise the
        // footer goes back to normal.
        if (!AppUtil.isNull(assumeLikeDatas)) {
            mOrderDetailProductAdapter.refreshDatas(assumeLikeDatas);
            if (!haveMore && mOrderDetailProductAdapter.getItemCount() != 0) {
                RecyclerViewStateUtils.setFooterViewState(CartOrderDetail.this, mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(CartOrderDetail.this, mRecyclerView, 0, LoadingFooter.State.Normal, null);
            }
        }
    }


    private void updateSelfPick(JSONObject data) {
        // The label comes from way2TakePkgData, not from the choseTakeWay object passed in. The
        // phone and map rows each need both their text and their image to show.
        if (AppUtil.isNull(data)) {
            hideView(selfPickLayout, true);
        } else {
            showView(selfPickLayout);

            selfPickupLableTxt.setText(way2TakePkgData.optString("label"));
            if (StringUtils.isNotEmpty(data.optString("name"))) {
                showView(selfPickLocationLayout);
                if (StringUtils.isNotEmpty(data.optString("stationAlertMessage"))) {
                    showView(stationAlertMessageTxt);
                    stationAlertMessageTxt.setText(data.optString("stationAlertMessage"));
                } else {
                    hideView(stationAlertMessageTxt, true);
                }
            } else {
                hideView(selfPickLocationLayout, true);
            }
            selfPickupNameTxt.setText(data.optString("name"));

            if (StringUtils.isNotEmpty(data.optString("selfPickTips"))) {
                showView(selfPickupSubTitleTxt);
                selfPickupSubTitleTxt.setText(data.optString("selfPickTips"));
            } else {
                hideView(selfPickupSubTitleTxt, true);
            }

            if (StringUtils.isNotEmpty(data.optString("address"))) {
                showView(selfPickLocationTxt);
                selfPickLocationTxt.setText(data.optString("address"));
            } else {
                hideView(selfPickLocationTxt, true);
            }

            if (StringUtils.isNotEmpty(data.optString("phoneNumber"))) {
                showView(phoneTxt);
                phoneTxt.setText(data.optString("phoneNumber"));
            } else {
                hideView(phoneTxt, false);
            }

            if (StringUtils.isNotEmpty(data.optString("viewMapTip"))) {
                showView(viewMapTxt);
                viewMapTxt.setText(data.optString("viewMapTip"));
            } else {
                hideView(viewMapTxt, false);
            }

            if (StringUtils.isNotEmpty(data.optString("phoneNumber")) && StringUtils.isNotEmpty(data.optString("phoneImg"))) {
                showView(phoneLayout);
                phoneTxt.setText(data.optString("phoneNumber"));
                Glide.with(this).load(data.optString("phoneImg")).into(phoneImg);
            } else {
                hideView(phoneLayout, true);
            }

            if (StringUtils.isNotEmpty(data.optString("viewMapTip")) && StringUtils.isNotEmpty(data.optString("viewMapImg"))) {
                showView(viewMapLayout);
                viewMapTxt.setText(data.optString("viewMapTip"));
                Glide.with(this).load(data.optString("viewMapImg")).into(viewMapImg);
            } else {
                hideView(viewMapLayout, true);
            }
        }
    }

    private void tryFindDefaultPayment(JSONArray payTypes) {
        // Only the first isDefault entry is priced. With none, isRequestPrice stays true, so the
        // user's first choice fetches the price instead.
        for (int i = 0; i < payTypes.length(); i++) {
            if (payTypes.optJSONObject(i).optBoolean("isDefault")) {
                updatePrice(payTypes.optJSONObject(i));
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 200 is handled. For 301, 300 and 304, the item whose id matches
        // selectedProduct loses canComment, canShare or canReturn. For 302 and 305, the dialog
        // closes and the detail reloads. The item list is then redrawn.
        if (resultCode == 200) {
            if (requestCode == 301 || requestCode == 300 || requestCode == 304) {
                for (int i = 0; storeProductList != null && i < storeProductList.length(); i++) {
                    JSONObject item = storeProductList.optJSONObject(i);
                    if (selectedProduct != null) {
                        if (selectedProduct.optLong("id") == item.optLong("id")) {
                            if (requestCode == 301) {
                                addKeyValue2JsonObject(item, "canComment", false);
                            } else if (requestCode == 300) {
                                addKeyValue2JsonObject(item, "canShare", false);
                            } else {
                                addKeyValue2JsonObject(item, "canReturn", false);
                            }
                            break;
                        }
                    }
                }
            } else if (requestCode == 302 || requestCode == 305) {
                if (payDetailFragment != null) {
                    payDetailFragment.dismiss();
                }
                startTime = System.currentTimeMillis();
                executeWeb(2, null);
            }
            mOrderDetailAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void doAdd2Cart(JSONObject data) {
        // Only records the item. Nothing is added to the cart here.
        selectedProduct = data;
    }

    @Override
    public void doComment(JSONObject selectedProduct) {
        // jumpType 2 opens the item's jumpUrl. Otherwise the feedback form opens under 301, so
        // returning with 200 clears canComment.
        this.selectedProduct = selectedProduct;
        Map<String, Object> map = new HashMap<>();
        map.put("order", selectedProduct);
        map.put("type", 2);
        if (selectedProduct.optInt("jumpType") == 2) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("url", selectedProduct.optString("jumpUrl"));
            open(WebViewActivity.class, map1);
        } else {
            open(FeedBackWriteT.class, 301, map);
        }
    }

    @Override
    public void doShare(JSONObject data) {

    }

    @Override
    public void doReturn(JSONObject selectedProduct) {
        // Opens the item's return page in the web view, with its title and URL.
        this.selectedProduct = selectedProduct;
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", selectedProduct.optString("returnTitle"));
        map.put("url", selectedProduct.optString("returnUrl"));
        map.put("moreType", 2);
        open(WebViewActivity.class, map);
    }

    @Override
    public void doConfirmReceived(final JSONObject data) {
        // Both buttons record the user's answer. Only "package received" runs request 9 with this
        // item.
        selectedProduct = data;
        if (isValidContext(this)) {
            AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.confirm_received_tips_txt))
                    .setNegativeButton(getString(R.string.not_yet_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("ConfirmReceivedButtonClick_Type", "Cancel");
                                SensorsDataAPI.sharedInstance(CartOrderDetail.this).track("ConfirmReceivedButtonClick",properties);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    })
                    .setPositiveButton(getString(R.string.package_received_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("ConfirmReceivedButtonClick_Type", "Yes");
                                SensorsDataAPI.sharedInstance(CartOrderDetail.this).track("ConfirmReceivedButtonClick",properties);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            executeWeb(9, DEFAULT_TASK_TEXT, data);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
        }
    }


    @Override
    public void doShowCancelReason(JSONObject orderItem) {
        // Shows the item's cancellation details. Its service center link opens through
        // openWebView.
        DialogProductLogistic logistic = new DialogProductLogistic(this, new DialogProductLogistic.ViewDestListener() {
            @Override
            public void goViewDest(JSONObject data) {
                if (AppUtil.isNull(data)) return;
                JSONObject serviceCenter = data.optJSONObject("serviceCenter");
                if (AppUtil.isNull(serviceCenter)) return;
                Map<String, Object> map = new HashMap<>();
                map.put("title", serviceCenter.optString("title"));
                map.put("url", serviceCenter.optString("url"));
                map.put("moreType", 2);
                openWebView(map);
            }
        }, orderItem.optJSONObject("orderCancelledReasonTip"),
                orderItem.optJSONObject("orderCancelledReasonTip").optJSONArray("cancelDetails"),
                orderItem.optJSONObject("orderCancelledReasonTip").optJSONObject("serviceCenter").optString("value"), false);
        if (isValidContext(this)) {
            logistic.show();
        }
    }

    @Override
    public void goProductDT(JSONObject data) {
        this.selectedProduct = data;
        Map<String, Object> map = new HashMap<>();
        map.put("orderFrom", "Other_FromOrderDT");
        map.put("source", "OrderDetailPage");
        map.put("selectedProductId", selectedProduct.optString("productId"));
        goProductDetailTest(map);
    }


    private void cancelBtnTap(JSONObject order) {
        // The picker is built once and reused. A chosen reason comes back through callBack, which
        // runs request 3 with the stored order's id.
        this.order = order;
        if (reasonPicker == null) {
            reasonPicker = new OrderCancelReasonPicker(this, this, cancelReasons);
        }
        reasonPicker.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void callBack(JSONObject data) {
        executeWeb(3, DEFAULT_TASK_TEXT, data);
    }

    @Override
    public void confirmPwd(String code) {
        // Password path: request 7 will carry kpayPassword, and success reloads the detail instead
        // of routing to a pay page.
        safeCode = code;
        isKpayOrder = true;
        if (!taskRunning) {
            taskRunning = true;
            executeWeb(7, null);
        }
    }

    @Override
    public void updatePrice(JSONObject payType) {
        this.payType = payType;
        if (isRequestPrice) {
            isRequestPrice = false;
            if (!isNetOk()) return;
            if (!taskRunning) {
                taskRunning = true;
                executeWeb(6, null);
            }
        } else {
            if (payDetailFragment != null) {
                payDetailFragment.updatePayTxt(payType.optString("needPayFeeShow"));
                payDetailFragment.setTotalPrice(payType.optString("sourceFeeShow"));
            }
        }
    }

    @Override
    public void goPay(JSONObject payType) {
        // Clears the password and the K-Pay flag so request 7 routes by this payment type.
        this.payType = payType;
        isKpayOrder = false;
        safeCode = null;
        if (!taskRunning) {
            taskRunning = true;
            executeWeb(7, null);
        }
    }

    @Override
    public void goKpayActivate(JSONObject data) {
        // Opens the activation page under 302, so returning with 200 closes the dialog and reloads
        // the detail.
        String url = data.optString("targetUrl");
        if (StringUtils.isBlank(url)) return;
        ALog.e("KPay url:" + url);
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", "K-Pay");
        map.put("url", url);
        map.put("isFromPay", false);
        map.put("customPageName", "kPay-Self");
        map.put("moreType", 2);
        open(WebViewActivity.class, 302, map);
    }

    @Override
    public void goCallService() {
        // Opens the password reset page named in base data. It does nothing when the URL is blank.
        String url = App.INSTANCE.getBaseData().optString("kPayResetPwdUrl");
        if (StringUtils.isBlank(url)) return;
        ALog.e("KPay url:" + url);
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", App.INSTANCE.getBaseData().optString("kPayResetPwdTitle"));
        map.put("url", url);
        map.put("moreType", 2);
        open(WebViewActivity.class, map);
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
        // A tap opens a page only for actionType 2 with a non-empty url.
        if (tipsData.optInt("actionType") == 2 && StringUtils.isNotEmpty(tipsData.optString("url"))) {
            Map<String, Object> map = new HashMap<>();
            map.put("url", tipsData.optString("url"));
            open(WebViewActivity.class, map);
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
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "CartOrderDetail");
        return properties;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(choseTakeWayData.optDouble("latitude"), choseTakeWayData.optDouble("longitude"));
        googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.station_selected)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        googleMap.getUiSettings().setMapToolbarEnabled(true); // 打开google map的app
    }

    /**
     * Assigned in onCreate. onScrollPositon reads it.
     */
    private StaggeredGridLayoutManager recyclerViewLayoutManager;

    @Override
    public void onScrollPositon() {
        // Reads the first column's first visible position. The arrow shows from position 3.
        recyclerViewLayoutManager.invalidateSpanAssignments();
        int index = recyclerViewLayoutManager.findFirstVisibleItemPositions(null)[0];
        scrollTopImg.setVisibility(index < 3 ? View.GONE : View.VISIBLE);
    }
}
