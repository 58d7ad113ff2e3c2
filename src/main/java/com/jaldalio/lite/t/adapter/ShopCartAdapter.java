/*
 * Renders a shopping cart as an expandable list in which each group is a store object from a
 * JSONArray and each child is a product object from a map of product arrays keyed by the store's
 * shopId. Each getGroupView or getChildView call fills a row from its JSON fields and rebinds
 * click handlers that pass the action to host-supplied listener interfaces. Selection state lives
 * in the "isChoosed" field of the shared JSON objects, which the checkbox handlers write directly.
 * A rule links low-price stores and products to normal ones: they can be ticked only while some
 * normal store or product is ticked, and they are all cleared once the last normal selection goes.
 * The host replaces the data through fillNewData, which refreshes the list.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogCartWholeSaleDesc;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The host must set every listener before the user can tap a row, because the click handlers call
 * mCheckInterface, mGoStoreInterface, mSelectSKUInterface, mModifyCountInterface,
 * mSelectCouponInterface, mTapStoreDialogInterface and mGoProductDTInterface with no null check.
 */
public class ShopCartAdapter extends BaseExpandableListAdapter {
    /**
     * The host activity, cast to BaseT, serves as the inflation and image-loading context and
     * supplies the show/hide, resource, toast and JSON helpers used throughout the binding code.
     */
    private BaseT baseT;
    /**
     * Stores in group order, so a group position is an index into this array, and each store's
     * "shopId" selects its products in mGoodsChildren.
     */
    private JSONArray mStoreGroups;
    /**
     * Products per store keyed by shopId; the adapter keeps the caller's objects and writes
     * "isChoosed" into them, so the host sees every selection change.
     */
    private Map<Long, JSONArray> mGoodsChildren;
    private CheckInterface mCheckInterface;
    private ModifyCountInterface mModifyCountInterface;
    private SelectCouponInterface mSelectCouponInterface;
    private GoStoreInterface mGoStoreInterface;
    private GoProductDTInterface mGoProductDTInterface;
    private SelectSKUInterface mSelectSKUInterface;
    private TapStoreDialogInterface mTapStoreDialogInterface;
    /**
     * Hold the view most recently passed to fillGroupView or fillChildView; each bind overwrites
     * them.
     */
    private View groupView, childView;

    /**
     * The activity must be a BaseT subclass or the cast throws ClassCastException.
     */
    public ShopCartAdapter(JSONArray mStoreGroups, Map<Long, JSONArray> mGoodsChildren, Activity activity) {
        this.mStoreGroups = mStoreGroups;
        this.mGoodsChildren = mGoodsChildren;
        baseT = (BaseT) activity;
    }

    /**
     * Leaves both data fields null, so the group and child counts stay 0 until fillNewData
     * supplies data.
     */
    public ShopCartAdapter(Activity activity) {
        this.baseT = (BaseT) activity;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.mModifyCountInterface = modifyCountInterface;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.mCheckInterface = checkInterface;
    }

    public void setSelectCouponInterface(SelectCouponInterface selectCouponInterface) {
        this.mSelectCouponInterface = selectCouponInterface;
    }

    public void setGoStoreInterface(GoStoreInterface goStoreInterface) {
        this.mGoStoreInterface = goStoreInterface;
    }

    public void setGoProductDTInterface(GoProductDTInterface goProductDTInterface) {
        this.mGoProductDTInterface = goProductDTInterface;
    }

    public void setSelectSKUInterface(SelectSKUInterface selectSKUInterface) {
        this.mSelectSKUInterface = selectSKUInterface;
    }

    public void setTapStoreDialogInterface(TapStoreDialogInterface tapStoreDialogInterface) {
        this.mTapStoreDialogInterface = tapStoreDialogInterface;
    }

    @Override
    public int getGroupCount() {
        // A null array yields an empty list.
        return mStoreGroups == null ? 0 : mStoreGroups.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when either the stores or the product map is missing or empty, so the list can
        // render before product data arrives.
        if (AppUtil.isNull(mStoreGroups)) {
            return 0;
        } else if (mGoodsChildren == null || mGoodsChildren.isEmpty()) {
            return 0;
        }
        // optLong gives 0 when "shopId" is absent; the long is boxed to Long so it matches the
        // map's keys, and a store with no entry has no children.
        Long shopId = mStoreGroups.optJSONObject(groupPosition).optLong("shopId");
        int childrenCount = mGoodsChildren.get(shopId) == null ? 0 : mGoodsChildren.get(shopId).length();
        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return AppUtil.isNull(mStoreGroups) ? null : mStoreGroups.optJSONObject(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (AppUtil.isNull(mStoreGroups)) {
            return null;
        } else if (mGoodsChildren == null || mGoodsChildren.isEmpty()) {
            return null;
        }
        // Resolves the product through the store's shopId and then indexes that store's product
        // array by child position.
        return mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("shopId")).optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list cannot keep row identity
        // across a data change.
        return groupPosition;
    }

