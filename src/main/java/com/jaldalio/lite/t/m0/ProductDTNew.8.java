package com.jaldalio.lite.t.m0;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.gesture.TouchListener;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.dialog.DialogCoupons2;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.DialogProductLogisticNew;
import com.jaldalio.lite.t.dialog.DialogServiceAndBuyerTip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.MoreDiscountDialog;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {

    private int headType = 1;

    private int createOrderFrom;
    private boolean isFromPressCart;
    private boolean isSingleSKU;
    private int requestCode;

    private boolean isFollowed;
    private long storeId;
    private JSONObject storeProfileData;
    private JSONObject selectStoreCouponData;

    private JSONArray buyerProtectionList;

    ImageView tagBuyNowImg;
    ImageView tagCartImg;

    private JSONObject data;
    private View mHeaderView;
    private JSONObject product;
    private JSONObject productRatingData;
    private JSONArray productSKUList;
    private JSONObject productSkuData;
    private JSONObject selectSkuObject;
    private JSONArray freeShipTipList;
    private String freeShipTitle;
    private ViewPager mImagePager;
    private JSONArray serviceTipList;
    private JSONObject mocCutInfo;

    private DialogServiceAndBuyerTip mDialogServiceAndBuyerTip;
    private DialogCoupons2 mDialogCoupons;
    private DialogFreeShip mDialogFreeShip;
    private DialogProductLogistic mDialogProductLogistic;
    private MoreDiscountDialog mMoreDiscountDialog;
    private DialogProductLogisticNew mDialogProductLogisticNew;

    private boolean showPopView = false;

    @Override
    public void onClick(View v) {
        // Several cases below deliberately omit break so that a tracking-only case falls into the
        // shared action of the next case. Reorder or insert cases with care.
        switch (v.getId()) {
            case R.id.cart_layout://购物车入口
                if (!isLogin()) {
                    AppUtil.setSensor2Register("ProductDetail");
                }
                if (!checkLoginAndRegStateFinsh()) {
                    requestCode = 10004;
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Cart");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideView(tagCartImg, true);
                setSp("productCartClicked", true);
                open(ShoppingCartT.class);
                break;
            // No break: after the SelectColorSize event, this also sends the buy-button event
            // below and then runs the shared SKU-picker logic.
            case R.id.select_color_size_layout:
            case R.id.select_color_size_layout_new:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "SelectColorSize");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // No break: falls into the SKU-picker logic after sending a buy-button event.
            case R.id.add_to_cart_btn1:
                if (data != null) {
                    // buttonStyle 1 is reported as "Buy Now" and any other value as "Add To Cart".
                    // The first label uses a non-breaking space, so it is a different string from
                    // "Buy Now" typed with an ordinary space.
                    if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 1) {
                        SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Buy\u00a0Now");
                    } else {
                        SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Add To Cart");
                    }
                }
            case R.id.product_select_sku_txt:
                // When the login check fails or product/SKU data is not loaded, 10002 is left in
                // requestCode. The cart uses 10004 and the wishlist uses 10001 in the same way.
                if (!checkLoginAndRegStateFinsh() || AppUtil.isNull(data) || AppUtil.isNull(productSkuData)) {
                    requestCode = 10002;
                    break;
                }
                if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                    // The same pair as the dedicated buttons below: 1/false is the buy-now path
                    // and 2/true is the cart path. onlyCanBuyDirect forces the buy-now path.
                    if (data.optBoolean("onlyCanBuyDirect")) {
                        isFromPressCart = false;
                        createOrderFrom = 1;
                    } else {
                        isFromPressCart = true;
                        createOrderFrom = 2;
                    }
                    hideView(tagBuyNowImg, true);
                    setSp("productBuyNowClicked", true);
                    // A product with exactly one SKU has it preselected. With zero or several
                    // SKUs, selectSkuObject is left as it was and isSingleSKU is false.
                    if (!AppUtil.isNull(productSKUList) && productSKUList.length() == 1) {
                        isSingleSKU = true;
                        selectSkuObject = productSKUList.optJSONObject(0);
                    } else
                        isSingleSKU = false;
                    // The flag is set before the pop view is shown, on every path that opens it.
                    showPopView = true;
                    showBuyPopView();
                } else {
                    toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                }
                break;
            case R.id.store_title_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Store");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // store_title_layout falls into this case, so tapping the store title also toggles
            // follow after its own tracking event.
            case R.id.store_follow_btn:
                if (!isLogin()) {
                    AppUtil.setSensor2Register("ProductDetail");
                }
                if (checkLoginAndRegStateFinsh()) {
                    // The state and button flip before request 20 is sent, so the UI shows the new
                    // state before any response arrives.
                    isFollowed = !isFollowed;
                    updateFollowBtn();
                    executeWeb(20, null);
                }
                break;
            case R.id.seller_layout://联系商家
                SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "BottomIM");
                if (storeProfileData != null) {
                    int chatType = storeProfileData.optInt("chatType");
                    // chatType 2 asks for confirmation before leaving for WhatsApp. chatType 3
                    // runs task 28, but only when checkLoginAndRegState passes. Any other value
                    // does nothing.
                    if (chatType == 2) {
                        if (isValidContext(this))
                            new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.open_whatsapp_msg)).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // storeProfileData is read again when the button is tapped, so
                                    // a missing profile or a missing whatsAppVO at that moment
                                    // silently skips opening WhatsApp.
                                    if (!AppUtil.isNull(storeProfileData))
                                        if (!AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO")))
                                            openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"), storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"), storeProfileData.optJSONObject("whatsAppVO").optString("title"), storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                    } else if (chatType == 3) {
                        if (checkLoginAndRegState())
                            doTask(28);
                    }
                }
                break;
            case R.id.wishlist_bottom_layout: //商品详情底部收藏按钮，加入wishlist
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Wish");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // wishlist_bottom_layout falls into here after its own tracking event, so all three
            // ids share the same add-to-wishlist handling.
            case R.id.product_fav_btn:
            case R.id.wishlist_layout:
                if (checkLoginAndRegStateFinsh() && data != null) {
                    updateAdd2Wishlist();
                } else {
                    // This is set both when login fails and when data is still null.
                    requestCode = 10001;
                }
                break;
            case R.id.im_layout:
                SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "StoreInfoIM");
            // im_layout falls into here after its own event, so it sends both StoreInfoIM and
            // ContactSellerClick. The chatType handling matches seller_layout.
            case R.id.whatsapp_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ContactSellerClick_page", "商品详情页");
                    SensorsDataAPI.sharedInstance(this).track("ContactSellerClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (storeProfileData != null) {
                    int chatType = storeProfileData.optInt("chatType");
                    if (chatType == 2) {
                        if (isValidContext(this))
                            new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.open_whatsapp_msg)).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!AppUtil.isNull(storeProfileData))
                                        if (!AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO")))
                                            openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"), storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"), storeProfileData.optJSONObject("whatsAppVO").optString("title"), storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                    } else if (chatType == 3) {
                        if (checkLoginAndRegState())
                            doTask(28);
                    }
                }
                break;
            case R.id.view_store_txt://查看店铺
                if (data != null) {
                    openViewStore();
                }
                break;
            case R.id.navi_title_last_layout://推荐
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "RecommendItems");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The tab numbers follow the tracking labels: 1 Product, 2 Feedbacks, 3
                // Description, 4 RecommendItems. updateContentUI runs before switchUI in every tab
                // case.
                headType = 4;
                updateContentUI();
                switchUI();
                break;
            case R.id.navi_title_right_layout://描述
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Description");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 3;
                updateContentUI();
                switchUI();
                break;
            case R.id.product_desc_all_txt:
            case R.id.product_desc_layout:
            case R.id.product_features_details_txt:
                // The Description event is sent only once product data has loaded, but the tab
                // still switches when it has not.
                if (!AppUtil.isNull(data)) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "Description");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If the description tab is already showing, the content is not rebuilt.
                if (headType == 3) {
                    break;
                }
                headType = 3;
                updateContentUI();
                switchUI();
                break;

            case R.id.add_to_cart_btn:
                // Both buy buttons do nothing until data, its buyBtn object and productSkuData are
                // all present. When canBuy is false, the server's errorMsg is shown instead.
                if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("buyBtn")) || AppUtil.isNull(productSkuData)) {
                    break;
                }
                if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                    isFromPressCart = true;
                    createOrderFrom = 2;
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "AddToCart");
                    if (!isLogin()) {
                        AppUtil.setSensor2Register("ProductDetail");
                    }
                    if (checkLoginAndRegStateFinsh()) {
                        showPopView = true;
                        showBuyPopView();
                    }
                } else {
                    toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                }
                break;
            case R.id.product_buy_now_btn://购买
                if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("buyBtn")) || AppUtil.isNull(productSkuData)) {
                    break;
                }
                if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                    createOrderFrom = 1;
                    isFromPressCart = false;
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "BuyNow");
                    if (!isLogin()) {
                        AppUtil.setSensor2Register("ProductDetail");
                    }
                    if (checkLoginAndRegStateFinsh()) {
                        showPopView = true;
                        showBuyPopView();
                    }
                } else {
                    toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                }
                break;

            case R.id.product_comments_txt:
            case R.id.feedback_view_all_txt:
            case R.id.feedback_layout:
                if (product != null) {
                    try {
                        JSONObject props = new JSONObject();
                        // feedback_view_all_txt reports "FeedbackViewAll", and the other two ids
                        // report "NewFeedbackViewAll".
                        props.put("ProductDetailsButtonClick_ClickPosition", v.getId() == R.id.feedback_view_all_txt ? "FeedbackViewAll" : "NewFeedbackViewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (productRatingData != null) {
                        // jumpType 2 opens the server-supplied web page. Any other value opens the
                        // native feedback list for this product id. Nothing opens while
                        // productRatingData is null.
                        if (productRatingData.optInt("jumpType") == 2) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("url", productRatingData.optString("jumpUrl"));
                            openWebView(map);
                        } else
                            open(FeedBackLT.class, "id", product.optString("id"));
                    }
                }
                break;

            case R.id.see_more_txt1:
                if (data != null) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "SellerRecommendations-viewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The flag is written into data itself before serialising, so the key stays in
                    // data after this screen opens the list. 2 marks the seller-recommendation
                    // list and 1 the general one.
                    addKeyValue2JsonObject(data, "assumeType", 2);
                    open(ProductDTMightLikeNew.class, "data", data.toString());
                }
                break;
            case R.id.see_more_txt:
                if (data != null) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "RecommendViewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addKeyValue2JsonObject(data, "assumeType", 1);
                    open(ProductDTMightLikeNew.class, "data", data.toString());
                }
                break;

            case R.id.navi_title_left_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Product");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 1;
                updateContentUI();
                switchUI();
                break;
            case R.id.navi_title_center_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Feedbacks");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 2;
                updateContentUI();
                switchUI();
                break;
            case R.id.iv_navi_left:
                // This flag is consumed once: it is cleared, the app cache is cleared, and the
                // user goes to the main screen instead of simply going back.
                if (getSp("LoginSuccessBackProduct", false)) {
                    setSp("LoginSuccessBackProduct", false);
                    App.INSTANCE.clearCache();
                    goMain();
                } else
                    goBack();
                break;

            case R.id.count_down_fl:
                if (data != null && !AppUtil.isNull(data.optJSONObject("promotionalTips"))) {
                    // Only type 1 opens a web page. The banner event is still sent for every type
                    // whenever promotionalTips exists.
                    if (data.optJSONObject("promotionalTips").optInt("type") == 1) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", data.optJSONObject("promotionalTips").optString("title"));
                        map.put("url", data.optJSONObject("promotionalTips").optString("url"));
                        map.put("orderFrom", "Other_FromProductDT_FromBanner");
                        openWebView(map);
                    }
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "ProductDetailsBanner");
                }
                break;
            case R.id.coupon_layout_all:
                SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Coupons");
                // A new coupon dialog is built on each tap, with the current storeId and
                // freeShipTipList. closeDialog clears the reference.
                mDialogCoupons = new DialogCoupons2(INSTANCE, null, storeId, freeShipTipList);
                mDialogCoupons.setCouponListener(new DialogCoupons2.CouponListener() {
                    @Override
                    public void onGetCoupon(int position, JSONObject couponObj) {
                        SensorsUtil.track("CouponsPageClick", "CouponsPageClick_ButtonName", "GetItNow");//领取优惠券
                        // The coupon is remembered before request 19 is sent with its id.
                        selectStoreCouponData = couponObj;
                        executeWeb(19, null, couponObj.optLong("id"));
                    }

                    @Override
                    public void closeDialog() {
                        mDialogCoupons = null;
                    }

                    @Override
                    public void notLogin() {
                        if (!isLogin()) {
                            AppUtil.setSensor2Register("ProductDetail");
                        }
                        // The result is ignored. The call is made only for its login/registration
                        // prompt.
                        checkLoginAndRegStateFinsh();
                    }
                });
                if (isValidContext(this))
                    mDialogCoupons.show();
                break;
            case R.id.freeship_layout_all:
                if (AppUtil.isNull(freeShipTipList)) {
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "FreeShipping");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is built once, with the list and title present at the first tap, and
                // later taps reuse it.
                if (mDialogFreeShip == null)
                    mDialogFreeShip = new DialogFreeShip(INSTANCE, null, freeShipTipList, freeShipTitle);
                if (isValidContext(this))
                    mDialogFreeShip.show();
                break;
            case R.id.service_tip_main_layout:
            case R.id.product_service_tip_layout:
                if (AppUtil.isNull(serviceTipList)) {
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "ServiceCommitment");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Service and buyer-protection taps share one dialog instance. Whichever opens
                // first builds it with both lists as they are at that moment.
                if (mDialogServiceAndBuyerTip == null)
                    mDialogServiceAndBuyerTip = new DialogServiceAndBuyerTip(INSTANCE, null, buyerProtectionList, serviceTipList);
                if (isValidContext(this))
                    mDialogServiceAndBuyerTip.show();
                break;
            case R.id.buyer_protection_more_sup_img:
            case R.id.buyer_protection_main_layout:
            case R.id.buyer_protection_tip_layout:
                if (AppUtil.isNull(buyerProtectionList)) {
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "BuyerProtection");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mDialogServiceAndBuyerTip == null)
                    mDialogServiceAndBuyerTip = new DialogServiceAndBuyerTip(INSTANCE, null, buyerProtectionList, serviceTipList);
                if (isValidContext(this))
                    mDialogServiceAndBuyerTip.show();
                break;
            case R.id.free_shipping_main_new:
            case R.id.shipping_main_layout:
                if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("shippingInfo292"))) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "FreeShipping");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // viewDest is read from shippingInfo292 without its own check, so this path
                    // expects the server to always send it alongside shippingInfo292.
                    mDialogProductLogisticNew = new DialogProductLogisticNew(this, data, data.optJSONObject("shippingInfo292"), data.optJSONObject("shippingInfo292").optJSONObject("viewDest").optString("value"));
                    if (isValidContext(this))
                        mDialogProductLogisticNew.show();
                }
                break;
            case R.id.shipping_fee_layout:
                if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("shippingFeeTip"))) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "ShippingFee");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The last two arguments are an empty destination and true. The activity
                    // itself is passed as the ViewDestListener.
                    mDialogProductLogistic = new DialogProductLogistic(this, this, data.optJSONObject("shippingFeeTip"), data.optJSONObject("shippingFeeTip").optJSONArray("shippingFeeInfo"), "", true);
                    if (isValidContext(this))
                        mDialogProductLogistic.show();
                }
                break;
            case R.id.fbk_layout:
                if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("descLink"))) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "FbkGuide");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("url", data.optJSONObject("descLink").optString("descLink"));
                    openWebView(map);
                }
                break;
            case R.id.question_layout:
                if (!AppUtil.isNull(product)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", product.optString("productQaTitle"));
                    map.put("url", product.optString("productQaForAsk"));
                    map.put("moreType", 2);
                    openWebView(map);
                }
                break;
            case R.id.product_customer_question_txt:
                if (!AppUtil.isNull(product)) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "Questions");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", product.optString("productQaTitle"));
                    map.put("url", product.optString("productQaUrl"));
                    map.put("moreType", 2);
                    openWebView(map);
                }
                break;
            case R.id.iv_product_navi_share:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Share");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "商品详情页");
                    showShareDialog(100, product.optLong("id"), product.optString("mUrl"), mImagePager);
                }
                break;
            case R.id.iv_product_navi_more:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "More");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProductDTPop pop = new ProductDTPop(this, this);
                if (!pop.isShowing())
                    pop.showAsDropDown(v);
                break;
            case R.id.ll_more_discount:
                // The dialog is created once with the first non-null mocCutInfo and reused
                // afterwards.
                if (AppUtil.isNull(mocCutInfo)) {
                    break;
                }
                if (mMoreDiscountDialog == null) {
                    mMoreDiscountDialog = new MoreDiscountDialog(this, mocCutInfo);
                }
                if (isValidContext(this))
                    mMoreDiscountDialog.show();
                break;
            case R.id.iv_product_navi_home:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Home");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // MainActivity is opened first, and then every activity tracked by tTaskManager is
                // closed, which leaves the main screen on top.
                open(MainActivity.class, "isFromProductDT", true, true);
                tTaskManager.closeAllActivity();
                break;
            case R.id.product_sub_title_txt:
                // A null product and a blank subTitleTarget are treated the same way: the tap does
                // nothing.
                String url = product != null ? product.optString("subTitleTarget") : "";
                if (StringUtils.isBlank(url)) {
                    break;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", product.optString("subTitle"));
                map.put("url", url);
                openWebView(map);
                break;
            case R.id.conn_failed_img:
                // Retry after a failed load. The layout is shown again before task 17 reloads the
                // product, and the store introduction is hidden again. Requests 22 and 23 are sent
                // after that task is started.
                if (isNetOk()) {
                    hideViewId(R.id.conn_failed_img, true);
                    showViewById(R.id.product_main_layout);


                    doTask(17);
                    hideViewWithHeaderById(mHeaderView, R.id.store_introduce, false);

                    executeWeb(22, null);
                    executeWeb(23, null);

                } else {
                    toast(NET_WORK_UNABLE);
                    hideViewId(R.id.product_main_layout, true);
                    showViewById(R.id.conn_failed_img);
                }
                break;
        }
        // This runs for every click, including cases that broke out early because data or login
        // was missing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
