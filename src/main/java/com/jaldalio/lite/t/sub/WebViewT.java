/*
 * Shows a web page inside the app and connects the page to native screens. onCreate reads the
 * intent, sets up the WebView and starts the first load through the pull-to-refresh listener. It
 * also loads inline HTML instead when no URL is given. The WebViewClient caches CSS, JS and image
 * responses on disk and routes links that use the app's own URI scheme to native screens or to
 * numbered tasks. Results of those tasks come back to the page or open screens through taskDone.
 * Two flows span several methods. The page asks for photos, the gallery picker returns them, and
 * task 7 uploads them and calls the page's imgCallback. A metaKey parsed from the URL lets
 * onResume fetch share metadata as task 6.
 */
package com.jaldalio.lite.t.sub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.EncryptUtils;
import com.android.util.FileUtil;
import com.android.util.ImageUtil;
import com.android.util.PhotoBitmapUtils;
import com.android.util.SaveDataUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.ImageMode;
import com.jaldalio.lite.t.dialog.WebViewMorePop;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.logistics.PackageTrackDetailListT;
import com.jaldalio.lite.t.m0.CartCheckOutT;
import com.jaldalio.lite.t.m0.FeedBackLT;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m0.ShoppingCartT;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.m0.WishListT;
import com.jaldalio.lite.t.m3.AddressLT;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.util.GlideEngine;
import com.jaldalio.lite.ui.MainActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen reports page properties to the analytics SDK through ScreenAutoTracker. It receives
 * the entries chosen in the right-side WebViewMorePop menu through goWhere.
 */
public class WebViewT extends AdsT implements ScreenAutoTracker, WebViewMorePop.GoWhereListener {
    WebView webView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView naviRightImg;
    private WebSettings webSetting;
    /**
     * Read from the intent in onCreate. When true, the screen acts as a bottom tab: the tab menu
     * shows, both nav buttons are hidden, the "more" icon is not set, and onKeyDown passes every
     * key to the superclass.
     */
    private boolean isClickWebTab;
    /**
     * The 20dp black "more" icon built in onCreate. It must exist before initNaviHeadView runs,
     * because that method puts it on the right nav image when no extras were passed.
     */
    private IconicsDrawable closeImg;
    /**
     * The address reloaded by pull-to-refresh and after a login result. The constructor sets it to
     * "" so it is not null before onCreate. onCreate then fills it from the intent and adds
     * account and pageOrigin parameters.
     */
    private String url;
    /**
     * selectedId, buryArgs and pds are set by the link handlers and read later by doTask.
     * shareInfoKey is the metaKey taken from the start URL. hookBack is the intent's "back" value:
     * "" means normal back handling, and any other value makes back finish the screen and call
     * hookHandle with it. sensorTitle holds the latest page title for analytics.
     */
    private String selectedId, buryArgs, pds, shareInfoKey, hookBack, hookCancel, sensorTitle;
    /**
     * isFromPay makes back with no web history open the order list. extraShare turns true when
     * extras allow sharing and false once share metadata arrives. fetchShareInfoFlag stops
     * onResume from fetching the metadata again after one successful fetch.
     */
    private boolean isFromPay, extraShare, fetchShareInfoFlag;
    /**
     * extras and shareProduct are parsed from JSON strings in the intent, and each stays null when
     * its intent value is blank. shareInfo holds the parsed result of task 6.
     */
    private JSONObject extras, shareProduct, shareInfo;
    /**
     * The intent URL kept without the formatting applied to url. It is formatted for sharing only
     * when the menu's share entry is chosen.
     */
    private String shareUrl;
    /**
     * Holds the comma-joined image addresses from task 7. taskDone reads it to build the
     * imgCallback call.
     */
    private StringBuffer imgAppend = new StringBuffer("");

    /**
     * The most images the picker allows. It comes from the uploadImg link's "max" parameter and
     * falls back to imgDefaultNum (6).
     */
    private int imgMaxNum;
    private int imgDefaultNum = 6;
    /**
     * Every URL that finishes loading is appended here in order. Reloads of the same page add
     * duplicates.
     */
    private List<String> loadHistoryUrls;
    /**
     * Query parameters of the last "share" link the page opened.
     */
    private JSONObject shareObj;

    /**
     * Starts with an empty history list and an empty url, so reads made before onCreate never see
     * null.
     */
    public WebViewT() {
        this.loadHistoryUrls = new ArrayList<>();
        this.url = "";
    }

