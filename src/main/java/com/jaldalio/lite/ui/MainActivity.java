/*
 * Hosts the app's five-tab bottom bar, swapping one root fragment per tab and drawing each tab
 * icon as either a default drawable or a remote icon named in preferences. At creation it also
 * acts on what the launching intent carries (site links, push payloads, home banner ads), clears
 * expired stored push messages, replays a saved push, and reports the device location. Network
 * work goes through executeWeb task codes: doTask picks the request and taskDone consumes the
 * reply. Task 188 reads fromMsiteActivityId, and task 120 reads currentLocation and list, so those
 * fields must be set before the task runs.
 */
package com.jaldalio.lite.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.blankj.utilcode.util.CollectionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jaldalio.lite.AckWithTimeOut;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.bean.MessageBean;
import com.jaldalio.lite.bean.greendao.MessageBeanDao;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.im.EasySocket;
import com.jaldalio.lite.im.ISocketActionListener;
import com.jaldalio.lite.t.assist.InviteAssistActivity;
import com.jaldalio.lite.t.dialog.DialogFloatAd;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.util.NotificationUtils;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AdsT {
    /**
     * Number of bottom tabs; it sizes the fragment array and divides the screen width when a
     * remote tab icon is laid out.
     */
    public static final int TAB_COUNT = 5;
    /**
     * One root fragment per tab, indexed by the INDEX_ constants below; filled by initFragments
     * before any tab is shown.
     */
    private BaseFragment[] mFragments = new BaseFragment[TAB_COUNT];
    /**
     * Set by the first back press and cleared two seconds later by indexHandler, so only a second
     * press inside that window exits.
     */
    private boolean appExitMode;
    public static final int INDEX_HOME = 0;
    public static final int INDEX_CATEGORY = 1;
    public static final int INDEX_WEBVIEW = 2;
    public static final int INDEX_CART = 3;
    public static final int INDEX_MYKIKUU = 4;

    FrameLayout tabHome;
    ImageView tabImg1;
    ImageView tabImg2;
    GifImageView tabImg3;
    ImageView tabImg4;
    ImageView tabImg5;
    TextView cartCountTxt;
    View cartLayout;
    private String fromMsiteActivityId;
    private JSONObject fromSiteData;
    /**
     * Holds 20001 after a cart tap is refused for lack of login, so the post-login event can
     * reopen the cart.
     */
    private int requestCode;
    private Location currentLocation;
    /**
     * Geocoded addresses for currentLocation; only the first entry is sent to the server.
     */
    private List<Address> list;

    /**
     * Created during activity construction, so it runs on the main thread; its only job is to end
     * the exit window when the delayed -1 message arrives.
     */
    private Handler indexHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ALog.e("indexHandler handleMessage：" + msg.what);
            if (msg.what == -1) {
                appExitMode = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHome = (FrameLayout) findViewById(R.id.tab_home_layout);
        tabImg1 = (ImageView) findViewById(R.id.tab_home_img);
        tabImg2 = (ImageView) findViewById(R.id.tab_shop_img);
        tabImg3 = (GifImageView) findViewById(R.id.tab_share_img);
        tabImg4 = (ImageView) findViewById(R.id.tab_cart_img);
        tabImg5 = (ImageView) findViewById(R.id.tab_jaldalio_img);
        cartCountTxt = (TextView) findViewById(R.id.tab_cart_count_btn);
        cartLayout = findViewById(R.id.tab_cart_layout);

        ALog.d("首页活动页面参数是333333--->" + getIntentString("fromMsiteActivityId"));
        EventBus.getDefault().register(this);
        // Fragments must exist before displayTabMenu, because that method indexes mFragments.
        initFragments(savedInstanceState);
        int[] clickIds = new int[]{R.id.tab_home_layout, R.id.tab_shop_layout, R.id.tab_share_layout, R.id.tab_cart_layout, R.id.tab_jaldalio_layout};
        addClickListener(clickIds);
        // Selects the starting tab from the intent; the deep-link handlers below may then open
        // other screens on top of it.
        displayTabMenu(getIntentInt("tabIndex"));
        doMsiteSkip();//mSite相关跳转页面
        doJPushSkip();//极光推送页面跳转
        doHomeAdSkip();//首页横幅广告按钮跳转
        // Task 32 fetches the address page URL, which taskDone stores in preferences.
        executeWeb(32, null);// 获得地址页url
        //清除过期的推送通知数据
        List<MessageBean> beanList = GreenDaoUtils.getmDaoSession()
                .getMessageBeanDao()
                .queryBuilder()
                .orderDesc(MessageBeanDao.Properties.Time)
                .build().list();
        // A message is deleted when its time is earlier than now minus its own day count; for
        // example, with getDay() of 7, anything stored more than seven days ago is removed.
        for (int i = 0; beanList != null && i < beanList.size(); i++) {
            MessageBean messageBean = beanList.get(i);
            if (messageBean != null) {
                //超过days天前的消息
                if (messageBean.getTime() < AppUtil.addDay(new Date(), -1 * messageBean.getDay()).getTime()) {
                    GreenDaoUtils.getmDaoSession().getMessageBeanDao().delete(messageBean);
                }
            }
        }

        //处理push信息
        if (StringUtils.isNotBlank(getSp("latestPushMsg", ""))) {
            // The saved push is read and then removed from preferences before it is handled, so it
            // is replayed only once even if this activity is created again.
            String latestPushMsg = getSp("latestPushMsg", "");
            removeSp("latestPushMsg");
            ALog.d("----------latestPushMsg-----------" + latestPushMsg);
            // Posted rather than run inline, so the push is handled after onCreate has finished
            // building the tabs.
            post(() -> {
                JPushHandler.handleMessage(20, latestPushMsg);
            });
        }
        getUserLocationInfo();
        //基本数据
        post(() -> {
            App.getInstance().tryFetchBaseData(1);
        });
        // 弹出提醒打开通知开关的对话框
        if (App.getInstance().getBaseData().optBoolean("needNotifyPermission") && !NotificationUtils.isNotifyEnabled(MainActivity.this) && isValidContext(MainActivity.this)) {
            new AlertDialog.Builder(INSTANCE)
                    .setTitle("JaldaLio wants to send you a notification")
                    .setMessage("Open the notification, you can know the price reduction, event news, and purchase product logistics information in the first time")
                    .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the system notification settings; both
                            // buttons report the dialog tap to analytics.
                            MainActivity.this.openNotificationUI();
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

    private void getUserLocationInfo() {
        // Asks for fine location and notification permission together; the location lookup only
        // proceeds when the request reports a grant.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(MainActivity.this);
                    // Uses the device's last known fix rather than requesting a new one, so a null
                    // location is possible and is ignored.
                    if (client != null && client.getLastLocation() != null) {
                        client.getLastLocation().addOnSuccessListener(MainActivity.this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    ALog.d("获取到经纬度信息---->" + location.getLongitude() + "-----" + location.getLatitude());
                                    MainActivity.this.currentLocation = location;
                                    // Turns the coordinates into addresses; the server report
                                    // (task 120) is sent only when at least one address comes
                                    // back, because getSaveAccountPositionParams reads the first
                                    // entry.
                                    list = getAddress(location.getLatitude(), location.getLongitude());
                                    if (MainActivity.this.currentLocation != null && !CollectionUtils.isEmpty(list)) {
                                        MainActivity.this.executeWeb(120, null);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Builds the task-120 body from currentLocation and the first geocoded address. It depends on
     * the check in onSuccess that both are present.
     */
    private HashMap<String, Object> getSaveAccountPositionParams() {
        HashMap<String, Object> params = new HashMap<>();
        //纬度 | 经度
        params.put("longitude", currentLocation.getLongitude());
        params.put("latitude", currentLocation.getLatitude());

        params.put("positionInfo", list.get(0).getAddressLine(0));
        params.put("city", list.get(0).getAdminArea());
        params.put("citySeat", list.get(0).getLocality());
        params.put("seatArea", list.get(0).getSubLocality());
        return params;
    }

    /**
     * mSite相关跳转页面
     */
    private void doMsiteSkip() {
        // Site data is parsed from an intent string; its fromSite flag decides whether a product
        // detail page opens.
        fromSiteData = AppUtil.toJsonObject(getIntentString("fromSiteData"));
        if (fromSiteData.optBoolean("fromSite")) {
            // Small delays let the main screen finish laying out before the product page (100 ms)
            // or web page (500 ms) is pushed over it; the store, assist and order screens below
            // open at once.
            tabImg1.postDelayed(() -> {
                if (fromSiteData != null) {
                    toProductDetail(fromSiteData);
                }
            }, 100);
        }//商品详情页
        String fromMsiteH5URL = getIntentString("fromMsiteH5URL");
        String fromMsiteH5Title = getIntentString("fromMsiteH5Title");
        if (StringUtils.isNotBlank(fromMsiteH5URL)) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", fromMsiteH5Title);
            params.put("url", fromMsiteH5URL);
            tabImg1.postDelayed(() -> {
                openWebView(params);
            }, 500);
        }//打开网页
        String storeId = getIntentString("fromMsiteStoreId");
        if (StringUtils.isNotBlank(storeId)) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("sellerId", storeId);
            open(StoreDT.class, paramMap);
        }//店铺
        String assistId = getIntentString("fromMsiteAssistId");
        if (StringUtils.isNotBlank(assistId)) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("assistId", assistId);
            open(InviteAssistActivity.class, paramMap);
        }//邀请助力
        String fromMsiteOrderDetailId = getIntentString("fromMsiteOrderDetailId");
        if (StringUtils.isNotBlank(fromMsiteOrderDetailId)) {
            JSONObject data = new JSONObject();
            addKeyValue2JsonObject(data, "id", fromMsiteOrderDetailId);
            open(CartOrderDetail.class, "data", data);
        }//订单详情
        String orderListId = getIntentString("fromMsiteOrderListId");
        if (StringUtils.isNotBlank(orderListId)) {
            // The order list id is parsed as an integer and passed as the list's tab index.
            open(MyOrderLT.class, "index", Integer.parseInt(orderListId));
        }//订单列表
        // Kept in a field because doTask reads it when task 188 runs; taskDone then opens the
        // returned referral URL.
        fromMsiteActivityId = getIntentString("fromMsiteActivityId");
        ALog.d("首页活动页面参数是2222--->" + fromMsiteActivityId);
        if (StringUtils.isNotBlank(fromMsiteActivityId)) {
            executeWeb(188, null);
        }//分享活动
    }

    /**
     * 极光推送页面跳转
     */
    private void doJPushSkip() {
        // A non-empty notifyData payload means the app was opened from a push, so the push target
        // screen is opened directly.
        JSONObject notifyData = AppUtil.toJsonObject(getIntentString("notifyData"));
        if (!AppUtil.isNull(notifyData)) {
            openPushTargetAitivity(true, notifyData);
        }
    }
    /**
     * 首页广告横幅按钮跳转
     */
    private void doHomeAdSkip() {

        // Handles a home banner ad forwarded through the intent by passing it to the shared ad tap
        // handler.
        JSONObject homeAd = AppUtil.toJsonObject(getIntentString("homeAd"));
        if (!AppUtil.isNull(homeAd)) {
            adTapHandler(homeAd);
        }

    }

    /**
     * Opens the product detail for a site link and tags the order origin and source as "mzone".
     */
    private void toProductDetail(JSONObject fromSiteData) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("selectedProductId", fromSiteData.optString("selectedProductId"));
        paramMap.put("orderFrom", "mzone");
        paramMap.put("source", "mzone");
        goProductDetailTest(paramMap);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * On a fresh start the five fragments are created and added. After a restore, the fragment
     * manager already holds them, so they are looked up by class instead of being added a second
     * time.
     */
    private void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            initMainFragments();
        } else {
            mFragments[INDEX_HOME] = findFragment(HomeNewFragment.class);
            mFragments[INDEX_CATEGORY] = findFragment(CategoryFragment.class);
            mFragments[INDEX_WEBVIEW] = findFragment(WebViewFragment.class);
            mFragments[INDEX_CART] = findFragment(ShoppingCartFragment.class);
            mFragments[INDEX_MYKIKUU] = findFragment(MyJaldalioFragment.class);
        }
    }

    /**
     * Resets all icons to their unfocused state, then highlights the chosen tab. Index 0 needs no
     * showHideFragment because the home fragment is the one loaded as visible. Any value not
     * matched by the first four branches falls to the last one.
     */
    private void displayTabMenu(int tabIndex) {
        loadMenuIcons();
        if (tabIndex == INDEX_HOME) {
            displayMenu(tabImg1, 1, R.drawable.tabbar_home_focus, true);
        } else if (tabIndex == INDEX_CATEGORY) {
            displayMenu(tabImg2, 2, R.drawable.tabbar_classify_focus, true);
            showHideFragment(mFragments[tabIndex]);
        } else if (tabIndex == INDEX_WEBVIEW) {
            displayMenu(tabImg3, 3, R.drawable.tabbar_wholesale_focus, true);
            showHideFragment(mFragments[tabIndex]);
        } else if (tabIndex == INDEX_CART) {
            // The cart tab is shown only when the login check passes; otherwise no tab is
            // highlighted.
            if (checkLoginAndRegState()) {
                displayMenu(tabImg4, 4, R.drawable.tabbar_cart_focus, true);
                showHideFragment(mFragments[tabIndex]);
            }
        } else {
            displayMenu(tabImg5, 5, R.drawable.tabbar_mykikuu_focus, true);
            showHideFragment(mFragments[tabIndex]);
        }
    }

    private void initMainFragments() {
        mFragments[INDEX_HOME] = HomeNewFragment.newInstance();
        mFragments[INDEX_CATEGORY] = CategoryFragment.newInstance();
        mFragments[INDEX_WEBVIEW] = WebViewFragment.newInstance();
        mFragments[INDEX_CART] = ShoppingCartFragment.newInstance();
        mFragments[INDEX_MYKIKUU] = MyJaldalioFragment.newInstance();
        // Adds all five fragments to the bottom container in one call, with INDEX_HOME as the one
        // initially visible.
        loadMultipleRootFragment(R.id.bottom_container, INDEX_HOME, mFragments[INDEX_HOME], mFragments[INDEX_CATEGORY],
                mFragments[INDEX_WEBVIEW], mFragments[INDEX_CART], mFragments[INDEX_MYKIKUU]);
    }

    @Override
    protected void loadMenuIcons() {
        super.loadMenuIcons();
        displayMenu(tabImg1, 1, R.drawable.tabbar_home, false);
        displayMenu(tabImg2, 2, R.drawable.tabbar_classify, false);
        displayMenu(tabImg3, 3, R.drawable.tabbar_wholesale, false);
        displayMenu(tabImg4, 4, R.drawable.tabbar_cart, false);
        displayMenu(tabImg5, 5, R.drawable.tabbar_mykikuu, false);
    }

    private void displayMenu(ImageView imgView, int idx, int defResId, boolean focus) {
        // The preference key is the prefix, the 1-based tab number, and "h" for the focused
        // variant; for example, tab 3 focused reads "SP_MEUNU_ICON_NAME_3h".
        String iconName = getSp(String.format("%s%d%s", "SP_MEUNU_ICON_NAME_", idx, focus ? "h" : ""), "");
        if (StringUtils.isBlank(iconName)) {
            imgView.setImageResource(defResId);
            return;
        }
        // A remote icon takes an equal fifth of the screen width and the fixed bar height,
        // centred, before Glide loads it (which can be an animated GIF).
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(DeviceInfo.getScreenWidth(this) / TAB_COUNT,
                (int) getResources().getDimension(R.dimen.tab_bottom_menu_height));
        lps.gravity = Gravity.CENTER;
        imgView.setLayoutParams(lps);
        displayGifWithGlide3(this, imgView, iconName);
    }

    private void exitApp() {
        if (!appExitMode) {
            appExitMode = true;
            toast(getString(R.string.exist_again_toast_txt));
            // After two seconds the -1 message clears appExitMode, so a later press shows the
            // toast again instead of exiting.
            indexHandler.sendEmptyMessageDelayed(-1, 2000);
        } else {
            exit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is always routed to the double-press exit logic and never reaches
            // super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //登录成功后进入购物车
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JSONObject jsonObject) {
        if (requestCode == 20001) {
            // The 200 ms delay lets the login screens close before a synthetic cart tap runs
            // onClick's cart branch again.
            cartLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cartLayout.performClick();
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All icons are reset first, so the focused icon set in the matching case is the only
        // highlighted one.
        loadMenuIcons();
        switch (v.getId()) {
            case R.id.tab_home_layout:
                //首页
                displayMenu(tabImg1, 1, R.drawable.tabbar_home_focus, true);
                showHideFragment(mFragments[INDEX_HOME]);
                //刷新首页数据
                EventBus.getDefault().post("REFRESH_HOME_DATA_EVENT");
                break;
            case R.id.tab_shop_layout:
                //分类
                doSensorsTask("Categories", 2);
                displayMenu(tabImg2, 2, R.drawable.tabbar_classify_focus, true);
                showHideFragment(mFragments[INDEX_CATEGORY]);
                break;
            case R.id.tab_share_layout:
                //分享中心
                doSensorsTask("NavigateCenter", 3);
                displayMenu(tabImg3, 3, R.drawable.tabbar_wholesale_focus, true);
                showHideFragment(mFragments[INDEX_WEBVIEW]);
                break;
            case R.id.tab_cart_layout:
                //购物车
                doSensorsTask("Cart", 4);
                // For a guest, "Cart" is recorded as the source of a later registration before the
                // login check runs.
                if (!isLogin()) {
                    AppUtil.setSensor2Register("Cart");
                }
                if (checkLoginAndRegStateFinsh()) {
                    displayMenu(tabImg4, 4, R.drawable.tabbar_cart_focus, true);
                    showHideFragment(mFragments[INDEX_CART]);
                } else {
                    // Remembers the refused cart tap so the post-login event can replay it.
                    requestCode = 20001;
                }
                break;
            case R.id.tab_jaldalio_layout:
                //我的kikuu
                doSensorsTask("MyJaldaLio", 5);
                displayMenu(tabImg5, 5, R.drawable.tabbar_mykikuu_focus, true);
                showHideFragment(mFragments[INDEX_MYKIKUU]);
                break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //尝试显示浮层广告
    @Override
    public void tryShowLoadingAd(File adImgFile) {
        super.tryShowLoadingAd(adImgFile);
        if (App.showFloatAd) {
            return;
        }
        //当前页面不在栈顶时不显示
        if (!AppUtil.isTopActivy(getApplicationContext(), this.getClass().getCanonicalName())) {
            return;
        }
        DialogFloatAd dialogFloatAd = new DialogFloatAd(this, adImgFile);
        if (isValidContext(this)) {
            dialogFloatAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on every return, since other screens can change the stored cart
        // count.
        updateCartCount();
        initSocketIo();
        // 判断分享成功
        if (shareCommonDialog != null && shareCommonDialog.isClickShareImg()) {
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }

    }

    private void initSocketIo() {
        // Socket messages are only subscribed for logged-in users; resubscribing on each resume
        // keeps the listener after a later login.
        if (isLogin()) {
            //开启 Socket 长连接监听，用于聊天在线获取信息,实时通知是否有新消息
            EasySocket.getInstance().subscribeSocketAction(mISocketActionListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only received messages matter here: each one stores an unread flag and posts an event so
     * views can show the unread mark.
     */
    private ISocketActionListener mISocketActionListener = new ISocketActionListener() {

        @Override
        public void onSocketConnSuccess(Object... args) {

        }

        @Override
        public void onSocketConnFail(boolean isConnTimeOut, Object... args) {

        }

        @Override
        public void onSocketDisconnect(boolean isConnTimeOut, Object... args) {

        }

        @Override
        public void onSocketSendMessage(JSONObject messageInfo, AckWithTimeOut ackWithTimeOut, Object... args) {

        }

        @Override
        public void onSocketReceiveMessage(Object... args) {
            if (args != null) {
                setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", true);
                EventBus.getDefault().post("UNREAD_IM_MESSAGE_EVENT");
            }
        }

        @Override
        public void onSocketResponse(String socketEventName) {

        }
    };

    private Socket mSocket;
    /**
     * Socket.IO delivers events on its own thread, so the work is moved to the UI thread before
     * preferences and EventBus are touched.
     */
    private Emitter.Listener onReceiveMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (args != null) {
                        setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", true);
                        EventBus.getDefault().post("UNREAD_IM_MESSAGE_EVENT");

                    }
                }
            });
        }
    };

    /**
     * Sends an "AppBarClick" analytics event with the tab's name and its 1-based position.
     */
    private void doSensorsTask(String AppBarClick_Name, int AppBarClick_Position) {
        HashMap<String, Object> appBarClick = new HashMap<>();
        appBarClick.put("AppBarClick_Name", AppBarClick_Name);
        appBarClick.put("AppBarClick_Position", AppBarClick_Position);
        SensorsUtil.track("AppBarClick", appBarClick);
    }

    protected void updateCartCount() {
        // A stored count of "9+" hides the badge entirely before any number is parsed.
        if ("9+".equals(getSp("SP_CART_COUNT", "0"))) {
            hideView(cartCountTxt, true);
            return;
        }
        int cc = Integer.parseInt(getSp("SP_CART_COUNT", "0"));
        // The badge shows only for a logged-in user with a positive count; for example, 12 gets
        // the orange oval background and the text "12", while 3 gets the red circle.
        if (App.isLogin() && cc > 0) {
            showView(cartCountTxt);
            if (cc > 9) {
                cartCountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                cartCountTxt.setBackgroundResource(R.drawable.red_circle);
            }
            cartCountTxt.setText(String.valueOf(cc));
        } else {
            hideView(cartCountTxt, true);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

    @Override
    public HttpResult doTask(int taskCode, Object... params) throws Exception {
        if (188 == taskCode) {
            return HttpService.getReferralLinks(fromMsiteActivityId);
        } else if (32 == taskCode) {
            return HttpService.getAddressPageUrl();
        } else if (120 == taskCode) {
            return HttpService.saveAccountPosition(getSaveAccountPositionParams());
        }
        return super.doTask(taskCode, params);
    }

    @Override
    public void taskDone(int taskCode, HttpResult result) {
        // A null result skips both the local handling and the parent's taskDone.
        if (null == result) {
            return;
        }
        if (result.isSuccess()) {
            if (188 == taskCode) {
                // Task 188's payload is a referral URL, opened in a web view only when non-blank.
                String refUrl = (String) result.payload;
                if (StringUtils.isNotBlank(refUrl)) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("url", refUrl);
                    openWebView(paramMap);
                }
            } else if (32 == taskCode) {
                // Task 32's payload is kept in preferences for later use by the address page.
                setSp("SP_ADDRESS_PAGE_URL", (String) result.payload);
            }
        }
        super.taskDone(taskCode, result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate; the isRegistered check keeps unregister from being called on a
        // bus that does not hold this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The socket outlives the screen: its listener (kept while paused, for the unread mark) is
        // released here.
        EasySocket.getInstance().unSubscribeSocketAction(mISocketActionListener);
    }
}
