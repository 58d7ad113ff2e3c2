/*
 * Binds each order item JSON object to a reused row of an order detail list, and shows or hides
 * each part of the row based on which fields are present or non-blank. getView inflates or reuses
 * a row and passes it to fillConvertView, which fills in the images, texts, service icons,
 * cancellation tip and up to four action buttons. Button labels come from the item's can* flags.
 * Each button's click listener picks the OperateOrderInterface callback by comparing its label
 * with the same string resources. The expand or shrink state of the seller message is kept per
 * list position, so it survives row reuse.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.EncodeUtils;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.ExpandableTextView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

// 订单详情ProductItemAdapter
public class OrderDetailAdapter extends JsonArrayAdapter implements ExpandableTextView.OnExpandListener {

    /**
     * Host activity, used for resources, show/hide helpers, string lookups and Glide loading.
     */
    private BaseT baseT;

    /**
     * btnHeight is the height given to every action button, and margin is the default left gap
     * between those buttons.
     */
    private int btnWidth, btnHeight, margin;

    // etv 展开收缩
    private int etvWidth;
    /**
     * etvWidth stays 0 until a posted runnable reads the laid-out width of the seller message
     * view.
     */
    private boolean isExpandDescripe;
    /**
     * Expand state of the seller message, keyed by list position. onExpand and onShrink write it,
     * and a rebind reads it, with a missing entry treated as 0.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();

    /**
     * Receives every click from the rows. It is called without a null check, so it must be set
     * before any row, button or cancellation tip is clicked.
     */
    private OperateOrderInterface mOperateOrderInterface;

    public interface OperateOrderInterface {
        void doAdd2Cart(JSONObject obj);

        void doComment(JSONObject item);

        void doReturn(JSONObject item);

        void doShare(JSONObject item);

        void doConfirmReceived(JSONObject obj);

        void goProductDT(JSONObject obj);

        void doShowCancelReason(JSONObject obj);
    }

    public void setOperateOrderInterface(OperateOrderInterface operateOrderInterface) {
        mOperateOrderInterface = operateOrderInterface;
    }

    public OrderDetailAdapter(Activity context) {
        super(context);
        // The cast requires the Activity passed in to be a BaseT; any other Activity throws
        // ClassCastException here.
        baseT = (BaseT) context;

        // 获取btn背景
        Drawable buy_btn = baseT.getResources().getDrawable(R.drawable.buy_btn);
        float btnLr = baseT.getResources().getDimension(R.dimen.common_5);
        btnWidth = buy_btn.getIntrinsicWidth() + (int) baseT.getResources().getDimension(R.dimen.common_10);
        // The height is the button drawable's own height padded by the common_4 dimension.
        btnHeight = buy_btn.getIntrinsicHeight() + baseT.getDimen(R.dimen.common_4);
        // The gap grows with screen width: on a 1080 px wide screen the first term is 27 px, with
        // the common_6 dimension added on top.
        margin = DeviceInfo.getScreenWidth(context) / 40 + baseT.getDimen(R.dimen.common_6);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only when no reused row is offered; otherwise the old row is
            // refilled, so fillConvertView must reset everything it touches.
            convertView = mInflater.inflate(R.layout.item_order_detail, null);
        }
        JSONObject item = (JSONObject) this.getItem(position);
        fillConvertView(convertView, item, position);
        return convertView;
    }

    @Override
    public void onExpand(ExpandableTextView etv) {
        // The tag holds the row position set in fillConvertView, so the state is saved against the
        // item rather than against the reused view.
        Object obj = etv.getTag();
        if (null != obj && obj instanceof Integer) {
            mPositionsAndStates.put((Integer) obj, etv.getExpandState());
        }
    }

    @Override
    public void onShrink(ExpandableTextView etv) {
        Object obj = etv.getTag();
        if (null != obj && obj instanceof Integer) {
            mPositionsAndStates.put((Integer) obj, etv.getExpandState());
        }
    }


    /**
     * 在原有convertView基础上再添加数据。
     */
    public void fillConvertView(View v, final JSONObject each, final int position) {

        // Most sections below set both the shown and the hidden case, because the row may still
        // show the previous item's data.
        LinearLayout btn_layout = (LinearLayout) ViewHolder.get(v, R.id.btn_layout);
        GifImageView product_img = (GifImageView) ViewHolder.get(v, R.id.product_img);
        ImageView sold_out_bg = (ImageView) ViewHolder.get(v, R.id.sold_out_bg);
        TextView product_name_txt = (TextView) ViewHolder.get(v, R.id.product_name_txt);
        TextView product_checkout_property_txt = (TextView) ViewHolder.get(v, R.id.product_checkout_property_txt);
        TextView logistics_method_txt = (TextView) ViewHolder.get(v, R.id.logistics_method_txt);
        TextView product_price_txt = (TextView) ViewHolder.get(v, R.id.product_price_txt);
        TextView product_checkout_stock_txt = (TextView) ViewHolder.get(v, R.id.product_checkout_stock_txt);
        TextView cancelReasonTxt = (TextView) ViewHolder.get(v, R.id.cancel_reason_txt);
        final ExpandableTextView message2SellerTxt = (ExpandableTextView) ViewHolder.get(v, R.id.message_to_seller_txt);
        ImageView primeImg = (ImageView) ViewHolder.get(v, R.id.prime_img);
        TextView shop_fbk_tag_txt = (TextView) ViewHolder.get(v, R.id.shop_fbk_tag_txt);

        LinearLayout feedback_coupon_layout = (LinearLayout) ViewHolder.get(v, R.id.feedback_coupon_layout);
        ImageView feedback_coupon_img = (ImageView) ViewHolder.get(v, R.id.feedback_coupon_img);
        TextView feedback_coupon_txt = (TextView) ViewHolder.get(v, R.id.feedback_coupon_txt);
        ImageView feedback_coupon_bottom_img = (ImageView) ViewHolder.get(v, R.id.feedback_coupon_bottom_img);

        //prime
        if (StringUtils.isBlank(each.optString("primeIcon"))) {
            baseT.hideView(primeImg, true);
        } else {
            baseT.showView(primeImg);
            Glide.with(baseT).load(each.optString("primeIcon")).into(primeImg);
        }

        // The tag shows only when fbkValue is exactly 1 and a display text exists.
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            baseT.showView(shop_fbk_tag_txt);
            shop_fbk_tag_txt.setText(each.optString("fbkTextShow"));
        } else {
            baseT.hideView(shop_fbk_tag_txt, true);
        }

        LinearLayout fbkLayout = (LinearLayout) ViewHolder.get(v, R.id.fbk_layout);
        TextView fbkLeftTxt = (TextView) ViewHolder.get(v, R.id.fbk_left_txt);
        TextView fbkRightTxt = (TextView) ViewHolder.get(v, R.id.fbk_right_txt);
        JSONObject newFBKProductTextVO = each.optJSONObject("newFBKProductTextVO");
        if (AppUtil.isNull(newFBKProductTextVO)) {
            baseT.hideView(fbkLayout, true);
        } else {
            // Local 10 dp spacing that hides the field of the same name; at a density of 3 it is
            // 30 px.
            int margin = DensityUtil.dip2px(baseT, 10);
            int leftTxtWidth = (int) fbkLeftTxt.getPaint().measureText(newFBKProductTextVO.optString("newFbkTextShow"));
            int rightTxtWidth = (int) fbkRightTxt.getPaint().measureText(newFBKProductTextVO.optString("fbkLocationTextShowForList"));
            // The width fits both measured texts plus two spacings, for example 80 + 120 + 2 × 30
            // = 260 px. It is applied only when the right-hand text is present.
            int layoutWidth = leftTxtWidth + rightTxtWidth + margin * 2;
            baseT.showView(fbkLayout);
            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("newFbkTextShow"))) {
                baseT.showView(fbkLeftTxt);
                fbkLeftTxt.setText(newFBKProductTextVO.optString("newFbkTextShow"));
            } else {
                baseT.hideView(fbkLeftTxt, true);
            }

            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("fbkLocationTextShowForList"))) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                // The 15 top margin is in raw pixels, not dp.
                params.setMargins(0, 15, 0, 0);
                fbkLayout.setLayoutParams(params);
                baseT.showView(fbkRightTxt);
                fbkRightTxt.setText(newFBKProductTextVO.optString("fbkLocationTextShowForList"));
            } else {
                baseT.hideView(fbkRightTxt, true);
            }
        }

        if (StringUtils.isNotBlank(each.optString("remarkShow"))) {
            baseT.showView(message2SellerTxt);
            // 宽度未知时，等布局完成后再取
            if (etvWidth == 0) {
                message2SellerTxt.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rows bound before this runs get width 0; later binds reuse the width
                        // cached here.
                        etvWidth = message2SellerTxt.getWidth();
                    }
                });
            }
            // The position tag lets onExpand and onShrink know which item's state to store.
            message2SellerTxt.setTag(position);
            message2SellerTxt.setExpandListener(this);
            Integer expandState = mPositionsAndStates.get(position);
            // Restores the saved state for this position, or 0 when none is saved. The remark is
            // HTML-decoded before it is displayed.
            message2SellerTxt.updateForRecyclerView(EncodeUtils.htmlDecode(each.optString("remarkShow")).toString(), etvWidth, expandState == null ? 0 : expandState);
        } else {
            baseT.hideView(message2SellerTxt, true);
        }


        // The stock text is still filled in further down but stays hidden.
        product_checkout_stock_txt.setVisibility(View.GONE);// 隐藏stock
        TextView product_confirm_quantity_txt = (TextView) ViewHolder.get(v, R.id.product_confirm_quantity_txt);
        product_confirm_quantity_txt.setVisibility(View.VISIBLE);
        LinearLayout tags_layout = (LinearLayout) ViewHolder.get(v, R.id.tags_layout);

        TextView remind_hint_txt = (TextView) ViewHolder.get(v, R.id.remind_hint_txt);


        product_price_txt.getPaint().setFakeBoldText(true); // 设置product_price_txt加粗

        // The button bar is visible when any of the five flags is set, matching the labels built
        // further down.
        if (each.optBoolean("canAdd") || each.optBoolean("canReturn") || each.optBoolean("canShare")
                || each.optBoolean("canComment") || each.optBoolean("canReceived"))
            btn_layout.setVisibility(View.VISIBLE);
        else
            btn_layout.setVisibility(View.GONE);

        baseT.displayGifWithGlide(baseT, product_img, each.optString("productPhoto"));

        product_name_txt.setText(each.optString("productName"));

        product_checkout_property_txt.setText(each.optString("skuValue"));

        product_price_txt.setText(each.optString("priceShow"));

        if (StringUtils.isNotBlank(each.optString("transportationTypeDescription")) && StringUtils.isNotBlank(each.optString("transportationType"))) {
            baseT.showView(logistics_method_txt);
            // Shown as the description directly followed by the type, with no separator.
            logistics_method_txt.setText(String.format("%s%s", each.optString("transportationTypeDescription"), each.optString("transportationType")));
        } else {
            baseT.hideView(logistics_method_txt, true);
        }

        // 显示库存stock
        product_checkout_stock_txt.setText(String.format("Stock:%s", each.optString("stock")));
        product_confirm_quantity_txt.setText(each.optString("quantityShow"));


        JSONArray iconUrls = each.optJSONArray("serviceIcon");
        // Clears the icons left in a reused row before adding this item's icons.
        tags_layout.removeAllViews();
        for (int i = 0; iconUrls != null && i < iconUrls.length(); i++) {
            // The cast expects string entries; any other type in the array throws
            // ClassCastException.
            String iconUrl = (String) iconUrls.opt(i);
            ImageView imageView = new ImageView(context);
            // Each icon is a square of one twentieth of the screen width, for example 54 px on a
            // 1080 px screen.
            int dimen = DeviceInfo.getScreenWidth(context) / 20;
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dimen, dimen);
            ll.setMargins(0, 0, 5, 0);
            imageView.setLayoutParams(ll);
            baseT.displayGifWithGlide(baseT, imageView, iconUrl);
            tags_layout.addView(imageView);
        }

        if (AppUtil.isNull(each.optJSONObject("orderCancelledReasonTip"))) {
            baseT.hideView(cancelReasonTxt, true);
        } else {
            baseT.showView(cancelReasonTxt);
            // Falls back to a fixed red when fontColor is blank. Color.parseColor throws
            // IllegalArgumentException on a malformed colour string.
            cancelReasonTxt.setTextColor(Color.parseColor(StringUtils.isBlank(each.optJSONObject("orderCancelledReasonTip").optString("fontColor")) ? "#D20822" : each.optJSONObject("orderCancelledReasonTip").optString("fontColor")));
            // The text reads as the cancel type and the reasons joined by a comma.
            cancelReasonTxt.setText(String.format("%s,%s", each.optJSONObject("orderCancelledReasonTip").optString("cancelTypeShow"), each.optJSONObject("orderCancelledReasonTip").optString("cancellationReasons")));
        }


        // The overlay image shows only when a cancellation tip exists and carries an img URL.
        if (AppUtil.isNull(each.optJSONObject("orderCancelledReasonTip")) || StringUtils.isBlank(each.optJSONObject("orderCancelledReasonTip").optString("img"))) {
            baseT.hideView(sold_out_bg, true);
        } else {
            baseT.showView(sold_out_bg);
            Glide.with(baseT).load(each.optJSONObject("orderCancelledReasonTip").optString("img")).into(sold_out_bg);
        }

        if (StringUtils.isNotBlank(each.optString("tipMsg"))) {
            baseT.showView(remind_hint_txt);
            remind_hint_txt.setText(each.optString("tipMsg"));
        } else {
            baseT.hideView(remind_hint_txt, true);
        }


        // order 操作
        final JSONArray orderOperateJa = new JSONArray();
        if (each.optBoolean("canAdd")) {
            orderOperateJa.put(baseT.id2String(R.string.product_detail_add_to_cart));
        }
        if (each.optBoolean("canReturn")) {
            orderOperateJa.put(baseT.id2String(R.string.my_jaldalio_return_refund));
        }
        if (each.optBoolean("canComment")) {
            orderOperateJa.put(baseT.id2String(R.string.order_list_feedback));
        }
        if (each.optBoolean("canShare")) {
            orderOperateJa.put(baseT.id2String(R.string.order_detail_share));
        }
        if (each.optBoolean("canReceived")) {
            orderOperateJa.put(baseT.id2String(R.string.order_detail_confirm_received));
        }

        ColorStateList coloryUnable = AppUtil.getColorStateList(R.color.lightgray);
        ColorStateList colorAble = AppUtil.getColorStateList(R.color.orange);

        // Slots are filled in array order, and slots past the label count are hidden. There are
        // four slots, so at most four labels are shown.
        int[] orderBtns = {R.id.order_operate6_btn, R.id.order_operate5_btn, R.id.order_operate4_btn, R.id.order_operate2_btn};
        int margin = this.margin;
        int tempWidth = 0;

        // cwLeft: 评价/确认收货按钮中心位置, leftWidth: 其它按钮累计宽度
        int cwLeft = 0;
        int leftWidth = 0;
        for (int i = 0; i < orderBtns.length; i++) {
            final TextView btnTxt = (TextView) ViewHolder.get(v, orderBtns[i]);
            btnTxt.setBackgroundResource(R.drawable.round_orange);
            if (i >= orderOperateJa.length()) {  // 隐藏
                btnTxt.setVisibility(View.GONE);
            } else {
                btnTxt.setVisibility(View.VISIBLE);
                final String txt = orderOperateJa.optString(i);
                // The button width is the text width plus common_10 on each side; for example, 120
                // px of text with common_10 at 20 px gives 160 px.
                tempWidth = (int) btnTxt.getPaint().measureText(txt) + baseT.getDimen(R.dimen.common_10) * 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempWidth, btnHeight);
                // The fourth slot gets no left margin; the others use the screen-based gap.
                params.leftMargin = i == 3 ? 0 : margin;

                btnTxt.setLayoutParams(params);
                // Buttons other than feedback and confirm-received add their width and margin to
                // leftWidth. Those two instead record their centre; for example, with leftWidth
                // 200, width 160 and common_15 at 30, cwLeft is 80 + 200 + 30 = 310. If both
                // appear, the later one overwrites. If neither appears, cwLeft stays 0.
                if (!baseT.id2String(R.string.order_list_feedback).equals(txt) && !baseT.id2String(R.string.order_detail_confirm_received).equals(txt)) {
                    leftWidth += tempWidth + params.leftMargin;
                } else {
                    cwLeft = tempWidth / 2 + leftWidth + baseT.getDimen(R.dimen.common_15);
                }
                btnTxt.setText(txt);
                // Re-enables the button because a reused button may still be greyed out from the
                // previous item.
                btnTxt.setEnabled(true);
                btnTxt.setClickable(true);
                btnTxt.setTextColor(colorAble);

                // A returnStatus of exactly 20 greys out and disables the return button;
                // shareStatus 20 does the same for share.
                if (baseT.id2String(R.string.my_jaldalio_return_refund).equals(txt) && 20 == each.optLong("returnStatus")) {
                    btnTxt.setEnabled(false);
                    btnTxt.setClickable(false);
                    btnTxt.setTextColor(coloryUnable);
                }
                if (baseT.id2String(R.string.order_detail_share).equals(txt) && 20 == each.optLong("shareStatus")) {
                    btnTxt.setEnabled(false);
                    btnTxt.setClickable(false);
                    btnTxt.setTextColor(coloryUnable);
                }
                // The listener is replaced on every bind and dispatches on the label text. Each
                // label therefore reaches the callback whose resource string equals it.
                btnTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (baseT.id2String(R.string.product_detail_add_to_cart).equals(txt)) {
                            mOperateOrderInterface.doAdd2Cart(each);
                        }
                        if (baseT.id2String(R.string.order_list_feedback).equals(txt)) {
                            mOperateOrderInterface.doComment(each);
                        }
                        if (baseT.id2String(R.string.my_jaldalio_return_refund).equals(txt)) {
                            mOperateOrderInterface.doReturn(each);
                        }
                        if (baseT.id2String(R.string.order_detail_share).equals(txt)) {
                            mOperateOrderInterface.doShare(each);
                        }
                        if (baseT.id2String(R.string.order_detail_confirm_received).equals(txt)) {
                            mOperateOrderInterface.doConfirmReceived(each);
                        }
                        // Reports the click to Sensors Data analytics after the callback runs.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        JSONObject feedBackCouponVO = each.optJSONObject("feedBackCouponVO");
        // Without a coupon object the whole coupon block is hidden, and cwLeft goes unused.
        if (AppUtil.isNull(feedBackCouponVO)) {
            baseT.hideView(feedback_coupon_layout, true);
        } else {
            baseT.showView(feedback_coupon_layout);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(baseT.getDimen(R.dimen.common_8), baseT.getDimen(R.dimen.common_6));

            // Places the small arrow image in line with the feedback or confirm-received button.
            // For example, with a screen width of 1080, cwLeft of 310, common_8 at 16 and
            // common_10 at 20, the left margin is 1080 − 310 − 16 − 20 = 734 px.
            params.leftMargin = ScreenUtils.getScreenWidth() - cwLeft - baseT.getDimen(R.dimen.common_8) - baseT.getDimen(R.dimen.common_10);
            feedback_coupon_bottom_img.setLayoutParams(params);
            Glide.with(context).load(feedBackCouponVO.optString("feedBackCouponIcon")).into(feedback_coupon_img);
            feedback_coupon_txt.setText(feedBackCouponVO.optString("feedBackCouponTips"));
        }

        // Tapping the cancellation tip asks the host to show the reason for this item.
        cancelReasonTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOperateOrderInterface.doShowCancelReason(each);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Tapping anywhere else on the row opens this item's product detail through the host.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOperateOrderInterface.goProductDT(each);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
