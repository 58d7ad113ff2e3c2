/*
 * Hosts a web page in an AgentWeb view inside an AdsT host activity and links it to the app's
 * native screens. onBindView takes the start URL from base data menuActions "3", formats it and
 * loads it through initWebview, which also adds the WebAppInterface bridge under the name
 * "Android". The page reaches native code in two ways: links in the app's own scheme are caught by
 * CustomWebViewClient and routed by host, and script calls the bridge with JSON strings holding
 * "params" and sometimes "callback". Replies go back to the page as javascript: URLs that call a
 * named page function with a quoted JSON string. Image upload goes through openPhoto,
 * onActivityResult with request 188, media2Byte, doTask(7) and taskDone(7), in that order.
 * selectedId, pds and buryArgs are shared state: links set them, and doTask and several bridge
 * methods read them as fallbacks.
 */
package com.jaldalio.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ContentFrameLayout;
import androidx.core.content.ContextCompat;

import com.android.AppT;
import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.ImageUtil;
import com.android.util.PhotoBitmapUtils;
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
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.util.GlideEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Fragment hosting the H5 page in an AgentWeb view.
 * Use the {@link WebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener, WebViewMorePop.GoWhereListener {
    /**UI on here!*/
    ContentFrameLayout webContainer;
    View naviLeftLayout;
    TextView naviTitleTxt;
    ImageView naviRightImg;
    /**
     * Passed as "source" to product detail and to getProductDetail; doJsCall clears it, and only a
     * "newbuy" link sets it from its query.
     */
    private String pds;//推荐源
    /**
     * Set together with pds from a "newbuy" link and sent with action 1 in doTask.
     */
    private String buryArgs;//埋点参数
    /**
     * Id from the last handled app-scheme link. It serves as the fallback product or seller id
     * when the page gives none, and as the key for doTask actions 1 to 5. Action 3 parses it as an
     * int, so a non-numeric id there throws NumberFormatException.
     */
    private String selectedId;
    /**
     * Start page address. It stays empty unless base data has menuActions["3"].uri, and the login
     * result in onActivityResult reloads it.
     */
    private String url = "";
    /**
     * Callback name from the last uploadImage bridge call. taskDone(7) calls it and falls back to
     * imgCallback when it is blank; the uploadImg link route never sets it, so it keeps any
     * earlier value.
     */
    private String jsMethodName;
    /**
     * extraShare is set when extras allow sharing. fetchShareInfoFlag stops onResume from fetching
     * share metadata again after a success. isClickWebTab comes from the intent and suppresses the
     * right-hand icon.
     */
    private boolean extraShare, fetchShareInfoFlag, isClickWebTab;
    /**
     * metaKey query value parsed from a start URL on the statics host; a non-blank key triggers
     * action 6 in onResume.
     */
    private String shareInfoKey;

    /**
     * Created in initWebview. The visibility hooks, bridge replies and share dialogs all read its
     * WebView, so they depend on onBindView having run.
     */
    private AgentWeb mAgentWeb;
    /**
     * shareInfo comes from action 6's payload, shareObj holds the last "share" link's query
     * values, and extras is parsed from the intent's "extras" JSON.
     */
    private JSONObject shareInfo, shareObj, extras;
    /**
     * Picked images as JPEG bytes. It is cleared and refilled on each picker result and read by
     * doTask(7).
     */
    private List<ImageMode> imageDatas;
    /**
     * Comma-joined image URLs built by doTask(7) and sent to the page in taskDone(7).
     */
    private StringBuffer imgAppend = new StringBuffer("");
    /**
     * imgMaxNum caps the picker selection and falls back to imgDefaultNum (6) when the page gives
     * no max.
     */
    private int imgDefaultNum = 6, imgMaxNum;
    private IconicsDrawable closeImg;
    /**
     * Intent "url" value shared from the more menu; goWhere(3) rewrites it in place through
     * formatShareUrl.
     */
    private String shareUrl;

    public WebViewFragment() {
        // Required empty public constructor
    }


    /**
     * Creates the fragment with an empty argument bundle; its settings are read later from the
     * host activity's intent in onBindView.
     */
    public static WebViewFragment newInstance(JSONObject... args) {
        Bundle bundle = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AdsT, or this cast throws ClassCastException. parentT supplies
        // intent values, navigation, dialogs and preferences for the rest of the class.
        parentT = (AdsT) activity;
    }

    /**
     * With intent extras, it shows a share text button only when both base data "msgShareOpen" and
     * extras "canShare" are true. Without extras, it puts closeImg on the right unless the page
     * was opened from the web tab. It needs closeImg to exist already, which onBindView ensures by
     * building it first.
     */
    public void initNaviHeadView() {
        if (!AppUtil.isNull(extras)) {
            if (App.INSTANCE.getBaseData().optBoolean("msgShareOpen") && extras.optBoolean("canShare")) {
                extraShare = true;
                parentT.addTextViewByIdAndStr(R.id.navi_right_txt, parentT.id2String(R.string.order_detail_share));
            }
        } else {
            if (!isClickWebTab) {
                naviRightImg.setImageDrawable(closeImg);
            }
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.webview_activity;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, View rootView) {
        parentT.setResult(200);
        naviRightImg = rootView.findViewById(R.id.navi_right_img);
        webContainer = rootView.findViewById(R.id.web_container);
        naviLeftLayout = rootView.findViewById(R.id.navi_left_layout);
        naviTitleTxt = rootView.findViewById(R.id.navi_title_txt);
        imageDatas = new ArrayList<>();
        isClickWebTab = parentT.getIntentBoolean("isClickWebTab");
        parentT.hideView(naviLeftLayout, false);
        // extras stays null when the intent has no "extras" string, which sends initNaviHeadView
        // to its no-extras branch.
        if (StringUtils.isNotBlank(parentT.getIntentString("extras"))) {
            extras = AppUtil.toJsonObject(parentT.getIntentString("extras"));
        }
        // Black 20dp "more" icon; it must be built before initNaviHeadView reads it.
        closeImg = new IconicsDrawable(parentT)
                .icon(EcIconics.kuu_md_btn_more)
                .color(getResources().getColor(R.color.black))
                .sizeDp(20);

        initNaviHeadView();
        // If either menuActions or its "3" entry is missing, url stays empty and the formatting
        // block below is skipped.
        if (!AppUtil.isNull(App.getInstance().getBaseData().optJSONObject("menuActions")) && !AppUtil.isNull(App.getInstance().getBaseData().optJSONObject("menuActions").optJSONObject("3"))) {
            url = App.getInstance().getBaseData().optJSONObject("menuActions").optJSONObject("3").optString("uri");
            ALog.d("首页H5的原始链接是---->" + url);
        }
        // The shared address is the intent "url", not the start URL from base data.
        shareUrl = parentT.getIntentString("url");
        if (StringUtils.isNotBlank(url)) {
            // metaKey is read only from URLs on the statics host, and before formatUrl changes the
            // string.
            if (url.contains("statics.shop.example")) {
                shareInfoKey = parseMetaKey(url);
            }
            url = AppService.formatUrl(url);
            // Adds the intent account as one more query pair joined with "&"; for example, a
            // formatted "…/page?lang=en" with account "42" becomes "…/page?lang=en&account=42".
            if (StringUtils.isNotBlank(parentT.getIntentString("account"))) {
                url = String.format("%s&account=%s", url, parentT.getIntentString("account"));
            }
            ALog.d("首页H5的格式化之后的链接是---->" + url);
        }
        // The WebView must exist before SensorsData attaches to it on the next line.
        initWebview();
        SensorsDataAPI.sharedInstance(parentT).showUpWebView(mAgentWeb.getWebCreator().getWebView(), true);
        ALog.d("WebView页面加载完成~~~~");
    }

    /**
     * Takes the text after the first "?", splits it on "&" and then "=", keeps only pairs that
     * have a value, and returns "metaKey". For example, "…/s?metaKey=abc&x=1" gives "abc". It
     * returns null when the URL lacks "metaKey" or has no query, or when that pair has no value. A
     * later duplicate key overwrites an earlier one, and values are not URL-decoded.
     */
    private String parseMetaKey(String url) {
        String value = null;
        if (url.contains("metaKey")) {
            String urls[] = url.split("[?]");
            if (urls != null && urls.length > 1) {
                String urlCut = urls[1];
                if (StringUtils.isNotBlank(urlCut)) {
                    String cut[] = urlCut.split("&");
                    Map<String, String> maps = new HashMap<>();
                    for (int i = 0; cut != null && i < cut.length; i++) {
                        String t = cut[i];
                        if (StringUtils.isNotBlank(t)) {
                            String k[] = t.split("=");
                            if (k != null && k.length > 1) {
                                maps.put(k[0], k[1]);
                            }
                        }
                    }
                    return maps.get("metaKey");
                }
            }
        }
        return value;
    }

    /**
     * Handles an app-scheme link only if its host matches and getRequestIdId4Url finds a non-blank
     * id; otherwise it returns false so the caller tries the next host. On a match it stores the
     * id in selectedId, clears pds and buryArgs, routes by taskId and returns true.
     */
    private boolean doJsCall(Uri uri, String host, int taskId) {
        if (host.equals(uri.getHost()))
        {
            String id = AppService.getRequestIdId4Url(uri);
            if (StringUtils.isNotBlank(id))
            {
                selectedId = id;
                pds = "";//推荐源
                buryArgs = "";
                // Prefers the query "id" over the id from getRequestIdId4Url, using selectedId
                // when the query id is blank. The source is the pds that was just cleared, so it
                // is empty.
                if (1 == taskId)//商品详情
                {
                    String idFrom = "";
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(dict)) {
                        dict.optString("sourcefrom");
                        idFrom = dict.optString("id");
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("selectedProductId", !StringUtils.isNotBlank(idFrom) ? selectedId : idFrom);
                    params.put("orderFrom", "Home_NavigateCenter");
                    params.put("source", pds);
                    parentT.goProductDetailTest(params);
                } else if (2 == taskId) {

                    // Order detail opens only if checkLoginAndRegState passes; the id travels in a
                    // JSON object under "data".
                    if (parentT.checkLoginAndRegState()) {
                        JSONObject jsonObject = new JSONObject();
                        parentT.addKeyValue2JsonObject(jsonObject, "id", selectedId);
                        open(CartOrderDetail.class, "data", jsonObject);
                    }
                } else if (4 == taskId) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    String idFrom = "";
                    if (!AppUtil.isNull(dict)) {
                        idFrom = dict.optString("id");
                    }
                    Map<String, Object> params = new HashMap<>();
                    // A non-empty query id wins over selectedId, and browseStoreFrom is copied
                    // from the query "sourcefrom".
                    params.put("sellerId", !StringUtils.isNotEmpty(idFrom) ? selectedId : idFrom);
                    params.put("goStoreTag", 3);
                    params.put("browseStoreFrom", dict.optString("sourcefrom"));
                    open(StoreDT.class, params);
                } else if (6 == taskId)//反馈页面
                {
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", selectedId);
                    // When the intent says feedback already succeeded, finishing the host makes
                    // the feedback screen replace this one; otherwise the feedback screen stacks
                    // on top.
                    if (parentT.getIntentBoolean("isFeedBackSuccess")) {
                        open(FeedBackLT.class, params);
                        parentT.finish();
                    } else {
                        open(FeedBackLT.class, params);
                    }

                } else {
                    // From the callers in CustomWebViewClient, this branch handles tasks 3 and 5
                    // (the "user" and "userShare" hosts).
                    executeWeb(taskId, AppT.DEFAULT_TASK_TEXT);
                }
                return true;
            }
        } return false;
    }


    /**
     * Tells the page it became visible by calling its global onAppWebViewVisible. Each javascript:
     * load in this class goes first to JSHookAop and then to the real WebView, and is posted to
     * the UI thread because WebView calls belong there.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        ALog.d("首页H5页面可见");

        parentT.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView aw = mAgentWeb.getWebCreator().getWebView();
                JSHookAop.loadUrl(aw,"javascript:onAppWebViewVisible()");
                aw.loadUrl("javascript:onAppWebViewVisible()");
            }
        });
    }

    /**
     * Mirror of onSupportVisible, calling the page's onAppWebViewHidden.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        ALog.d("首页H5页面不可见~~~~~~");
        parentT.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView aw = mAgentWeb.getWebCreator().getWebView();
                JSHookAop.loadUrl(aw,"javascript:onAppWebViewHidden()");
                aw.loadUrl("javascript:onAppWebViewHidden()");
            }
        });

    }

    /**
     * Builds AgentWeb to fill webContainer, with an orange progress bar of height 2, the custom
     * clients, default settings and an error layout for main-frame failures, then starts loading
     * url.
     */
    private void initWebview() {
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
                .useDefaultIndicator(ContextCompat.getColor(parentT, R.color.orange), 2)//设置进度条颜色与高度
                .setWebViewClient(new CustomWebViewClient())
                .setWebChromeClient(mWebChromeClient)//设置WebChromeClient  自定义WebChromeClient
                .setAgentWebWebSettings(new AgentWebSettingsImpl())//设置 WebSettings
                .setMainFrameErrorView(R.layout.webview_agentweb_error_page, -1)
                .interceptUnkownUrl()
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(url);

        // Page script reaches WebAppInterface under the name "Android".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("Android", new WebAppInterface());
    }

    /**
     * Copies each non-blank page title into the navigation title; a blank title leaves the
     * previous text in place.
     */
    protected WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (naviTitleTxt != null) {
                if (StringUtils.isNotBlank(title)) {
                    naviTitleTxt.setText(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Both shouldOverrideUrlLoading overloads carry the same routing, so a change to one host's
     * handling has to be made in both.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Routes links in the app's own scheme by host to native screens. It returns true on every
         * path, so the WebView never navigates by itself, and any other URL is reloaded here
         * through webView.loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri uri = Uri.parse(url);
            if (uri != null && "jaldalio".equals(uri.getScheme())) {
                // Order matters here. A doJsCall host (buy, order, user, store, userShare,
                // feedBack) whose link has no id returns false and matches no later host, so it
                // falls through and is loaded as a normal URL.
                if (doJsCall(uri, "buy", 1))
                    return true;
                // Unlike "buy", "newbuy" reads id, buryArgs and pds from the query and uses the
                // intent orderFrom. A link without an id is consumed and nothing happens.
                if ("newbuy".equals(uri.getHost())) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (dict != null && StringUtils.isNotEmpty(dict.optString("id"))) {
                        selectedId = dict.optString("id");
                        buryArgs = dict.optString("buryArgs");
                        pds = dict.optString("pds");
                        Map<String, Object> params = new HashMap<>();
                        params.put("selectedProductId", selectedId);
                        params.put("orderFrom", parentT.getIntentString("orderFrom"));
                        params.put("source", pds);
                        parentT.goProductDetailTest(params);
                    }
                    return true;
                }
                if (doJsCall(uri, "order", 2))
                    return true;
                if (doJsCall(uri, "user", 3))
                    return true;
                if (doJsCall(uri, "store", 4))
                    return true;
                if (doJsCall(uri, "userShare", 5))
                    return true;
                if (doJsCall(uri, "feedBack", 6))
                    return true;
                // Tracking opens only for a non-blank storeOrderNo, but the link is consumed
                // either way.
                if ("packagetrack".equals(uri.getHost())) {
                    String orderNo = "";
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(dict)) {
                        orderNo = dict.optString("storeOrderNo");
                    }
                    if (StringUtils.isNotBlank(orderNo)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("storeOrderNo", orderNo);
                        open(PackageTrackDetailListT.class, map);
                    }
                    return true;
                }
                // The login-gated hosts (cart, orderList, profile, address, coupon, wishlist) open
                // their screen only when checkLoginAndRegState passes, and consume the link in
                // every case.
                if ("cart".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(ShoppingCartT.class);
                    }
                    return true;
                }
                if ("orderList".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(MyOrderLT.class);
                    }
                    return true;
                }
                // The share text is the title, a newline, inviteTipMsg and a newline. The local
                // shareUrl shadows the field, which is left unchanged. A share click with position
                // "H5" is recorded.
                if ("share".equals(uri.getHost())) {
                    shareObj = AppService.getRequestParamDictFrom(uri);
                    if (shareObj != null) {
                        String pageTitle = shareObj.optString("title");
                        String content = shareObj.optString("inviteTipMsg");
                        String shareUrl = shareObj.optString("targetUrl");
                        parentT.showShareDialog(600, 0L, pageTitle + "\n" + content + "\n", shareUrl, mAgentWeb.getWebCreator().getWebView());
                        parentT.doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
                    }
                    return true;
                }
                // Dials only when "phone" is non-empty.
                if ("tel".equals(uri.getHost())) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (dict != null && StringUtils.isNotEmpty(dict.optString("phone"))) {
                        parentT.tel(dict.optString("phone"));
                    }
                    return true;
                }
                // The selection is read from the "skuSelected292" key and passed on as
                // "skuSelected". A missing createOrderFrom becomes 0 through optInt.
                if ("checkout".equals(uri.getHost())) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (dict != null) {
                        Map<String, Object> map = new HashMap<>();
                        String select = dict.optString("selectionInfo");
                        int createOrderFrom = dict.optInt("createOrderFrom");
                        map.put("skuSelected", dict.optString("skuSelected292"));
                        map.put("selectionInfo", select);
                        map.put("createOrderFrom", createOrderFrom);
                        open(CartCheckOutT.class, map);
                    }
                    return true;
                }
                // Login opens on tab 1. With no params, or without goMainPage, it starts with
                // request code 500 and loginFinsh true, and a 2010 result for that request reloads
                // the page in onActivityResult. With goMainPage it opens without a request code
                // and with loginFinsh false.
                if ("login".equals(uri.getHost())) {
                    JSONObject object = AppService.getRequestParamDictFrom(uri);
                    HashMap<String, Object> stringObjectHashMap = new HashMap<>();
                    stringObjectHashMap.put("tabIndex", 1);
                    if (AppUtil.isNull(object)) {
                        stringObjectHashMap.put("loginFinsh", true);
                        open(LoginAndRegContainerT.class, 500, stringObjectHashMap);
                    } else {
                        if (object.optBoolean("goMainPage")) {
                            stringObjectHashMap.put("loginFinsh", false);
                            open(LoginAndRegContainerT.class, stringObjectHashMap);
                        } else {
                            stringObjectHashMap.put("loginFinsh", true);
                            open(LoginAndRegContainerT.class, 500, stringObjectHashMap);
                        }
                    }
                    return true;
                }
                // Opens the login and register container with no extras.
                if ("register".equals(uri.getHost())) {
                    JSONObject object = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(object)) {
                        object.optString("pagetype");
                    }
                    open(LoginAndRegContainerT.class);
                    return true;
                }
                if ("homepage".equals(uri.getHost())) {
                    parentT.goMain();
                    return true;
                }
                if ("profile".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(Profile2T.class);
                    }
                    return true;
                }
                if ("address".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(AddressLT.class);
                    }
                    return true;
                }
                // After a successful feedback, as flagged in the intent, the coupon screen is
                // opened with true as open's extra argument.
                if ("coupon".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        if (parentT.getIntentBoolean("isFeedBackSuccess")) {
                            open(CouponLT.class, true);
                        } else {
                            open(CouponLT.class);
                        }
                    }
                    return true;
                }
                if ("wishlist".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("type", 1);
                        hashMap.put("source", "WishList");
                        open(WishListT.class, hashMap);
                    }
                    return true;
                }
                // Reads "max" from the query to cap the selection, defaulting to 6. A non-numeric
                // max throws NumberFormatException from parseInt. The picker answers later through
                // onActivityResult with request 188.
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
                // The activityParams query value is itself JSON. "img" is
                // requestParameter.bannerImg, or "" when requestParameter is not an object, and
                // requestParameter is also passed on whole as a string.
                if ("activity".equals(uri.getHost())) {
                    String value = AppService.getRequestParaFrom(uri, "activityParams");
                    JSONObject jsonObject = AppUtil.toJsonObject(value);
                    if (!AppUtil.isNull(jsonObject)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("title", jsonObject.optString("title"));
                        params.put("img", !AppUtil.isNull(jsonObject.optJSONObject("requestParameter")) ? jsonObject.optJSONObject("requestParameter").optString("bannerImg") : "");
                        params.put("requestParameter", jsonObject.optString("requestParameter"));
                        params.put("position", 0);
                        params.put("type", 2);
                        params.put("orderFrom", jsonObject.optString("orderFrom"));
                        open(HomeActivityFloorT.class, params);
                    }
                    return true;
                }
            }
            // formatUrl is applied only to URLs that filterUrlAddSuffix accepts; other URLs load
            // unchanged.
            if (AppService.filterUrlAddSuffix(url)) {
                url = AppService.formatUrl(url);
            }
            JSHookAop.loadUrl(webView, url);
            webView.loadUrl(url);
            return true;
        }

        /**
         * Same routing as the String overload, with the URL taken from the request instead of a
         * string argument.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            String requestUrl = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requestUrl = webResourceRequest.getUrl().toString();
            } else {
                // Below Lollipop the request's toString is parsed as the URL.
                requestUrl = webResourceRequest.toString();
            }
            Uri uri = Uri.parse(requestUrl);
            if (uri != null && "jaldalio".equals(uri.getScheme())) {
                if (doJsCall(uri, "buy", 1))
                    return true;
                if ("newbuy".equals(uri.getHost())) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (dict != null && StringUtils.isNotEmpty(dict.optString("id"))) {
                        selectedId = dict.optString("id");
                        buryArgs = dict.optString("buryArgs");
                        pds = dict.optString("pds");
                        Map<String, Object> params = new HashMap<>();
                        params.put("selectedProductId", selectedId);
                        params.put("orderFrom", parentT.getIntentString("orderFrom"));
                        params.put("source", pds);
                        parentT.goProductDetailTest(params);
                    }
                    return true;
                }
                if (doJsCall(uri, "order", 2))
                    return true;
                if (doJsCall(uri, "user", 3))
                    return true;
                if (doJsCall(uri, "store", 4))
                    return true;
                if (doJsCall(uri, "userShare", 5))
                    return true;
                if (doJsCall(uri, "feedBack", 6))
                    return true;
                if ("packagetrack".equals(uri.getHost())) {
                    String orderNo = "";
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(dict)) {
                        orderNo = dict.optString("storeOrderNo");
                    }
                    if (StringUtils.isNotBlank(orderNo)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("storeOrderNo", orderNo);
                        open(PackageTrackDetailListT.class, map);
                    }
                    return true;
                }
                if ("cart".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(ShoppingCartT.class);
                    }
                    return true;
                }
                if ("orderList".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(MyOrderLT.class);
                    }
                    return true;
                }
                if ("share".equals(uri.getHost())) {
                    shareObj = AppService.getRequestParamDictFrom(uri);
                    if (shareObj != null) {
                        String pageTitle = shareObj.optString("title");
                        String content = shareObj.optString("inviteTipMsg");
                        String shareUrl = shareObj.optString("targetUrl");
                        parentT.showShareDialog(600, 0L, pageTitle + "\n" + content + "\n", shareUrl, mAgentWeb.getWebCreator().getWebView());
                        parentT.doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
                    }
                    return true;
                }
                if ("tel".equals(uri.getHost())) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (dict != null && StringUtils.isNotEmpty(dict.optString("phone"))) {
                        parentT.tel(dict.optString("phone"));
                    }
                    return true;
                }
                if ("checkout".equals(uri.getHost())) {
                    JSONObject dict = AppService.getRequestParamDictFrom(uri);
                    if (dict != null) {
                        Map<String, Object> map = new HashMap<>();
                        String select = dict.optString("selectionInfo");
                        int createOrderFrom = dict.optInt("createOrderFrom");
                        map.put("skuSelected", dict.optString("skuSelected292"));
                        map.put("selectionInfo", select);
                        map.put("createOrderFrom", createOrderFrom);
                        open(CartCheckOutT.class, map);
                    }
                    return true;
                }
                if ("login".equals(uri.getHost())) {
                    JSONObject object = AppService.getRequestParamDictFrom(uri);
                    HashMap<String, Object> stringObjectHashMap = new HashMap<>();
                    stringObjectHashMap.put("tabIndex", 1);
                    if (AppUtil.isNull(object)) {
                        stringObjectHashMap.put("loginFinsh", true);
                        open(LoginAndRegContainerT.class, 500, stringObjectHashMap);
                    } else {
                        if (object.optBoolean("goMainPage")) {
                            stringObjectHashMap.put("loginFinsh", false);
                            open(LoginAndRegContainerT.class, stringObjectHashMap);
                        } else {
                            stringObjectHashMap.put("loginFinsh", true);
                            open(LoginAndRegContainerT.class, 500, stringObjectHashMap);
                        }
                    }
                    return true;
                }
                if ("register".equals(uri.getHost())) {
                    JSONObject object = AppService.getRequestParamDictFrom(uri);
                    if (!AppUtil.isNull(object)) {
                        object.optString("pagetype");
                    }
                    open(LoginAndRegContainerT.class);
                    return true;
                }
                if ("homepage".equals(uri.getHost())) {
                    parentT.goMain();
                    return true;
                }
                if ("profile".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(Profile2T.class);
                    }
                    return true;
                }
                if ("address".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        open(AddressLT.class);
                    }
                    return true;
                }
                if ("coupon".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        if (parentT.getIntentBoolean("isFeedBackSuccess")) {
                            open(CouponLT.class, true);
                        } else {
                            open(CouponLT.class);
                        }
                    }
                    return true;
                }
                if ("wishlist".equals(uri.getHost())) {
                    if (parentT.checkLoginAndRegState()) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("type", 1);
                        hashMap.put("source", "WishList");
                        open(WishListT.class, hashMap);
                    }
                    return true;
                }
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
                    String value = AppService.getRequestParaFrom(uri, "activityParams");
                    JSONObject jsonObject = AppUtil.toJsonObject(value);
                    if (!AppUtil.isNull(jsonObject)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("title", jsonObject.optString("title"));
                        params.put("img", !AppUtil.isNull(jsonObject.optJSONObject("requestParameter")) ? jsonObject.optJSONObject("requestParameter").optString("bannerImg") : "");
                        params.put("requestParameter", jsonObject.optString("requestParameter"));
                        params.put("position", 0);
                        params.put("type", 2);
                        params.put("orderFrom", jsonObject.optString("orderFrom"));
                        open(HomeActivityFloorT.class, params);
                    }
                    return true;
                }
            }
            // Non-scheme URLs are reloaded here, like in the String overload, and true is returned
            // so the WebView does not load them a second time.
            if (AppService.filterUrlAddSuffix(requestUrl)) {
                requestUrl = AppService.formatUrl(requestUrl);
            }
            JSHookAop.loadUrl(webView, requestUrl);
            webView.loadUrl(requestUrl);
            return true;
        }
    }

    /**
     * Script calls window.Android.name(jsonString). Most methods read a "params" object and return
     * early when it is missing, and many pass an "isBack" flag that finishes or replaces the
     * current screen. JavascriptInterface methods run on a WebView background thread, which is why
     * WebView work below is posted with runOnUiThread.
     */
    public class WebAppInterface {

        /**
         * Builds {obj:{osType, currentUserId when logged in, countryId, token, timestamp,
         * appVersion, AndroidId, googleId, deviceId}, success:true, msg:""} and replies to the
         * page function named by "callback". countryId is the user's country when logged in, and
         * otherwise the saved country choice or "".
         */
        @JavascriptInterface
        public void getAppInfo(final String str) {
            JSONObject strJsonObj = AppUtil.toJsonObject(str);
            final String methodName = strJsonObj.optString("callback");
            JSONObject datas = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            parentT.addKeyValue2JsonObject(datas, "osType", "Android");
            if (parentT.isLogin()) {
                parentT.addKeyValue2JsonObject(datas, "currentUserId", App.getUserId_2());
            }
            parentT.addKeyValue2JsonObject(datas, "countryId", App.isLogin() ? App.getUserInfo().optString("country") : parentT.getSp("SP_SELECT_COUNTRY", ""));
            parentT.addKeyValue2JsonObject(datas, "token", App.getToken());
            parentT.addKeyValue2JsonObject(datas, "timestamp", System.currentTimeMillis());
            parentT.addKeyValue2JsonObject(datas, "appVersion", AppUtil.getAppVersion());
            parentT.addKeyValue2JsonObject(datas, "AndroidId", DeviceInfo.getAndroidId(App.getInstance()));
            parentT.addKeyValue2JsonObject(datas, "googleId", parentT.getSp("googleAdId", ""));
            parentT.addKeyValue2JsonObject(datas, "deviceId", DeviceInfo.getDeviceId(App.getInstance()));
            parentT.addKeyValue2JsonObject(jsonObject, "obj", datas);
            parentT.addKeyValue2JsonObject(jsonObject, "success", true);
            parentT.addKeyValue2JsonObject(jsonObject, "msg", "");
            parentT.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView aw = mAgentWeb.getWebCreator().getWebView();
                    // The token and device ids go only to the app's own pages (serviceDomainList).
                    if (!AppService.filterUrlAddSuffix(aw.getUrl())) return;
                    // The JSON is wrapped in single quotes, so the page function receives it as a
                    // string to parse.
                    JSHookAop.loadUrl(aw,"javascript:" + methodName + "('" + jsonObject.toString() + "')");
                    aw.loadUrl("javascript:" + methodName + "('" + jsonObject.toString() + "')");
                }
            });
        }

        /**
         * Opens params.url in a new web view screen. isBack true also finishes this host, so the
         * new page replaces it.
         */
        @JavascriptInterface
        public void redirectTo(String str) {
            JSONObject strJsonObj = AppUtil.toJsonObject(str).optJSONObject("params");
            if (AppUtil.isNull(strJsonObj))
                return;
            Map<String, Object> params = new HashMap<>();
            params.put("url", strJsonObj.optString("url"));
            parentT.openWebView(params);
            if (strJsonObj.optBoolean("isBack")) {
                parentT.finish();
            }
        }

        /**
         * Makes the same login choices as the "login" link. With goMainPage, isBack is handed to
         * parentT.open; otherwise isBack finishes the host after opening login with request 500.
         */
        @JavascriptInterface
        public void goLoginPage(String str) {
            JSONObject strJsonObj = AppUtil.toJsonObject(str).optJSONObject("params");
            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            stringObjectHashMap.put("tabIndex", 1);
            if (AppUtil.isNull(strJsonObj)) {
                stringObjectHashMap.put("loginFinsh", true);
                open(LoginAndRegContainerT.class, 500, stringObjectHashMap);
            } else {
                boolean isBack = strJsonObj.optBoolean("isBack");
                if (strJsonObj.optBoolean("goMainPage")) {
                    stringObjectHashMap.put("loginFinsh", false);
                    parentT.open(LoginAndRegContainerT.class, stringObjectHashMap, isBack);
                } else {
                    stringObjectHashMap.put("loginFinsh", true);
                    open(LoginAndRegContainerT.class, 500, stringObjectHashMap);
                    if (isBack) {
                        parentT.finish();
                    }
                }
            }
        }

        /**
         * Needs a params object, whose isBack is passed to open.
         */
        @JavascriptInterface
        public void goRegisterPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (!AppUtil.isNull(jsonObject)) {
                open(LoginAndRegContainerT.class, jsonObject.optBoolean("isBack"));
            }
        }

        /**
         * The login check runs before the params check, so a call with no params may still prompt
         * for login and then stop. The coupon screen opens without isBack.
         */
        @JavascriptInterface
        public void goCouponPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (parentT.checkLoginAndRegState()) {
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                open(CouponLT.class);
            }
        }

        /**
         * Same order as goCouponPage, but here isBack is passed on.
         */
        @JavascriptInterface
        public void goCartPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (parentT.checkLoginAndRegState()) {
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                open(ShoppingCartT.class, jsonObject.optBoolean("isBack"));
            }
        }

        /**
         * The argument is not read.
         */
        @JavascriptInterface
        public void goHomePage(String str) {
            parentT.goMain();
        }

        @JavascriptInterface
        public void goProfilePage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (parentT.checkLoginAndRegState()) {
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                open(Profile2T.class, jsonObject.optBoolean("isBack"));
            }
        }

        @JavascriptInterface
        public void goAddressPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (parentT.checkLoginAndRegState()) {
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                open(AddressLT.class, jsonObject.optBoolean("isBack"));
            }
        }

        /**
         * After the login and params checks, it opens the wish list as type 1 with source
         * "WishList" and forwards isBack.
         */
        @JavascriptInterface
        public void goWishListPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (parentT.checkLoginAndRegState()) {
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("type", 1);
                hashMap.put("source", "WishList");
                parentT.open(WishListT.class, hashMap, jsonObject.optBoolean("isBack"));
            }
        }

        @JavascriptInterface
        public void goOrderListPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (parentT.checkLoginAndRegState()) {
                if (AppUtil.isNull(jsonObject)) {
                    return;
                }
                open(MyOrderLT.class, jsonObject.optBoolean("isBack"));
            }
        }

        /**
         * There is no login check here. The id, which may be empty, goes in a "data" JSON object,
         * and open's extra argument is fixed at true.
         */
        @JavascriptInterface
        public void goOrderDetailPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (AppUtil.isNull(jsonObject))
                return;
            JSONObject orderData = new JSONObject();
            String id = jsonObject.optString("id");
            parentT.addKeyValue2JsonObject(orderData, "id", id);
            open(CartOrderDetail.class, "data", orderData, true);
        }

        /**
         * A non-empty id wins; otherwise the selectedId from the last link is used. isBack goes to
         * parentT.open.
         */
        @JavascriptInterface
        public void goStorePage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (AppUtil.isNull(jsonObject))
                return;
            String id = jsonObject.optString("id");
            boolean isBack = jsonObject.optBoolean("isBack");
            Map<String, Object> params = new HashMap<>();
            params.put("sellerId", !StringUtils.isNotEmpty(id) ? selectedId : id);
            params.put("goStoreTag", 3);
            params.put("browseStoreFrom", jsonObject.optString("sourcefrom"));
            parentT.open(StoreDT.class, params, isBack);
        }

        /**
         * Opens feedback with params.id, without the feedBack link's finish-on-success handling.
         */
        @JavascriptInterface
        public void goFeedbackPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (AppUtil.isNull(jsonObject))
                return;
            Map<String, Object> params = new HashMap<>();
            params.put("id", jsonObject.optString("id"));
            open(FeedBackLT.class, params);
        }

        /**
         * Uses the same key mapping as the checkout link, with isBack added.
         */
        @JavascriptInterface
        public void goCheckoutPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (AppUtil.isNull(jsonObject))
                return;
            Map<String, Object> params = new HashMap<>();
            String select = jsonObject.optString("selectionInfo");
            int createOrderFrom = jsonObject.optInt("createOrderFrom");
            boolean isBack = jsonObject.optBoolean("isBack");
            String skuSelected = jsonObject.optString("skuSelected292");
            params.put("selectionInfo", select);
            params.put("createOrderFrom", createOrderFrom);
            params.put("skuSelected", skuSelected);
            parentT.open(CartCheckOutT.class, params, isBack);
        }

        /**
         * Same parameters as the "activity" link, but taken directly from params instead of a
         * nested activityParams string.
         */
        @JavascriptInterface
        public void goActivityPage(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (AppUtil.isNull(jsonObject))
                return;
            Map<String, Object> params = new HashMap<>();
            params.put("title", jsonObject.optString("title"));
            params.put("img", AppUtil.isNull(jsonObject.optJSONObject("requestParameter")) ? "" : jsonObject.optJSONObject("requestParameter").optString("bannerImg"));
            params.put("requestParameter", jsonObject.optString("requestParameter"));
            params.put("position", 0);
            params.put("type", 2);
            params.put("orderFrom", jsonObject.optString("orderFrom"));
            boolean isBack = jsonObject.optBoolean("isBack");
            parentT.open(HomeActivityFloorT.class, params, isBack);
        }

        /**
         * Nothing opens for a blank order number. With no params, isBack stays false.
         */
        @JavascriptInterface
        public void goPackageTrackPage(String str) {
            String orderNo = "";
            boolean isBack = false;
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (!AppUtil.isNull(jsonObject)) {
                orderNo = jsonObject.optString("storeOrderNo");
                isBack = jsonObject.optBoolean("isBack");
            }
            if (StringUtils.isNotBlank(orderNo)) {
                open(PackageTrackDetailListT.class, "storeOrderNo", orderNo, isBack);
            }
        }

        /**
         * Falls back to selectedId when id is blank, even with no params at all. orderFrom is
         * "Home_" plus sourcefrom, so "banner" gives "Home_banner", or the intent orderFrom when
         * sourcefrom is blank. source is whatever pds the last link left.
         */
        @JavascriptInterface
        public void goProductDetailPage(String str) {
            String sourcefrom = "";
            String id = "";
            JSONObject data = AppUtil.toJsonObject(str).optJSONObject("params");
            if (!AppUtil.isNull(data)) {
                sourcefrom = data.optString("sourcefrom");
                id = data.optString("id");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("selectedProductId", !StringUtils.isNotBlank(id) ? selectedId : id);
            params.put("orderFrom", StringUtils.isNotBlank(sourcefrom) ? "Home_" + sourcefrom : parentT.getIntentString("orderFrom"));
            params.put("source", pds);
            parentT.goProductDetailTest(params);
        }

        @JavascriptInterface
        public void callTelephone(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (!AppUtil.isNull(jsonObject)) {
                String phone = jsonObject.optString("phone");
                if (StringUtils.isNotEmpty(phone))
                    parentT.tel(phone);
            }
        }

        /**
         * The dialog is posted to the UI thread because it takes the WebView, while the analytics
         * event is sent directly from the bridge thread.
         */
        @JavascriptInterface
        public void callUpShare(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (!AppUtil.isNull(jsonObject)) {
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("inviteTipMsg");
                String targetUrl = jsonObject.optString("targetUrl");
                parentT.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parentT.showShareDialog(600, 0L, title + "\n" + content + "\n", targetUrl, mAgentWeb.getWebCreator().getWebView());
                    }
                });
                parentT.doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
            }
        }

        /**
         * callback is stored before the params check, so a call without params still changes
         * jsMethodName for the next upload. A non-numeric max throws NumberFormatException.
         */
        @JavascriptInterface
        public void uploadImage(String str) {
            JSONObject strJsonObj = AppUtil.toJsonObject(str);
            JSONObject jsonObject = strJsonObj.optJSONObject("params");
            jsMethodName = strJsonObj.optString("callback");
            if (AppUtil.isNull(jsonObject))
                return;
            String max = jsonObject.optString("max");
            if (StringUtils.isEmpty(max)) {
                imgMaxNum = imgDefaultNum;
            } else {
                imgMaxNum = Integer.parseInt(max);
            }
            openPhoto();
        }

        /**
         * Opens an ACTION_VIEW intent on a maps query of the form "loc:lat, lon", so latitude 1.5
         * and longitude 2.5 give q=loc:1.5, 2.5. If no app handles it, startActivity throws
         * ActivityNotFoundException.
         */
        @JavascriptInterface
        public void callUpMobileMap(String str) {
            JSONObject jsonObject = AppUtil.toJsonObject(str).optJSONObject("params");
            if (!AppUtil.isNull(jsonObject)) {
                String latitude = jsonObject.optString("latitude");
                String longitude = jsonObject.optString("longitude");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", latitude, longitude)));
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches share metadata (action 6) only while a key exists, nothing has been fetched yet and
     * the network is up. A successful taskDone(6) sets fetchShareInfoFlag, which stops later
     * attempts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StringUtils.isNotBlank(shareInfoKey) && shareInfo == null && !fetchShareInfoFlag && parentT.isNetOk()) {
            doTask(6);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Actions 1 to 6 each return one HttpService call keyed by selectedId, except action 6, which
     * uses shareInfoKey. Action 7 uploads the picked images and returns null, and any other id
     * goes to the base class.
     */
    @Override
    public HttpResult doTask(int actionId, Object... params) throws Exception {
        if (actionId == 1)//获取商品详情
        {
            return HttpService.getProductDetail(selectedId, "", pds, buryArgs);
        } else if (actionId == 2)//查询订单详情
        {
            return HttpService.findOrder(selectedId);
        } else if (actionId == 3)//获取指定Id的用户信息
        {
            // Throws NumberFormatException unless selectedId is numeric.
            return HttpService.getAccountById(Integer.parseInt(selectedId));
        } else if (4 == actionId)//获取商店详情
        {
            return HttpService.getStoreInfo(selectedId, "");
        } else if (5 == actionId)//查询用户分享详情
        {
            return HttpService.getShareDetail(selectedId);
        } else if (6 == actionId)//获取分享元数据
        {
            return HttpService.getShareMetaData(shareInfoKey);
        } else if (7 == actionId)//收集图片地址
        {
            // imgAppend is rebuilt from scratch on each run, so only the latest selection is
            // reported.
            imgAppend = new StringBuffer("");
            int length = imageDatas.size();
            if (imageDatas != null && length > 0) {
                for (int i = 0; i < length; i++) {
                    ImageMode mode = imageDatas.get(i);
                    if (mode.urlMode)//如果使用的是url路径的图片
                    {
                        // URL-mode images are not uploaded; their URL passes through getImageUrl
                        // with the "_152_111" argument.
                        imgAppend.append(parentT.getImageUrl(mode.url, "_152_111"));
                    } else {
                        // A failed upload appends nothing, but the comma still follows. For
                        // example, three images with the second failing give "u1,,u3".
                        HttpResult res = HttpService.uploadImg(mode.imageData);
                        if (res != null && res.isSuccess()) {
                            imgAppend.append((String) res.payload);
                        }
                    }
                    if (i < length - 1)//不是最后一个,添加分割
                    {
                        imgAppend.append(",");
                    }
                }
            }
            return null;
        }
        return super.doTask(actionId, params);
    }

    /**
     * Action 7 is answered to the page before any result check. With a callback name it sends
     * {msg:"", success:true, obj:joined URLs}; otherwise it calls imgCallback with the bare
     * string. Either way it returns without calling super. For other actions, a null result shows
     * the default error toast and returns, and a failed result toasts its message and then goes on
     * to super.taskDone.
     */
    @Override
    public void taskDone(int actionId, HttpResult res) {
        if (actionId == 7) {
            String url = imgAppend.toString();
            JSONObject object = new JSONObject();
            parentT.addKeyValue2JsonObject(object, "msg", "");
            parentT.addKeyValue2JsonObject(object, "success", true);
            parentT.addKeyValue2JsonObject(object, "obj", url);
            if (StringUtils.isNotBlank(jsMethodName)) {
                WebView aw = mAgentWeb.getWebCreator().getWebView();
                String method = "javascript:" + jsMethodName + "('" + object + "')";
                JSHookAop.loadUrl(aw,method);
                aw.loadUrl(method);
            } else {
                WebView aw = mAgentWeb.getWebCreator().getWebView();
                String method = "javascript:imgCallback('" + url + "')";
                JSHookAop.loadUrl(aw,method);
                aw.loadUrl(method);
            }
            return;
        }
        if (res == null) {
            parentT.toast(DEFAULT_HTTP_ERROR);
            return;
        } else if (res.isSuccess()) {
            if (1 == actionId) {

            } else if (2 == actionId) {
                // The order detail screen receives the payload string under "data".
                open(CartOrderDetail.class, "data", (String) res.payload);
            } else if (3 == actionId) {

            } else if (4 == actionId) {
                // The store payload is saved to preferences under STORE_INTENT_DATA before StoreDT
                // opens with no extras.
                parentT.setSp("STORE_INTENT_DATA", (String) res.payload);
                open(StoreDT.class);
            } else if (5 == actionId) {

            } else if (6 == actionId) {
                // Marks share info as fetched so onResume stops asking, turns off extraShare and
                // shows the share text button.
                fetchShareInfoFlag = true;
                shareInfo = AppUtil.toJsonObject((String) res.payload);
                extraShare = false;
                parentT.addTextViewByIdAndStr(R.id.navi_right_txt, parentT.id2String(R.string.order_detail_share));
            }
        } else {
            parentT.toast(res.returnMsg);
        }
        super.taskDone(actionId, res);
    }

    /**
     * Request 188 with RESULT_OK comes from openPhoto: the selection replaces imageDatas and
     * doTask(7) processes it. Result code 2010 for request 500, the login started by a login link
     * or goLoginPage, reloads the start URL after passing it through formatUrl.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188)//获取本地选中图片
            {
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                if (imageDatas != null) {
                    imageDatas.clear();
                }
                // media2Byte adds nothing for a file it cannot decode, so imageDatas can end up
                // shorter than the selection.
                for (LocalMedia media : selectList) {
                    media2Byte(media);
                }
                doTask(7);
            }
        } else if (resultCode == 2010) {
            if (requestCode == 500) {
                url = AppService.formatUrl(url);
                WebView aw = mAgentWeb.getWebCreator().getWebView();
                JSHookAop.loadUrl(aw,url);
                aw.loadUrl(url);
            }
        }
    }

    /**
     * Resolves a content URI to a file path, decodes the image with getMaxSizeBitmap, rotates it
     * by the picture's stored degree and re-encodes it as JPEG at quality 80. The bytes, together
     * with the unrotated bitmap, become an ImageMode. A null decode adds nothing.
     */
    private void media2Byte(LocalMedia localMedia) {
        String picPath = localMedia.getPath();
        if (PictureMimeType.isContent(picPath)) {
            picPath = PictureFileUtils.getPath(parentT, Uri.parse(picPath));
        }
        File picFile = new File(picPath);
        int degree = PhotoBitmapUtils.readPictureDegree(picPath);
        Bitmap bm = ImageUtil.getMaxSizeBitmap(picFile, 0);
        if (bm == null) return;
        Bitmap rotated = PhotoBitmapUtils.rotaingImageView(degree, bm);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();
        if (baos != null) {
            try {
                baos.close();
            } catch (IOException e) {

            }
        }
        if (bm != null) {
            ImageMode mode = new ImageMode(bytes, bm);
            imageDatas.add(mode);
        }
    }

    /**
     * Handles the more menu's targets. 5 opens country choice only for a logged-out user with no
     * saved country, 4 opens the wish list and 2 the cart after a login check, and 3 shares. Any
     * other id does nothing.
     */
    @Override
    public void goWhere(int targetId) {
        if (targetId == 5)
        {
            if (!App.isLogin()) {
                String select = parentT.getSp("SP_SELECT_COUNTRY", "");
                if (StringUtils.isEmpty(select))//未曾选择国家
                {
                    open(ChooseCountryT.class);
                }
            }
        } else if (targetId == 4)//打开心愿单
        {
            if (parentT.checkLoginAndRegState()) {
                open(WishListT.class);
            }
        } else if (targetId == 3)//分享
        {
            // When the intent has moreShareContent, that text and the intent image URL are shared
            // with first argument 500. Otherwise the formatted shareUrl alone is shared with first
            // argument 400. Both record the H5 share click.
            String moreShareContent = parentT.getIntentString("moreShareContent");
            if (StringUtils.isEmpty(moreShareContent))
            {
                if (StringUtils.isNotBlank(shareUrl)) {
                    shareUrl = AppService.formatShareUrl(shareUrl);
                }
                String content = shareUrl;
                parentT.showShareDialog(400, 0L, content, mAgentWeb.getWebCreator().getWebView());
            } else {
                String imgUrl = parentT.getIntentString("moreShareContentUrl");
                parentT.showShareDialog(500, 0L, moreShareContent, imgUrl, mAgentWeb.getWebCreator().getWebView());
            }
            parentT.doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "H5");
        } else if (targetId == 2) {
            if (parentT.checkLoginAndRegState()) {
                open(ShoppingCartT.class);
            }

        }
    }

    /**
     * Opens the image gallery with a camera entry, preview, zoom animation and GIFs, up to
     * imgMaxNum items in selection mode 2. The result returns through onActivityResult with
     * request 188.
     */
    private void openPhoto() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(imgMaxNum)
                .setSelectionMode(2)
                .isPreviewImage(true)
                .isDisplayCamera(true)
                .isSelectZoomAnim(true)
                .isGif(true)
                .forResult(188);
    }
}
