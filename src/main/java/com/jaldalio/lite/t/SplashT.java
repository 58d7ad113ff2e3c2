/*
 * Decides which screen opens after the app is launched or a push or link is tapped. On a cold
 * start (not brought to front, main screen not in the stack) it sets the first-run language and
 * starts background fetches on App.INSTANCE. It then reads the launch URI, the clipboard and
 * deferred app-link data, and posts one of four delayed handler messages whose codes pick the
 * route. Push-tap data, from JPush JSON or FCM extras, is parsed by handleOpenClick into
 * notifyData, which message 1 passes on to the main screen. On any other start it only reports FCM
 * opens and forwards short links, then finishes. The clipboard and the Sensors deep-link callback
 * can route again through goTargetPages.
 */
package com.jaldalio.lite.t;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.facebook.applinks.AppLinkData;
import com.jaldalio.lite.App;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.t.m0.AdvertisementViewActivity;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.sub.IntroOldT;
import com.jaldalio.lite.t.util.AdvertisingIdClient;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.deeplink.SensorsDataDeepLinkCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashT extends BaseT {

    /**
     * JSON text of the tapped push's extras, set by handleOpenClick and read afterwards in
     * onCreate to build notifyData.
     */
    private String fcmPushExtras;
    /**
     * When not null, message 1 opens MainActivity with this payload instead of the normal country,
     * ad or main route.
     */
    private JSONObject notifyData;
    /**
     * Short-link data string with every ';' removed; message 4 sends it to
     * tryFetchDeeplinkLongUrl.
     */
    private String appLinks;
    /**
     * Target shared by onCreate, goTargetPages and message 3; message 3 reads it when it fires, so
     * a later assignment during the 2-second delay changes where it goes.
     */
    private Uri deeplinkUri;
    private boolean isGoTargetPage = true;
    /**
     * The next four keys are read from the JPush JSON in handleOpenClick.
     */
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";
    private static final String TAG = "OpenClickActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An FCM notification tap while the main screen already exists is marked by the
        // "google.delivered_priority" extra; every extra is copied into JSON, the open is reported
        // and tracked, and the payload goes to JPushHandler with code 21.
        if (ActivityUtils.isActivityExistsInStack(MainActivity.class) && getIntent().hasExtra("google.delivered_priority")) {
            JSONObject jsonObject = new JSONObject();
            for (String key : getIntent().getExtras().keySet()) {
                addKeyValue2JsonObject(jsonObject, key, getIntent().getExtras().get(key));
            }
            App.INSTANCE.tryUpdateFCMOpenMsg(jsonObject.optString("google.message_id"), jsonObject.optString("topicId"));
            //FCM推送，推送点击之后，SF埋点日志收集
            doSensorsTaskForPushClick("", jsonObject.toString(), "");
            JPushHandler.handleMessage(21, jsonObject.toString());
        }

        String dataString = getIntent().getDataString();
        if ((ActivityUtils.isActivityExistsInStack(MainActivity.class)
                || ActivityUtils.isActivityExistsInStack(IntroOldT.class))
                && StringUtils.isNotBlank(dataString)) {
            // The app is already running here, so the short link's long URL is fetched at once
            // instead of through the delayed message 4.
            if (dataString.startsWith("https://d.shop.example")
                    || dataString.startsWith("http://d.shop.example")) {
                appLinks = StringUtils.remove(dataString,";");
                if (StringUtils.isNotEmpty(appLinks)) {
                    App.INSTANCE.tryFetchDeeplinkLongUrl(appLinks);
                }
            }
        }

        // Only a cold start runs the routing below and returns; anything else falls through to
        // finish().
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0
                && !ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            // Runs on first launch only: a device language of "fr" gives "fr", and any other, such
            // as "es", gives "en"; the flag then keeps a later user choice from being overwritten.
            if (!getSp("SP_INIT_LANGUAGE", false)) {
                String curLangInit = Locale.getDefault().getLanguage();
                if (StringUtils.equals(curLangInit, "fr"))
                    setSp("SP_APP_LANGUAGE", "fr");
                else
                    setSp("SP_APP_LANGUAGE", "en");

                setSp("SP_INIT_LANGUAGE", true);
            }
            initLanguage2();

            App.INSTANCE.tryFetchUserInfo();
            App.INSTANCE.tryFetchCopywriting();
            App.INSTANCE.tryFetchSearchPageStructure();
            //是否有缓存,没有就去再拉取
            if (StringUtils.isBlank(getSp("SP_MY_JALDALIO_CACHE_DATAS", ""))) {
                App.INSTANCE.tryFetchMyJaldaLioData();
            }
            App.INSTANCE.tryFetchHomeAd();
            App.INSTANCE.tryFetchNewCategory();
            App.INSTANCE.tryFetchServerTime();

            // deeplinkUri starts as the whole launch intent in URI form and is compared against the two
            // deep-link forms below.
            deeplinkUri = Uri.parse(getIntent().toURI());

            // MainActivity is already known to be absent in this block, so only the data string
            // decides; message 4 delays the long-URL fetch by two seconds.
            if (!ActivityUtils.isActivityExistsInStack(MainActivity.class)
                    && StringUtils.isNotBlank(dataString)) {
                if (dataString.startsWith("https://d.shop.example") || dataString.startsWith("http://d.shop.example")) {
                    appLinks = StringUtils.remove(dataString,";");
                    if (StringUtils.isNotEmpty(appLinks)) {
                        sendMsg(4);
                    }
                }
            }

            // Below Android Q the clipboard is read right away. If it holds an app deep link with
            // a query and the launch URI is also an app deep link, deeplinkUri is blanked.
            // Uri.parse("") has a null scheme, so the check further down fails and the intro or
            // normal route is queued instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String text = ClipboardUtils.getText().toString();
                if (StringUtils.isNotBlank(text)) {
                    Uri uri = Uri.parse(text);
                    // An app deep link is scheme "jaldalio" with host "mzone", or scheme
                    // "kikuuapp" with host "msite"; the same test is repeated in goTargetPages and
                    // both Sensors callbacks.
                    if (uri != null && uri.getScheme() != null && ("jaldalio".equals(uri.getScheme()) && "mzone".equals(uri.getHost())
                            || "kikuuapp".equals(uri.getScheme()) && "msite".equals(uri.getHost()))) {
                        text = uri.getQuery();
                    } else {
                        text = "";
                    }
                } else {
                    text = "";
                }
                if (StringUtils.isNotBlank(text)
                        && deeplinkUri != null
                        && deeplinkUri.getScheme() != null
                        && ("jaldalio".equals(deeplinkUri.getScheme()) && "mzone".equals(deeplinkUri.getHost())
                        || "kikuuapp".equals(deeplinkUri.getScheme()) && "msite".equals(deeplinkUri.getHost()))) {
                    deeplinkUri = Uri.parse("");
                }
            }

            // The Facebook deferred link arrives asynchronously. A target URI marks the intro as
            // shown and sets the deferred flag, then opens the target directly, or the country
            // chooser carrying the URI when no country is saved.
            AppLinkData.fetchDeferredAppLinkData(
                    this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                Uri uri = appLinkData.getTargetUri();
                                if (uri != null) {
                                    setSp("SP_JALDALIO_INTRO_SHOWED", true);
                                    setSp("SP_DEFERRED_DEEPLINK", true);
                                    if (StringUtils.isNotEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                                        openTargetwithDeeplink(uri);
                                    } else {
                                        open(ChooseCountryT.class, "fbDeeplinkUri", uri, true);
                                    }
                                }
                            }
                        }
                    });


            // A recognized deep link with a query is routed by message 3 after two seconds.
            // Without a query it opens the chooser or main screen at once. Any other launch queues
            // the intro (2) on first run or the normal route (1).
            if (deeplinkUri != null && deeplinkUri.getScheme() != null
                    && ("jaldalio".equals(deeplinkUri.getScheme()) && "mzone".equals(deeplinkUri.getHost())
                    || "kikuuapp".equals(deeplinkUri.getScheme()) && "msite".equals(deeplinkUri.getHost()))) {
                if (StringUtils.isNotBlank(deeplinkUri.getQuery())) {
                    sendMsg(3);
                } else {
                    if (StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                        open(ChooseCountryT.class, true);
                    } else {
                        goMain();
                    }
                }
            } else {
                if (!getSp("SP_JALDALIO_INTRO_SHOWED", false)) {
                    sendMsg(2);
                } else {
                    sendMsg(1);
                }
            }

            // Must run before notifyData is built, because it fills fcmPushExtras; when those are
            // blank the "notifyData" intent string is used instead.
            handleOpenClick();
            if (!StringUtils.isBlank(fcmPushExtras)) {
                notifyData = AppUtil.toJsonObject(fcmPushExtras);
            } else {
                notifyData = AppUtil.toJsonObject(getIntentString("notifyData"));
            }
            // Clears the push alias when no user is logged in.
            if (!isLogin()) {
                App.setJpushAlias("");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Routes to the Sensors URL only when the clipboard does not hold an app deep
                // link, since a clipboard link is handled by the goTargetPages(2, ...) call just
                // below.
                SensorsDataAPI.sharedInstance().setDeepLinkCallback(new SensorsDataDeepLinkCallback() {
                    @Override
                    public void onReceive(String url, boolean success, long appCallTime) {
                        ALog.d("神策deeplink参数--->" + url + "--->" + appCallTime);
                        String text = ClipboardUtils.getText().toString();
                        if (StringUtils.isNotBlank(text)) {
                            Uri uri = Uri.parse(text);
                            if (!(uri.getScheme() != null && ("jaldalio".equals(uri.getScheme()) && "mzone".equals(uri.getHost())
                                    || "kikuuapp".equals(uri.getScheme()) && "msite".equals(uri.getHost())))) {
                                goTargetPages(1, url);
                            }
                        } else {
                            goTargetPages(1, url);
                        }
                    }
                });

                String text = ClipboardUtils.getText().toString();
                goTargetPages(2, text);
            } else {
                SensorsDataAPI.sharedInstance().setDeepLinkCallback(new SensorsDataDeepLinkCallback() {
                    @Override
                    public void onReceive(String url, boolean success, long appCallTime) {
                        ALog.d("神策deeplink参数高版本--->" + url + "--->" + appCallTime);
                        //获取剪切板的内容，如果为空使用url
                        String text = ClipboardUtils.getText().toString();
                        ALog.d("剪切板信息是0000000--->" + text);
                        // Clearing the clipboard keeps the same link from being routed again on a
                        // later launch.
                        ClipboardUtils.clear();
                        if (StringUtils.isNotBlank(text)) {
                            Uri uri = Uri.parse(text);
                            if (!(uri != null && uri.getScheme() != null && ("jaldalio".equals(uri.getScheme()) && "mzone".equals(uri.getHost())
                                    || "kikuuapp".equals(uri.getScheme()) && "msite".equals(uri.getHost())))) {
                                goTargetPages(1, url);
                            }
                        } else {
                            goTargetPages(1, url);
                        }
                    }
                });
                //在界面绘制之后读取剪切板
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        String text = ClipboardUtils.getText().toString();
                        goTargetPages(2, text);
                    }
                });
            }
            // Returning keeps the splash open until a queued message or callback opens the next
            // screen.
            return;
        }
        ALog.d("Splash页面消失");
        finish();
    }

    private void goTargetPages(int type, String text) {
        if (StringUtils.isNotBlank(text)) {
            deeplinkUri = Uri.parse(text);
            if (deeplinkUri != null && deeplinkUri.getScheme() != null && ("jaldalio".equals(deeplinkUri.getScheme()) && "mzone".equals(deeplinkUri.getHost())
                    || "kikuuapp".equals(deeplinkUri.getScheme()) && "msite".equals(deeplinkUri.getHost()))) {
                // Both contains checks match anywhere in the raw text, but the value comes from
                // the parsed query parameter.
                if (text.contains("countryId") && StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                    setSp("SP_SELECT_COUNTRY", deeplinkUri.getQueryParameter("countryId"));
                }

                if (text.contains("channel_name")) {
                    String channelName = deeplinkUri.getQueryParameter("channel_name");
                    setSp("SP_CHANNEL_NAME", channelName);
                }

                if (StringUtils.isNotBlank(deeplinkUri.getQuery())) {
                    sendMsg(3);
                } else {
                    goMain();
                }

                if (type == 1) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("DeeplinkActivityFrom", "sensor");
                    properties.put("DeeplinkActivity_Type", "not in progress");
                    SensorsUtil.track("DeeplinkActivity", properties);
                } else {
                    App.INSTANCE.setDeeplinkSensors(text, "not in progress");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the intro has been shown, each resume fetches the Google advertising ID on a new
        // single-thread executor. The ID is stored, then the device is activated; any exception is
        // only printed.
        if (!getSp("SP_JALDALIO_INTRO_SHOWED", false)) {
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String googleAdId = AdvertisingIdClient.getGoogleAdId(getApplicationContext());
                        ALog.d("谷歌ID是----->" + googleAdId);
                        setSp("googleAdId", googleAdId);
                        App.INSTANCE.tryFetchActiveDevice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOpenClick();
    }

    /**
     * Looks for the push payload first in the intent's data string, then in the "JMessageExtra"
     * extra. If neither is present it falls back to FCM extras, which are marked by
     * "google.delivered_priority".
     */
    private void handleOpenClick() {
        String data = null;
        //获取intent data附带的jpush信息
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
        }
        //获取extras附带的jpush信息
        if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }

        // Any non-empty data is parsed as JSON; data that is not JSON, such as a plain URI, throws
        // JSONException and is only logged.
        if (TextUtils.isEmpty(data)) {
            if (getIntent().getExtras() != null && getIntent().hasExtra("google.delivered_priority")) {
                notifyData = new JSONObject();
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    addKeyValue2JsonObject(notifyData, key, value);
                }
                fcmPushExtras = notifyData.toString();
                //FCM推送，推送点击之后，SF埋点日志收集
                doSensorsTaskForPushClick("", fcmPushExtras, "");
                App.INSTANCE.tryUpdateFCMOpenMsg(notifyData.optString("google.message_id"), notifyData.optString("topicId"));
            }
        } else {
            try {
                JSONObject json = new JSONObject(data);
                String msgId = json.optString(KEY_MSGID);//极光消息msgId
                // optInt returns 0 when "rom_type" is missing, and the value is narrowed to the
                // byte that reportNotificationOpened takes.
                byte whichPushSDK = (byte) json.optInt(KEY_WHICH_PUSH_SDK);//哪个第三方厂商的的推送通道
                fcmPushExtras = json.optString(KEY_EXTRAS);
                String nTitle = json.optString(KEY_TITLE);
                String nContent = json.optString(KEY_CONTENT);

                //上报通知打开
                JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK);

                //推送打开行为（AppOpenNotification）
                SensorsUtil.handleSFPushMessage(fcmPushExtras);
                SensorsUtil.trackAppOpenNotification(fcmPushExtras, nTitle, nContent);

            } catch (JSONException e) {
                ALog.i("parse notification error");
            }
        }
    }

    /**
     * Every route is posted 2000 ms later, so the splash stays up for at least two seconds: 1
     * normal, 2 intro, 3 deep link, 4 long-URL fetch.
     */
    private void sendMsg(int what) {
        mHandler.sendEmptyMessageDelayed(what, 2000L);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so routes run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Without push data the route is: a saved country and a cached home ad open the ad
                // screen, a saved country alone opens the main screen, and no country opens the
                // chooser. With push data, main opens with the payload, base data is fetched if
                // missing, and other activities are closed.
                if (AppUtil.isNull(notifyData)) {
                    if (StringUtils.isNotEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                        if (StringUtils.isNotBlank(getSp("SP_HOME_AD", ""))) {
                            alphaOpen(AdvertisementViewActivity.class, true);
                        } else {
                            goMain();
                        }
                    } else {
                        open(ChooseCountryT.class, true);
                    }
                } else {
                    open(MainActivity.class, "notifyData", notifyData, true);
                    if (AppUtil.isNull(App.INSTANCE.getBaseData()))
                        App.INSTANCE.tryFetchBaseData(10);
                    tTaskManager.closeAllActivity();
                }
                // These fetches run on message 1 whether or not push data was present.
                App.INSTANCE.tryFetchMsgReadState();

                if (StringUtils.isBlank(getSp("SP_APP_BASEDATA", ""))) {
                    App.INSTANCE.tryFetchBaseData(11);
                }
            } else if (msg.what == 2) {
                open(IntroOldT.class, true);
            } else if (msg.what == 3) {
                // The country is checked when the message fires, so a countryId stored by
                // goTargetPages during the delay lets the target open directly.
                if (StringUtils.isNotEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                    openTargetwithDeeplink(deeplinkUri);
                } else {
                    open(ChooseCountryT.class, "fbDeeplinkUri", deeplinkUri, true);
                }
            } else if (msg.what == 4) {
                App.INSTANCE.tryFetchDeeplinkLongUrl(appLinks);
            }

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the clipboard whenever the splash stops, so a link read here is not picked up
        // again on the next launch.
        ClipboardUtils.clear();
    }

    @Override
    protected void onDestroy() {
        // Pending normal and intro routes are dropped so a destroyed splash does not open those
        // screens.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls exit() and consumes the key instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