    @Override
    public long getChildId(int i, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflates only when no recycled view is offered; a recycled row is refilled in full
            // by fillGroupView.
            view = LayoutInflater.from(baseT).inflate(R.layout.item_shopcart_group, null);
        }
        JSONObject store = (JSONObject) getGroup(groupPosition);
        fillGroupView(groupPosition, view, store);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(baseT).inflate(R.layout.item_shopcart_product, null);
        }
        JSONObject store = (JSONObject) getGroup(groupPosition);
        JSONObject product = (JSONObject) getChild(groupPosition, childPosition);
        // A missing store or product leaves the recycled or new view unfilled.
        if (store == null || product == null) return view;
        fillChildView(groupPosition, childPosition, view, product, store);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable through the list; fillChildView sets its own click
        // listener on the row view for product navigation.
        return false;
    }

    /**
     * Swaps in new data and calls notifyDataSetChanged, which makes the list call getGroupView and
     * getChildView again for visible rows.
     */
    public void fillNewData(JSONArray mStoreGroups, Map<Long, JSONArray> mGoodsChildren) {
        this.mStoreGroups = mStoreGroups;
        this.mGoodsChildren = mGoodsChildren;
        this.notifyDataSetChanged();
    }

    public void fillGroupView(final int groupPos, View groupView, final JSONObject store) {
        // Handlers are rebound on every call so they close over the current store object and group
        // position rather than those of an earlier row that used this recycled view.
        this.groupView = groupView;
        final CheckBox checkBox = ViewHolder.get(this.groupView, R.id.determine_chekbox);
        ImageView storeLogoImg = ViewHolder.get(this.groupView, R.id.store_logo_img);
        TextView storeNameTxt = ViewHolder.get(this.groupView, R.id.store_name_txt);
        TextView storeTipTxt = ViewHolder.get(this.groupView, R.id.store_tip_txt);
        baseT.showView(checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new checked state is written into the store before the low-price check
                // below, so isSelectNoneNormalStore reads the value just chosen.
                baseT.addKeyValue2JsonObject(store, "isChoosed", ((CheckBox) v).isChecked());
                checkBox.setChecked(((CheckBox) v).isChecked());
                // Only unticking or ticking a normal store can remove the last normal selection;
                // if none remains, every low-price store and product is cleared.
                if (!(store.optBoolean("isLowPriceShop"))) {
                    if (isSelectNoneNormalStore(store)) {
                        updateLowPriceProductSelectedStatus();
                    }
                }
                // The host is told after the JSON is updated, so it can recompute totals from the
                // shared objects.
                mCheckInterface.checkGroup(groupPos, ((CheckBox) v).isChecked());// 暴露组选接口
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // A low-price store's checkbox is usable only while some normal store or product is
        // ticked, e.g. a cart where only low-price items are ticked shows it disabled.
        if ((store.optBoolean("isLowPriceShop")) && !isSelectNormalProduct()) {
            checkBox.setEnabled(false);
        } else {
            checkBox.setEnabled(true);
        }
        // Set after the listener is bound; setChecked does not fire an OnClickListener, so this
        // restores state without invoking the handler.
        checkBox.setChecked(store.optBoolean("isChoosed"));
        storeLogoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoStoreInterface.goStore(store, groupPos);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        storeNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoStoreInterface.goStore(store, groupPos);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Glide.with(baseT)
                .load(store.optString("shopIcon"))
                .placeholder(R.drawable.store_logo)
                .into(storeLogoImg);
        // Joins the prefix and name with one space; an absent prefix gives an empty string and a
        // leading space.
        storeNameTxt.setText(String.format("%s %s", store.optString("shopNamePref"), store.optString("shopName")));
    }

    public void fillChildView(final int groupPos, final int childPos, View childView, final JSONObject product, final JSONObject store) {
        // Like fillGroupView, every widget below is set in both branches of each condition where
        // one exists, because the row may be a recycled view still showing another product.
        this.childView = childView;
        LinearLayout llNoEditor = ViewHolder.get(this.childView, R.id.ll_no_editor);
        LinearLayout llEditor = ViewHolder.get(this.childView, R.id.ll_editor);
        LinearLayout llProductCheckoutTags = ViewHolder.get(this.childView, R.id.tags_layout);
        final CheckBox checkBox = ViewHolder.get(this.childView, R.id.check_box);
        GifImageView productImg = ViewHolder.get(this.childView, R.id.product_img);
        ImageView soldOutImg = ViewHolder.get(this.childView, R.id.sold_out_bg);
        TextView productNameTxt = ViewHolder.get(this.childView, R.id.product_name_txt);
        TextView productCheckoutPropertyTxt = ViewHolder.get(this.childView, R.id.product_checkout_property_txt);
        TextView productPriceTxt = ViewHolder.get(this.childView, R.id.product_price_txt);
        TextView productCheckoutStockTxt = ViewHolder.get(this.childView, R.id.product_checkout_stock_txt);
        TextView productWholesaleTxt = ViewHolder.get(this.childView, R.id.product_wholesale_txt);
        LinearLayout ll_bagging_fee = ViewHolder.get(this.childView, R.id.horizontal_line_view);
        LinearLayout llProductCheckoutQuantity = ViewHolder.get(this.childView, R.id.ll_product_checkout_quantity);
        TextView product_cut_price_txt = ViewHolder.get(this.childView, R.id.product_cut_price_txt);

        TextView reselectTxt = ViewHolder.get(this.childView, R.id.reselect_txt);
        TextView soldOutTxt = ViewHolder.get(this.childView, R.id.sold_out_txt);

        LinearLayout customTipsParentLayout = ViewHolder.get(this.childView, R.id.service_tips_main_layout);
        LinearLayout customTipsLayout = ViewHolder.get(this.childView, R.id.product_service_tips_layout);
        LinearLayout llServiceCoupon = ViewHolder.get(this.childView, R.id.service_coupon_layout);
        TextView moreSupportTxt = ViewHolder.get(this.childView, R.id.more_support_txt);
        TextView toGetCouponTxt = ViewHolder.get(this.childView, R.id.to_get_coupon_txt);
        ImageView product_prime_img = ViewHolder.get(this.childView, R.id.prime_img);
        LinearLayout ll_discount_tags = ViewHolder.get(this.childView, R.id.ll_discount_tags);
        TextView storeCouponTxt = ViewHolder.get(this.childView, R.id.store_coupon_txt);
        LinearLayout storeCouponLayuot = ViewHolder.get(this.childView, R.id.store_coupon_layuot);
        TextView shopFbkTxt = ViewHolder.get(this.childView, R.id.shop_fbk_tag_txt);
        TextView priceUseVoucherTxt = ViewHolder.get(this.childView, R.id.price_use_voucher_txt);

        // The SKU text is cut to one line with a trailing ellipsis.
        productCheckoutPropertyTxt.setMaxLines(1);
        productCheckoutPropertyTxt.setEllipsize(TextUtils.TruncateAt.END);

        // The discounted-price label appears only when "afterDiscountShow" has non-whitespace
        // text.
        if (StringUtils.isNotBlank(product.optString("afterDiscountShow"))) {
            baseT.showView(priceUseVoucherTxt);
            priceUseVoucherTxt.setText(product.optString("afterDiscountShow"));
        } else {
            baseT.hideView(priceUseVoucherTxt, true);
        }

        // The gift tag needs both "fbkValue" equal to 1 and non-blank "fbkTextShow".
        if (product.optInt("fbkValue") == 1 && StringUtils.isNotBlank(product.optString("fbkTextShow"))) {
            baseT.showView(shopFbkTxt);
            shopFbkTxt.setText(product.optString("fbkTextShow"));
        } else {
            baseT.hideView(shopFbkTxt, true);
        }


        LinearLayout fbkLayout = ViewHolder.get(childView, R.id.fbk_layout);
        // The layout's original params are saved under its own id the first time the view is
        // bound, so a later bind can restore them after the branch below has replaced them with a
        // fixed width.
        if (fbkLayout.getTag(R.id.fbk_layout) == null) {
            fbkLayout.setTag(R.id.fbk_layout, fbkLayout.getLayoutParams());
        }
        TextView fbk_left_txt = ViewHolder.get(childView, R.id.fbk_left_txt);
        TextView fbk_right_txt = ViewHolder.get(childView, R.id.fbk_right_txt);
        JSONObject newFBKProductTextVO = product.optJSONObject("newFBKProductTextVO"); //新版礼金标签

        if (AppUtil.isNull(newFBKProductTextVO)) {
            baseT.hideView(fbkLayout, true);
        } else {

            // The tag's width is the measured pixel width of both texts plus 10dp of padding on
            // each side; e.g. texts of 60px and 80px at 3x density (dp10 = 30px) give 60 + 80 + 60
            // = 200px.
            int dp10 = DensityUtil.dip2px(baseT, 10);
            Paint left_paint = fbk_left_txt.getPaint();
            int leftTextLength = (int) left_paint.measureText(newFBKProductTextVO.optString("newFbkTextShow"));
            Paint right_paint = fbk_right_txt.getPaint();
            int rightTextLength = (int) right_paint.measureText(newFBKProductTextVO.optString("fbkLocationTextShowForList"));
            int divideWidth = 0;
            divideWidth = rightTextLength + (dp10 * 2) + leftTextLength;

            baseT.showView(fbkLayout);
            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("newFbkTextShow"))) {
                baseT.showView(fbk_left_txt);
                fbk_left_txt.setText(newFBKProductTextVO.optString("newFbkTextShow"));
            } else {
                baseT.hideView(fbk_left_txt, true);
            }
            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("fbkLocationTextShowForList"))) {
                // The computed width applies only when the right-hand text is present, with a raw
                // 15px top margin.
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(divideWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                parameter.setMargins(0, 15, 0, 0);
                fbkLayout.setLayoutParams(parameter);
                baseT.showView(fbk_right_txt);
                fbk_right_txt.setText(newFBKProductTextVO.optString("fbkLocationTextShowForList"));
            } else {
                // Without right-hand text, the params saved in the tag are restored, undoing any
                // fixed width from an earlier product.
                fbkLayout.setLayoutParams((ViewGroup.LayoutParams) fbkLayout.getTag(R.id.fbk_layout));
                baseT.hideView(fbk_right_txt, true);
            }
        }

        // A single-SKU product never shows the SKU selector; otherwise it shows only when
        // "skuDescShort" has text.
        if (product.optBoolean("singleSku")) { //当且仅当只有一个商品SKU时候隐藏选择SKU这一条并且不能点击
            baseT.hideView(productCheckoutPropertyTxt, true);
        } else {
            if (StringUtils.isNotBlank(product.optString("skuDescShort"))) {
                baseT.showView(productCheckoutPropertyTxt);
                productCheckoutPropertyTxt.setText(product.optString("skuDescShort"));
            } else {
                baseT.hideView(productCheckoutPropertyTxt, true);
            }
        }
        // State 2 marks a product that can't be bought: the editor layout replaces the normal one,
        // the checkbox is disabled, texts turn grey, the SKU label loses its background and arrow,
        // and the quantity controls are hidden.
        if (product.optInt("productState") == 2) {//缺货无法购买
            baseT.showView(llEditor);
            baseT.hideView(llNoEditor, true);
            baseT.showView(soldOutImg);
            // Without a "tipMsg", soldOutTxt keeps whatever text it already had.
            if (StringUtils.isNotBlank(product.optString("tipMsg")))
                soldOutTxt.setText(product.optString("tipMsg"));
            checkBox.setEnabled(false);
            productCheckoutPropertyTxt.setPadding(0, baseT.getDimen(R.dimen.common_4), 0, baseT.getDimen(R.dimen.common_4));
            productCheckoutPropertyTxt.setBackgroundResource(0);
            productCheckoutPropertyTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            productNameTxt.setTextColor(baseT.getResources().getColor(R.color.color_b3));
            productCheckoutPropertyTxt.setTextColor(baseT.getResources().getColor(R.color.color_b3));
            productPriceTxt.setTextColor(baseT.getResources().getColor(R.color.color_b3));
            baseT.hideView(llProductCheckoutQuantity, true);
        } else {
            baseT.showView(llNoEditor);
            baseT.hideView(llEditor, true);
            // The same low-price rule as the store checkbox applies: disabled until some normal
            // store or product is ticked.
            if ((product.optBoolean("isLowPriceProduct")) && !isSelectNormalProduct()) {//当前商品为低价商品且未勾选普通商品时，设置CheckBox为禁用
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
            }
            // Restores the selectable look that the sold-out branch removes: padding, rounded
            // background, a down-arrow icon and normal text colours.
            productCheckoutPropertyTxt.setPadding(baseT.getDimen(R.dimen.common_4), baseT.getDimen(R.dimen.common_4), baseT.getDimen(R.dimen.common_8), baseT.getDimen(R.dimen.common_4));
            productCheckoutPropertyTxt.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
            productCheckoutPropertyTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, new IconicsDrawable(baseT).icon(EcIconics.kuu_md_btn_down).colorRes(R.color.color_b3).sizeDp(8), null);
            productCheckoutPropertyTxt.setCompoundDrawablePadding(30);
            productNameTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
            productCheckoutPropertyTxt.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
            productPriceTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
            baseT.showView(llProductCheckoutQuantity);
            baseT.hideView(soldOutImg, true);
        }
        // Both the reselect text and the SKU label open the SKU picker for this product.
        reselectTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectSKUInterface.selectSKU(product);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        productCheckoutPropertyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectSKUInterface.selectSKU(product);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The prime icon loads only when "primeIcon" has non-whitespace text.
        if (StringUtils.isBlank(product.optString("primeIcon"))) {
            baseT.hideView(product_prime_img, true);
        } else {
            baseT.showView(product_prime_img);
            Glide.with(baseT).load(product.optString("primeIcon")).into(product_prime_img);
        }

        JSONArray activityIcons = product.optJSONArray("activityIcons");
        // Earlier icons are removed first because a recycled row may still hold another product's
        // icons.
        ll_discount_tags.removeAllViews();
        // Each URL in "activityIcons" becomes a square image of the common_20 dimension with 10px
        // right padding; a missing array adds none.
        for (int idx = 0; activityIcons != null && idx < activityIcons.length(); idx++) {
            String activityIcon = (String) activityIcons.opt(idx);
            ImageView activityIcon_img = new ImageView(baseT);
            int width = (int) baseT.getResources().getDimension(R.dimen.common_20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            activityIcon_img.setLayoutParams(params);
            activityIcon_img.setPadding(0, 0, 10, 0);
            Glide.with(baseT).load(activityIcon).into(activityIcon_img);
            ll_discount_tags.addView(activityIcon_img);
        }

        // Uses isNotEmpty, so a whitespace-only value still shows the price-difference label.
        if (StringUtils.isNotEmpty(product.optString("differencePriceShow"))) {
            baseT.showView(product_cut_price_txt);
            product_cut_price_txt.setText(product.optString("differencePriceShow"));
        } else {
            baseT.hideView(product_cut_price_txt, true);
        }

        // Store coupon and discount rows appear only under the store's last product; every other
        // child hides them in the else branch.
        if (childPos == getChildrenCount(groupPos) - 1) { //只在最后一个子项显示店铺优惠信息

            // The coupon area stays visible if any one of a discount list, non-blank
            // "discountDesc" or "canGetCoupons" holds.
            if (AppUtil.isNull(store.optJSONArray("storeDiscount")) && !StringUtils.isNotBlank(store.optString("discountDesc")) && !store.optBoolean("canGetCoupons")) {//三项条件均不满足则全部隐藏
                baseT.hideView(llServiceCoupon, true);
            } else {//有一个满足即显示布局
                baseT.showView(llServiceCoupon);
            }

            // The coupon label text comes from the activity's copywriting JSON, not from the
            // store.
            storeCouponTxt.setText(baseT.getCopywritingData().optString("shoppingCartSelectStoreCoupon"));
            if (store.optBoolean("canGetCoupons")) {//是否显示店铺优惠券
                storeCouponLayuot.setVisibility(View.VISIBLE);
            } else {
                storeCouponLayuot.setVisibility(View.GONE);
            }

            // Discount rows are rebuilt from scratch on each bind after the old rows are removed.
            if (AppUtil.isNull(store.optJSONArray("storeDiscount"))) {//是否显示店铺优惠条目
                baseT.hideView(customTipsParentLayout, true);
            } else {
                baseT.showView(customTipsParentLayout);

                JSONArray serviceTipList = store.optJSONArray("storeDiscount");
                customTipsLayout.removeAllViews();
                if (!AppUtil.isNull(serviceTipList)) {
                    final int count = serviceTipList.length();
                    // Above two entries, the "more" text appears and a tap on the whole area opens
                    // the full list; with two or fewer the tap handler is cleared so an earlier
                    // binding's handler cannot fire.
                    if (count > 2) { //超过两条时显示查看更多
                        baseT.showView(moreSupportTxt);
                        baseT.initViewFont(moreSupportTxt);
                        customTipsParentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTapStoreDialogInterface.tapDialog(serviceTipList);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        baseT.hideView(moreSupportTxt, true);
                        customTipsParentLayout.setOnClickListener(null);
                    }

                    final String fillRule = "%s %s";
                    // At most two rows are added, since the loop breaks after index 1; e.g. five
                    // discounts show the first two and leave the rest to the dialog.
                    for (int i = 0; i < count; i++) {
                        JSONObject serviceTip = serviceTipList.optJSONObject(i);
                        LinearLayout customTipsItem = (LinearLayout) baseT.inflateView(R.layout.custom_tips_item);
                        TextView titleTxt = ViewHolder.get(customTipsItem, R.id.title_txt);
                        TextView contentTxt = ViewHolder.get(customTipsItem, R.id.content_txt);
                        baseT.initViewFont(titleTxt);
                        baseT.initViewFont(contentTxt);
                        baseT.hideView(contentTxt, true);
                        // Each row shows the discount name and description joined by a space; the
                        // separate content view is hidden.
                        titleTxt.setText(String.format(fillRule, serviceTip.optString("discountName"), serviceTip.optString("discountDesc")));
                        customTipsLayout.addView(customTipsItem);
                        if (i == 1) break;
                    }
                }
            }
            // The "get coupon" text shows the store's "discountDesc" and, when tapped, opens the
            // store.
            if (StringUtils.isNotBlank(store.optString("discountDesc"))) { //显示去领券
                baseT.showView(toGetCouponTxt);
                baseT.initViewFont(toGetCouponTxt);
                toGetCouponTxt.setText(store.optString("discountDesc"));
            } else {
                baseT.hideView(toGetCouponTxt, true);
            }
        } else {
            // Non-last children hide all three store areas so a recycled last-child row drops
            // them.
            baseT.hideView(llServiceCoupon, true);
            baseT.hideView(customTipsParentLayout, true);
            baseT.hideView(toGetCouponTxt, true);
        }
        toGetCouponTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoStoreInterface.goStore(store, groupPos);//跳转店铺
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        storeCouponLayuot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectCouponInterface.doSelectCoupon(store, groupPos);//选择店铺优惠券
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView productCheckoutQuantityTxt = ViewHolder.get(this.childView, R.id.product_confirm_quantity_txt);
        final TextView goodsNumberTxt = ViewHolder.get(this.childView, R.id.tv_reduce);
        final TextView goodsPlusTxt = ViewHolder.get(this.childView, R.id.tv_add);
        final TextView goodsCountTxt = ViewHolder.get(this.childView, R.id.tv_num);
        baseT.showView(checkBox);

        // Reflects the product's stored selection before the handler is bound, without triggering
        // it.
        checkBox.setChecked(product.optBoolean("isChoosed"));
        final CheckBox productCheckBox = checkBox;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sold-out product can never be ticked; the box is forced back to unchecked and
                // nothing is written or reported.
                if (product.optInt("productState") == 2) {
                    productCheckBox.setChecked(false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A low-price product ticked with no normal selection is refused with a toast and
                // reverted, and the host is not told.
                if (product.optBoolean("isLowPriceProduct") && !isSelectNormalProduct()) {
                    baseT.toast(baseT.id2String(R.string.cart_select_ordinary_item));
                    productCheckBox.setChecked(false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Reaching here with no normal selection means this is a normal product, so all
                // low-price selections are cleared before it is recorded.
                if (!isSelectNormalProduct()) {
                    updateLowPriceProductSelectedStatus();
                }
                // Writes the new state into the shared product object before the checks that scan
                // all products.
                baseT.addKeyValue2JsonObject(product, "isChoosed", ((CheckBox) v).isChecked());
                productCheckBox.setChecked(((CheckBox) v).isChecked());
                // Unticking a normal product may leave no normal product ticked;
                // isSelectNoneNormalProduct looks only at products, not at store flags, and
                // low-price items are then cleared.
                if (!(product.optBoolean("isLowPriceProduct"))) {
                    if (isSelectNoneNormalProduct()) {
                        updateLowPriceProductSelectedStatus();
                    }
                }
                // The host is told last, after all JSON changes.
                mCheckInterface.checkChild(groupPos, childPos, ((CheckBox) v).isChecked()); // 暴露单选接口
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //数量为1时改变减少按钮背景
        goodsCountTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count text must parse as an int; a count of 1 gives the minus button a plain
                // white background, any other count the selector background.
                if (1 == Integer.parseInt(baseT.tvTxt(goodsCountTxt))) {
                    goodsNumberTxt.setBackgroundColor(baseT.getResources().getColor(R.color.white));
                } else {
                    goodsNumberTxt.setBackgroundResource(R.drawable.btn_minus_selector);
                }
            }
        });

        final TextView priceTxt = productPriceTxt;
        TextView mPriceTxt = productPriceTxt;
        goodsNumberTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the count and price views so it can update them after changing
                // the quantity, along with the current checkbox state.
                mModifyCountInterface.doDecrease(groupPos, childPos, goodsCountTxt, mPriceTxt, productCheckBox.isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        goodsCountTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing the count by hand passes "stockLift" as the upper bound,
                // "minimumQuantity" as the lower bound and "quantityShow" as display text.
                mModifyCountInterface.doEditCount(groupPos, childPos, product.optLong("stockLift"), product.optLong("minimumQuantity"), product.optString("quantityShow"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        goodsPlusTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase passes "stockLift" as the maximum so the host can cap the count.
                mModifyCountInterface.doIncrease(groupPos, childPos, product.optLong("stockLift"), goodsCountTxt, priceTxt, productCheckBox.isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final TextView productSelectedStockTxt = goodsCountTxt;
        TextView productHintTxt = ViewHolder.get(this.childView, R.id.remind_hint_txt);
        Glide.with(baseT)
                .load(product.optString("productImg"))
                .placeholder(R.drawable.product_detail_default_bg2)
                .into(productImg);
        productNameTxt.setText(product.optString("productName"));
        // The wholesale price display takes precedence over "priceShow" when non-empty; the ladder
        // step below can replace both.
        if (StringUtils.isEmpty(product.optString("wholePriceShow")))
            productPriceTxt.setText(product.optString("priceShow"));
        else
            productPriceTxt.setText(product.optString("wholePriceShow"));

        productSelectedStockTxt.setText(product.optString("stockSelected"));

        //阶梯价设置
        JSONArray ladderPriceJson = product.optJSONArray("wholesalePriceLadder");
        // The ladder price is applied only when "firstShow" is false and a ladder array exists.
        if (!product.optBoolean("firstShow") && !AppUtil.isNull(ladderPriceJson)) {
            Map<Integer, String> ladderPriceMap = new LinkedHashMap<>();
            List<Integer> ladderPriceNumber = new ArrayList<>();
            //key 数量 value 阶梯价
            for (int i = ladderPriceJson.length() - 1; i >= 0; --i) {
                JSONObject ladderPrice = ladderPriceJson.optJSONObject(i);
                ladderPriceMap.put(ladderPrice.optInt("number"), ladderPrice.optString("price"));
                ladderPriceNumber.add(ladderPrice.optInt("number"));
            }
            // "stockSelected" must be an integer string here; the chosen ladder price, or
            // "priceShow" when no step is reached, replaces the price text.
            String ladderPriceStr = compareCountPrice(Integer.parseInt(product.optString("stockSelected")), ladderPriceMap, ladderPriceNumber, product);
            productPriceTxt.setText(ladderPriceStr);
        }

        productCheckoutStockTxt.setText(product.optString("stockLiftShow"));
        // Stock of 10 or less, including an absent "stockLift" read as 0, is shown in deep red.
        if (product.optInt("stockLift") <= 10)
            productCheckoutStockTxt.setTextColor(baseT.getResources().getColor(R.color.deep_red));
        else
            productCheckoutStockTxt.setTextColor(baseT.getResources().getColor(R.color.top_gray));
        // A "wsInfo" object marks a wholesale product: its title is shown and a tap opens a dialog
        // with its title and value.
        if (!AppUtil.isNull(product.optJSONObject("wsInfo"))) {
            baseT.showView(productWholesaleTxt);
            productWholesaleTxt.setText(product.optJSONObject("wsInfo").optString("title"));
        } else {
            baseT.hideView(productWholesaleTxt, true);
        }

        productWholesaleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCartWholeSaleDesc dialogCartWholeSaleDesc = new DialogCartWholeSaleDesc(baseT, product.optJSONObject("wsInfo").optString("title"), product.optJSONObject("wsInfo").optString("value"));
                // The dialog is shown only while BaseT reports the activity context as valid.
                if (baseT.isValidContext(baseT))
                    dialogCartWholeSaleDesc.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The hint row appears only for non-blank "tipMsg" on a product that is neither wholesale
        // nor sold out; sold-out products show the message in soldOutTxt instead.
        if (!StringUtils.isBlank(product.optString("tipMsg")) && AppUtil.isNull(product.optJSONObject("wsInfo")) && !(product.optInt("productState") == 2)) {//当且仅当提示信息不为空，并且不是批发或sold out时候提示
            productHintTxt.setVisibility(View.VISIBLE);
            productHintTxt.setText(product.optString("tipMsg"));
        } else {
            productHintTxt.setVisibility(View.GONE);
        }
        JSONArray serviceTagList = product.optJSONArray("serviceIcon");
        // Cleared before refilling for the same recycling reason as the activity icons.
        llProductCheckoutTags.removeAllViews();
        for (int i = 0; serviceTagList != null && i < serviceTagList.length(); i++) {
            String serviceTag = (String) serviceTagList.opt(i);
            ImageView serviceTagImg = new ImageView(baseT);
            // Each service icon is square, a twentieth of screen width; e.g. 1080px gives 54px.
            int size = DeviceInfo.getScreenWidth(baseT) / 20;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(10, 5, 0, 5);
            serviceTagImg.setLayoutParams(params);
            Glide.with(baseT).load(serviceTag).into(serviceTagImg);
            llProductCheckoutTags.addView(serviceTagImg);
        }
        // A tap anywhere else on the row opens the product's detail through the host.
        this.childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoProductDTInterface.goProductDT(product);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public interface GoProductDTInterface {
        void goProductDT(JSONObject product);
    }

    public interface TapStoreDialogInterface {
        void tapDialog(JSONArray serviceList);
    }

    public interface SelectSKUInterface {
        void selectSKU(JSONObject product);
    }

    /**
     * Called after the tapped store or product's "isChoosed" and any low-price clearing have been
     * written, so the host can read the updated JSON.
     */
    public interface CheckInterface {
        void checkGroup(int groupPos, boolean isChecked);
        void checkChild(int groupPos, int childPos, boolean isChecked);
    }

    public interface SelectCouponInterface {
        void doSelectCoupon(JSONObject store, int groupPos);
    }

    public interface GoStoreInterface {
        void goStore(JSONObject store, int groupPos);
    }

    /**
     * The host owns quantity changes; the adapter only forwards positions, limits and the views to
     * update.
     */
    public interface ModifyCountInterface {
        void doIncrease(int groupPos, int childPos, long maxStockLift, View goodsCountTxt,
                        View priceTxt, boolean isChecked);

        void doDecrease(int groupPos, int childPos, View goodsCountTxt, View mPriceTxt, boolean isChecked);

        void doEditCount(int groupPos, int childPos, long maxStockLift, long minimumQuantity, String quantityShow);

        void doDeleteChild(int groupPos, int childPos);

        void doSavedChild(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * Returns the price of the largest ladder step whose number is at or below totalCount; e.g.
     * steps 1, 10 and 50 with count 12 give the price for 10, and count 0 gives "priceShow".
     */
    private String compareCountPrice(int totalCount, Map<Integer, String> mLadderPrice, List<Integer> mLadderPriceNumber, JSONObject product) {
        // An empty ladder returns an empty string, which the caller then shows as the price.
        if (mLadderPrice.size() == 0 || mLadderPriceNumber.size() == 0) {
            return "";
        }
        int maxNumber;
        String ladderPriceShow = "";
        List<Integer> illegalNumstance = new ArrayList<>();
        // Collects every step number the count has reached; the subtraction form is equivalent to
        // totalCount >= ladderNumber.
        for (Integer ladderNumber : mLadderPriceNumber) {//判断选择 数量大于等于设置阶梯数量，并插入列表
            if (totalCount - ladderNumber >= 0) illegalNumstance.add(ladderNumber);
        }
        if (illegalNumstance.size() == 0) ladderPriceShow = product.optString("priceShow");
        else { //如果超过阶梯数量 选择最大阶梯数阶梯价
            // The highest step reached wins, regardless of the list's order.
            maxNumber = Collections.max(illegalNumstance);
            ladderPriceShow = mLadderPrice.get(maxNumber);
        }
        return ladderPriceShow;
    }

    //获取购物车商品数量
    public int getTotalCount() {
        // Sums the product array length of every store, looking each up by shopId.
        int count = 0;
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            Long shopId = mStoreGroups.optJSONObject(i).optLong("shopId");
            count += mGoodsChildren.get(shopId).length();
        }
        return count;
    }

    /**
     * True as soon as any normal store is ticked or any normal product in any store is ticked;
     * false for a null or empty cart.
     */
    public boolean isSelectNormalProduct() {
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject storeObj = mStoreGroups.optJSONObject(i);
            if (!(storeObj.optBoolean("isLowPriceShop")) && storeObj.optBoolean("isChoosed"))
                return true;//普通店铺存在勾选
            JSONArray childData = mGoodsChildren.get(storeObj.optLong("shopId"));
            for (int j = 0; childData != null && j < childData.length(); j++) {
                if (!(childData.optJSONObject(j).optBoolean("isLowPriceProduct")) && childData.optJSONObject(j).optBoolean("isChoosed"))
                    return true;//普通商品存在勾选
            }
        }
        return false;
    }

    /**
     * True when no normal product is ticked in any store; store "isChoosed" flags are not
     * consulted, unlike isSelectNormalProduct.
     */
    public boolean isSelectNoneNormalProduct() {
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject storeObj = mStoreGroups.optJSONObject(i);
            JSONArray childData = mGoodsChildren.get(storeObj.optLong("shopId"));
            for (int j = 0; childData != null && j < childData.length(); j++) {
                if (!(childData.optJSONObject(j).optBoolean("isLowPriceProduct")) && childData.optJSONObject(j).optBoolean("isChoosed"))
                    return false;//普通商品存在勾选
            }
        }
        return true;
    }

    /**
     * Called after the tapped store's new state is written, so a ticked normal store, this one
     * included, returns false at once.
     */
    public boolean isSelectNoneNormalStore(JSONObject currentStore) {//当前点击店铺
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject storeObj = mStoreGroups.optJSONObject(i);
            if (!(storeObj.optBoolean("isLowPriceShop")) && storeObj.optBoolean("isChoosed"))
                return false;//普通店铺存在勾选
            // When the current store is unticked, products in other stores are checked for a
            // ticked normal item, while its own products are skipped; e.g. unticking store A while
            // store B has a ticked normal product returns false.
            if (!currentStore.optBoolean("isChoosed") && currentStore.optLong("shopId") != storeObj.optLong("shopId")) {//当前店铺未勾选时，检查其他店铺的普通商品
                JSONArray childData = mGoodsChildren.get(storeObj.optLong("shopId"));
                for (int j = 0; childData != null && j < childData.length(); j++) {
                    if (!(childData.optJSONObject(j).optBoolean("isLowPriceProduct")) && childData.optJSONObject(j).optBoolean("isChoosed"))
                        return false;//普通商品存在勾选
                }
            }
        }
        return true;
    }

    /**
     * Sets "isChoosed" to false on every low-price store and every low-price product across the
     * cart and leaves normal items untouched; it does not refresh the list.
     */
    public void updateLowPriceProductSelectedStatus() {
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            JSONObject storeObj = mStoreGroups.optJSONObject(i);
            if ((storeObj.optBoolean("isLowPriceShop"))) {//低价店铺及低价商品，设置不勾选
                baseT.addKeyValue2JsonObject(storeObj, "isChoosed", false);
            }
            JSONArray childData = mGoodsChildren.get(storeObj.optLong("shopId"));
            for (int j = 0; childData != null && j < childData.length(); j++) {
                if ((childData.optJSONObject(j).optBoolean("isLowPriceProduct"))) {
                    baseT.addKeyValue2JsonObject(childData.optJSONObject(j), "isChoosed", false);
                }
            }
        }
    }
}