    /**
     * The right nav area depends on extras. With extras present, it turns into a Share label only
     * when the base data flag msgShareOpen and the extras flag canShare are both true; otherwise
     * it is left as is. Without extras, it shows the "more" icon unless the screen is in tab mode.
     * onCreate calls this after extras, closeImg and naviRightImg are set, because all three are
     * read here.
     */
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        if (!AppUtil.isNull(extras)) {
            boolean msgShareOpen = App.INSTANCE.getBaseData().optBoolean("msgShareOpen");
            if (msgShareOpen && extras.optBoolean("canShare")) {
                extraShare = true;
                showViewById(R.id.navi_right_layout);
                addTextViewByIdAndStr(R.id.navi_right_txt, gl("Share", "Partager"));
            }
        } else {
            if (!isClickWebTab) {
                showViewById(R.id.navi_right_layout);
                naviRightImg.setImageDrawable(closeImg);
            }
        }
    }

    /**
     * Back follows a fixed order of precedence. First comes the WebView's own history. Next, a
     * one-time confirmation dialog appears when the screen was opened with firstGoSearchImgs and
     * the preference SP_SEARCH_RESULT is still false. Last, the hookBack or payment rules decide
     * how the screen exits. An analytics event named "Back" is sent before any of these.
     */
    @Override
    public void onNaviLeftClick(View view) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("H5TitleBarButtonClick_ButtonName", "Back");
            // Before onReceivedTitle has delivered a title, a fixed placeholder page name is sent.
            if (TextUtils.isEmpty(sensorTitle)) {
                jsonObject.put("H5TitleBarButtonClick_PageName", "无法获取");
            } else {
                jsonObject.put("H5TitleBarButtonClick_PageName", sensorTitle);
            }
            SensorsDataAPI.sharedInstance(this).track("H5TitleBarButtonClick", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (getIntentBoolean("firstGoSearchImgs") && !getSp("SP_SEARCH_RESULT", false)) {
            // Only the positive button stores SP_SEARCH_RESULT as true and leaves through goBack,
            // so the dialog does not appear again. Cancel just closes the dialog and keeps the
            // page open.
            AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                    .setMessage(getString(R.string.search_result_txt))
                    .setNegativeButton(getString(R.string.cancel1_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                        }
                    })
                    .setPositiveButton(getString(R.string.yes_upper_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setSp("SP_SEARCH_RESULT", true);
                            goBack();
                            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                        }
                    }).create();
            dialog.show();
            // AlertDialog creates its buttons during show(), so the orange text colour can only be
            // set after dialog.show().
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
        } else {
            // With an empty hook, the exit goes to the order list flagged isFromPay after a
            // payment, or to the superclass back otherwise. With a hook, the screen finishes first
            // and the hook value is then passed to hookHandle together with isFromPay.
            if ("".equals(hookBack)) {
                if (isFromPay) {
                    open(MyOrderLT.class, "isFromPay", true, true);
                } else {
                    super.onNaviLeftClick(view);
                }
            } else {
                finish();
                hookHandle(hookBack, isFromPay);
            }
        }
    }

    /**
     * keyCode is not inspected here. Outside tab mode, every key delivered runs the same back
     * sequence as the left nav button, without its analytics event and without the search dialog,
     * and is reported as handled by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isClickWebTab) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if ("".equals(hookBack)) {
                if (isFromPay) {
                    open(MyOrderLT.class, "isFromPay", true, true);
                } else {
                    goBack();
                }
            } else {
                finish();
                hookHandle(hookBack, isFromPay);
            }
        }
        return true;
    }

    /**
     * Two checks run on each return to the screen. If the user tapped a share image in the share
     * dialog, the success dialog is shown once and the flag is cleared. Share metadata is
     * requested as task 6 only when a metaKey exists, nothing has been stored yet, no fetch has
     * succeeded and the network is up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shareCommonDialog != null && shareCommonDialog.isClickShareImg()) {
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }
        // fetchShareInfoFlag becomes true only in a successful task-6 result. A failed fetch is
        // therefore tried again on the next resume.
        if (StringUtils.isNotBlank(shareInfoKey) && shareInfo == null && !fetchShareInfoFlag && isNetOk()) {
            doTask(6);
        }
    }

    /**
     * Sends the "More" analytics event, then opens the menu popup with the intent's moreType. The
     * chosen entry comes back through goWhere. A new popup is built on every click, so isShowing
     * is checked on a fresh instance.
     */
    @Override
    public void onNaviRightClick(View view) {
        super.onNaviRightClick(view);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("H5TitleBarButtonClick_ButtonName", "More");
            if (TextUtils.isEmpty(sensorTitle)) {
                jsonObject.put("H5TitleBarButtonClick_PageName", "无法获取");
            } else {
                jsonObject.put("H5TitleBarButtonClick_PageName", sensorTitle);
            }
            SensorsDataAPI.sharedInstance(this).track("H5TitleBarButtonClick", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebViewMorePop morePop = new WebViewMorePop(this, this.getIntentInt("moreType"), this);
        if (!morePop.isShowing()) {
            morePop.showAsDropDown(view);
        }
    }

    /**
     * The order of steps matters here. Views are bound first, then the intent flags are read.
     * initBottomTab uses isClickWebTab, and extras and closeImg must be ready before
     * initNaviHeadView. The settings, chrome client and first load follow, and the WebViewClient
     * is attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        this.webView = (WebView) findViewById(R.id.webview);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        this.naviRightImg = (ImageView) findViewById(R.id.navi_right_img);
        // media2Byte adds images to imageDatas only while mutilMode is true, so this enables
        // collecting several picked images.
        mutilMode = true;
        imageDatas = new ArrayList<>();
        // Gives the caller result code 200 by default, whatever way the screen later closes.
        setResult(200);
        isFromPay = this.getIntentBoolean("isFromPay");
        isClickWebTab = this.getIntentBoolean("isClickWebTab");
        hookBack = this.getIntentString("back");
        hookCancel = this.getIntentString("cancel");
        initBottomTab();
        if (StringUtils.isNotBlank(getIntentString("extras"))) {
            this.extras = AppUtil.toJsonObject(getIntentString("extras"));
        }
        if (StringUtils.isNotBlank(getIntentString("shareProduct"))) {
            this.shareProduct = AppUtil.toJsonObject(getIntentString("shareProduct"));
        }
        closeImg = new IconicsDrawable(INSTANCE).icon(EcIconics.kuu_md_btn_more).color(getResources().getColor(R.color.black)).sizeDp(20);
        initNaviHeadView();
        SensorsDataAPI.sharedInstance(this).showUpWebView(webView,true);
        iniWebSetting();
        // Remote WebView debugging is switched on only when the app's FLAG_DEBUGGABLE bit is set.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebChromeClient(new WebChromeClient() {
            // The spinner is stopped at 90% progress and the refresh gesture is disabled along
            // with it. Nothing in this class enables it again, so once the first load reaches 90%
            // the gesture no longer reloads the page.
            public void onProgressChanged(WebView view, int progress) {
                if (progress >= 90) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(false);

                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The same title feeds the analytics page name and the nav title text.
                sensorTitle = title;
                addTextViewByIdAndStr(R.id.navi_title_txt, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                ALog.i("LocationBaidu: 获取权限");
                final String geoOrigin = origin;
                final GeolocationPermissions.Callback geoCallback = callback;
                new AlertDialog.Builder(INSTANCE)
                        .setTitle(geoOrigin)
                        .setMessage(gl("Allow this page to access your location?", "Autoriser cette page à accéder à votre position ?"))
                        .setNegativeButton(getString(R.string.cancel1_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                geoCallback.invoke(geoOrigin, false, false);
                                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                            }
                        })
                        .setPositiveButton(getString(R.string.yes_upper_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                geoCallback.invoke(geoOrigin, true, false);
                                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                            }
                        }).create().show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // Both fields start from the same intent value. Only url is formatted and extended below;
        // shareUrl keeps the raw form.
        url = this.getIntentString("url");
        shareUrl = this.getIntentString("url");
        if (StringUtils.isNotBlank(url)) {
            // The metaKey is parsed only for the static-pages host checked here, and before
            // formatUrl rewrites the address.
            if (url.contains("statics.jaldalio.com")) {
                shareInfoKey = parseMetaKey(url);
            }
            url = AppService.formatUrl(url);
            if (StringUtils.isNotBlank(this.getIntentString("account"))) {
                // These parameters are appended with "&" after whatever query formatUrl produced.
                // For example, "…?a=1" with account 42 becomes "…?a=1&account=42".
                url = String.format("%s&account=%s", url, getIntentString("account"));
            }
            if (StringUtils.isNotBlank(this.getIntentString("pageOrigin"))) {
                url = String.format("%s&pageOrigin=%s", url, getIntentString("pageOrigin"));
            }
        } else {
            // With no URL, the HTML string from the intent is loaded directly into the WebView.
            JSHookAop.loadData(webView, this.getIntentString("html"), "text/html", "UTF-8");
            webView.loadData(this.getIntentString("html"), "text/html", "UTF-8");
        }
        // This call the listener instead of calling setRefreshing()
        // because setRefreshing() will not trigger the OnRefreshListener
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        // The listener reads the url field each time it runs. A url updated later, such as after
        // login, is therefore the one that gets reloaded.
        final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                JSHookAop.loadUrl(webView, url);
                webView.loadUrl(url);
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Posting defers the call until the layout is attached. This lets the spinner show before
        // the first load starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
        webView.requestFocus();

        webView.setWebViewClient(new WebViewClient() {
            // Disk cache for http(s) requests, used only with an SD card and more than
            // 100*1024*1024 = 104,857,600 free bytes. CSS and JS go under the app cache directory,
            // while png, jpeg and jpg images go under external storage. Any other request takes
            // the default path.
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (StringUtils.isNotBlank(url)) {
                    if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                        // Both cache directories are created when missing on every qualifying
                        // request, before the suffix is checked.
                        ALog.d("缓存机制-->come in-->single or multi url:" + url);
                        //如果有sd卡,并且sd卡的剩余内存大于100M
                        if (FileUtil.hasSdcard() && DeviceInfo.getSDCardLeftSpace() > (100 * 1024 * 1024)) {
                            //创建缓存目录
                            String cssDirPath = getCacheDir().getAbsolutePath() + "/JaldaLio_H5/cache/page_source";
                            String imagesDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JaldaLio_H5/cache/images";
                            File cssDir = new File(cssDirPath);
                            File imagesDir = new File(imagesDirPath);
                            if (!cssDir.exists()) {
                                cssDir.mkdirs();
                            }
                            if (!imagesDir.exists()) {
                                imagesDir.mkdirs();
                            }
                            //判断url是否以.css或者.js结尾,如果是,就缓存资源到本地
                            if (checkUrlSuffix(url.toLowerCase(), ".css") || checkUrlSuffix(url.toLowerCase(), ".js")) {
                                // The file name is the MD5 of the whole URL, query included. The
                                // same file requested with two different query strings is
                                // therefore cached twice.
                                String key = EncryptUtils.encryptMD5ToString(url);
                                File cacheFile = new File(cssDir, key);
                                if (cacheFile.exists()) {
                                    try {
                                        FileInputStream fis = new FileInputStream(cacheFile);
                                        // A cached file holds a mime-type block, then an encoding
                                        // block, then the body. The two reads must stay in this
                                        // order, and the rest of the stream is handed to the
                                        // WebView as the response body.
                                        String mimeType = SaveDataUtils.readBlock(fis);
                                        String encoding = SaveDataUtils.readBlock(fis);
                                        return new WebResourceResponse(mimeType, encoding, fis);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        // Returning null lets the WebView fetch the resource from
                                        // the network itself.
                                        return null;
                                    }
                                } else {
                                    // On a miss, the target file and the URL are passed to
                                    // SaveDataUtils.getH5Resource, and its result becomes the
                                    // response.
                                    return SaveDataUtils.getH5Resource(cacheFile, url);
                                }
                            } else if (checkUrlSuffix(url.toLowerCase(), ".png") || checkUrlSuffix(url.toLowerCase(), ".jpeg") || checkUrlSuffix(url.toLowerCase(), ".jpg")) {
                                String key = EncryptUtils.encryptMD5ToString(url);
                                File cacheFile = new File(imagesDir, key);
                                if (cacheFile.exists()) {
                                    try {
                                        FileInputStream fis = new FileInputStream(cacheFile);
                                        String mimeType = SaveDataUtils.readBlock(fis);
                                        String encoding = SaveDataUtils.readBlock(fis);
                                        return new WebResourceResponse(mimeType, encoding, fis);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                } else {
                                    return SaveDataUtils.getH5Resource(cacheFile, url);
                                }
                            } else {
                                return super.shouldInterceptRequest(view, request);
                            }
                        } else {
                            return super.shouldInterceptRequest(view, request);
                        }
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            // The string overload does the same caching, but only on KitKat and older. On newer
            // versions the request overload above handles the request, and its super call lands
            // here. The version check then sends it straight to the default, so no URL is cached
            // twice.
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (StringUtils.isNotBlank(url)) {
                        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                            ALog.d("缓存机制-->come in-->single or multi url:" + url);
                            //如果有sd卡,并且sd卡的剩余内存大于100M
                            if (FileUtil.hasSdcard() && DeviceInfo.getSDCardLeftSpace() > (100 * 1024 * 1024)) {
                                //创建缓存目录
                                String cssDirPath = getCacheDir().getAbsolutePath() + "/JaldaLio_H5/cache/page_source";
                                String imagesDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JaldaLio_H5/cache/images";
                                File cssDir = new File(cssDirPath);
                                File imagesDir = new File(imagesDirPath);
                                if (!cssDir.exists()) {
                                    cssDir.mkdirs();
                                }
                                if (!imagesDir.exists()) {
                                    imagesDir.mkdirs();
                                }
                                //判断url是否以.css或者.js结尾,如果是,就缓存资源到本地
                                if (checkUrlSuffix(url.toLowerCase(), ".css") || checkUrlSuffix(url.toLowerCase(), ".js")) {
                                    String key = EncryptUtils.encryptMD5ToString(url);
                                    File cacheFile = new File(cssDir, key);
                                    if (cacheFile.exists()) {
                                        try {
                                            FileInputStream fis = new FileInputStream(cacheFile);
                                            String mimeType = SaveDataUtils.readBlock(fis);
                                            String encoding = SaveDataUtils.readBlock(fis);
                                            return new WebResourceResponse(mimeType, encoding, fis);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                    } else {
                                        return SaveDataUtils.getH5Resource(cacheFile, url);
                                    }
                                } else if (checkUrlSuffix(url.toLowerCase(), ".png") || checkUrlSuffix(url.toLowerCase(), ".jpeg") || checkUrlSuffix(url.toLowerCase(), ".jpg")) {
                                    String key = EncryptUtils.encryptMD5ToString(url);
                                    File cacheFile = new File(imagesDir, key);
                                    if (cacheFile.exists()) {
                                        try {
                                            FileInputStream fis = new FileInputStream(cacheFile);
                                            String mimeType = SaveDataUtils.readBlock(fis);
                                            String encoding = SaveDataUtils.readBlock(fis);
                                            return new WebResourceResponse(mimeType, encoding, fis);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                    } else {
                                        return SaveDataUtils.getH5Resource(cacheFile, url);
                                    }
                                } else {
                                    return super.shouldInterceptRequest(view, url);
                                }
                            } else {
                                return super.shouldInterceptRequest(view, url);
                            }
                        } else {
                            return super.shouldInterceptRequest(view, url);
                        }
                    } else {
                        return super.shouldInterceptRequest(view, url);
                    }
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // An http(s) link ending in ".apk" opens in the external browser. Links using the
            // app's scheme are matched by host to native actions. Everything else, including a
            // custom-scheme host that matches nothing and a matched product or order host whose id
            // is blank, is loaded in this WebView. The method returns true on every path.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtils.isNotBlank(url)) {
                    if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                        if (url.endsWith(".apk")) {
                            openBrowser(url);
                            return true;
                        }
                    }
                }

                Uri uri = Uri.parse(url);
                if (uri != null && "jaldalio".equals(uri.getScheme())) {

                    // doJsCall returns false when the host differs or the link carries no id. In
                    // that case the checks below continue.
                    if (doJsCall(uri, "buy", 1)) {
                        return true;
                    }
                    // Opens product detail from the link's own parameters. A newbuy link without
                    // an id is still consumed, so nothing opens and the page stays put.
                    if ("newbuy".equals(uri.getHost())) {
                        JSONObject dict = AppService.getRequestParamDictFrom(uri);
                        if (dict != null && StringUtils.isNotEmpty(dict.optString("id"))) {
                            selectedId = dict.optString("id");
                            buryArgs = dict.optString("buryArgs");
                            pds = dict.optString("pds");
                            Map<String, Object> intent = new HashMap<>();
                            intent.put("selectedProductId", selectedId);
                            intent.put("orderFrom", getIntentString("orderFrom"));
                            intent.put("source", pds);

                            goProductDetailTest(intent);
                        }
                        return true;
                    }

                    if (doJsCall(uri, "order", 2)) {
                        return true;
                    }
                    // The user (task 3) and userShare (task 5) hosts go through executeWeb with
                    // their codes. order, store and feedBack open screens directly.
                    if (doJsCall(uri, "user", 3)) {
                        return true;
                    }
                    if (doJsCall(uri, "store", 4)) {
                        return true;
                    }
                    if (doJsCall(uri, "userShare", 5)) {
                        return true;
                    }
                    if (doJsCall(uri, "feedBack", 6)) {
                        return true;
                    }
                    // A tracking link without storeOrderNo is consumed without opening anything.
                    if ("packagetrack".equals(uri.getHost())) {
                        JSONObject dict = AppService.getRequestParamDictFrom(uri);
                        String storeOrderNo = "";
                        if (!AppUtil.isNull(dict)) {
                            storeOrderNo = dict.optString("storeOrderNo");
                        }
                        if (StringUtils.isNotBlank(storeOrderNo)) {
                            Map<String, Object> intent = new HashMap<>();
                            intent.put("storeOrderNo", storeOrderNo);
                            open(PackageTrackDetailListT.class, intent);
                        }
                        return true;
                    }
                    if ("cart".equals(uri.getHost())) {
                        // Screens that need an account are opened only when checkLoginAndRegState
                        // passes. The link is consumed either way, so the WebView never navigates
                        // to it.
                        if (checkLoginAndRegState()) {
                            open(ShoppingCartT.class);
                        }
                        return true;
                    }
                    if ("orderList".equals(uri.getHost())) {
                        if (checkLoginAndRegState()) {
                            open(MyOrderLT.class);
                        }
                        return true;
                    }
                    // The share text is the title and the invite tip, each followed by a newline.
                    // For example, "Invite" and "Get 5" give "Invite\nGet 5\n", shared with code
                    // 600. The local shareUrl here hides the field, so the field keeps its value.
                    if ("share".equals(uri.getHost())) {
                        shareObj = AppService.getRequestParamDictFrom(uri);
                        if (shareObj != null) {
                            String inviteTitle = shareObj.optString("title");
                            String inviteTip = shareObj.optString("inviteTipMsg");
                            String shareUrl = shareObj.optString("targetUrl");
                            showShareDialog(600, 0, inviteTitle + "\n" + inviteTip + "\n", shareUrl, webView);
                            doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
                        }
                        return true;
                    }
                    if ("tel".equals(uri.getHost())) {
                        JSONObject dict = AppService.getRequestParamDictFrom(uri);
                        if (dict != null && StringUtils.isNotEmpty(dict.optString("phone"))) {
                            tel(dict.optString("phone"));
                        }
                        return true;
                    }
                    // The page's skuSelected292 value is passed on as skuSelected. A missing
                    // createOrderFrom becomes 0 through optInt.
                    if ("checkout".equals(uri.getHost())) {
                        JSONObject dict = AppService.getRequestParamDictFrom(uri);
                        if (dict != null) {
                            Map<String, Object> intent = new HashMap<>();
                            String selectionInfo = dict.optString("selectionInfo");
                            String skuSelected292 = dict.optString("skuSelected292");
                            int createOrderFrom = dict.optInt("createOrderFrom");
                            intent.put("selectionInfo", selectionInfo);
                            intent.put("skuSelected", skuSelected292);
                            intent.put("createOrderFrom", createOrderFrom);
                            open(CartCheckOutT.class, intent);
                        }
                        return true;
                    }
                    // Unless goMainPage is true, login opens with request code 500 and loginFinsh
                    // set to true. A result code of 2010 for that request makes onActivityResult
                    // reload the page.
                    if ("login".equals(uri.getHost())) {
                        JSONObject dict = AppService.getRequestParamDictFrom(uri);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("tabIndex", 1);
                        if (AppUtil.isNull(dict)) {
                            map.put("loginFinsh", true);
                            open(LoginAndRegContainerT.class, 500, map);
                        } else if (dict.optBoolean("goMainPage")) {
                            map.put("loginFinsh", false);
                            open(LoginAndRegContainerT.class, map);
                        } else {
                            map.put("loginFinsh", true);
                            open(LoginAndRegContainerT.class, 500, map);
                        }
                        return true;
                    }
                    if ("register".equals(uri.getHost())) {
                        JSONObject dict = AppService.getRequestParamDictFrom(uri);
                        String pagetype = "0";
                        if (!AppUtil.isNull(dict)) {
                            pagetype = dict.optString("pagetype");
                        }
                        open(LoginAndRegContainerT.class);
                        return true;
                    }
                    if ("homepage".equals(uri.getHost())) {
                        goMain();
                        return true;
                    }
                    if ("profile".equals(uri.getHost())) {
                        if (checkLoginAndRegState()) {
                            open(Profile2T.class);
                        }
                        return true;
                    }
                    if ("address".equals(uri.getHost())) {
                        if (checkLoginAndRegState()) {
                            open(AddressLT.class);
                        }
                        return true;
                    }
                    // isFeedBackSuccess selects the open overload that is called with an extra
                    // false argument.
                    if ("coupon".equals(uri.getHost())) {
                        if (checkLoginAndRegState()) {
                            if (getIntentBoolean("isFeedBackSuccess")) {
                                open(CouponLT.class, false);
                            } else {
                                open(CouponLT.class);
                            }
                        }
                        return true;
                    }
                    if ("wishlist".equals(uri.getHost())) {
                        if (checkLoginAndRegState()) {
                            Map<String, Object> intent = new HashMap<>();
                            intent.put("type", 1);
                            intent.put("source", "WishList");
                            open(WishListT.class, intent);
                        }
                        return true;
                    }
                    // The page sets the picker limit through the "max" query value. For example,
                    // "…uploadImg?max=3" allows 3 images, and a missing max allows 6. A
                    // non-numeric max makes Integer.parseInt throw NumberFormatException.
                    if ("uploadImg".equals(uri.getHost())) {
                        String max = uri.getQueryParameter("max");
                        if (StringUtils.isEmpty(max)) {
                            imgMaxNum = imgDefaultNum;
                        } else {
                            imgMaxNum = Integer.parseInt(max);
                        }
                        openPhoto();
                        return true;
                    }
                    if ("activity".equals(uri.getHost())) {
                        // activityParams is a JSON string in the query. The banner image is read
                        // from its nested requestParameter object, and the whole requestParameter
                        // is passed on as text.
                        JSONObject dict = AppUtil.toJsonObject(AppService.getRequestParaFrom(uri, "activityParams"));
                        if (!AppUtil.isNull(dict)) {
                            Map<String, Object> intent = new HashMap<>();
                            intent.put("title", dict.optString("title"));
                            String img = "";
                            if (!AppUtil.isNull(dict.optJSONObject("requestParameter"))) {
                                img = dict.optJSONObject("requestParameter").optString("bannerImg");
                            }
                            intent.put("img", img);
                            intent.put("requestParameter", dict.optString("requestParameter"));
                            intent.put("position", 0);
                            intent.put("type", 2);
                            intent.put("orderFrom", dict.optString("orderFrom"));
                            open(HomeActivityFloorT.class, intent);
                        }
                        return true;
                    }
                }
                // Only URLs that filterUrlAddSuffix accepts are formatted. Loading the URL here
                // and returning true keeps the navigation inside this WebView.
                if (AppService.filterUrlAddSuffix(url)) {
                    url = AppService.formatUrl(url);
                }
                JSHookAop.loadUrl(view, url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Appended on every finish, including reloads and the inline HTML load.
                loadHistoryUrls.add(url);
                String title = view.getTitle();
                // The nav title is updated only when the finished page has a non-empty title, so
                // an empty title leaves the previous text. sensorTitle is not changed here.
                if (!TextUtils.isEmpty(title)) {
                    addTextViewByIdAndStr(R.id.navi_title_txt, title);
                }
            }
        });
    }

    /**
     * The WebView is hidden and then destroyed after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    /**
     * JavaScript, DOM storage and databases are enabled. File access is allowed, but scripts in
     * file URLs get no file or universal cross-origin access. Geolocation data is kept in the
     * app-private "database" directory. Third-party cookies are accepted on Lollipop and later.
     */
    private void iniWebSetting() {
        webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setGeolocationEnabled(true);//开启定位
        webSetting.setDatabaseEnabled(true);//开启database storage API功能
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setGeolocationDatabasePath(databasePath);
        webSetting.setGeolocationEnabled(true);
        // 设置是否支持DOM storage API
        webSetting.setDomStorageEnabled(true);
        //启动或禁用webview内置的缩放机制。
        webSetting.setBuiltInZoomControls(false);
        //隐藏webview缩放控件。
        webSetting.setDisplayZoomControls(false);
        // The initial scale of 100 means 100%, the page's natural size.
        webView.setInitialScale(100);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Opens the gallery for multiple images, up to imgMaxNum, with preview, a camera entry and
     * GIFs allowed. The selection returns in onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void openPhoto() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(imgMaxNum)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .isDisplayCamera(true)
                .isSelectZoomAnim(true)
                .isGif(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * In tab mode, the bottom menu is shown and both nav buttons are hidden. Otherwise, the menu
     * is hidden and both nav buttons are shown.
     */
    private void initBottomTab() {
        if (isClickWebTab) {
            showViewById(R.id.bottom_tab_menu_layout);
            hideViewId(R.id.navi_left_layout, false);
            hideViewId(R.id.navi_right_layout, false);
        } else {
            hideViewId(R.id.bottom_tab_menu_layout, true);
            showViewById(R.id.navi_left_layout);
            showViewById(R.id.navi_right_layout);
        }
    }

    private String parseMetaKey(String url) {
        if (url.contains("metaKey")) {
            String data[] = url.split("[?]");
            if (data != null && data.length > 1 && StringUtils.isNotBlank(data[1])) {
                String metaKeys[] = data[1].split("&");
                HashMap<String, String> metas = new HashMap<String, String>();
                for (int i = 0; metaKeys != null && i < metaKeys.length; i++) {
                    if (StringUtils.isNotBlank(metaKeys[i])) {
                        String mk[] = metaKeys[i].split("=");
                        if (mk != null && mk.length > 1) {
                            metas.put(mk[0], mk[1]);
                        }
                    }
                }

                return metas.get("metaKey");
            }
        }


        return null;
    }

    /**
     * Handles one host with a required id and returns false when either is missing. On a match it
     * sets selectedId, clears buryArgs and pds, and acts by code. Code 1 opens product detail, 2
     * opens order detail after the login check, 4 opens the store and 6 opens feedback. Other
     * codes go to executeWeb. Every match returns true.
     */
    private boolean doJsCall(Uri uri, String dest, int code) {
        if (dest.equals(uri.getHost())) {
            String id = AppService.getRequestIdId4Url(uri);
            if (StringUtils.isNotBlank(id)) {
                selectedId = id;
                buryArgs = "";
                pds = "";
                if (1 == code) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    String orderFrom = "";
                    String resultProductId = "";
                    if (!AppUtil.isNull(dict)) {
                        orderFrom = dict.optString("sourcefrom");
                        resultProductId = dict.optString("id");
                    }
                    Map<String, Object> intent = new HashMap<>();
                    // The dict's "id" wins over the id taken from the URL. For example, URL id
                    // "12" with a dict id of "34" opens product 34. In the same way, sourcefrom
                    // wins over the intent's orderFrom.
                    intent.put("selectedProductId", StringUtils.isNotBlank(resultProductId) ? resultProductId : selectedId);
                    intent.put("orderFrom", StringUtils.isNotBlank(orderFrom) ? orderFrom : getIntentString("orderFrom"));
                    intent.put("source", pds);

                    goProductDetailTest(intent);
                } else if (2 == code) {
                    if (checkLoginAndRegState()) {
                        JSONObject json = new JSONObject();
                        addKeyValue2JsonObject(json, "id", selectedId);
                        open(CartOrderDetail.class, "data", json);
                    }
                } else if (4 == code) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    String sellerId = "";
                    if (!AppUtil.isNull(dict)) {
                        sellerId = dict.optString("id");
                    }
                    Map<String, Object> intent = new HashMap<>();
                    // The dict's "id" is used as the seller when it is present, and selectedId
                    // otherwise.
                    intent.put("sellerId", StringUtils.isNotEmpty(sellerId) ? sellerId : selectedId);
                    intent.put("goStoreTag", 3);
                    intent.put("browseStoreFrom", !AppUtil.isNull(dict) ? dict.optString("sourcefrom") : "");
                    open(StoreDT.class, intent);
                } else if (6 == code) {
                    Map<String, Object> intent = new HashMap<>();
                    intent.put("id", selectedId);
                    if (getIntentBoolean("isFeedBackSuccess")) {
                        open(FeedBackLT.class, intent);
                    } else {
                        open(FeedBackLT.class, intent);
                    }
                } else {
                    executeWeb(code, DEFAULT_TASK_TEXT);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 来自启动页直接进入的根据当前状态跳入对应页面
     */
    @Override
    public void goBack() {
        // A screen opened straight from the splash sends back to the main page instead of the
        // previous one.
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else {
            super.goBack();
        }
    }

    /**
     * Each code maps to one request that uses the fields set by the link handlers. Code 3 parses
     * selectedId with Integer.parseInt, so a non-numeric id throws. Code 6 uses the metaKey parsed
     * in onCreate. Code 7 uploads the picked images.
     */
    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        if (what == 1) {
            return HttpService.getProductDetail(selectedId, "", pds, buryArgs);
        } else if (what == 2) {
            return HttpService.findOrder(selectedId);
        } else if (what == 3) {
            return HttpService.getAccountById(Integer.parseInt(selectedId));
        } else if (what == 4) {
            return HttpService.getStoreInfo(selectedId, "");
        } else if (what == 5) {
            return HttpService.getShareDetail(selectedId);
        } else if (what == 6) {
            return HttpService.getShareMetaData(shareInfoKey);
        } else if (what == 7) {
            // Cleared at the start of each run, so addresses from an earlier upload are not
            // carried over.
            imgAppend = new StringBuffer("");
            int len = imageDatas.size();
            if (imageDatas != null && len > 0) {
                for (int i = 0; i < len; i++) {
                    ImageMode imageMode = imageDatas.get(i);
                    // Images already held as URLs reuse their address with "_152_111" through
                    // getImageUrl. The others are uploaded one by one.
                    if (imageMode.urlMode) {
                        imgAppend.append(getImageUrl(imageMode.url, "_152_111"));
                    } else {
                        HttpResult result = HttpService.uploadImg(imageMode.imageData);
                        if (result != null && result.isSuccess()) {
                            imgAppend.append((String) result.payload);
                        }
                    }
                    // A comma is added after every entry but the last, even when its upload
                    // failed. Three images with the middle one failing give "a,,c", which keeps
                    // the page's positions aligned.
                    if (i < len - 1) {
                        imgAppend.append(",");
                    }
                }
            }
            // Task 7 returns null, and taskDone checks code 7 before its null-result toast.
            return null;
        } else
            return super.doTask(what, params);
    }

    /**
     * For task 7, the joined addresses are passed to the page's imgCallback inside single quotes,
     * for example "javascript:imgCallback('a,b')". The method returns without calling
     * super.taskDone. For other codes, a null result shows the default error and also returns
     * early. A success dispatches by code, a failure shows returnMsg, and both then reach
     * super.taskDone.
     */
    @Override
    public void taskDone(int what, HttpResult result) {
        if (what == 7) {
            String imgStr = imgAppend.toString();
            String url = "javascript:imgCallback('" + imgStr + "')";
            JSHookAop.loadUrl(webView, url);
            webView.loadUrl(url);
            return;
        } else {
            if (result == null) {
                toast(DEFAULT_HTTP_ERROR);
                return;
            }
            if (result.isSuccess()) {
                if (1 == what) {
                    Map<String, Object> intent = new HashMap<>();
                    intent.put("orderFrom", pds);
                    intent.put("data", (String) result.payload);
                    open(ProductDTNew.class, intent);
                } else if (2 == what) {
                    open(CartOrderDetail.class, "data", (String) result.payload);
                } else if (3 == what) {
                } else if (4 == what) {
                    // The store payload reaches StoreDT only through the STORE_INTENT_DATA
                    // preference, because the screen opens without extras.
                    setSp("STORE_INTENT_DATA", (String) result.payload);
                    open(StoreDT.class);
                } else if (5 == what) {
                    // 用户分享
                } else if (6 == what) {
                    // 获客wap的分享meta
                    fetchShareInfoFlag = true;
                    // Share metadata is stored, the flag stops further fetches, and the right nav
                    // switches to the Share label. extraShare becomes false because this share
                    // comes from the fetched metadata rather than from extras.
                    shareInfo = AppUtil.toJsonObject((String) result.payload);
                    extraShare = false;
                    showViewById(R.id.navi_right_layout);
                    addTextViewByIdAndStr(R.id.navi_right_txt, gl("Share", "Partager"));
                }
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(what, result);
    }

    /**
     * A successful picker result replaces imageDatas with the new selection and starts task 7.
     * Result code 2010 for request 500, the login opened by a login link, formats url again and
     * reloads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> lms = PictureSelector.obtainSelectorList(data);
                if (imageDatas != null) {
                    imageDatas.clear();
                }
                // media2Byte skips images it cannot decode, so imageDatas may end up shorter than
                // the selection.
                for (LocalMedia lm : lms) {
                    media2Byte(lm);
                }
                doTask(7);
            }
        } else if (resultCode == 2010) {
            switch (requestCode) {
                case 500: // 登陆
                    url = AppService.formatUrl(url);
                    JSHookAop.loadUrl(webView, url);
                    webView.loadUrl(url);
                    break;
            }
        }
    }

    /**
     * A content URI is first turned into a file path. The image is decoded by
     * ImageUtil.getMaxSizeBitmap, rotated by the angle PhotoBitmapUtils.readPictureDegree reads
     * from the file, and compressed to JPEG at quality 80. The JPEG bytes are stored together with
     * the decoded bitmap. A file that cannot be decoded adds nothing.
     */
    private void media2Byte(LocalMedia lm) {
        String localPath = lm.getPath();
        if (PictureMimeType.isContent(localPath)) {
            localPath = PictureFileUtils.getPath(this, Uri.parse(localPath));
        }
        File imageFile = new File(localPath);
        int angle = PhotoBitmapUtils.readPictureDegree(localPath);
        Bitmap bitmap = ImageUtil.getMaxSizeBitmap(imageFile, 0);
        if (bitmap == null) return;
        Bitmap rotatedBitmap = PhotoBitmapUtils.rotaingImageView(angle, bitmap);
        byte[] data = null;
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, mByteArrayOutputStream);
        data = mByteArrayOutputStream.toByteArray();
        try {
            mByteArrayOutputStream.close();
        } catch (IOException e) {
        }
        if (bitmap != null && mutilMode) {
            ImageMode mImage = new ImageMode(data, bitmap);
            imageDatas.add(mImage);
        }
    }

    /**
     * From Android N on, the URI comes from FileProvider with the authority "<package
     * name>.provider". Earlier versions use a plain file URI.
     */
    private Uri parUri(File outPutFile) {
        String AUTHORITY = getPackageName() + ".provider";
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, AUTHORITY, outPutFile) : Uri.fromFile(outPutFile);
    }

    /**
     * Acts on the menu choice. 1 goes home: a logged-out user with no saved country chooses a
     * country first, and otherwise MainActivity opens and all activities are closed. 2 opens the
     * cart after the login check. 3 shares. 4 opens the wishlist after the login check. 5 only
     * opens the country choice when logged out with no country. Any other type does nothing.
     */
    @Override
    public void goWhere(int type) {
        switch (type) {
            case 1:
                if (!App.isLogin() && StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                    open(ChooseCountryT.class);
                } else {
                    open(MainActivity.class,"isFromProductDT",true,true);
                    tTaskManager.closeAllActivity();
                }
                break;
            case 2:
                if (checkLoginAndRegState()) {
                    open(ShoppingCartT.class);
                }
                break;
            case 3:
                // Text passed in as moreShareContent is shared with code 500 and its own URL.
                // Without it, the page is shared as a product with code 400, using shareProduct's
                // id or 0.
                String shareContent = getIntentString("moreShareContent");
                if (StringUtils.isEmpty(shareContent)) {
                    if (StringUtils.isNotBlank(shareUrl)) {
                        // The field itself is overwritten, so each later choice of this entry
                        // formats the already formatted URL again.
                        shareUrl = AppService.formatShareUrl(shareUrl);
                    }
                    showShareDialog(400, shareProduct != null ? shareProduct.optLong("id") : 0, shareUrl, webView, shareProduct);
                } else {
                    showShareDialog(500, 0, shareContent, getIntentString("moreShareContentUrl"), webView);
                }
                doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
                break;
            case 4:
                if (checkLoginAndRegState()) {
                    open(WishListT.class);
                }
                break;
            case 5:
                if (!App.isLogin() && StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                    open(ChooseCountryT.class);
                }
                break;
        }
    }

    @Override
    public String getScreenUrl() {
        // No screen URL is reported to analytics for this page.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name is the current nav title text, so it follows the page that is shown when
        // properties are read.
        properties.put("$screen_name",tvTxt(R.id.navi_title_txt));
        properties.put("pageType", "html");
        return properties;
    }
}
