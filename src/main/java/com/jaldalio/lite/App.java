package com.jaldalio.lite;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import cn.jpush.android.api.JPushInterface;

import com.android.AppCc;
import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.QEncodeUtil;
import com.android.util.SensorsUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.core.ReceiverHandler;
import com.jaldalio.lite.im.EasySocket;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: session (user info), base data, home data and the app-wide caches, plus the
 * background requests (tryFetch*) that refresh them. Replies are stored in SharedPreferences under
 * the keys the screens read.
 */
public class App extends AppCc implements TaskDelegate {

    public static App INSTANCE;

    /** Home payload drawn by the home tab; null until loaded or after clearCache. */
    public static JSONObject gHomeData;
    /** Full-screen home ad (SP_HOME_AD) shown by AdvertisementViewActivity. */
    public static JSONObject gHomeAd;
    /** Set before tryFetchBaseData to bypass the hourly throttle and fetch a full copy. */
    public static boolean forceTryFetchBaseData;
    public static boolean showFloatAd;
    public static boolean msg1UnreadFlag;
    public static boolean msg2UnreadFlag;
    public static boolean msg3UnreadFlag;
    /** Time of the last user info refresh, for the two-minute throttle on the home tab. */
    public static long lastUpdateUserInfoTs;

    public Typeface gTypeFace;

    private static final long BASE_DATA_INTERVAL = 60 * 60 * 1000L;

    private static final int TASK_BASE_DATA = 1;
    private static final int TASK_USER_INFO = 2;
    private static final int TASK_COPYWRITING = 3;
    private static final int TASK_PAGE_STRUCTURE = 4;
    private static final int TASK_MY_JALDALIO_DATA = 5;
    private static final int TASK_HOME_AD = 6;
    private static final int TASK_NEW_CATEGORY = 7;
    private static final int TASK_SEARCH_FILTER_CATEGORY = 8;
    private static final int TASK_PRELOAD_BANNER = 9;
    private static final int TASK_SERVER_TIME = 10;
    private static final int TASK_MSG_READ_STATE = 11;
    private static final int TASK_ACTIVE_DEVICE = 12;
    private static final int TASK_DEEPLINK_LONG_URL = 13;
    private static final int TASK_UPDATE_APP_MSG = 14;
    private static final int TASK_FCM_OPEN_MSG = 15;
    private static final int TASK_FCM_PUSH_REGISTER = 16;
    private static final int TASK_BASE_DATA_FULL = 17;
    // tryFetchAccountRecommendProduct uses its caller's code (1015, 1016, 1017) as the task id.

