/*
 * Hosts an AgentWeb WebView that loads the H5 page named by the intent's "url" extra and connects
 * that page to native screens. CustomWebViewClient intercepts each navigation. Links with the
 * "jaldalio" scheme are routed by host to native screens or background tasks, http(s) links ending
 * in ".apk" go to an external browser, and every other URL is reloaded in the same WebView. The
 * page can also call the WebAppInterface methods registered as "Android", which answer through
 * "javascript:" callbacks. Background work runs through doTask by integer tag and finishes in
 * taskDone. Fields such as selectedId, pds, buryArgs, jsMethodName and imageDatas carry state from
 * the call that starts a task to the code that completes it.
 */
package com.jaldalio.lite.t.sub;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.core.content.ContextCompat;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.ImageUtil;
import com.android.util.PhotoBitmapUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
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
import com.jaldalio.lite.t.util.PermissionUtil;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScreenAutoTracker so analytics reads this screen's properties from getScreenUrl and
 * getTrackProperties. Implements GoWhereListener so the WebViewMorePop menu opened by the right
 * header button reports the chosen entry to goWhere.
 */
public class WebViewActivity extends AdsT implements ScreenAutoTracker, WebViewMorePop.GoWhereListener {

    /**
     * Bound in onCreate before initWebview runs, because AgentWeb attaches its WebView to this
     * container as its parent.
     */
    ContentFrameLayout webContainer;
    /**
     * Must be bound before initNaviHeadView runs, because that method puts closeImg on this view
     * when no extras were passed.
     */
    ImageView naviRightImg;

