package com.jaldalio.lite.t.m0;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.android.util.AppUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.gesture.TouchListener;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener,
        ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener,
        DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener,
        ITimerListener, RecycleViewExposureTrack.ItemExposeListener,
        ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {
    FrameLayout mRootView;


    private JSONObject data;
    private long selectSkuObjectQuantity;
    private TextView productSelectSkuTxt;


    private boolean showPopView;
    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();;
    private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
    private JSONArray skuAttributeSet;
    private JSONObject product;
    private JSONObject productSkuData;
    private JSONObject selectSkuObject;
    private JSONArray transportationTypeList;
    private JSONObject selectTransportationType;
    private boolean isFromPressCart;
    private View view;
    private View productPopBlankView;
    private View popView;
    private int selectSkuFlag;
    private TextView popPriceTxt;
    private TextView numTxt;
    /**
     * Handles every control in the SKU pop view. Only the blank area, the close button and a
     * confirm that passes every check reach the closing animation at the bottom; the other
     * branches return early.
     */
    private View.OnClickListener popviewBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 空白区域 关闭按钮
            if (v.getId() == R.id.product_pop_blank_view || v.getId() == R.id.close_btn) {
                // With no SKU chosen the selector label shows the bold orange prompt; otherwise it
                // shows the chosen SKU's productSKUKeyShow text in plain gray.
                if (AppUtil.isNull(selectSkuObject)) {
                    addTextViewWithStringId(productSelectSkuTxt, R.string.product_detail_select);
                    productSelectSkuTxt.getPaint().setFakeBoldText(true);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    productSelectSkuTxt.getPaint().setFakeBoldText(false);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
                    productSelectSkuTxt.setText(selectSkuObject.optString("productSKUKeyShow"));
                }

            }

            // 确认购买按钮
            else if (v.getId() == R.id.product_confirm_buy_btn) {
                // The label is refreshed before validation, so it is updated even when the confirm
                // is rejected below.
                if (AppUtil.isNull(selectSkuObject)) {
                    addTextViewWithStringId(productSelectSkuTxt, R.string.product_detail_select);
                    productSelectSkuTxt.getPaint().setFakeBoldText(true);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    productSelectSkuTxt.getPaint().setFakeBoldText(false);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
                    productSelectSkuTxt.setText(selectSkuObject.optString("productSKUKeyShow"));
                }

                // 请选择sku这种情况
                if (skuBtnArrayContainers.size() > 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
                    List<String> attr = new ArrayList<>();

                    // With nothing selected, every attribute name is listed.
                    if (selectSkuBtns.size() == 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
                        for (int i = 0; skuAttributeSet != null && i < skuAttributeSet.length(); i++) {
                            attr.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
                        }
                    } else {
                        for (int i = 0; skuAttributeSet != null && i < skuAttributeSet.length(); i++) {
                            // 只列出还没有选中的属性
                            boolean selected = false;
                            for (String key : selectSkuBtns.keySet()) {
                                // A selected button covers an attribute when its skuAttributeId
                                // equals that attribute's attriId.
                                if (selectSkuBtns.get(key).obj.optString("skuAttributeId").equals(skuAttributeSet.optJSONObject(i).optString("attriId"))) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (!selected) {
                                attr.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
                            }
                        }
                    }

                    // At most three names are shown. With five unselected attributes A to E, the
                    // toast reads "A,B & C".
                    if (attr.size() != 0) {
                        if (attr.size() == 1) {
                            toast(String.format("%s %s", id2String(R.string.product_detail_please_select), attr.get(0)));
                        } else if (attr.size() == 2) {
                            toast(String.format("%s %s & %s", id2String(R.string.product_detail_please_select), attr.get(0), attr.get(1)));
                        } else {
                            toast(String.format("%s %s,%s & %s", id2String(R.string.product_detail_please_select), attr.get(0), attr.get(1), attr.get(2)));
                        }
                    }
                    // Each early return records the click itself because the tracking call at the
                    // end is skipped.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 提示 请选择sku
                else if (AppUtil.isNull(selectSkuObject)) {
                    toast(id2String(R.string.product_detail_please_select_sku));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 还没拿到productSkuData
                else  if (AppUtil.isNull(productSkuData)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 这种情况提示 请选择物流方式
                else if (!AppUtil.isNull(transportationTypeList) && AppUtil.isNull(selectTransportationType) &&
                        productSkuData.optInt("fbkValue") != 1) {
                    toast(id2String(R.string.product_detail_select_logistics_methods));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 来自加入购物车按钮
                else if (isFromPressCart) {
                    doTask(14);
                }

                else {
                    // The flag is set before task 27 starts.
                    selectSkuFlag = 2;
                    doTask(27);
                }
            } else if (v.getId() == R.id.tv_add) { //数量加
                String numStr = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numStr)) {
                    long tempNum = Long.parseLong(numStr);
                    // Incrementing stops once the shown count equals selectSkuObjectQuantity.
                    if (tempNum == selectSkuObjectQuantity) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    tempNum += 1;
                    numTxt.setText("" + tempNum);
                    // The price is recomputed only when a wholesale price ladder exists. The count
                    // is read back from the text view as an int.
                    if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
                        compareCountPrice(Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tv_reduce) {    //数量减
                String numStr = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numStr)) {
                    long tempNum = Long.parseLong(numStr);
                    // Decrementing stops once the count equals minimumQuantity.
                    if (tempNum == data.optLong("minimumQuantity")) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    tempNum -= 1;
                    numTxt.setText("" + tempNum);
                    if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
                        // The long count is cast to int for the ladder lookup.
                        compareCountPrice((int) tempNum, popPriceTxt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tv_num) {    //数量输入框
                // With no SKU chosen, the dialog gets a quantity of 0 and an empty quantity label.
                final EnterQuantityAlert alert = new EnterQuantityAlert(ProductDTNew.this, ProductDTNew.this, selectSkuObject != null ? selectSkuObject.optLong("quantity") : 0
                        , data.optLong("minimumQuantity"), selectSkuObject != null ? selectSkuObject.optString("quantityShow") : "");
                if (isValidContext(ProductDTNew.this)) {
                    alert.show();
                    // The keyboard is requested 200 ms after show so that the dialog is on screen
                    // first.
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alert.showKeyboard();
                        }
                    }, 200);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.product_img) {
                // The zoom viewer is given the big SKU image first, then the SKU image, then the
                // product's productImg0. The index is always 0 because only one image is passed.
                Map<String, Object> extras = new HashMap<>();
                extras.put("isShowViewDesc", true);
                if (!AppUtil.isNull(selectSkuObject)) {
                    final String skuBigImg = selectSkuObject.optString("skuImageBig");
                    final String skuImg = selectSkuObject.optString("skuImage");
                    if (StringUtils.isNotBlank(skuBigImg)) {
                        extras.put("data", skuBigImg);
                        extras.put("selectedIndex", 0);
                    } else if (StringUtils.isNotBlank(skuImg)) {
                        extras.put("data", skuImg);
                        extras.put("selectedIndex", 0);
                    } else {
                        extras.put("data", product.optString("productImg0"));
                        extras.put("selectedIndex", 0);
                    }
                } else {
                    extras.put("data", product.optString("productImg0"));
                    extras.put("selectedIndex", 0);
                }
                openWithNoAnim(PhotoZoomPagerT.class, 800, extras);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The dim overlay fades out at once. After 200 ms the pop view slides out, and
            // showPopView is cleared before showBuyPopView runs.
            productPopBlankView.setAnimation(AnimationUtils.loadAnimation(ProductDTNew.this, R.anim.fade_out));
            productPopBlankView.setVisibility(View.GONE);

            popView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Animation popCancelAnimation = AnimationUtils.loadAnimation(ProductDTNew.this, R.anim.push_bottom_out);
                    popView.startAnimation(popCancelAnimation);
                    showPopView = false;
                    showBuyPopView();
                }
            }, 200);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


}