    private static JSONObject userInfo;
    private JSONObject baseData;
    private JSONObject cartProductsStatusData;
    private final List<String> cartItemSkus = new ArrayList<>();
    private final Map<String, String> filterAttriDatas = new HashMap<>();
    private final Map<String, JSONObject> filterCategoryDatas = new HashMap<>();
    private AppEventsLogger appEventsLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public static App getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        Utils.init(this);
        GreenDaoUtils.initGreenDao(this);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashKeeper)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashKeeper(Thread.getDefaultUncaughtExceptionHandler()));
        }
        // Analytics start without a server address, so nothing is uploaded.
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(""));
        // The exposure logs' producer; it asks OssController/getStsToken for its key on the first refused send.
        LogServiceUtils.getInstance().initProducer();
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        JPushInterface.init(this);
        // The session is read from preferences; the cached home payload is reused only for the
        // user it was fetched for.
        userInfo = null;
        gHomeData = null;
        if (getSp("SP_HOME_DATA_USERID", 0L) == getUserId_2() && StringUtils.isNotBlank(getSp("SP_HOME_DATA", ""))) {
            gHomeData = AppUtil.toJsonObject(getSp("SP_HOME_DATA", ""));
        }
    }

    /**
     * Keeps the last crash under "crashInfos" (CrashInfoT shows it), then hands it on.
     */
    private static class CrashKeeper implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        CrashKeeper(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            getAppSharedPreferences().edit().putString("crashInfos", sw.toString()).commit();
            if (next != null) next.uncaughtException(t, e);
        }
    }

    //=============================服务器地址========================

    /**
     * The configured server (R.string.server_host), unless the developer mode stored an address
     * in SP_INPUT_SERVER_ADDRESS and configuredOnly is false. Always ends with "/".
     */
    public static String getServerHost(boolean configuredOnly) {
        String host = configuredOnly ? "" : getSp("SP_INPUT_SERVER_ADDRESS", "");
        if (StringUtils.isBlank(host)) {
            host = INSTANCE.getString(R.string.server_host);
        }
        return host.endsWith("/") ? host : String.format("%s/", host);
    }

    /**
     * The pay server: SP_INPUT_PAY_SERVER_ADDRESS when the developer mode set one, else
     * R.string.pay_server_host. Always ends with "/".
     */
    public static String getPayServerHost() {
        String host = getSp("SP_INPUT_PAY_SERVER_ADDRESS", "");
        if (StringUtils.isBlank(host)) {
            host = INSTANCE.getString(R.string.pay_server_host);
        }
        return host.endsWith("/") ? host : String.format("%s/", host);
    }

    //=============================用户========================

    /**
     * The signed-in account, or an empty object. The same instance is returned each time, so
     * callers that change it save it back with setUserInfo.
     */
    public static JSONObject getUserInfo() {
        if (userInfo == null) {
            userInfo = AppUtil.toJsonObject(getSp("SP_USER_INFO", ""));
        }
        return userInfo;
    }

    public static void setUserInfo(JSONObject user) {
        userInfo = user != null ? user : new JSONObject();
        setSp("SP_USER_INFO", userInfo.toString());
    }

    public static long getUserId_2() {
        return getUserInfo().optLong("id");
    }

    public static boolean isLogin() {
        return getUserId_2() > 0;
    }

    /**
     * The session token as the requests send it: the stored login token encrypted with a key made
     * of the secret key and the estimated server time. Empty when logged out.
     */
    public static String getToken() {
        if (!isLogin()) {
            return "";
        }
        long timestamp = getSp("SP_SERVER_TS", 0L) + (System.currentTimeMillis() - getSp("SP_SERVER_TS_NATIVE", 0L));
        return QEncodeUtil.encrypt(String.format("%s%s00000000000000000", getSp("SP_LAST_LOGIN_SERECTKEY", ""), timestamp + "").substring(0, 16)
                , getSp("SP_LAST_LOGIN_TOKEN", ""), getSp("SP_VIPARA", "0000000000000000"));
    }

    /**
     * Ends the session: the account, its keys and per-user state are dropped, analytics and the
     * push alias are detached and the chat connection is closed. Callers clear the caches after.
     */
    public static void logout(BaseT baseT) {
        userInfo = new JSONObject();
        removeSp("SP_USER_INFO");
        removeSp("SP_LAST_LOGIN_TOKEN");
        removeSp("SP_LAST_LOGIN_SERECTKEY");
        removeSp("SP_VIPARA");
        setSp("SP_CART_COUNT", "0");
        setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false);
        msg1UnreadFlag = false;
        msg2UnreadFlag = false;
        msg3UnreadFlag = false;
        lastUpdateUserInfoTs = 0;
        SensorsDataAPI.sharedInstance(baseT).logout();
        setJpushAlias("");
        EasySocket.getInstance().destroyConnection();
    }

    /**
     * A blank alias removes the device's alias.
     */
    public static void setJpushAlias(String alias) {
        if (StringUtils.isBlank(alias)) {
            JPushInterface.deleteAlias(INSTANCE, 0);
        } else {
            JPushInterface.setAlias(INSTANCE, 0, alias);
        }
    }

    //=============================基础数据========================

    public JSONObject getBaseData() {
        if (baseData == null) {
            baseData = AppUtil.toJsonObject(getSp("SP_APP_BASEDATA", ""));
        }
        return baseData;
    }

    public JSONArray getBaseDatasByKey(String key) {
        return getBaseData().optJSONArray(key);
    }

    public JSONObject getCopywritingData() {
        return AppUtil.toJsonObject(getSp("SP_APP_COPYWRITING", ""));
    }

    public JSONObject getPageStructureData() {
        return AppUtil.toJsonObject(getSp("SP_APP_PAGE_STRUCTURE", ""));
    }

    public static JSONArray getHomeDatas(String key) {
        return gHomeData == null ? null : gHomeData.optJSONArray(key);
    }

    public static JSONObject getHomeData2Object(String key) {
        return gHomeData == null ? null : gHomeData.optJSONObject(key);
    }

    /** Cart line selection (skuId → checked), kept in SP_CART_PRODUCTS_STATUS_DATA. */
    public JSONObject getCartProductsStatusData() {
        if (cartProductsStatusData == null) {
            cartProductsStatusData = AppUtil.toJsonObject(getSp("SP_CART_PRODUCTS_STATUS_DATA", ""));
        }
        return cartProductsStatusData;
    }

    /** SKU ids currently in the cart. */
    public List<String> getCartItemSkus() {
        return cartItemSkus;
    }

    /** Search filter attributes: attribute id → selected values. */
    public Map<String, String> getFilterAttriDatas() {
        return filterAttriDatas;
    }

    /** Search filter categories: group id → selected entry. */
    public Map<String, JSONObject> getFilterCategoryDatas() {
        return filterCategoryDatas;
    }

    public AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(this);
        }
        return appEventsLogger;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    /**
     * The French text when the app language is French, else the English one.
     */
    public String gl(String en, String fr) {
        return "fr".equals(getSp("SP_APP_LANGUAGE", "en")) ? fr : en;
    }

    public String getSystemInfo() {
        return String.format("Android %s;%s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }

    //=============================缓存========================

    /**
     * Drops the data that belongs to the previous session: home data, the Me-tab cache, cart
     * selection and search filters.
     */
    public void clearCache() {
        gHomeData = null;
        removeSp("SP_HOME_DATA");
        removeSp("SP_HOME_DATA_USERID");
        removeSp("SP_MY_JALDALIO_CACHE_DATAS");
        cartProductsStatusData = new JSONObject();
        removeSp("SP_CART_PRODUCTS_STATUS_DATA");
        cartItemSkus.clear();
        filterAttriDatas.clear();
        filterCategoryDatas.clear();
    }

    /**
     * Clears Glide's memory cache (main thread only) and its disk cache (never on the main
     * thread, so it runs on a new thread when called from there).
     */
    public void clearCacheImg() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(this).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(App.this).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(this).clearDiskCache();
        }
    }

    /**
     * Clears what the web pages stored: web storage, cookies and the WebView cache folders.
     */
    public void clearH5Cache() {
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        FileUtils.delete(new File(getCacheDir(), "org.chromium.android_webview"));
        FileUtils.delete(new File(getCacheDir(), "WebView"));
    }

    //=============================后台请求========================

    /**
     * Fetches the base data unless a copy younger than an hour is held. A forced fetch (the flag
     * forceTryFetchBaseData, or no copy yet) asks for a full copy, which replaces the old one; a
     * timed fetch sends the last fetch time and merges the reply into the held copy.
     */
    public void tryFetchBaseData(int baseTag) {
        boolean full = forceTryFetchBaseData || AppUtil.isNull(getBaseData());
        if (!full && System.currentTimeMillis() - getSp("SP_BASEDATA_HOUR_TS", 0L) < BASE_DATA_INTERVAL) {
            return;
        }
        forceTryFetchBaseData = false;
        if (full) {
            removeSp("SP_BASEDATA_HOUR_TS");
        }
        runTask(full ? TASK_BASE_DATA_FULL : TASK_BASE_DATA, baseTag, full ? 0 : 1);
    }

    /**
     * Forced fetch, for screens that need the base data now (the country list).
     */
    public void tryFetchBaseData() {
        forceTryFetchBaseData = true;
        tryFetchBaseData(1);
    }

    public void tryFetchUserInfo() {
        if (isLogin()) {
            runTask(TASK_USER_INFO, getUserId_2());
        }
    }

    public void tryFetchCopywriting() {
        runTask(TASK_COPYWRITING);
    }

    public void tryFetchSearchPageStructure() {
        runTask(TASK_PAGE_STRUCTURE);
    }

    public void tryFetchMyJaldaLioData() {
        runTask(TASK_MY_JALDALIO_DATA);
    }

    public void tryFetchHomeAd() {
        runTask(TASK_HOME_AD);
    }

    public void tryFetchNewCategory() {
        runTask(TASK_NEW_CATEGORY);
    }

    public void tryFetchSearchFilterCategory() {
        runTask(TASK_SEARCH_FILTER_CATEGORY);
    }

    public void tryFetchPreloadBanner() {
        runTask(TASK_PRELOAD_BANNER);
    }

    public void tryFetchServerTime() {
        runTask(TASK_SERVER_TIME);
    }

    public void tryFetchMsgReadState() {
        if (isLogin()) {
            runTask(TASK_MSG_READ_STATE);
        }
    }

    public void tryFetchActiveDevice() {
        runTask(TASK_ACTIVE_DEVICE);
    }

    /**
     * code is 1015 (home), 1016 (cart) or 1017 (search result); the reply is stored and
     * "ACCOUNT_RECOMMEND_PRODUCT_EVENT1/2/3" tells that screen to show it.
     */
    public void tryFetchAccountRecommendProduct(int code) {
        runTask(code);
    }

    /**
     * Resolves an app link's short url to its target and opens it like a deep link.
     */
    public void tryFetchDeeplinkLongUrl(String shortUrl) {
        runTask(TASK_DEEPLINK_LONG_URL, shortUrl);
    }

    public void tryUpdateAppMsg(long msgId, long msgTaskId, long isDelete, long isRead) {
        runTask(TASK_UPDATE_APP_MSG, msgId, msgTaskId, isDelete, isRead);
    }

    public void tryUpdateFCMOpenMsg(String messageId, String topicId) {
        runTask(TASK_FCM_OPEN_MSG, messageId, topicId);
    }

    public void tryUpdateFCMPushRegister(String token) {
        runTask(TASK_FCM_PUSH_REGISTER, token);
    }

    /**
     * Runs doTask(flag, params) off the main thread and taskDone on it, without a progress dialog.
     */
    private void runTask(int flag, Object... params) {
        new SimpleOperation(this, this, flag, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void setDeeplinkSensors(String url, String type) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("DeeplinkActivityFrom", "clipboard");
        properties.put("DeeplinkActivity_Type", type);
        properties.put("DeeplinkActivity_Url", url);
        SensorsUtil.track("DeeplinkActivity", properties);
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        switch (flag) {
            case TASK_BASE_DATA:
            case TASK_BASE_DATA_FULL:
                return HttpService.getBaseDictionaryInfo((int) params[0], (int) params[1]);
            case TASK_USER_INFO:
                return HttpService.getAccountById((long) params[0]);
            case TASK_COPYWRITING:
                return HttpService.getAppPageCopywriting();
            case TASK_PAGE_STRUCTURE:
                return HttpService.getAppPageStructure();
            case TASK_MY_JALDALIO_DATA:
                return HttpService.getMyJaldaLioData();
            case TASK_HOME_AD:
                return HttpService.getCategoryEDM();
            case TASK_NEW_CATEGORY:
                return HttpService.getAppCategory();
            case TASK_SEARCH_FILTER_CATEGORY:
                return HttpService.getSearchListAppCategory();
            case TASK_PRELOAD_BANNER:
                return HttpService.getPreloadBannerExceptHomeBanner();
            case TASK_SERVER_TIME:
                return HttpService.serverTime("serverTime_" + System.currentTimeMillis());
            case TASK_MSG_READ_STATE:
                return HttpService.getMsgReadState();
            case TASK_ACTIVE_DEVICE: {
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", getSp("SP_CHANNEL_NAME", ""));
                map.put("referrer", getSp("SP_REFERRER", ""));
                map.put("systemInfo", getSystemInfo());
                return HttpService.activeDevice(map);
            }
            case TASK_DEEPLINK_LONG_URL:
                return HttpService.getLongUrl((String) params[0]);
            case TASK_UPDATE_APP_MSG:
                return HttpService.updateAppMsg((long) params[0], (long) params[1], (long) params[2], (long) params[3]);
            case TASK_FCM_OPEN_MSG: {
                HashMap<String, Object> map = new HashMap<>();
                map.put("messageId", StringUtils.defaultString((String) params[0]));
                map.put("topicId", StringUtils.defaultString((String) params[1]));
                return HttpService.doHttp("CommonPortal/updateFCMOpenMsg", map);
            }
            case TASK_FCM_PUSH_REGISTER: {
                HashMap<String, Object> map = new HashMap<>();
                map.put("fcmToken", StringUtils.defaultString((String) params[0]));
                return HttpService.doHttp("CommonPortal/updateFCMPushRegister", map);
            }
            default:
                return HttpService.getAccountRecommendProduct();
        }
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        if (result == null || !result.isSuccess()) {
            ALog.i(String.format("App task %d failed: %s", flag, result == null ? null : result.returnMsg));
            return;
        }
        String payload = (String) result.payload;
        switch (flag) {
            case TASK_BASE_DATA:
            case TASK_BASE_DATA_FULL: {
                JSONObject data = AppUtil.toJsonObject(payload);
                if (AppUtil.isNull(data)) {
                    break;
                }
                if (flag == TASK_BASE_DATA_FULL) {
                    baseData = data;
                } else {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        AppUtil.addKeyValue2JsonObject(getBaseData(), key, data.opt(key));
                    }
                }
                setSp("SP_APP_BASEDATA", getBaseData().toString());
                if (data.has("baseVersion")) {
                    setSp("SP_APP_BASEDATA_VERSION", data.optLong("baseVersion"));
                }
                setSp("SP_BASEDATA_HOUR_TS", System.currentTimeMillis());
                setSp("SP_BASEDATA_DAILY_TS", System.currentTimeMillis());
                AppService.tryCacheMenuIcons();
                AppService.tryPortalUrlJSON();
                // Message 10 tells the screen waiting for base data (country list, settings).
                ReceiverHandler.sendMessage(10);
                break;
            }
            case TASK_USER_INFO: {
                JSONObject user = AppUtil.toJsonObject(payload);
                // A reply that arrives after a logout or an account switch is dropped.
                if (user.optLong("id") > 0 && user.optLong("id") == getUserId_2()) {
                    setUserInfo(user);
                    lastUpdateUserInfoTs = System.currentTimeMillis();
                }
                break;
            }
            case TASK_COPYWRITING:
                setSp("SP_APP_COPYWRITING", payload);
                break;
            case TASK_PAGE_STRUCTURE:
                setSp("SP_APP_PAGE_STRUCTURE", payload);
                break;
            case TASK_MY_JALDALIO_DATA:
                setSp("SP_MY_JALDALIO_CACHE_DATAS", payload);
                break;
            case TASK_HOME_AD: {
                // The home page's entry ("-1") of the category ads is the full-screen start ad.
                JSONObject ad = AppUtil.toJsonObject(payload).optJSONObject("-1");
                if (AppUtil.isNull(ad)) {
                    removeSp("SP_HOME_AD");
                } else {
                    setSp("SP_HOME_AD", ad.toString());
                }
                break;
            }
            case TASK_NEW_CATEGORY:
                // Only a list that parses is cached, as in CategoryFragment.
                if (AppUtil.isNull(AppUtil.toJsonArray(payload))) break;
                setSp("SP_APPCATEGORY_DAILY_TS", System.currentTimeMillis());
                setSp("newCategory", payload);
                break;
            case TASK_SEARCH_FILTER_CATEGORY:
                setSp("searchFilterCategory", payload);
                break;
            case TASK_PRELOAD_BANNER:
                setSp("SP_PRELOAD_BANNER_DATAS", payload);
                break;
            case TASK_SERVER_TIME: {
                // The server time (ms) and the local time it was received at; requests add the
                // local time elapsed since then.
                long serverTs = AppUtil.toJsonObject(payload).optLong("serverTime");
                if (serverTs > 0) {
                    setSp("SP_SERVER_TS", serverTs);
                    setSp("SP_SERVER_TS_NATIVE", System.currentTimeMillis());
                }
                break;
            }
            case TASK_MSG_READ_STATE: {
                JSONObject state = AppUtil.toJsonObject(payload);
                msg1UnreadFlag = state.optBoolean("msg1UnreadFlag");
                msg2UnreadFlag = state.optBoolean("msg2UnreadFlag");
                msg3UnreadFlag = state.optBoolean("msg3UnreadFlag");
                JPushHandler.handleMessage(2005, null);
                break;
            }
            case TASK_DEEPLINK_LONG_URL: {
                if (StringUtils.isBlank(payload)) {
                    break;
                }
                Uri uri = Uri.parse(payload.trim());
                Activity top = ActivityUtils.getTopActivity();
                if (top instanceof BaseT) {
                    if (StringUtils.isNotEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                        ((BaseT) top).openTargetwithDeeplink(uri);
                    } else {
                        ((BaseT) top).open(ChooseCountryT.class, "fbDeeplinkUri", uri, true);
                    }
                }
                break;
            }
            case TASK_ACTIVE_DEVICE:
            case TASK_UPDATE_APP_MSG:
            case TASK_FCM_OPEN_MSG:
            case TASK_FCM_PUSH_REGISTER:
                break;
            default:
                setSp("SP_ACCOUNT_RECOMMEND_PRODUCT", payload);
                EventBus.getDefault().post(String.format("ACCOUNT_RECOMMEND_PRODUCT_EVENT%d", flag - 1014));
                break;
        }
    }
}
