package com.jaldalio.lite.t.m0;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.gesture.TouchListener;
import com.facebook.appevents.AppEventsConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.dialog.DialogCoupons2;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.user.VerifyMobileT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product detail screen. doTask builds the HTTP call for each integer task id, and taskDone
 * handles that id's result. Tasks 17, 22, 23, 24, 25 and 26 store start times that taskDone uses
 * to log elapsed milliseconds.
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener,
        ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener,
        DialogProductLogistic.ViewDestListener, ScreenAutoTracker,
        TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {
    TextView cartAmountTxt;
    Button add2CartBtn1;
    ImageView tagCartImg;
    ImageView tagConfirmImg;
    RecyclerView mRecyclerView;
    private JSONArray ratingDatas;
    private JSONObject productRatingData;
    private JSONObject productSkuData;
    private JSONArray productSKUList;
    private JSONArray skuAttributeSet;
    private JSONArray transportationTypeList;
    private String defaultTransportationType;
    private JSONObject sizeData;
    private JSONArray sizeMetaData;
    private ImageView tagImg;
    private TextView tagTxt;
    private String orderFrom;
    private TextView numTxt;
    private int selectSkuFlag;
    private JSONObject data;
    private boolean hasAdded2Cart;
    private boolean haveMore;
    private boolean isFollowed;
    private boolean isStep4;
    private boolean loadMore;
    private DialogCoupons2 mDialogCoupons;
    private View mHeaderView;
    private JSONArray mightLikeDatas;
    private JSONObject product;
    private JSONObject productSKUMapData;
    private JSONArray recommededProductFromStoreList;
    private JSONArray recommededProductList;
    private JSONObject selectSkuObject;
    private JSONObject selectStoreCouponData;
    private JSONObject selectTransportationType;
    private long startTime1;
    private long startTime2;
    private long startTime3;
    private long startTime4;
    private long startTime5;
    private long startTime6;
    private long storeId;
    private JSONObject storeProfileData;
    private JSONObject tipsData;
    private List<Long> fbkSkuIdList = new ArrayList<Long>();

    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        if (10 == taskId) {
            return HttpService.getProductDetail((String) args[0], (String) args[1], (String) args[2]);
        } else if (11 == taskId) {
            // product can still be null here, in which case id 0 is sent. 12, 15 and 21 use the
            // same guard.
            return HttpService.collectProduct(null == product ? 0 : product.optLong("id"), "ProductDetail");
        } else if (12 == taskId) {
            return HttpService.unCollectProduct(null == product ? 0 : product.optLong("id"));
        } else if (13 == taskId) {
            // Dereferences product without a guard, so product must already be set.
            return HttpService.getStoreInfo(product.optString("sellerId"), "");
        } else if (14 == taskId) {
            return HttpService.addProductToCart(addProduct2CartArg());
        } else if (15 == taskId) {
            return HttpService.assumeLike(1, 1, null == product ? 0 : product.optLong("id"), 6);
        } else if (17 == taskId) {
            startTime1 = System.currentTimeMillis();
            return HttpService.getProductDetailInfo(getProductDetailArg());
        } else if (18 == taskId) {
            return HttpService.queryAllCoupons(storeId);
        } else if (19 == taskId) {
            return HttpService.fetchStoreCoupon((Long) args[0], "ProductDetailsL");
        } else if (20 == taskId) {
            HashMap<String, Object> paramters = new HashMap<String, Object>();
            paramters.put("storeId", storeId);
            // isFollowed picks the endpoint: true follows the store, false unfollows it. It must
            // hold the wanted state before task 20 runs.
            return HttpService.doHttp(isFollowed ? "StorePortal/collectStore" : "StorePortal/unCollectStore", paramters);
        } else if (21 == taskId) {
            return HttpService.assumeLike(2, 1, null == product ? 0 : product.optLong("id"), 6);
        } else if (22 == taskId) {
            startTime2 = System.currentTimeMillis();
            return HttpService.getProductDetailSKU(getIntentString("selectedProductId"));
        } else if (23 == taskId) {
            startTime3 = System.currentTimeMillis();
            return HttpService.getProductDetailStoreInfo(getIntentString("selectedProductId"));
        } else if (24 == taskId) {
            startTime4 = System.currentTimeMillis();
            return HttpService.queryProductDetailRating(getIntentString("selectedProductId"));
        } else if (25 == taskId) {
            startTime5 = System.currentTimeMillis();
            return HttpService.getFloatingLayer(1);
        } else if (26 == taskId) {
            startTime6 = System.currentTimeMillis();
            int page = 1;
            // Pages hold 30 items, so the next page follows from what is already loaded: 60 loaded
            // gives page 3. A first load, or one with haveMore false, always asks for page 1.
            // haveMore is false after a short page, so a partial page is never requested twice.
            if (loadMore && haveMore && mightLikeDatas != null) {
                page = mightLikeDatas.length() / 30 + 1;
            }
            return HttpService.productDetailAssumeLike(11, page, product.optLong("storeId"), getIntentString("selectedProductId"), 30);
        } else if (27 == taskId) {
            return HttpService.preCheckOut();
        } else if (28 == taskId) {
            return HttpService.createChatFrame(storeId + "");
        }
        return super.doTask(taskId, args);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // These run for every result, success or failure, before the null check. The shimmer
        // placeholders and loading footer are cleared even when the request failed.
        taskRunning = false;
        hideViewId(R.id.shimmer_bg_img, true);
        hideViewId(R.id.shimmer_light_img, true);
        hideViewId(R.id.product_detail_bottom_mask, true);
        RecyclerViewStateUtils.setFooterViewState(ProductDTNew.this, mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
        // A null result only shows the default error. It returns before super.taskDone.
        if (null == result) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (10 == taskId) {
                if (null == orderFrom) orderFrom = "";
                final Map<String, Object> intentData = new HashMap<>();
                // Opens a new instance of this same screen with the fetched payload.
                intentData.put("data", (String) result.payload);
                intentData.put("orderFrom", orderFrom);
                open(ProductDTNew.class, intentData);
            } else if (13 == taskId) {
                setSp("STORE_INTENT_DATA", (String) result.payload);
                open(StoreDT.class);
            } else if (14 == taskId) {
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                Bundle parameters = new Bundle();
                // The same USD price is reported to Facebook, Firebase and Sensors.
                parameters.putString("fb_currency", "USD");
                App.getInstance().getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, jsonObject.optDouble("usdPrice"), parameters);

                Bundle facebookParameters = new Bundle();
                facebookParameters.putDouble(FirebaseAnalytics.Param.VALUE, jsonObject.optDouble("usdPrice"));
                facebookParameters.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                App.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.ADD_TO_CART, facebookParameters);

                HashMap<String, Object> map = new HashMap<>();
                map.put("ClientFacebookTransdata_Process", "addtocart");
                map.put("ClientFacebookTransdata_Productid", product.optLong("id"));
                map.put("ClientFacebookTransdata_Amount", jsonObject.optDouble("usdPrice"));
                SensorsUtil.track("ClientFacebookTransdata", map);
                hideView(tagConfirmImg, true);
                setSp("SKUConfirmClicked", true);
                // isStep4 makes the cart guide step show at most once per screen instance.
                if (isShowNativeUserGuide(getUserGuideData()) && !isStep4) {
                    isStep4 = true;
                    if (!getSp("productCartClicked", false)) {
                        showView(tagCartImg);
                        displayGifWithGlide(this, tagCartImg, getUserGuideData().optString("cartImgUrl"));
                    } else {
                        hideView(tagCartImg, true);
                    }
                    if (StringUtils.isNotBlank(getUserGuideData().optString("cartAlertMessage"))) {
                        toast2(getUserGuideData().optString("cartAlertMessage"), 3);
                    } else {
                        toast2(id2String(R.string.product_detail_item_added_to_cart), 3);
                    }
                } else {
                    hideView(tagCartImg, true);
                    rotateOnXCoordinate(false);
                }

                // The cart count comes from the shoppingCartGroup array in the add-to-cart
                // response.
                JSONArray jsonArray = AppUtil.toJsonObject((String) result.payload).optJSONArray("shoppingCartGroup");
                setSp("SP_CART_COUNT", "" + calcCartCount(jsonArray));

                hasAdded2Cart = true;
                updateHasAdded2CartUI();
                for (int i = 0; (null != jsonArray) && i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    for (int j = 0; j < jsonObject1.optJSONArray("items").length(); j++) {
                        if (jsonObject1.optJSONArray("items").optJSONObject(j).optLong("skuId")
                                == (AppUtil.isNull(selectSkuObject) ? 0 : selectSkuObject.optLong("id"))) {
                            addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), selectSkuObject.optString("id"), true);
                        }
                    }
                }
                // Persists the in-cart SKU map after the loop above has updated it.
                setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
                String countText = getSp("SP_CART_COUNT", "0");
                // "0" hides the badge. Counts above 9 switch to the oval background, which fits
                // two digits. parseInt expects the stored count to be numeric.
                if ("0".equals(countText)) {
                    hideView(cartAmountTxt, false);
                } else {
                    showView(cartAmountTxt);
                    cartAmountTxt.setText(countText);
                    if (Integer.parseInt(countText) > 9) {
                        cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
                    } else {
                        cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
                    }
                }
            } else if (15 == taskId) {
                hideViewWithHeaderById(mHeaderView, R.id.progress_round_img1, true);
                recommededProductList = AppUtil.toJsonArray((String) result.payload);
                updateMightLikeLayout();
            } else if (21 == taskId) {
                recommededProductFromStoreList = AppUtil.toJsonArray((String) result.payload);
                updateMightLikeLayout1();
            } else if (17 == taskId) {
                data = AppUtil.toJsonObject((String) result.payload);
                ALog.i("接口getProductDetailInfo访问的时间是: " + (System.currentTimeMillis() - startTime1));
                // Products that cannot be distributed redirect to search. None of the follow-up
                // requests below are issued.
                if (!data.optBoolean("isCanDistribution")) {
                    open(SearchResultT.class, "isCantDistribution", true, true);
                    return;
                }
                initProductDT();
                updateBottomUI();
                initCouponsLayout();

                // Once the detail is in, it triggers ratings (24), the two recommendation lists
                // (15, 21), the floating layer (25) and the might-like list (26).
                executeWeb(24, null);
                if (isShowNativeUserGuide(getUserGuideData()) && !getSp("productDtScrolled", false)) {
                    showViewWithHeaderById(mHeaderView, R.id.guide_view_layout);
                    if (StringUtils.isNotBlank(getUserGuideData().optString("productImgUrl"))) {
                        showView(tagImg);
                        displayGifWithGlide(this, tagImg, getUserGuideData().optString("productImgUrl"));
                    } else {
                        hideView(tagImg, true);
                    }
                    if (StringUtils.isNotBlank(getUserGuideData().optString("productAlertMessage"))) {
                        showView(tagTxt);
                        tagTxt.setText(getUserGuideData().optString("productAlertMessage"));
                    } else {
                        hideView(tagTxt, true);
                    }
                } else {
                    hideViewWithHeaderById(mHeaderView, R.id.guide_view_layout, true);
                }
                executeWeb(15, null);
                executeWeb(21, null);
                executeWeb(25, null);
                executeWeb(26, null);
            } else if (18 == taskId) {

            } else if (19 == taskId) {
                // Marks the chosen coupon as fetched so the open dialog redraws it that way.
                addKeyValue2JsonObject(selectStoreCouponData, "fetched", true);
                if (null != mDialogCoupons) {
                    mDialogCoupons.refreshDialog();
                }
                toast(getResources().getString(R.string.success_coupon_txt));
            } else if (22 == taskId) {
                ALog.i("接口getProductDetailSKU访问的时间是: " + (System.currentTimeMillis() - startTime2));
                hideViewId(R.id.progress_round_sku_img, true);
                showView(add2CartBtn1);

                productSkuData = AppUtil.toJsonObject((String) result.payload);
                productSKUList = productSkuData.optJSONArray("productSKU");
                skuAttributeSet = productSkuData.optJSONArray("skuAttributeSet");
                transportationTypeList = productSkuData.optJSONArray("transportationTypeSelect");
                defaultTransportationType = productSkuData.optString("defaultShowTransportationType");
                productSKUMapData = productSkuData.optJSONObject("productSkuMap");
                // A transport option is auto-selected only when exactly one exists.
                if (!AppUtil.isNull(transportationTypeList) && transportationTypeList.length() == 1) {
                    selectTransportationType = transportationTypeList.optJSONObject(0);
                }
                // When a per-transport SKU map exists, it replaces the plain SKU list with the
                // entry for the default transportation type. A missing key leaves productSKUList
                // null.
                if (!AppUtil.isNull(productSKUMapData)) {
                    productSKUList = productSKUMapData.optJSONArray(defaultTransportationType);
                }
                JSONArray array = productSkuData.optJSONArray("fbkSkuIdList");
                fbkSkuIdList.clear();
                for (int i = 0; null != array && i < array.length(); i++) {
                    fbkSkuIdList.add(array.optLong(i));
                }
                // With no attribute set there is nothing to choose, so the first SKU is
                // preselected.
                if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList)) {//有可能只有一个sku
                    selectSkuObject = productSKUList.optJSONObject(0);
                }
                sizeData = productSkuData.optJSONObject("sizeData");
                // Only the first key the iterator yields is used for the size table. Other keys
                // are ignored.
                if (sizeData != null && sizeData.length() > 0) {
                    Iterator<String> keys = sizeData.keys();
                    if (keys.hasNext()) {
                        String keyValue = keys.next();
                        sizeMetaData = sizeData.optJSONArray(keyValue);
                    }
                }
                initFeaturesDetails();
                // The flag is removed before the click is replayed, so add-to-cart reruns once
                // after the SKU data has loaded.
                if (getSp("isCountryInfoDiff", false)) {
                    removeSp("isCountryInfoDiff");
                    add2CartBtn1.performClick();
                }
            } else if (23 == taskId) {
                ALog.i("接口getProductDetailStoreInfo访问的时间是: " + (System.currentTimeMillis() - startTime3));

                hideViewWithHeaderById(mHeaderView, R.id.progress_round_img, true);
                showViewWithHeaderById(mHeaderView, R.id.store_introduce);

                storeProfileData = AppUtil.toJsonObject((String) result.payload);
                initStoreProfile();
                initFreeShipLayout();
                initStoreImIcon();
            } else if (24 == taskId) {
                ALog.i("接口queryProductDetailRating访问的时间是: " + (System.currentTimeMillis() - startTime4));

                productRatingData = AppUtil.toJsonObject((String) result.payload);
                ratingDatas = productRatingData.optJSONArray("ratingList");
                initDetailReviews();
            } else if (25 == taskId) {
                ALog.i("接口getFloatingLayer访问的时间是: " + (System.currentTimeMillis() - startTime5));

                tipsData = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(tipsData)) {
                    openTips();
                }
            } else if (26 == taskId) {
                ALog.i("接口getFloatingLayer访问的时间是: " + (System.currentTimeMillis() - startTime6));

                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // A fresh load replaces the list and load-more appends to it. haveMore stays true
                // only while a full page of 30 comes back.
                if (!loadMore) {
                    mightLikeDatas = datas;
                } else {
                    if (null == mightLikeDatas) {
                        mightLikeDatas = new JSONArray();
                    }
                    for (int i = 0; null != datas && i < datas.length(); i++) {
                        mightLikeDatas.put(datas.optJSONObject(i));
                    }
                }
                int size = mightLikeDatas == null ? 0 : mightLikeDatas.length();
                haveMore = datas.length() >= 30;
                if (size == 0) {
                    hideViewWithHeaderById(mHeaderView, R.id.ll_hot_shop, true);
                } else {
                    showViewWithHeaderById(mHeaderView, R.id.ll_hot_shop);
                }
                loadMightLikeDatas();
                // Returns before super.taskDone.
                return;
            } else if (taskId == 27) {
                // Flag 1 checks out a quantity of 1. Flag 2 reads the quantity field, where empty
                // means 1. Any other flag does nothing. Long.parseLong throws on non-numeric text.
                switch (selectSkuFlag) {
                    case 1:
                        updateData2Checkout(1);
                        break;
                    case 2:
                        if (null != numTxt) {
                            String s = numTxt.getText().toString();
                            updateData2Checkout(StringUtils.isNotEmpty(s) ? Long.parseLong(s) : 1);
                        }
                        break;
                }
            } else if (taskId == 28) {
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                // Chat opens only when product has loaded. Otherwise the reply is dropped.
                if (!AppUtil.isNull(product)) {
                    JSONObject productData = new JSONObject();
                    addKeyValue2JsonObject(productData, "productImageUrl", product.optString("productImg0"));
                    addKeyValue2JsonObject(productData, "productName", product.optString("productName"));
                    addKeyValue2JsonObject(productData, "productNo", product.optString("productNo"));
                    addKeyValue2JsonObject(productData, "productId", getIntentString("selectedProductId"));
                    final Map<String, Object> intentData = new HashMap<>();
                    intentData.put("data", data);
                    intentData.put("productData", productData);
                    open(JaldalioChatT.class, intentData);
                }
            }
        } else {
            if (14 == taskId) {
                if (!AppUtil.isNull(result.rawJson)) {
                    // Failures with failtype "11" are not shown as a toast.
                    if (!"11".equals(result.rawJson.optString("failtype"))) {
                        toast(result.returnMsg);
                    }
                }
            } else if (19 == taskId || 28 == taskId) {
                toast(result.returnMsg);
            } else if (25 == taskId) {

            } else if (-199 == taskId || -1099 == taskId) {

            } else if (27 == taskId) {
                // A failed pre-checkout that carries an obj opens phone verification with request
                // code 10003 and the returned phone. It skips super.taskDone.
                if (null != result && !AppUtil.isNull(result.rawJson)) {
                    JSONObject obj = result.rawJson.optJSONObject("obj");
                    if (obj != null) {
                        open(VerifyMobileT.class, 10003, "phone", obj.optString("phone"));
                    }
                }
                return;
            } else {
                // If the detail or SKU load fails, the main layout is replaced by the
                // connection-failed image.
                if (17 == taskId || 22 == taskId) {
                    hideViewId(R.id.progress_round_sku_img, true);
                    hideViewId(R.id.product_main_layout, true);
                    showViewById(R.id.conn_failed_img);
                }
                toast(result.returnMsg);
            }
        }
        // Only paths that do not return early reach the parent handler. Those early returns are a
        // null result, a non-distributable product on 17, a successful 26 and a failed 27.
        super.taskDone(taskId, result);
    }

}