    /**
     * Starts as the intent's "url" extra and is then formatted and extended with query parameters
     * in onCreate. It is formatted and loaded again when the login screen returns.
     */
    private String url = "";
    /**
     * Created in initWebview at the end of onCreate. Every later call to getWebCreator() or back()
     * depends on that having run.
     */
    private AgentWeb mAgentWeb;
    /**
     * Rebuilt by task 7 as a comma-separated list of image URLs and read by taskDone for the same
     * tag, which hands it to the page.
     */
    private StringBuffer imgAppend = new StringBuffer("");
    /**
     * Set from a "max" value just before openPhoto and used as the gallery's selection limit. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException before the gallery
     * opens.
     */
    private int imgMaxNum;//图片上传最大数量
    private int imgDefaultNum = 6;//图片上传默认最大数量
    /**
     * Set only by uploadImage. When it is blank, taskDone reports uploaded images through the page
     * function imgCallback instead.
     */
    private String jsMethodName;//js方法名暂存
    /**
     * Set by getContactInfo and used as the page function that receives the contact picked under
     * request code 300.
     */
    private String getContactInfoJSMethod;
    /**
     * Id from the most recent jaldalio link or bridge call. doTask tags 1 to 5 read it, and
     * goStorePage and goProductDetailPage fall back to it.
     */
    private String selectedId;
    /**
     * Read from the intent. When true, onKeyDown defers to the base class and initNaviHeadView
     * does not show the "more" icon.
     */
    private boolean isClickWebTab;
    /**
     * When true and no hookBack is set, back navigation opens MyOrderLT with "isFromPay" instead
     * of leaving normally. hookHandle also receives it.
     */
    private boolean isFromPay;// 下单从什么地方跳过来的
    /**
     * Parameter object from the most recent jaldalio "share" link. Its title, inviteTipMsg and
     * targetUrl feed the share dialog.
     */
    private JSONObject shareObj;
    /**
     * Set to true when the intent extras allow sharing, and set back to false once share metadata
     * arrives in taskDone for tag 6.
     */
    private boolean extraShare;
    /**
     * An empty string means no hook is set. Otherwise back navigation finishes this screen and
     * hands the address to hookHandle.
     */
    private String hookBack;// 返回或者取消时传递过来的h5地址
    private String hookCancel;// 返回或者取消时传递过来的h5地址
    private boolean noAddressMode;//无设置地址模式
    /**
     * Parsed from the "extras" intent string and left null when that extra is blank. Null selects
     * the "more" icon branch in initNaviHeadView.
     */
    private JSONObject extras;
    /**
     * Set from a "newbuy" link and cleared to "" by doJsCall. Task 1 sends it with the
     * product-detail request.
     */
    private String buryArgs;
    /**
     * Set from a "newbuy" link and cleared to "" by doJsCall. It is passed as "source" when
     * opening a product, and goProductDetailPage uses whatever value is left.
     */
    private String pds;
    /**
     * Page name for header-button tracking. When it is empty, the events record a fixed
     * placeholder instead.
     */
    private String sensorTitle;
    /**
     * Set by the page through setNativeBackButton. When it is non-blank, the back button opens
     * this address in a new web screen instead of navigating back. It is cleared after one use.
     */
    private String newPageUrl;
    /**
     * metaKey query value taken from the raw url in onCreate for one specific host. Task 6 fetches
     * share metadata with it.
     */
    private String shareInfoKey;
    /**
     * Share metadata from task 6. Together with fetchShareInfoFlag, it stops onResume from
     * requesting the metadata again.
     */
    private JSONObject shareInfo;
    /**
     * Unformatted copy of the "url" extra. The "more" menu share option passes it through
     * formatShareUrl and writes the result back here.
     */
    private String shareUrl;
    private boolean fetchShareInfoFlag;
    /**
     * "More" icon drawable. It is built in onCreate before initNaviHeadView, which places it on
     * naviRightImg.
     */
    private IconicsDrawable closeImg;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        if (!AppUtil.isNull(extras)) {//如果有传extras
            if (App.INSTANCE.getBaseData().optBoolean("msgShareOpen") && extras.optBoolean("canShare")) {//是否允许分享
                extraShare = true;
                showViewById(R.id.navi_right_layout);
                addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.order_detail_share));
            }
        } else {
            if (!isClickWebTab) {//如果不是从tabMenu进来的界面就展示更多按钮
                showViewById(R.id.navi_right_layout);
                naviRightImg.setImageDrawable(closeImg);
            }
        }
        // The "isNoHeader" extra hides the whole top bar. Otherwise the bar is shown explicitly,
        // so it stays visible if the layout starts it hidden.
        if (getIntentBoolean("isNoHeader")) {
            hideViewId(R.id.navi_top_bg_layout, true);
        } else {
            showViewById(R.id.navi_top_bg_layout);
        }

    }

    @Override
    public void onNaviLeftClick(View v) {

        JSONObject object = new JSONObject();
        try {
            object.put("H5TitleBarButtonClick_ButtonName", "Back");
            if (TextUtils.isEmpty(sensorTitle)) {
                object.put("H5TitleBarButtonClick_PageName", "无法获取");
            } else {
                object.put("H5TitleBarButtonClick_PageName", sensorTitle);
            }

            SensorsDataAPI.sharedInstance(this).track("H5TitleBarButtonClick", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A pending newPageUrl is loaded into this WebView and also opened as a new web screen,
        // then this screen finishes. It is cleared before finish so it is used only once.
        if (StringUtils.isNotBlank(newPageUrl)) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            // Each loadUrl in this activity is preceded by JSHookAop.loadUrl with the same view
            // and URL, so the SensorsData JS-bridge hook sees every load. Keep the two calls
            // paired when adding loads.
            JSHookAop.loadUrl(webView, newPageUrl);
            webView.loadUrl(newPageUrl);
            Map<String, Object> data = new HashMap<>();
            data.put("url", newPageUrl);
            openWebView(data);
            newPageUrl = "";
            finish();
            return;
        }
        // back() returns false when the WebView has no earlier page to return to, so the code
        // below only runs on the first page of the history.
        if (!mAgentWeb.back()) {
            // The prompt appears only while the "firstGoSearchImgs" extra is true and the
            // SP_SEARCH_RESULT flag is unset. "Yes" stores the flag and leaves, so the prompt is
            // shown at most once. "Cancel" only dismisses it and keeps the user on the page.
            if (getIntentBoolean("firstGoSearchImgs") && !getSp("SP_SEARCH_RESULT", false)) {
                AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                        .setMessage(getString(R.string.search_result_txt))
                        .setNegativeButton(getString(R.string.cancel1_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .setPositiveButton(getString(R.string.yes_upper_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSp("SP_SEARCH_RESULT", true);
                                goBack();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).create();
                dialog.show();
                // Button colours are applied after show() because AlertDialog creates its buttons
                // when shown, and getButton returns null before that.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
            } else if ("".equals(hookBack)) {
                // With no hook, a pay-flow page goes to the order list and any other page uses the
                // base back handling.
                if (isFromPay) {
                    open(MyOrderLT.class, "isFromPay", true, true);
                } else {
                    super.onNaviLeftClick(v);
                }
            } else {
                // The screen finishes first, then hookHandle receives the hook address and the pay
                // flag.
                finish();
                hookHandle(hookBack, isFromPay);
            }
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isClickWebTab) {
            return super.onKeyDown(keyCode, event);
        }
        if (!mAgentWeb.back()) {
            if ("".equals(hookBack)) {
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
     * Builds the AgentWeb inside webContainer with an orange progress indicator, the custom
     * WebViewClient and WebChromeClient, an error layout for main-frame failures and unknown-URL
     * interception, then starts loading url. Requires webContainer and url to be set, which
     * onCreate does beforehand.
     */
    private void initWebview() {
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.orange), 2)
                .setWebViewClient(new CustomWebViewClient())
                .setWebChromeClient(mWebChromeClient)
                .setMainFrameErrorView(R.layout.webview_agentweb_error_page, -1)
                .interceptUnkownUrl()
                .setAgentWebWebSettings(new AgentWebSettingsImpl())
                .createAgentWeb()
                .ready()
                .go(url);

        // Pages call the WebAppInterface methods under the name "Android" (window.Android in
        // JavaScript).
        mAgentWeb.getJsInterfaceHolder().addJavaObject("Android", new WebAppInterface());
    }

    /**
     * Field initializer, so the client exists before onCreate calls initWebview. A non-blank page
     * title replaces the header title; blank titles leave the previous text in place.
     */
    protected WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (StringUtils.isNotBlank(title)) {
                addTextViewByIdAndStr(R.id.navi_title_txt, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        if (shareCommonDialog != null && shareCommonDialog.isClickShareImg()) {
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }
        if (StringUtils.isNotBlank(shareInfoKey) && shareInfo == null && !fetchShareInfoFlag && isNetOk()) {
            doTask(6);
        }
    }

    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);

        try {
            JSONObject object = new JSONObject();
            object.put("H5TitleBarButtonClick_ButtonName", "More");
            if (TextUtils.isEmpty(sensorTitle)) {
                object.put("H5TitleBarButtonClick_PageName", "无法获取");
            } else {
                object.put("H5TitleBarButtonClick_PageName", sensorTitle);
            }
            SensorsDataAPI.sharedInstance(this).track("H5TitleBarButtonClick", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebViewMorePop pop = new WebViewMorePop(this, getIntentInt("moreType"), this);
        if (!pop.isShowing()) {
            pop.showAsDropDown(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        naviRightImg = findViewById(R.id.navi_right_img);
        webContainer = findViewById(R.id.web_container);

        // media2Byte adds picked images only while mutilMode is true. The list it fills is emptied
        // before each gallery result.
        mutilMode = true;//允许截取多张图片
        imageDatas = new ArrayList<ImageMode>();

        // Default result for the caller. backToApp replaces it with 666 and saveAddress replaces
        // it with 200 plus address data.
        setResult(200);

        isFromPay = getIntentBoolean("isFromPay");
        isClickWebTab = getIntentBoolean("isClickWebTab");
        hookBack = getIntentString("back");
        hookCancel = getIntentString("cancel");
        noAddressMode = getIntentBoolean("noAddressMode");
        if (StringUtils.isNotBlank(getIntentString("extras"))) {
            extras = AppUtil.toJsonObject(getIntentString("extras"));
        }

        closeImg = new IconicsDrawable(INSTANCE)
                .icon(EcIconics.kuu_md_btn_more)
                .color(getResources().getColor(R.color.black))
                .sizeDp(20);

        initNaviHeadView();

        url = getIntentString("url");
        shareUrl = getIntentString("url");

        // For a "isFromFBLogin" launch the url is loaded exactly as given, with no metaKey
        // parsing, formatting or extra parameters.
        if (StringUtils.isNotBlank(url) && !getIntentBoolean("isFromFBLogin")) {
            // The share metadata key is read from the raw url before formatUrl runs, and only for
            // one specific static host.
            if (url.contains("statics.shop.example")) {
                shareInfoKey = parseMetaKey(url);
            }
            url = AppService.formatUrl(url);
            if (StringUtils.isNotBlank(getIntentString("account"))) {
                url = String.format("%s&account=%s", url, getIntentString("account"));
            }
            if (StringUtils.isNotBlank(getIntentString("addressId"))) {
                url = String.format("%s&addressId=%s", url, getIntentString("addressId"));
            }
            if (StringUtils.isNotBlank(getIntentString("fillDeductAmount"))) {
                url = String.format("%s&fillDeductAmount=%s", url, getIntentString("fillDeductAmount"));
            }
        }

        initWebview();
        // Registers the created WebView with SensorsData so H5 pages can report through the app's
        // analytics SDK. It must run after initWebview, which creates the WebView.
        SensorsDataAPI.sharedInstance(this).showUpWebView(mAgentWeb.getWebCreator().getWebView(), true);

    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        // Opens a multi-select image gallery with preview, a camera entry and GIF support, capped
        // at imgMaxNum. The picked items come back in onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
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
     * 处理bottomTab的显示和隐藏
     */
    private void initBottomTab() {
        // In tab mode the bottom menu is shown and both header buttons are hidden. Outside tab
        // mode the reverse applies.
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
            // Only the text between the first and second "?" is read. Anything after a second "?"
            // is dropped.
            String[] args = url.split("[?]");
            if (args != null && args.length > 1) {
                String dataStr = args[1];
                if (StringUtils.isNotBlank(dataStr)) {
                    String[] data = dataStr.split("&");
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; data != null && i < data.length; i++) {
                        String item = data[i];
                        if (StringUtils.isNotBlank(item)) {
                            // Pairs without "=" are skipped. For "k=a=b" only "a" is kept, because
                            // only the second split piece is stored. A repeated key keeps its last
                            // value.
                            String[] values = item.split("=");
                            if (values != null && values.length > 1) {
                                map.put(values[0], values[1]);
                            }
                        }
                    }
                    return map.get("metaKey");
                }
            }
        }
        return null;
    }

    /**
     * 处理kikuu协议中指定host的跳转
     */

    private boolean doJsCall(Uri uri, String host, int tag) {
        if (host.equals(uri.getHost())) {
            String id = AppService.getRequestIdId4Url(uri);
            if (StringUtils.isNotBlank(id)) {
                selectedId = id;
                String orderProductId = "";
                String sourceFrom = "";
                buryArgs = "";
                pds = "";

                if (1 == tag) {//购买
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(params)) {
                        orderProductId = params.optString("id");
                        sourceFrom = params.optString("sourcefrom");
                    }
                    Map<String, Object> data = new HashMap<>();
                    // Uses the link's "id" parameter when it is non-blank, otherwise the request
                    // id.
                    data.put("selectedProductId", !StringUtils.isNotBlank(orderProductId) ? selectedId : orderProductId);
                    // Example: sourcefrom "banner" gives "Home_banner". Without sourcefrom, the
                    // intent's "orderFrom" extra is used.
                    data.put("orderFrom", StringUtils.isNotBlank(sourceFrom) ? "Home_" + sourceFrom : getIntentString("orderFrom"));
                    data.put("source", pds);
                    goProductDetailTest(data);
                } else if (2 == tag) {//订单详情
                    // Order detail opens only for a logged-in user. Otherwise
                    // checkLoginAndRegState handles the logged-out case.
                    if (checkLoginAndRegState()) {
                        JSONObject object = new JSONObject();
                        addKeyValue2JsonObject(object, "id", selectedId);
                        open(CartOrderDetail.class, "data", object);
                    }
                } else if (4 == tag) {//商店
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(params)) {
                        orderProductId = params.optString("id");
                    }
                    Map<String, Object> data = new HashMap<>();
                    // Seller id prefers the link's "id" parameter and falls back to the request
                    // id.
                    data.put("sellerId", StringUtils.isNotEmpty(orderProductId) ? orderProductId : selectedId);
                    data.put("goStoreTag", 3);
                    data.put("browseStoreFrom", params.optString("sourcefrom"));
                    open(StoreDT.class, data);
                } else if (6 == tag) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("id", selectedId);
                    // After a successful feedback flow this web screen finishes once FeedBackLT
                    // opens. Otherwise it stays underneath.
                    if (getIntentBoolean("isFeedBackSuccess")) {
                        open(FeedBackLT.class, data);
                        finish();
                    } else {
                        open(FeedBackLT.class, data);
                    }
                } else {
                    // Tags 3 ("user") and 5 ("userShare") go to executeWeb with the default task
                    // text. doTask handles those tags as account and share-detail requests.
                    executeWeb(tag, DEFAULT_TASK_TEXT);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void goBack() {
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else {
            super.goBack();
        }
    }

    @Override
    public HttpResult doTask(int tag, Object... values) throws Exception {
        if (tag == 1) {
            return HttpService.getProductDetail(selectedId, "", pds, buryArgs);
        } else if (tag == 2) {
            return HttpService.findOrder(selectedId);
        } else if (tag == 3) {
            return HttpService.getAccountById(Integer.parseInt(selectedId));
        } else if (tag == 4) {
            return HttpService.getStoreInfo(selectedId, "");
        } else if (tag == 5) {
            return HttpService.getShareDetail(selectedId);
        } else if (tag == 6) {
            return HttpService.getShareMetaData(shareInfoKey);
        } else if (tag == 7) {//图片处理
            // Tag 7 rebuilds the list from scratch. URL-based images contribute a small-size URL
            // made from the "_152_111" suffix. Image bytes are uploaded, and each successful
            // upload contributes its payload URL.
            imgAppend = new StringBuffer("");
            int imgListLen = imageDatas.size();
            if (imageDatas != null && imgListLen > 0) {
                for (int i = 0; i < imgListLen; i++) {
                    ImageMode mode = imageDatas.get(i);
                    if (mode.urlMode) {
                        imgAppend.append(getImageUrl(mode.url, "_152_111"));//小图
                    } else {
                        HttpResult hr = HttpService.uploadImg(mode.imageData);
                        if (hr != null && hr.isSuccess()) {
                            imgAppend.append((String) hr.payload);
                        }
                    }
                    // A comma follows every entry but the last, even when an upload failed. With
                    // three images and a failed second upload, the result is "a,,c".
                    if (i < (imgListLen - 1))
                        imgAppend.append(",");
                }
            }
            // Tag 7 returns null, which is why taskDone handles tag 7 before its null-result
            // check.
            return null;
        }

        return super.doTask(tag, values);
    }

    @Override
    public void taskDone(int tag, HttpResult hr) {
        if (tag == 7) {
            String imgUrl = imgAppend.toString();
            JSONObject jsonObj = new JSONObject();
            addKeyValue2JsonObject(jsonObj, "msg", "");
            addKeyValue2JsonObject(jsonObj, "success", true);
            addKeyValue2JsonObject(jsonObj, "obj", imgUrl);
            if (StringUtils.isNotBlank(jsMethodName)) {
                WebView webView = mAgentWeb.getWebCreator().getWebView();
                // Calls the page function named by uploadImage with
                // {"msg":"","success":true,"obj":"url1,url2"}. The JSON text sits between single
                // quotes, so the function receives it as a string.
                String url = "javascript:" + jsMethodName + "('" + jsonObj + "')";
                JSHookAop.loadUrl(webView, url);
                webView.loadUrl(url);
            } else {
                WebView webView = mAgentWeb.getWebCreator().getWebView();
                // Without a callback name, the fixed page function imgCallback receives the bare
                // comma-separated list.
                String url = "javascript:imgCallback('" + imgUrl + "')";
                JSHookAop.loadUrl(webView, url);
                webView.loadUrl(url);
            }
            return;
        }

        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (hr.isSuccess()) {
            if (1 == tag) {
            } else if (2 == tag) {
                open(CartOrderDetail.class, "data", (String) hr.payload);
            } else if (3 == tag) {
            } else if (4 == tag) {
                // The store payload is saved under STORE_INTENT_DATA before StoreDT opens, instead
                // of being passed as intent data.
                setSp("STORE_INTENT_DATA", (String) hr.payload);
                open(StoreDT.class);
            } else if (5 == tag) {
            } else if (6 == tag) {
                // Setting the flag stops onResume from fetching again. The header then shows the
                // share text, replacing whatever the intent extras had set up.
                fetchShareInfoFlag = true;
                shareInfo = AppUtil.toJsonObject((String) hr.payload);
                extraShare = false;
                showViewById(R.id.navi_right_layout);
                addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.order_detail_share));
            }
        } else {
            toast(hr.returnMsg);
        }

        super.taskDone(tag, hr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PictureConfig.CHOOSE_REQUEST:// 图片选择
                    // Earlier images are cleared so task 7 uploads only this selection. Items that
                    // cannot be decoded are skipped inside media2Byte.
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    if (imageDatas != null) imageDatas.clear();
                    for (LocalMedia media : selectList) {
                        media2Byte(media);
                    }
                    doTask(7);
                    break;
                // Reads the first row of the returned contact for its id and display name, then
                // queries that contact's first phone number. The page callback runs only when both
                // the name and the number are non-blank.
                case 300:
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    String number = "";
                    String cName = "";
                    if (uri == null) {
                        return;
                    }

                    Cursor c = getContentResolver().query(uri, null, null, null, null);
                    if (c.moveToFirst()) {
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                        if (phones.moveToFirst()) {
                            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }

                        phones.close();

                        cName = name;
                    }
                    c.close();

                    if (StringUtils.isNotBlank(cName) && StringUtils.isNotBlank(number)) {
                        JSONObject obj = new JSONObject();
                        JSONObject params = new JSONObject();
                        addKeyValue2JsonObject(params, "contact", cName);
                        addKeyValue2JsonObject(params, "mobile", number);
                        addKeyValue2JsonObject(obj, "success", true);
                        addKeyValue2JsonObject(obj, "obj", params);

                        // onActivityResult already runs on the main thread, so runOnUiThread runs
                        // this immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebView webView = mAgentWeb.getWebCreator().getWebView();
                                // JSONObject.quote turns the object's text into a JavaScript
                                // string literal, so the callback receives
                                // {"success":true,"obj":{"contact":...,"mobile":...}} as an
                                // escaped string.
                                String url = "javascript:" + getContactInfoJSMethod + "(" + JSONObject.quote(obj.toString()) + ")";
                                JSHookAop.loadUrl(webView, url);
                                webView.loadUrl(url);
                            }
                        });
                    }

                    break;

                default:
                    break;
            }
        } else if (resultCode == 2010 && requestCode == 500) {
            // formatUrl is applied on top of the already formatted url before the reload.
            url = AppService.formatUrl(url);
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            JSHookAop.loadUrl(webView, url);
            webView.loadUrl(url);
        }
    }

    /**
     * Turns one picked item into JPEG bytes at quality 80. A content URI is first resolved to a
     * file path. The bitmap is rotated by the EXIF angle read from the file. Items whose bitmap
     * cannot be loaded are dropped without notice.
     */
    private void media2Byte(LocalMedia media) {
        String path = media.getPath();
        if (PictureMimeType.isContent(path)) {
            path = PictureFileUtils.getPath(this, Uri.parse(path));
        }
        File file = new File(path);
        int degree = PhotoBitmapUtils.readPictureDegree(path);
        Bitmap bm = ImageUtil.getMaxSizeBitmap(file, 0);
        if (bm == null) return;
        Bitmap rotatedBitmap = PhotoBitmapUtils.rotaingImageView(degree, bm);
        byte[] imgData = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        imgData = outputStream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the ignored exception does not
            // change the bytes already taken.
            outputStream.close();
        } catch (IOException e) {
        }
        if (bm != null && mutilMode) {
            ImageMode imageMode = new ImageMode(imgData, bm);
            imageDatas.add(imageMode);
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads route links the same way. WebView calls the
     * WebResourceRequest overload on newer platform versions and the String overload on older
     * ones, so any routing change must be made in both.
     */
    class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtils.isNotBlank(url) &&
                    (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                    && url.endsWith(".apk")) {
                openBrowser(url);
                return true;
            }

            Uri uri = Uri.parse(url);

            if (uri != null && "jaldalio".equals(uri.getScheme())) {
                if (doJsCall(uri, "buy", 1)) {
                    return true;
                }

                // Stores id, buryArgs and pds for later tasks and product opens. The link is
                // consumed even when it has no "id".
                if ("newbuy".equals(uri.getHost())) {
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (params != null && StringUtils.isNotEmpty(params.optString("id"))) {
                        selectedId = params.optString("id");
                        buryArgs = params.optString("buryArgs");
                        pds = params.optString("pds");
                        Map<String, Object> data = new HashMap<>();
                        data.put("selectedProductId", selectedId);
                        data.put("orderFrom", getIntentString("orderFrom"));
                        data.put("source", pds);
                        goProductDetailTest(data);
                    }
                    return true;
                }
                if (doJsCall(uri, "order", 2)) {
                    return true;
                }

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

                // Opens the tracking list only when storeOrderNo is non-blank. The link is
                // consumed either way.
                if ("packagetrack".equals(uri.getHost())) {//包裹轨迹
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    String storeOrderNo = "";
                    if (!AppUtil.isNull(params)) {
                        storeOrderNo = params.optString("storeOrderNo");
                    }
                    if (StringUtils.isNotBlank(storeOrderNo)) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("storeOrderNo", storeOrderNo);
                        open(PackageTrackDetailListT.class, data);
                    }
                    return true;
                }

                if ("cart".equals(uri.getHost())) {//我的购物车
                    if (checkLoginAndRegState()) {
                        open(ShoppingCartT.class);
                    }
                    return true;
                }

                if ("orderList".equals(uri.getHost())) {//订单总列表
                    if (checkLoginAndRegState()) {
                        open(MyOrderLT.class);
                    }
                    return true;
                }

                // Share text is title, newline, inviteTipMsg, newline. For example, "Gift" and
                // "Join" give "Gift\nJoin\n".
                if ("share".equals(uri.getHost())) {
                    shareObj = AppService.getRequestParamDictFrom(uri);
                    if (shareObj != null) {
                        String title = shareObj.optString("title");
                        String desc = shareObj.optString("inviteTipMsg");
                        String shareUrl = shareObj.optString("targetUrl");

                        showShareDialog(600, 0L, title + "\n" + desc + "\n", shareUrl, mAgentWeb.getWebCreator().getWebView());
                        doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
                    }
                    return true;
                }

                if ("tel".equals(uri.getHost())) {//电话拨打
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (params != null && StringUtils.isNotEmpty(params.optString("phone"))) {
                        tel(params.optString("phone"));
                    }
                    return true;
                }


                if ("checkout".equals(uri.getHost())) {//确认订单页面
                    JSONObject params = AppService.getRequestParamDictFrom(uri);

                    if (params != null) {
                        Map<String, Object> data = new HashMap<>();
                        String selectionInfo = params.optString("selectionInfo");
                        String skuSelected292 = params.optString("skuSelected292");
                        int createOrderFrom = params.optInt("createOrderFrom");
                        data.put("skuSelected", skuSelected292);
                        data.put("selectionInfo", selectionInfo);
                        data.put("createOrderFrom", createOrderFrom);
                        open(CartCheckOutT.class, data);
                    }
                    return true;
                }

                // Without parameters, or with goMainPage false, login opens for result under
                // request 500, and a 2010 result then reloads this page. With goMainPage true it
                // opens without a result.
                if ("login".equals(uri.getHost())) {//登录页面
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("tabIndex", 1);

                    if (AppUtil.isNull(params)) {
                        data.put("loginFinsh", true);
                        open(LoginAndRegContainerT.class, 500, data);
                    } else {
                        boolean goMainPage = params.optBoolean("goMainPage");
                        if (goMainPage) {
                            data.put("loginFinsh", false);
                            open(LoginAndRegContainerT.class, data);
                        } else {
                            data.put("loginFinsh", true);
                            open(LoginAndRegContainerT.class, 500, data);
                        }
                    }
                    return true;
                }

                // Opens the login/register container with no extra data, whatever parameters the
                // link carries.
                if ("register".equals(uri.getHost())) {//注册页面
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(params)) {
                        String pageType = params.optString("pagetype");
                    }
                    open(LoginAndRegContainerT.class);
                    return true;
                }

                if ("homepage".equals(uri.getHost())) {//首页
                    goMain();
                    return true;
                }

                if ("profile".equals(uri.getHost())) {//用户中心
                    if (checkLoginAndRegState()) {
                        open(Profile2T.class);
                    }
                    return true;
                }

                if ("address".equals(uri.getHost())) {//收货地址
                    if (checkLoginAndRegState()) {
                        open(AddressLT.class);
                    }
                    return true;
                }

                if ("coupon".equals(uri.getHost())) {//优惠券
                    if (checkLoginAndRegState()) {
                        if (getIntentBoolean("isFeedBackSuccess")) {
                            open(CouponLT.class, true);
                        } else {
                            open(CouponLT.class);
                        }
                    }
                    return true;
                }

                if ("wishlist".equals(uri.getHost())) {//收藏列表
                    if (checkLoginAndRegState()) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("type", 1);
                        data.put("source", "WishList");
                        open(WishListT.class, data);
                    }
                    return true;
                }

                // Unlike uploadImage, this leaves jsMethodName as it was, so taskDone reports to
                // the last callback name set, or to imgCallback if none was set.
                if ("uploadImg".equals(uri.getHost())) {//图片上传
                    String number = uri.getQueryParameter("max");
                    if (StringUtils.isEmpty(number)) {
                        imgMaxNum = imgDefaultNum;
                    } else {
                        imgMaxNum = Integer.parseInt(number);
                    }
                    openPhoto();
                    return true;
                }

                if ("activity".equals(uri.getHost())) {//活动
                    // The "activityParams" query value holds JSON. bannerImg is read from its
                    // nested requestParameter object and is "" when that object is absent.
                    JSONObject params = AppUtil.toJsonObject(AppService.getRequestParaFrom(uri, "activityParams"));
                    if (!AppUtil.isNull(params)) {
                        String title = params.optString("title");
                        String orderFrom = params.optString("orderFrom");
                        String entranceType = params.optString("entranceType");
                        JSONObject requestParameterObject = params.optJSONObject("requestParameter");
                        String bannerImg = !AppUtil.isNull(requestParameterObject) ? requestParameterObject.optString("bannerImg") : "";
                        Map<String, Object> data = new HashMap<>();
                        data.put("title", title);
                        data.put("img", bannerImg);
                        data.put("requestParameter", params.optString("requestParameter"));
                        data.put("position", 0);
                        data.put("type", 2);
                        data.put("orderFrom", orderFrom);
                        data.put("entranceType", entranceType);
                        open(HomeActivityFloorT.class, data);
                    }
                    return true;
                }

                if ("callUpMobileMap".equals(uri.getHost())) {//调起手机地图
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (params != null) {
                        // optDouble returns NaN for a missing key. With both present, "%s" gives
                        // for example "loc:1.5, 2.25".
                        double latitude = params.optDouble("latitude");
                        double longitude = params.optDouble("longitude");
                        Uri location = Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", latitude, longitude));
                        Intent mintent = new Intent(Intent.ACTION_VIEW, location);
                        startActivity(mintent);
                    }
                    return true;
                }

                if ("appstore".equals(uri.getHost())) {//跳转到应用市场
                    // Opens this app's own listing through launchAppDetail with the given store
                    // package.
                    launchAppDetail(getPackageName(), "com.android.vending");
                    return true;
                }
            }

            // The same check gates getAppInfo. Matching URLs are passed through formatUrl before
            // loading.
            if (AppService.filterUrlAddSuffix(url)) {
                url = AppService.formatUrl(url);
            }

            JSHookAop.loadUrl(view, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = "";
            // On Lollipop and later the request's Uri gives the URL. Older versions fall back to
            // the request's toString().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                url = request.toString();
            }

            if (StringUtils.isNotBlank(url) &&
                    (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                    && url.endsWith(".apk")) {
                openBrowser(url);
                return true;
            }

            Uri uri = Uri.parse(url);
            if (uri != null && "jaldalio".equals(uri.getScheme())) {
                if (doJsCall(uri, "buy", 1)) {
                    return true;
                }

                if ("newbuy".equals(uri.getHost())) {
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (params != null && StringUtils.isNotEmpty(params.optString("id"))) {
                        selectedId = params.optString("id");
                        buryArgs = params.optString("buryArgs");
                        pds = params.optString("pds");
                        Map<String, Object> data = new HashMap<>();
                        data.put("selectedProductId", selectedId);
                        data.put("orderFrom", getIntentString("orderFrom"));
                        data.put("source", pds);
                        goProductDetailTest(data);
                    }
                    return true;
                }
                if (doJsCall(uri, "order", 2)) {
                    return true;
                }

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

                if ("packagetrack".equals(uri.getHost())) {//包裹轨迹
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    String storeOrderNo = "";
                    if (!AppUtil.isNull(params)) {
                        storeOrderNo = params.optString("storeOrderNo");
                    }
                    if (StringUtils.isNotBlank(storeOrderNo)) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("storeOrderNo", storeOrderNo);
                        open(PackageTrackDetailListT.class, data);
                    }
                    return true;
                }

                if ("cart".equals(uri.getHost())) {//我的购物车
                    if (checkLoginAndRegState()) {
                        open(ShoppingCartT.class);
                    }
                    return true;
                }

                if ("orderList".equals(uri.getHost())) {//订单总列表
                    if (checkLoginAndRegState()) {
                        open(MyOrderLT.class);
                    }
                    return true;
                }

                if ("share".equals(uri.getHost())) {
                    shareObj = AppService.getRequestParamDictFrom(uri);
                    if (shareObj != null) {
                        String title = shareObj.optString("title");
                        String desc = shareObj.optString("inviteTipMsg");
                        String shareUrl = shareObj.optString("targetUrl");

                        showShareDialog(600, 0L, title + "\n" + desc + "\n", shareUrl, mAgentWeb.getWebCreator().getWebView());
                        doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
                    }
                    return true;
                }

                if ("tel".equals(uri.getHost())) {//电话拨打
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (params != null && StringUtils.isNotEmpty(params.optString("phone"))) {
                        tel(params.optString("phone"));
                    }
                    return true;
                }


                if ("checkout".equals(uri.getHost())) {//确认订单页面
                    JSONObject params = AppService.getRequestParamDictFrom(uri);

                    if (params != null) {
                        Map<String, Object> data = new HashMap<>();
                        String selectionInfo = params.optString("selectionInfo");
                        String skuSelected292 = params.optString("skuSelected292");
                        int createOrderFrom = params.optInt("createOrderFrom");
                        data.put("skuSelected", skuSelected292);
                        data.put("selectionInfo", selectionInfo);
                        data.put("createOrderFrom", createOrderFrom);
                        open(CartCheckOutT.class, data);
                    }
                    return true;
                }

                if ("login".equals(uri.getHost())) {//登录页面
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("tabIndex", 1);
                    if (AppUtil.isNull(params)) {
                        data.put("loginFinsh", true);
                        open(LoginAndRegContainerT.class, 500, data);
                    } else {
                        boolean goMainPage = params.optBoolean("goMainPage");
                        if (goMainPage) {
                            data.put("loginFinsh", false);
                            open(LoginAndRegContainerT.class, data);
                        } else {
                            data.put("loginFinsh", true);
                            open(LoginAndRegContainerT.class, 500, data);
                        }
                    }
                    return true;
                }

                if ("register".equals(uri.getHost())) {//注册页面
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(params)) {
                        String pageType = params.optString("pagetype");
                    }
                    open(LoginAndRegContainerT.class);
                    return true;
                }

                if ("homepage".equals(uri.getHost())) {//首页
                    goMain();
                    return true;
                }

                if ("profile".equals(uri.getHost())) {//用户中心
                    if (checkLoginAndRegState()) {
                        open(Profile2T.class);
                    }
                    return true;
                }

                if ("address".equals(uri.getHost())) {//收货地址
                    if (checkLoginAndRegState()) {
                        open(AddressLT.class);
                    }
                    return true;
                }

                if ("coupon".equals(uri.getHost())) {//优惠券
                    if (checkLoginAndRegState()) {
                        if (getIntentBoolean("isFeedBackSuccess")) {
                            open(CouponLT.class, true);
                        } else {
                            open(CouponLT.class);
                        }
                    }
                    return true;
                }

                if ("wishlist".equals(uri.getHost())) {//收藏列表
                    if (checkLoginAndRegState()) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("type", 1);
                        data.put("source", "WishList");
                        open(WishListT.class, data);
                    }
                    return true;
                }

                if ("uploadImg".equals(uri.getHost())) {//图片上传
                    String number = uri.getQueryParameter("max");
                    if (StringUtils.isEmpty(number)) {
                        imgMaxNum = imgDefaultNum;
                    } else {
                        imgMaxNum = Integer.parseInt(number);
                    }
                    openPhoto();
                    return true;
                }

                // This branch does not pass "entranceType", unlike the activity branch in the
                // String overload.
                if ("activity".equals(uri.getHost())) {//活动
                    JSONObject params = AppUtil.toJsonObject(AppService.getRequestParaFrom(uri, "activityParams"));
                    if (!AppUtil.isNull(params)) {
                        String title = params.optString("title");
                        String orderFrom = params.optString("orderFrom");
                        JSONObject requestParameterObject = params.optJSONObject("requestParameter");
                        String bannerImg = !AppUtil.isNull(requestParameterObject) ? requestParameterObject.optString("bannerImg") : "";
                        Map<String, Object> data = new HashMap<>();
                        data.put("title", title);
                        data.put("img", bannerImg);
                        data.put("requestParameter", params.optString("requestParameter"));
                        data.put("position", 0);
                        data.put("type", 2);
                        data.put("orderFrom", orderFrom);
                        open(HomeActivityFloorT.class, data);
                    }
                    return true;
                }

                if ("callUpMobileMap".equals(uri.getHost())) {//调起手机地图
                    JSONObject params = AppService.getRequestParamDictFrom(uri);
                    if (params != null) {
                        double latitude = params.optDouble("latitude");
                        double longitude = params.optDouble("longitude");
                        Uri location = Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", latitude, longitude));
                        Intent mintent = new Intent(Intent.ACTION_VIEW, location);
                        startActivity(mintent);
                    }
                    return true;
                }

                if ("appstore".equals(uri.getHost())) {//跳转到应用市场
                    launchAppDetail(getPackageName(), "com.android.vending");

                    return true;
                }
            }

            // Non-jaldalio and unhandled links are formatted if needed and loaded in the same
            // WebView, as in the other overload.
            if (AppService.filterUrlAddSuffix(url)) {
                url = AppService.formatUrl(url);
            }

            JSHookAop.loadUrl(view, url);
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Methods the page calls through the "Android" JavaScript object. Most read a JSON string and
     * take their arguments from its nested "params" object. Methods that touch the WebView or
     * finish the screen move that work onto the UI thread with runOnUiThread.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void backToApp(String params) {
            Intent intent = new Intent();
            intent.putExtra("FbData", params);
            setResult(666, intent);
            finish();
        }

        @JavascriptInterface
        public void goWhatsApp(String params) {
            if (StringUtils.isNotBlank(params)) {
                JSONObject object = AppUtil.toJsonObject(params);
                if (!AppUtil.isNull(object)) {
                    String phone = object.optString("phone");
                    String text = object.optString("text");
                    String title = object.optString("title");
                    String h5Url = object.optString("url");
                    openWhatsApp(phone, text, title, h5Url);
                }
            }
        }


        @JavascriptInterface
        public void goPrePage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mAgentWeb.back()) {
                        if ("".equals(hookBack)) {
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
                }
            });
        }

        @JavascriptInterface
        public void getAppInfo(String params) {
            // The page function to call is read from top-level "callback", not from "params".
            JSONObject json = AppUtil.toJsonObject(params);
            String methodName = json.optString("callback");

            JSONObject obj = new JSONObject();
            JSONObject jsonParams = new JSONObject();

            addKeyValue2JsonObject(obj, "osType", "Android");
            if (isLogin()) {
                addKeyValue2JsonObject(obj, "currentUserId", App.getUserId_2());
            }
            // countryId comes from the logged-in user's "country", otherwise from the saved
            // country selection. currentUserId is added only when logged in. The page receives
            // {"obj":{...},"success":true,"msg":""}.
            addKeyValue2JsonObject(obj, "countryId", App.isLogin() ? App.getUserInfo().optString("country") : getSp("SP_SELECT_COUNTRY", ""));
            addKeyValue2JsonObject(obj, "token", App.getToken());
            addKeyValue2JsonObject(obj, "timestamp", System.currentTimeMillis());
            addKeyValue2JsonObject(obj, "appVersion", AppUtil.getAppVersion());
            addKeyValue2JsonObject(obj, "AndroidId", DeviceInfo.getAndroidId(App.getInstance()));
            addKeyValue2JsonObject(obj, "googleId", getSp("googleAdId", ""));
            addKeyValue2JsonObject(obj, "deviceId", DeviceInfo.getDeviceId(App.getInstance()));
            addKeyValue2JsonObject(jsonParams, "obj", obj);
            addKeyValue2JsonObject(jsonParams, "success", true);
            addKeyValue2JsonObject(jsonParams, "msg", "");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView webView = mAgentWeb.getWebCreator().getWebView();
                    // The token and device ids go only to the app's own pages (serviceDomainList).
                    if (!AppService.filterUrlAddSuffix(webView.getUrl())) return;
                    String url = "javascript:" + methodName + "('" + jsonParams.toString() + "')";
                    JSHookAop.loadUrl(webView, url);
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void setNativeBackButton(String params) {//设置返回参数
            // A "params" object without "url" stores "", which clears any pending back target. A
            // missing "params" object leaves it unchanged.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                newPageUrl = obj.optString("url");
            }
        }

        @JavascriptInterface
        public void closeWebView(String params) {//指定跳转
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                String url = obj.optString("url");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if (StringUtils.isNotBlank(url)) {
                            if (url.startsWith("http") || url.startsWith("https")) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("url", url);
                                openWebView(data);
                            } else {
                                hookHandle(url, isFromPay);
                            }
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWebView() {//直接返回
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeHistoryPages() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAgentWeb.getWebCreator().getWebView().clearHistory();

                }
            });
        }

        // 独立进行 h5 跳转
        @JavascriptInterface
        public void redirectTo(String params) {
            // Opens the "url" in a new web screen and also finishes this one when "isBack" is
            // true.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                Map<String, Object> data = new HashMap<>();
                data.put("url", obj.optString("url"));
                openWebView(data);
                boolean isBack = obj.optBoolean("isBack");
                if (isBack) {
                    finish();
                }
            }
        }

        // 前往登录
        @JavascriptInterface
        public void goLoginPage(String params) {
            // Mirrors the "login" link. Without "params", or with goMainPage false, login opens
            // under request 500, and isBack then finishes this screen. With goMainPage true,
            // isBack goes to open instead.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");

            HashMap<String, Object> data = new HashMap<>();
            data.put("tabIndex", 1);
            if (AppUtil.isNull(obj)) {
                data.put("loginFinsh", true);
                open(LoginAndRegContainerT.class, 500, data);
            } else {
                boolean isBack = obj.optBoolean("isBack");
                boolean goMainPage = obj.optBoolean("goMainPage");
                if (goMainPage) {
                    data.put("loginFinsh", false);
                    open(LoginAndRegContainerT.class, data, isBack);
                } else {
                    data.put("loginFinsh", true);
                    open(LoginAndRegContainerT.class, 500, data);
                    if (isBack) {
                        finish();
                    }
                }
            }
        }

        // 前往注册
        @JavascriptInterface
        public void goRegisterPage(String params) {
            // Does nothing when "params" is missing.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                boolean isBack = obj.optBoolean("isBack");
                open(LoginAndRegContainerT.class, isBack);
            }
        }

        // 前往优惠券页面
        @JavascriptInterface
        public void goCouponPage(String params) {
            // Requires login and a "params" object. After a successful feedback flow, open always
            // receives true instead of the page's isBack.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (checkLoginAndRegState() && !AppUtil.isNull(obj)) {
                if (getIntentBoolean("isFeedBackSuccess")) {
                    open(CouponLT.class, true);
                } else {
                    boolean isBack = obj.optBoolean("isBack");
                    open(CouponLT.class, isBack);
                }
            }
        }

        // 前往购物车
        @JavascriptInterface
        public void goCartPage(String params) {
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (checkLoginAndRegState() && !AppUtil.isNull(obj)) {
                boolean isBack = obj.optBoolean("isBack");
                open(ShoppingCartT.class, isBack);
            }
        }

        // 前往首页
        @JavascriptInterface
        public void goHomePage(String params) {
            // The parameter is ignored.
            goMain();
        }

        // 前往用户主页
        @JavascriptInterface
        public void goProfilePage(String params) {
            // Requires login and a "params" object; isBack defaults to false when absent.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (checkLoginAndRegState() && !AppUtil.isNull(obj)) {
                boolean isBack = obj.optBoolean("isBack");
                open(Profile2T.class, isBack);
            }
        }

        // 前往地址簿
        @JavascriptInterface
        public void goAddressPage(String params) {
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (checkLoginAndRegState() && !AppUtil.isNull(obj)) {
                boolean isBack = obj.optBoolean("isBack");
                open(AddressLT.class, isBack);
            }
        }

        // 查看收藏夹列表
        @JavascriptInterface
        public void goWishListPage(String params) {
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (checkLoginAndRegState() && !AppUtil.isNull(obj)) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("type", 1);
                data.put("source", "WishList");
                boolean isBack = obj.optBoolean("isBack");
                open(WishListT.class, data, isBack);
            }
        }

        // 前往订单列表
        @JavascriptInterface
        public void goOrderListPage(String params) {
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (checkLoginAndRegState() && !AppUtil.isNull(obj)) {
                boolean isBack = obj.optBoolean("isBack");
                open(MyOrderLT.class, isBack);
            }
        }

        // 查看订单详情
        @JavascriptInterface
        public void goOrderDetailPage(String params) {
            // Opens order detail with only the "id", always passing true to open.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                JSONObject object = new JSONObject();
                String id = obj.optString("id");
                addKeyValue2JsonObject(object, "id", id);
                open(CartOrderDetail.class, "data", object, true);
            }
        }

        // 商店详情页
        @JavascriptInterface
        public void goStorePage(String params) {
            // Seller id falls back to selectedId when "id" is empty, as doJsCall does for the
            // "store" link.
            JSONObject storeObj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(storeObj)) {
                String sellerId = storeObj.optString("id");
                boolean goBack = storeObj.optBoolean("isBack");
                Map<String, Object> data = new HashMap<>();
                data.put("sellerId", StringUtils.isNotEmpty(sellerId) ? sellerId : selectedId);
                data.put("goStoreTag", 3);
                data.put("browseStoreFrom", storeObj.optString("sourcefrom"));
                open(StoreDT.class, data, goBack);
            }
        }

        // 前往意见反馈
        @JavascriptInterface
        public void goFeedbackPage(String params) {
            // After a successful feedback flow, true is passed to open. Otherwise FeedBackLT opens
            // without that argument.
            JSONObject object = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(object)) {
                Map<String, Object> data = new HashMap<>();
                data.put("id", object.optString("id"));
                if (getIntentBoolean("isFeedBackSuccess")) {
                    open(FeedBackLT.class, data, true);
                } else {
                    open(FeedBackLT.class, data);
                }
            }
        }

        // 前往确认订单页
        @JavascriptInterface
        public void goCheckoutPage(String params) {
            // The page's "skuSelected292" value is passed on under the key "skuSelected".
            // createOrderFrom is 0 when absent.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                Map<String, Object> data = new HashMap<>();
                String selectionInfo = obj.optString("selectionInfo");
                String skuSelected292 = obj.optString("skuSelected292");
                int createOrderFrom = obj.optInt("createOrderFrom");
                boolean isBack = obj.optBoolean("isBack");
                data.put("skuSelected", skuSelected292);
                data.put("selectionInfo", selectionInfo);
                data.put("createOrderFrom", createOrderFrom);
                open(CartCheckOutT.class, data, isBack);
            }
        }

        // 前往活动
        @JavascriptInterface
        public void goActivityPage(String params) {
            // Same data as the "activity" link, but read directly from "params" and with isBack
            // forwarded.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                Map<String, Object> data = new HashMap<>();
                data.put("title", obj.optString("title"));
                data.put("img", AppUtil.isNull(obj.optJSONObject("requestParameter")) ? "" : obj.optJSONObject("requestParameter").optString("bannerImg"));
                data.put("requestParameter", obj.optString("requestParameter"));
                data.put("position", 0);
                data.put("type", 2);
                data.put("orderFrom", obj.optString("orderFrom"));
                boolean isBack = obj.optBoolean("isBack");
                open(HomeActivityFloorT.class, data, isBack);
            }
        }

        // 前往包裹追踪列表/详情页 所需参数一个
        @JavascriptInterface
        public void goPackageTrackPage(String params) {
            // Without "params" or a non-blank storeOrderNo nothing opens.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            String storeOrderNo = "";
            boolean isBack = false;
            if (!AppUtil.isNull(obj)) {
                storeOrderNo = obj.optString("storeOrderNo");
                isBack = obj.optBoolean("isBack");
            }
            if (StringUtils.isNotBlank(storeOrderNo)) {
                open(PackageTrackDetailListT.class, "storeOrderNo", storeOrderNo, isBack);
            }
        }

        // 商品详情页
        @JavascriptInterface
        public void goProductDetailPage(String params) {
            // Uses the same id and orderFrom rules as doJsCall tag 1, but pds is not cleared
            // first, so "source" carries the value from the last "newbuy" link or doJsCall.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");

            String sourceFrom = "";
            String orderProductId = "";

            if (!AppUtil.isNull(obj)) {
                sourceFrom = obj.optString("sourcefrom");
                orderProductId = obj.optString("id");
            }

            Map<String, Object> data = new HashMap<>();
            data.put("selectedProductId", !StringUtils.isNotBlank(orderProductId) ? selectedId : orderProductId);
            data.put("orderFrom", StringUtils.isNotBlank(sourceFrom) ? "Home_" + sourceFrom : getIntentString("orderFrom"));
            data.put("source", pds);
            goProductDetailTest(data);
        }

        @JavascriptInterface
        public void callTelephone(String params) {//参数：{params：{phone：''}}
            // Expected input: {params:{phone:''}}. An empty phone is ignored.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                String phone = obj.optString("phone");
                if (StringUtils.isNotEmpty(phone)) {
                    tel(phone);
                }
            }
        }

        @JavascriptInterface
        public void callUpShare(String params) {
            // The dialog is shown on the UI thread, while the tracking event is sent straight from
            // the bridge call.
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                final String title = obj.optString("title");
                final String desc = obj.optString("inviteTipMsg");
                final String shareUrl = obj.optString("targetUrl");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(600, 0L, title + "\n" + desc + "\n", shareUrl, mAgentWeb.getWebCreator().getWebView());
                    }
                });

                doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
            }
        }

        /**
         * 参数类型：
         * max：上传最大图片数量
         * callback：js方法名
         */
        @JavascriptInterface
        public void uploadImage(String params) {
            // The callback name is stored even when "params" is missing, but the gallery opens
            // only when "params" is present. For example, "max":"3" allows three images and a
            // missing "max" allows imgDefaultNum.
            JSONObject topObj = AppUtil.toJsonObject(params);
            JSONObject obj = topObj.optJSONObject("params");
            jsMethodName = topObj.optString("callback");
            if (!AppUtil.isNull(obj)) {
                String number = obj.optString("max");
                if (StringUtils.isEmpty(number)) {
                    imgMaxNum = imgDefaultNum;
                } else {
                    imgMaxNum = Integer.parseInt(number);
                }
                openPhoto();
            }
        }

        @JavascriptInterface
        public void getLocation(String params) {
            isLocEnabled();
            JSONObject jsonObject = AppUtil.toJsonObject(params);
            final String methodName = jsonObject.optString("callback");

            final JSONObject obj = new JSONObject();
            final JSONObject paramsJson = new JSONObject();

            rxPermissions.request("android.permission.ACCESS_FINE_LOCATION")
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable e) {

                        }

                        @Override
                        public void onNext(Boolean granted) {
                            if (granted) {
                                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(WebViewActivity.this);
                                if (fusedLocationProviderClient != null && fusedLocationProviderClient.getLastLocation() != null) {
                                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(WebViewActivity.this, new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            if (location != null) {
                                                ALog.d("获取到经纬度信息---->" + location.getLongitude() + "-----" + location.getLatitude());
                                                addKeyValue2JsonObject(obj, "longitude", location.getLongitude());
                                                addKeyValue2JsonObject(obj, "latitude", location.getLatitude());
                                                addKeyValue2JsonObject(paramsJson, "obj", obj);
                                                addKeyValue2JsonObject(paramsJson, "success", true);
                                                addKeyValue2JsonObject(paramsJson, "msg", "");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        WebView webView = mAgentWeb.getWebCreator().getWebView();
                                                        String url = "javascript:" + methodName + "('" + paramsJson.toString() + "')";
                                                        JSHookAop.loadUrl(webView, url);
                                                        webView.loadUrl(url);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } else {
                                // The dialog is shown only while the activity is still a usable
                                // context for it.
                                if (isValidContext(WebViewActivity.this)) {
                                    AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                                            .setTitle("Need location service")
                                            .setMessage("Used to provide accurate location services")
                                            .setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            })
                                            .setPositiveButton("Go to set", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PermissionUtil.gotoPermission(WebViewActivity.this);
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }).create();
                                    dialog.show();
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_af));
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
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

        @JavascriptInterface
        public void callUpMobileMap(String params) {
            // Coordinates are read as strings, so missing values leave empty slots in the query,
            // for example "loc:, ".
            JSONObject obj = AppUtil.toJsonObject(params).optJSONObject("params");
            if (!AppUtil.isNull(obj)) {
                String lat = obj.optString("latitude");
                String lng = obj.optString("longitude");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", lat, lng)));
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void getContactInfo(String param) {
            JSONObject obj = AppUtil.toJsonObject(param);
            getContactInfoJSMethod = obj.optString("callback");
        }

        @JavascriptInterface
        public void saveAddress(String param) {
            JSONObject obj = AppUtil.toJsonObject(param).optJSONObject("params");
            setResult(200, new Intent().putExtra("data", obj.optString("addressInfo")));
            goBack();
        }
    }

    /**
     * 更多选项回调接口
     *
     * @param goWhere 更多弹窗里的item序号
     */
    @Override
    public void goWhere(int goWhere) {
        // Menu entries 1 and 5 open the main screen and close every activity, except that a guest
        // with no saved country goes to country selection instead. Entries 2 and 4 require login.
        // Other values do nothing.
        switch (goWhere) {
            case 1:
                if (!App.isLogin() && StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                    open(ChooseCountryT.class);
                } else {
                    open(MainActivity.class, "isFromProductDT", true, true);
                    tTaskManager.closeAllActivity();
                }
                break;
            case 2:
                if (checkLoginAndRegState()) {
                    open(ShoppingCartT.class);
                }
                break;
            case 3:
                // Without "moreShareContent" the page URL is shared after formatShareUrl. The
                // result is written back to shareUrl, so each later tap formats the already
                // formatted value. With it, the intent's content and "moreShareContentUrl" are
                // shared instead.
                String moreShareContentString = getIntentString("moreShareContent");
                if (StringUtils.isEmpty(moreShareContentString)) {
                    if (StringUtils.isNotBlank(shareUrl)) {
                        shareUrl = AppService.formatShareUrl(shareUrl);
                    }
                    showShareDialog(400, 0L, shareUrl, mAgentWeb.getWebCreator().getWebView());
                } else {
                    showShareDialog(500, 0L, moreShareContentString, getIntentString("moreShareContentUrl"), mAgentWeb.getWebCreator().getWebView());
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
                } else {
                    open(MainActivity.class, "tabIndex", 4, true);
                    tTaskManager.closeAllActivity();
                }
                break;
        }
    }

    @Override
    public String getScreenUrl() {
        // Returns an empty string, so analytics gets no screen URL from this activity.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject object = new JSONObject();
        // The screen name is whatever the header title shows at tracking time, which the
        // WebChromeClient updates from page titles.
        object.put("$screen_name", tvTxt(R.id.navi_title_txt));
        object.put("pageType", "html");
        return object;
    }
}
