/*
 * Shows one order's details from the JSON passed in the "data" extra and handles the actions on
 * that order. onCreate parses that JSON into the data field and starts web action 2, which loads
 * the cities of the shipping country. When that reply arrives, taskDone resolves the city name,
 * fills the text views, builds the action buttons and reads the fee breakdown from the order's
 * snapshot. If the snapshot holds no breakdown, action 1 reloads the whole order and fills the
 * price rows from that reply. The data field is read by every handler, and onActivityResult
 * changes it in place before the buttons are rebuilt.
 */
package com.jaldalio.lite.t.m3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.MyButton;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.sub.InputT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 订单列表-->订单详情
 */
public class OrderDT extends BaseT implements View.OnClickListener {

    /**
     * Order JSON parsed from the "data" extra. doTask, taskDone, the click handlers and
     * onActivityResult all read it, and onActivityResult writes flags back into it.
     */
    private JSONObject data;

    /**
     * GifImageView
     */
    GifImageView mProductImg;

    TextView payHinTxt;
    TextView trackingBtn;
    TextView payStatusBtn;
    TextView cancelReasonTxt;
    Button compensationBtn;
    LinearLayout mPriceInfoLayout;

    /**
     * Set to true while action 1 is fetching the fee breakdown, and back to false once that reply
     * is handled.
     */
    private boolean feeDetailNeedFetch;
    /**
     * Fee lines from snapshot.feeObject.detailDesc, where entry 0 is the total line and entries 1
     * and up are the breakdown rows; null when the order carries none.
     */
    private JSONArray datas;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, gl("Confirmation Details", "Confirmation Détails"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders_detail);

        payHinTxt = (TextView) findViewById(R.id.order_pay_hint_txt);
        trackingBtn = (TextView) findViewById(R.id.order_status_txt);
        payStatusBtn = (TextView) findViewById(R.id.order_pay_type_txt);
        cancelReasonTxt = (TextView) findViewById(R.id.order_cancel_reason_txt);

        mProductImg = (GifImageView) findViewById(R.id.order_product_img);

        compensationBtn = (Button) findViewById(R.id.order_compensation_btn);
        mPriceInfoLayout = (LinearLayout) findViewById(R.id.order_price_info_layout);

        // The status and payment-method rows open tracking screens, while the product name and
        // image fall through to the last branch in onClick.
        findViewById(R.id.order_status_txt).setOnClickListener(this);
        findViewById(R.id.order_pay_type_txt).setOnClickListener(this);
        findViewById(R.id.order_product_name_txt).setOnClickListener(this);

        findViewById(R.id.order_product_img).setOnClickListener(this);
        compensationBtn.setOnClickListener(this);


        initNaviHeadView();

        initTextFont(R.id.order_goods_title_txt);
        initTextFont(R.id.order_address_title_txt);
        initViewFont(payHinTxt);
        initViewFont(compensationBtn);
        initTextFont(R.id.order_estimate_date_title_txt);

