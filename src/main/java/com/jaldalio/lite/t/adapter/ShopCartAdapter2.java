/*
 * Builds one checkout row per store from the adapter's JSON array: the store logo and name, a
 * store-coupon entry, one view per ordered product and one line per fee. getView reuses or
 * inflates the row, and fillConvertView fills it by calling setupOrderView, setupStoreFee and
 * setupTips; setupOrderView calls addView, which calls addLogisTimeView, for each product whose
 * transport list is shown. User actions go back to the host through three setter-supplied
 * callbacks: the coupon tap with the row position, the remark tap with the EditText and product
 * JSON, and the transport tap with the chosen option and product JSON. The constructor casts the
 * Activity to BaseT, and every show, hide, font, inflate and navigation step goes through that
 * object.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogSellerDiscount;
import com.jaldalio.lite.t.dialog.HandingFeeAlert;
import com.jaldalio.lite.t.m0.StoreDT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ShopCartAdapter2 extends JsonArrayAdapter {

    /**
     * The same object passed to the constructor, cast to BaseT, so it serves both as the Activity
     * for Glide and dialogs and as the source of the view helpers.
     */
    private BaseT baseT;


    /**
     * The store-coupon click handler calls this without a null check, so it has to be set before a
     * row with visible coupon text can be tapped.
     */
    private SelectCouponInterface mSelectCouponInterface;

    /**
     * Called when the user taps a transport option other than the current one; obj is the tapped
     * entry from validTransportationTypeList and seller is the order-item JSON it belongs to.
     */
    public interface UpdatePriceByTransInterface {
        void updatePriceByTrans(JSONObject obj ,JSONObject seller);
    }

    private UpdatePriceByTransInterface mUpdatePriceByTransInterface;



    public void setSelectCouponInterface(SelectCouponInterface selectCouponInterface){
        this.mSelectCouponInterface = selectCouponInterface;
    }

    public void setUpdatePriceByTransInterface( UpdatePriceByTransInterface updatePriceByTransInterface ){
        this.mUpdatePriceByTransInterface = updatePriceByTransInterface;
    }


    /**
     * The Activity must be a BaseT, or the cast throws ClassCastException when the adapter is
     * built.
     */
    public ShopCartAdapter2(Activity context) {
        super(context);
        baseT = (BaseT) context;
    }


    /**
     * Optional: the remark click handler checks it for null and only tracks the click when it is
     * unset.
     */
    private GetTxtInterface mGetTxtInterface;

    public void setGetTxtInterface(GetTxtInterface anInterface) {
        mGetTxtInterface = anInterface;
    }

    /**
     * A recycled convertView is refilled in place, so fillConvertView has to reset every view it
     * touches; a new row is inflated with no parent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_cart_checkout_order, null);
        }
        JSONObject data = (JSONObject) getItem(position);
        fillConvertView(view, position, data);
        return view;
    }

    /**
     * Position is captured by the coupon click listener, so it must be the row's current index
     * each time the row is bound.
     */
    public void fillConvertView(final View view, final int position, final JSONObject data) {
        ImageView storeLogoImg = (ImageView) ViewHolder.get(view, R.id.store_logo_img);
        TextView storeNameTxt = (TextView) ViewHolder.get(view, R.id.store_name_txt);
        TextView storeCouponTxt = (TextView) ViewHolder.get(view, R.id.store_coupon_txt);
        TextView storeCouponPriceTxt = (TextView) ViewHolder.get(view, R.id.store_coupon_price_txt);

        LinearLayout serviceCouponLayout = (LinearLayout) ViewHolder.get(view, R.id.service_coupon_layout);
        LinearLayout storeCouponLayout = (LinearLayout) ViewHolder.get(view, R.id.store_coupon_layout);
        LinearLayout orderLayout = (LinearLayout) ViewHolder.get(view, R.id.orders_layout);
        LinearLayout storeDeliveryFeeLayout = (LinearLayout) ViewHolder.get(view, R.id.product_checkout_delivery_fee_layout);
        LinearLayout storeServiceFeeLayout = (LinearLayout) ViewHolder.get(view, R.id.product_service_tips_layout);


        EditText productRemarkEt = (EditText) ViewHolder.get(view, R.id.product_remark_et);

        // The whole service/coupon block is hidden only when AppUtil.isNull holds for both
        // storeCoupons and feeDetail; a store with fees but no coupons still shows the block with
        // only its fee lines.
        if (AppUtil.isNull(data.optJSONArray("storeCoupons")) && AppUtil.isNull(data.optJSONArray("feeDetail"))) {
            baseT.hideView(serviceCouponLayout, true);
        } else {
            baseT.showView(serviceCouponLayout);
        }
        // The coupon prompt text comes from the checkoutSelectStoreCoupon copywriting key, not
        // from the store data.
        if (AppUtil.isNull(data.optJSONArray("storeCoupons"))) {
            baseT.hideView(storeCouponLayout, true);
            baseT.hideView(storeCouponTxt, true);
        } else {
            baseT.showView(storeCouponLayout);
            baseT.showView(storeCouponTxt);
            storeCouponTxt.setText(baseT.getCopywritingData().optString("checkoutSelectStoreCoupon"));
        }
        // The listener is attached even when the text is hidden. It always reports isStoreCoupon
        // as true along with this row's position.
        storeCouponTxt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ShopCartAdapter2.this.mSelectCouponInterface.doSelectCoupon( position , true );
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        } );





        baseT.initViewFont(storeNameTxt);
        baseT.initViewFont(storeCouponTxt);
        baseT.initViewFont(storeCouponPriceTxt);
        baseT.initViewFont(productRemarkEt);

        Glide.with(baseT).load(data.optString("storeHeadPhoto")).placeholder(R.drawable.store_logo).into(storeLogoImg);//店铺logo
        // Prefix and name are joined by one space; org.json optString gives "" for a missing key,
        // so a store without shopNamePref shows " " followed by the name.
        storeNameTxt.setText(String.format("%s %s", data.optString("shopNamePref"), data.optString("storeName")));

        // Rows returned from the coupon picker show storeCouponValue as given, and a blank value
        // shows as empty. Other rows show ValueFullSelectedShow of the first coupon flagged
        // isDefault, or empty if none is flagged.
        if (data.optBoolean("isFromCouponPicker")) {
            storeCouponPriceTxt.setText(StringUtils.isNotBlank(data.optString("storeCouponValue")) ? data.optString("storeCouponValue") : "");
        } else {
            storeCouponPriceTxt.setText(getDefaultStoreCoupon(data) != null ? getDefaultStoreCoupon(data).optString("ValueFullSelectedShow") : "");

        }

        //店铺
        setupOrderView(orderLayout, data);

        //店铺信息费用明细(运费)
        setupStoreFee(storeDeliveryFeeLayout, data);
        //店铺信息Tips
        setupTips(storeServiceFeeLayout, data);

    }


    /**
     * Adds one freshly inflated label/value cell per feeDetail entry and hides the container when
     * AppUtil.isNull holds for the array. Clearing first is needed because the container belongs
     * to a recycled row.
     */
    private void setupStoreFee(LinearLayout container, final JSONObject data) {
        JSONArray feeDetail = data.optJSONArray("feeDetail");
        container.removeAllViews();
        if (!AppUtil.isNull(feeDetail)) {
            baseT.showView(container);
            int len = feeDetail.length();
            for (int i = 0; i < len; i++) {
                final JSONObject each = feeDetail.optJSONObject(i);
                LinearLayout costItem = (LinearLayout) baseT.inflateView(R.layout.cart_checkout_price_item_cell);
                TextView costTxt = (TextView) ViewHolder.get(costItem, R.id.checkout_subtotal_title_txt);
                TextView costPriceTxt = (TextView) ViewHolder.get(costItem, R.id.checkout_subtotal_price_txt);
                baseT.initViewFont(costTxt);
                baseT.initViewFont(costPriceTxt);
                costTxt.setText(each.optString("label"));
                costPriceTxt.setText(each.optString("value"));
                // A non-blank color has to be a string Color.parseColor accepts, such as
                // "#RRGGBB"; anything else throws IllegalArgumentException while the row is bound.
                if (StringUtils.isNotBlank(each.optString("color"))) {
                    costTxt.setTextColor(Color.parseColor(each.optString("color")));

                }

                // Bold is only ever turned on, which is enough because each cell is newly
                // inflated.
                if (each.optBoolean("isBold")) {
                    costPriceTxt.getPaint().setFakeBoldText(true);
                }
                // clickableType selects the tap action: 1 opens url in a web view titled with the
                // label, 2 opens the seller discount dialog, and 3 opens the handling fee alert. A
                // missing key reads as 0, and 0 or any other value only tracks the click.
                int clickableType = each.optInt("clickableType");
                costItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (clickableType) {
                            case 1:
                                if (StringUtils.isNotBlank(each.optString("url"))) {
                                    Map<String, Object> hashMap = new HashMap<>();
                                    hashMap.put("title", each.optString("label"));
                                    hashMap.put("url", each.optString("url"));
                                    baseT.openWebView(hashMap);
                                }
                                break;
                            case 2:
                                // The dialog is built on every tap, but it is shown only when
                                // baseT.isValidContext returns true.
                                DialogSellerDiscount dialogSellerDiscount = new DialogSellerDiscount(baseT, null, each.optJSONArray("fullDetails"), "Seller Discount");
                                if (baseT.isValidContext(baseT)) {
                                    dialogSellerDiscount.show();
                                }
                                break;
                            case 3:
                                // The first fullDetails element, read as a string, becomes the
                                // alert's message; an empty or missing array makes the tap do
                                // nothing but track.
                                if (!AppUtil.isNull(each.optJSONArray("fullDetails"))) {
                                    HandingFeeAlert handingFeeAlert = new HandingFeeAlert(baseT, each.optJSONArray("fullDetails").optString(0), each, new HandingFeeAlert.HandingFeeListener() {
                                        @Override
                                        public void enterTarget(JSONObject each2) {
                                            Map<String, Object> hashMap = new HashMap<>();
                                            // The seller id comes from the store row's storeId,
                                            // not from the fee entry passed back by the alert.
                                            hashMap.put("sellerId", data.optString("storeId"));
                                            baseT.open(StoreDT.class, hashMap);


                                        }
                                    });
                                    if (baseT.isValidContext(baseT)) {
                                        handingFeeAlert.show();
                                    }
                                }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                container.addView(costItem);

            }
        } else {
            baseT.hideView(container, true);
        }
    }

    /**
     * Clears the tips container and always hides it, whatever data holds.
     */
    private void setupTips(LinearLayout container, JSONObject data) {

        data.optJSONArray("storeDiscount");
        container.removeAllViews();
        baseT.hideView(container, true);

    }

    /**
     * Returns the first storeCoupons entry whose isDefault is true. It returns null when
     * AppUtil.isNull holds for the array or when no entry is flagged.
     */
    private JSONObject getDefaultStoreCoupon(JSONObject item) {
        JSONArray array = item.optJSONArray("storeCoupons");
        if (AppUtil.isNull(array)) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject each = array.optJSONObject(i);
            if (each.optBoolean("isDefault")) {
                return each;
            }
        }
        return null;

    }


    /**
     * The loop reads orderItems.length() directly, so every store object must carry an orderItems
     * array. Each product gets a newly inflated view, so nothing from a previous bind carries over
     * inside it.
     */
    private void setupOrderView(LinearLayout container, final JSONObject data) {
        container.removeAllViews();
        final JSONArray orderItems = data.optJSONArray("orderItems");
        for (int i = 0; i < orderItems.length(); i++) {
            final JSONObject each = orderItems.optJSONObject(i);
            LinearLayout view = (LinearLayout) baseT.inflateView(R.layout.item_shopcart_product);

            TextView remindHintTxt = (TextView) ViewHolder.get(view, R.id.remind_hint_txt);
            LinearLayout tagsLayout = (LinearLayout) ViewHolder.get(view, R.id.tags_layout);
            GifImageView productImg = (GifImageView) ViewHolder.get(view, R.id.product_img);
            TextView productNameTxt = (TextView) ViewHolder.get(view, R.id.product_name_txt);
            TextView productPropertyTxt = (TextView) ViewHolder.get(view, R.id.product_checkout_property_txt);
            TextView productPriceTxt = (TextView) ViewHolder.get(view, R.id.product_price_txt);
            TextView productStockTxt = (TextView) ViewHolder.get(view, R.id.product_checkout_stock_txt);
            LinearLayout llMessage = (LinearLayout) ViewHolder.get(view, R.id.message_layout);
            LinearLayout pLL = (LinearLayout) ViewHolder.get(view, R.id.ll_discount_tags);
            EditText productRemarkEt = (EditText) ViewHolder.get(view, R.id.product_remark_et);

            TextView productQuantityShowTxt = (TextView) ViewHolder.get(view, R.id.product_confirm_quantity_txt);

            TextView shopfbkTagTxt = (TextView) ViewHolder.get(view, R.id.shop_fbk_tag_txt);

            // Checkout shows quantity as read-only text; the quantity stepper is hidden a few
            // steps later.
            baseT.showView(productQuantityShowTxt);

            if (each.optBoolean("openMessage")) {
                baseT.showView(llMessage);
            } else {
                baseT.hideView(llMessage, true);
            }

            ViewHolder.get(view, R.id.ll_product_checkout_quantity).setVisibility(View.GONE);

            productPriceTxt.getPaint().setFakeBoldText(true);

            // The tag is shown only when fbkValue is exactly 1 and fbkTextShow is non-blank; a
            // missing fbkValue reads as 0 and hides it.
            if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {

                baseT.showView(shopfbkTagTxt);
                shopfbkTagTxt.setText(each.optString("fbkTextShow"));

            } else {
                baseT.hideView(shopfbkTagTxt, true);
            }


            LinearLayout fbkLayout = (LinearLayout) ViewHolder.get(view, R.id.fbk_layout);
            TextView fbkLeft = (TextView) ViewHolder.get(view, R.id.fbk_left_txt);
            TextView fbkRight = (TextView) ViewHolder.get(view, R.id.fbk_right_txt);

            final JSONObject fbkVo = each.optJSONObject("newFBKProductTextVO");

            if (AppUtil.isNull(fbkVo)) {
                baseT.hideView(fbkLayout, true);
            } else {
                int margin = DensityUtil.dip2px(baseT, 10);
                // The width is the measured pixel width of both strings plus a 10dp margin on each
                // side; for example, 60px and 40px of text at density 2 give 60 + 40 + 2 × 20 =
                // 140px. This width is applied only when the right-hand text is present.
                int fbkWidth = (int) fbkLeft.getPaint().measureText(fbkVo.optString("newFbkTextShow")) + (int) fbkRight.getPaint().measureText(fbkVo.optString("fbkLocationTextShowForList")) + 2 * margin;
                baseT.showView(fbkLayout);
                //左TV
                if (StringUtils.isNotBlank(fbkVo.optString("newFbkTextShow"))) {
                    baseT.showView(fbkLeft);
                    fbkLeft.setText(fbkVo.optString("newFbkTextShow"));
                } else {
                    baseT.hideView(fbkLeft, true);
                }

                //右TV
                if (StringUtils.isNotBlank(fbkVo.optString("fbkLocationTextShowForList"))) {
                    // The layout gets the computed width, matches its parent's height and has a
                    // 15-pixel top margin, given in raw pixels rather than dp.
                    LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(fbkWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_lp.setMargins(0, 15, 0, 0);
                    fbkLayout.setLayoutParams(ll_lp);
                    baseT.showView(fbkRight);
                    fbkRight.setText(fbkVo.optString("fbkLocationTextShowForList"));
                } else {
                    baseT.hideView(fbkRight, true);
                }
            }


            JSONArray serviceIcons = each.optJSONArray("serviceIcon");
            // A null serviceIcon array adds nothing. Each element is cast to String, so a
            // non-string entry throws ClassCastException. Icons are square at one twentieth of the
            // screen width, for example 54px on a 1080px-wide screen.
            for (int j = 0; serviceIcons != null && j < serviceIcons.length(); j++) {
                String iconUrl = (String) serviceIcons.opt(j);
                ImageView icon = new ImageView(context);
                int screenWidth = DeviceInfo.getScreenWidth(baseT);
                int w = screenWidth / 20;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
                layoutParams.setMargins(10, 5, 0, 5);
                icon.setLayoutParams(layoutParams);
                Glide.with(baseT).load(iconUrl).into(icon);
                tagsLayout.addView(icon);
            }

            Glide.with(baseT).load(each.optString("productPhoto")).placeholder(R.drawable.product_detail_default_bg2).into(productImg);
            productNameTxt.setText(each.optString("productName"));
            productPropertyTxt.setText(each.optString("skuKeyShow"));
            productPriceTxt.setText(each.optString("priceShow"));
            productStockTxt.setText(String.format("Stock:%s", each.optString("stock")));
            productQuantityShowTxt.setText(each.optString("quantityShow"));

            // Activity icons are sized from the common_20 dimension and have a 10-pixel right
            // padding between them.
            JSONArray activityIcons = each.optJSONArray("activityIcons");
            pLL.removeAllViews();
            for (int j = 0; activityIcons != null && j < activityIcons.length(); j++) {
                String iconUrl = (String) activityIcons.opt(j);
                ImageView icon = new ImageView(context);
                int h = (int) baseT.getResources().getDimension(R.dimen.common_20);
                icon.setLayoutParams(new LinearLayout.LayoutParams(h, h));
                icon.setPadding(0, 0, 10, 0);

                Glide.with(baseT).load(iconUrl).into(icon);
                pLL.addView(icon);
            }

            // The saved remark is restored on every bind. Tapping the field passes the EditText
            // and this order item to mGetTxtInterface, or only tracks the tap when no callback is
            // set.
            String oldRemark = each.optString("storeRemarkContent");
            final EditText messageEt = productRemarkEt;
            messageEt.setText(oldRemark);
            messageEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mGetTxtInterface != null) {
                        mGetTxtInterface.getText(messageEt, each);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });


            // The reminder line is shown only when tipMsg is non-blank, and is fully removed from
            // layout otherwise.
            if (StringUtils.isBlank(each.optString("tipMsg"))){
                remindHintTxt.setVisibility( View.GONE );
            }else {
                remindHintTxt.setVisibility( View.VISIBLE );
                remindHintTxt.setText(each.optString("tipMsg"));
            }
            
            
            
            
            
            LinearLayout transLayout = (LinearLayout) ViewHolder.get(view, R.id.trans_layout);
            //运送方式
            TextView transTitleTxt = (TextView) ViewHolder.get(view, R.id.trans_title_txt);
            RadioGroup rgTrans = (RadioGroup) ViewHolder.get(view, R.id.rg_trans);
            LinearLayout arrivalLayout = (LinearLayout) ViewHolder.get(view, R.id.arrival_layout);

            JSONArray validTransportationTypeList = each.optJSONArray("validTransportationTypeList");
            String transportationType = each.optString("transportationType");

            // Only the first entry's isShow flag decides whether the transport section appears;
            // later entries are shown as options regardless of their own flag.
            if (!AppUtil.isNull(validTransportationTypeList) && validTransportationTypeList.length() >= 1 && validTransportationTypeList.optJSONObject(0).optBoolean("isShow")) {
                baseT.showView(transLayout);
                transTitleTxt.setText(each.optString("transportationTypeDescription"));
                addView(rgTrans, validTransportationTypeList, each, arrivalLayout, transportationType, productPriceTxt);
            } else {
                baseT.hideView(transLayout, true);
            }
            container.addView(view);
        }

    }


    /**
     * Rebuilds the logistics-time rows, then one radio button per transport entry, and checks the
     * button whose value equals defaultType. Tapping the current option only tracks the click.
     * Tapping another one clears the group and hands the choice to mUpdatePriceByTransInterface,
     * so no option stays checked here until the row is bound again.
     */
    private void addView(final RadioGroup rgSize, JSONArray transArr, final JSONObject each, LinearLayout arrivalLayout, final String defaultType, final TextView priceTV) {

        addLogisTimeView(arrivalLayout, each.optJSONArray("logisticsTimeInfo"));

        rgSize.removeAllViews();

        // AppUtil.isNull is rechecked on every pass, so a null transArr produces no buttons.
        for (int i = 0; !AppUtil.isNull(transArr) && i < transArr.length(); i++) {
            RadioButton radioButton = new RadioButton(baseT);
            final JSONObject obj = transArr.optJSONObject(i);
            final String value = obj.optString("value");


            radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            radioButton.setText(obj.optString("name"));
            // defaultType comes from optString, so a missing transportationType is "" and leaves
            // every button unchecked unless some option's value is also "".
            if (defaultType.equals(value)) {
                radioButton.setChecked(true);
            }
            radioButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (defaultType.equals(value)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    rgSize.clearCheck();


                    if (ShopCartAdapter2.this.mUpdatePriceByTransInterface != null) {
                        mUpdatePriceByTransInterface.updatePriceByTrans( obj ,each);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            } );

            rgSize.addView(radioButton);


        }

    }

    /**
     * Adds one label/value row per logisticsTimeInfo entry, skipping null entries and those
     * flagged isOnlyShowOnPopup. A null array just leaves the layout empty after it is cleared.
     */
    private void addLogisTimeView(LinearLayout layout, JSONArray jsonArray) {
        layout.removeAllViews();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null || jsonObject.optBoolean("isOnlyShowOnPopup")) {
                continue;
            }

            LinearLayout linearLayout = (LinearLayout) baseT.inflateView(R.layout.rating_info_item_cell);
            TextView rating_title_txt = (TextView) ViewHolder.get(linearLayout, R.id.rating_title_txt);
            TextView rating_info_txt = (TextView) ViewHolder.get(linearLayout, R.id.rating_info_txt);
            rating_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            rating_info_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            // Either color, when non-blank, must be parseable by Color.parseColor or binding
            // throws.
            if (StringUtils.isNotBlank(jsonObject.optString("leftColor"))) {
                rating_title_txt.setTextColor(Color.parseColor(jsonObject.optString("leftColor")));
            }

            if (StringUtils.isNotBlank(jsonObject.optString("rightColor"))) {
                rating_info_txt.setTextColor(Color.parseColor(jsonObject.optString("rightColor")));
            }

            rating_title_txt.setText(jsonObject.optString("label"));
            rating_info_txt.setText(jsonObject.optString("value"));

            layout.addView(linearLayout);
        }
    }

    /**
     * The seller argument receives the product's order-item JSON, not the store object.
     */
    public interface GetTxtInterface {
        void getText(EditText editText, JSONObject seller);
    }

    /**
     * Here position is the store row's adapter index, and isStoreCoupon is always true.
     */
    public interface SelectCouponInterface {
        void doSelectCoupon(int position, boolean isStoreCoupon);
    }
}