        // This must run before executeWeb, because doTask and taskDone read the country, city, ids
        // and flags from data.
        data = AppUtil.toJsonObject(getIntentString("data"));
        // Action 2 loads the city list first, and the rest of the page is filled only when that
        // reply arrives. A failed request therefore leaves the fields unfilled and only shows a
        // toast.
        executeWeb(2, null);
    }

    /**
     * The estimated-delivery block is shown only for a non-blank date, and the compensation button
     * is hidden in either case. Action 2 calls this with the passed order's date and action 1
     * calls it again with the reloaded one.
     */
    private void initCompensationLayout(String date) {
        hideViewId(R.id.order_compensation_layout, true);
        if (StringUtils.isNotBlank(date)) {
            showViewById(R.id.order_compensation_layout);
            addTextViewByIdAndStr(R.id.order_estimate_date_txt, date);
        }
        hideView(compensationBtn, true);
    }
    /**
     * Replaces the plain "Total:" text set in action 2 with the first fee line's name, value,
     * color and bold flag. The color string must be one Color.parseColor accepts, since it throws
     * on an empty or malformed value.
     */
    private void updateTotalMoneyUI() {
        if (!AppUtil.isNull(datas)) {
            TextView totalPriceTxt = (TextView) findViewById(R.id.order_total_price_txt);
            JSONObject price = datas.optJSONObject(0);
            totalPriceTxt.setText(String.format("%s: %s", price.optString("feeName"), price.optString("feeValue")));
            totalPriceTxt.setTextColor(Color.parseColor(price.optString("color")));
            totalPriceTxt.getPaint().setFakeBoldText(price.optBoolean("bold"));
        }
    }

    private void updateMoneyInfo() {
        mPriceInfoLayout.removeAllViews();
        int pt = getDimen(R.dimen.common_3);
        if (!AppUtil.isNull(datas) && datas.length() > 1) {
            for (int i = 1; datas != null && i < datas.length() ; i++) {
                TextView child = (TextView) inflateView(R.layout.m0_product_checkout_price_item_cell);
                JSONObject price = datas.optJSONObject(i);
                child.setPadding(0, pt, 0, 0);
                // Scaled pixels (sp), so 12 follows the user's font size setting.
                child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                child.setText(String.format("%s: %s", price.optString("feeName"), price.optString("feeValue")));
                child.setTextColor(Color.parseColor(price.optString("color")));
                child.getPaint().setFakeBoldText(price.optBoolean("bold"));
                mPriceInfoLayout.addView(child);
            }
        }
    }

    @Override
    public void goBack() {
        // When the intent's fromSplash flag is set, back goes to the main screen instead of the
        // default back behaviour.
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else {
            super.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A click on the compensation button reaches only the analytics call at the end, while
        // every other registered view goes to its own branch.
        if (v.getId() != R.id.order_compensation_btn) {
            if (v.getId() == R.id.order_status_txt) {
                open(DeliveryTrackingT.class, "order", data);
            } else if (v.getId() == R.id.order_pay_type_txt) {
                open(PaymentTrackingT.class, "order", data);
            } else {
                doTask();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int action, Object... p) throws Exception {
        HttpResult hr = null;

        if (1 == action) {
            hr = HttpService.findOrder(data.optString("id"));
        } else if (2 == action) {
            //地址
            hr = HttpService.getCitys(data.optString("shippingAddressCountryId"));
        } else {
            hr = HttpService.getProductDetail(data.optString("productId"), "", "OrderDetailPage");
        }
        return hr;
    }

    @Override
    public void taskDone(int action, HttpResult hr) {
        // A null result means no reply at all, while a reply with isSuccess false shows its own
        // returnMsg.
        super.taskDone(action, hr);
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            if (2 == action) {
                displayGifWithGlide(this, mProductImg, data.optString("productImg"));
                String cancelReason = data.optString("cancelReason");
                hideView(cancelReasonTxt, true);
                if (StringUtils.isNotBlank(cancelReason)) {
                    showView(cancelReasonTxt);
                    initViewFont(cancelReasonTxt);
                    cancelReasonTxt.setText(cancelReason);
                }
                initCompensationLayout(data.optString("estimatedDeliveryDate"));

                long shippingAddressCountryId = data.optLong("shippingAddressCountryId");
                long shippingAddressCityId = data.optLong("shippingAddressCityId");
                // Runs a linear search for the city whose cityId string equals the order's numeric
                // city id. If nothing matches, or the payload is not an array, the address line
                // starts with an empty city name.
                JSONArray citys = AppUtil.toJsonArray((String) hr.payload);
                String cityName = "";
                for (int i = 0; citys != null && i < citys.length(); i++) {
                    JSONObject city = citys.optJSONObject(i);
                    if (city.optString("cityId").equals(String.valueOf(shippingAddressCityId))) {
                        cityName = city.optString("name");
                        break;
                    }
                }

                // Collects pairs of view id and text so that all fields are set in one call and
                // then get the same font in the loop below.
                Map<Integer, String> map = new HashMap<>();
                map.put(R.id.order_no_txt, String.format("%s:%s", gl("Order No", "Nombre"), data.optString("orderNO")));
                map.put(R.id.order_time_txt, data.optString("gmtCreateShowShortRaw"));
                map.put(R.id.order_status_txt, String.format("%s: %s", gl("Order Status", "Etat de commande"), data.optString("statusShowEn")));
                String payType = getBaseDataValue("payTypes", data.optLong("payType"));
                map.put(R.id.order_pay_type_txt, String.format("%s: %s", gl("Payment Method", "Mode de paiement"), payType));
                map.put(R.id.order_product_name_txt, data.optString("productName"));
                String priceUnit = getBaseDataValue("priceUnit", data.optLong("priceUnit"));
                map.put(R.id.order_price_txt, String.format("%s %s", showMoney(data.optString("price")), priceUnit));
                map.put(R.id.order_sku_desc_txt, data.optString("productSkuKeyDesc"));
                // Quantity defaults to 0 when the field is absent, which gives "x0".
                map.put(R.id.order_amount_txt, String.format("x%d", data.optLong("quantity")));
                // Sets a placeholder total from totalAmount, which updateTotalMoneyUI replaces
                // when fee lines exist.
                addTextViewByIdAndStr(R.id.order_total_price_txt, String.format("Total:%s %s", showMoney(data.optString("totalAmount")), priceUnit));

                /**
                 * 提示框  tipsInOrderDetail4Pay
                 */
                String payTip = App.INSTANCE.getBaseData().optString("tipsInOrderDetail4Pay");
                // The hint shows only when the order is payable and the base data carries a
                // non-blank tip; otherwise it is hidden and its text cleared.
                if (data.optBoolean("canPay") && StringUtils.isNotBlank(payTip)) {
                    payHinTxt.setVisibility(View.VISIBLE);
                    payHinTxt.setText(payTip);
                } else {
                    payHinTxt.setVisibility(View.GONE);
                    payHinTxt.setText("");
                }


                map.put(R.id.order_address_contact_txt, data.optString("shippingAddressContact"));
                map.put(R.id.order_address_phone_txt, data.optString("shippingAddressTelephone"));
                map.put(R.id.order_address_info_txt, data.optString("shippingAddressAddressInfo"));

                String district = data.optString("shippingAddressAddressDistrict");
                String area = data.optString("shippingAddressAddressArea");
                map.put(R.id.order_address_city_area_txt, String.format("%s %s %s", cityName, district, area));

                addTextViewByIdAndStr(map);

                for (Integer i : map.keySet()) {
                    initTextFont(i);
                }
                // The buttons depend on canTracking, hasPaymentTrace, canRate, canShare, canPay,
                // payStatus and canReturn in data.
                updateBtnUI();
                JSONObject snapshot = data.optJSONObject("snapshot");
                JSONObject feeObject = snapshot ==null ? null : snapshot.optJSONObject("feeObject");
                datas = feeObject ==null ? null : feeObject.optJSONArray("detailDesc");
                // The passed order has no breakdown, so action 1 fetches the full order and fills
                // the price rows when it returns.
                if (AppUtil.isNull(datas)) {
                    feeDetailNeedFetch = true;
                    executeWeb(1, null);
                } else {
                    updateTotalMoneyUI();
                    updateMoneyInfo();
                }

                // A freshly placed order that can still be paid starts payment by itself, with pay
                // posted through the hint view to run 500 ms later.
                if (getIntentBoolean("freshOrder") && data.optBoolean("canPay")) {
                    payHinTxt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pay(data);
                        }
                    }, 500);
                }


            } else if (1 == action) {
                // Only the fee breakdown and delivery date are taken from the reloaded order. The
                // data field is not replaced, so the texts set in action 2 stay as they are.
                JSONObject et = AppUtil.toJsonObject((String) hr.payload);
                JSONObject snapshot = et.optJSONObject("snapshot");
                JSONObject feeObject = snapshot ==null ? null : snapshot.optJSONObject("feeObject");
                datas = feeObject ==null ? null : feeObject.optJSONArray("detailDesc");

                String date = et.optString("estimatedDeliveryDate");
                initCompensationLayout(date);
                updateTotalMoneyUI();
                updateMoneyInfo();
                feeDetailNeedFetch = false;
            }
        } else {
            toast(hr.returnMsg);
        }
    }

    /**
     * Rebuilds the tracking and payment rows and up to four action buttons from data. It runs
     * after action 2 and again after onActivityResult changes a flag.
     */
    private void updateBtnUI() {
        // Each row starts disabled with no arrow and gets both only when its flag is true, so a
        // repeated call also clears an arrow left over from before.
        trackingBtn.setEnabled(false);
        trackingBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (data.optBoolean("canTracking")) {
            trackingBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
            trackingBtn.setEnabled(true);
        }

        payStatusBtn.setEnabled(false);
        payStatusBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (data.optBoolean("hasPaymentTrace")) {
            payStatusBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
            payStatusBtn.setEnabled(true);
        }

        // Labels are added in the order Rate, Share, Pay, Return, four at most. Pay also appears
        // for an order that can't be paid if its payStatus is 20 or 110, so that it can be shown
        // below as Paid or Refunded.
        JSONArray arr = new JSONArray();
        if (data.optBoolean("canRate")) {
            arr.put(gl("Rate","Taux"));
        }
        if (data.optBoolean("canShare")) {
            arr.put(gl("Share", "Partager"));
        }
        if (data.optBoolean("canPay")) {
            arr.put(gl("Pay", "Payer"));
        } else {
            long payStatus = data.optLong("payStatus");
            if (20 == payStatus || 110 == payStatus) {
                arr.put(gl("Pay", "Payer"));
            }
        }
        if (data.optBoolean("canReturn")) {
            arr.put(gl("Return", "Retour"));
        }

        //每个按钮的长/宽尺寸
        Drawable bg = getResources().getDrawable(R.drawable.buy_btn);
        // Each button is as wide as the background's intrinsic width plus common_8, and as tall as
        // the background's intrinsic height.
        int w = (int) (bg.getIntrinsicWidth() + getResources().getDimension(R.dimen.common_8));
        int h = bg.getIntrinsicHeight();

        int leftMargin = (int) ((getResources().getDimension(R.dimen.common_5) + getResources().getDimension(R.dimen.common_3)));
        //按钮间margin
        int middleBtnW = (DeviceInfo.getScreenWidth(INSTANCE) - leftMargin * 2 - w * 4) / 3;

        // Label i goes to btns[i], so the first label fills order_btn3 and the fourth fills
        // order_btn0. Only the last slot (i == 3) gets no left margin.
        int[] btns = {R.id.order_btn3, R.id.order_btn2, R.id.order_btn1, R.id.order_btn0};
        ColorStateList notClickColorStateList = AppUtil.getColorStateList(R.color.lightgray);
        ColorStateList clickColorState = AppUtil.getColorStateList(R.color.orange);

        for (int i = 0; i < 4; i++) {
            MyButton btnV = (MyButton)findViewById(btns[i]);
            initViewFont(btnV);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w-1, h);
            params.leftMargin = i == 3 ? 0 : middleBtnW;
            btnV.setLayoutParams(params);

            // Unused slots are INVISIBLE rather than GONE, so they still take up their width and
            // the spacing above stays fixed.
            if (i >= arr.length()) {
                btnV.setVisibility(View.INVISIBLE);
            } else {
                btnV.setVisibility(View.VISIBLE);
                String btnText = arr.optString(i);
                btnV.setText(btnText);
                // The tag keeps the original label for btnClickListener to dispatch on. It stays
                // Pay or Payer even when the text below becomes Paid or Refunded.
                btnV.setTag(btnText);
                btnV.setEnabled(true);
                btnV.setClickable(true);
                btnV.setTextColor(clickColorState);
                btnV.setBackgroundResource(R.drawable.buy_btn);

                // Status 20 turns Pay into a disabled gray Paid button and status 110 into a
                // disabled Refunded one; any other status leaves it clickable.
                if ("Pay".equals(btnText) || "Payer".equals(btnText)) {
                    long payStatus = data.optLong("payStatus");
                    if (20 == payStatus) {
                        btnV.setText(gl("Paid", "Payé"));
                        btnV.setEnabled(false);
                        btnV.setClickable(false);
                        btnV.setTextColor(notClickColorStateList);
                        btnV.setBackgroundResource(R.drawable.gray_border_btn);

                    }
                    if (110 == payStatus) {
                        btnV.setText(gl("Refunded", "Remboursé"));

                        btnV.setEnabled(false);
                        btnV.setClickable(false);
                        btnV.setTextColor(notClickColorStateList);
                        btnV.setBackgroundResource(R.drawable.gray_border_btn);
                    }
                }
                btnV.setOnClickListener(btnClickListener);
            }
        }

        updateCompensationBtnUI();
    }

    private void updateCompensationBtnUI() {
        compensationBtn.setBackgroundResource(R.drawable.compensation);
    }

    /**
     * Dispatches on the tag set in updateBtnUI, checking both the English and the French string
     * passed to gl for each label.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if ("Rate".equals(tag) || "Taux".equals(tag)) {
                Map<String, Object> map = new HashMap<>();
                map.put("order", data);
                map.put("type", 2);
                // onActivityResult handles request code 301 and copies the returned canRate flag
                // into data.
                open(InputT.class, 301, map);
            }
            if ("Share".equals(tag) || "Partager".equals(tag)) {

            }
            if ("Pay".equals(tag) || "Payer".equals(tag)) {
                pay(data);
            }
            if ("Return".equals(tag) || "Retour".equals(tag)) {
                // Return only shows the returnPolicyTip text taken from the base data.
                String tip = App.INSTANCE.getBaseData().optString("returnPolicyTip");
                alert(tip);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is acted on; any other result leaves data and the buttons
        // unchanged.
        if (resultCode == 200) {
            if (requestCode == 301) {
                // Here this.data is the order and the parameter named data is the returned Intent.
                // A missing extra sets canRate to false.
                addKeyValue2JsonObject(this.data, "canRate", data.getBooleanExtra("canRate", false));
            }
            if (requestCode == 300) {
                addKeyValue2JsonObject(this.data, "canShare", false);
            }

            // The buttons are rebuilt so that the changed flag takes effect.
            updateBtnUI();
        }
    }
}
