/*
 * Shows a full-screen popup that slides up from the bottom and lists coupons, so the user can pick
 * one, choose to use none, or close it. The constructor inflates the layout, wires the header
 * clicks and calls initDateView, which builds the list adapter. The constructor keeps datas but
 * never gives it to the adapter, so rows only appear after refreshData. Each row is drawn by
 * fillConvertView and reports its own JSONObject to CouponSelectListener, then dismisses the
 * popup. A null report means "don't use a coupon". The isDefault key inside each coupon object
 * sets the row's check mark; initCheckBox clears it across datas.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponPicker extends PopupWindow implements View.OnClickListener {

    /**
     * Host screen that supplies fonts, copy text, string lookup and the show/hide helpers; rows
     * and Glide loads also use it.
     */
    BaseT context;
    private View view;

    private CouponSelectListener selectListener;

    private CouponAdapter mAdapter;

    private ListView couponLv_;

    /**
     * Array that initCheckBox walks to clear marks; refreshData does not replace it, so it can
     * differ from what the adapter shows.
     */
    private JSONArray datas;
    private ImageView noDatasImg;
    private TextView couponTitle;
    private TextView dontUseCouponTxt;

    public CouponPicker(BaseT context, CouponSelectListener selectListener, JSONArray datas) {
        super(context);
        this.context = context;
        this.selectListener = selectListener;
        this.datas = datas;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's own layout size is not applied; the popup sets
        // MATCH_PARENT width and height itself below.
        view = inflater.inflate(R.layout.order_detail_pop_view, null);

        context.initTextFont(view, R.id.select_coupon_title_txt);

        // The title text and the checkbox both mean "don't use a coupon"; close_btn and blank_view
        // only dismiss.
        view.findViewById(R.id.select_coupon_title_txt).setOnClickListener(this);
        view.findViewById(R.id.checkbox).setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        view.findViewById(R.id.blank_view).setOnClickListener(this);
        // Must come after inflation, because it looks up children of view.
        initDateView(context);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives touches and the back key instead of the screen behind
        // it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // Translucent black backdrop that fills the area outside the content (ARGB with alpha
        // 0xb0, about 69% opaque).
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_coupon_title_txt || v.getId() == R.id.checkbox) {
            if (selectListener != null) {
                // A null coupon tells the listener that no coupon is applied.
                selectListener.selectCoupon(null);
            }
            dismiss();
        } else if (v.getId() == R.id.close_btn || v.getId() == R.id.blank_view) {
            dismiss();
        }
        // Tracking runs for every click, including ids that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The "don't use" checkbox shows as chosen only when AppUtil.isNull reports selectedCoupon as
     * empty.
     */
    public void setTopViewStatus(JSONObject selectedCoupon) {
        ImageView chooseImg = (ImageView) view.findViewById(R.id.checkbox);
        if (AppUtil.isNull(selectedCoupon)) {
            chooseImg.setImageResource(R.drawable.choosed_gray);
        } else {
            chooseImg.setImageResource(R.drawable.unchoose_gray);
        }
    }

    /**
     * 重新加载数据
     *
     * @param datas
     */
    public void refreshData(JSONArray datas) {
        // The empty-state image follows the adapter's new count: an empty array shows it, and
        // three coupons hide it.
        mAdapter.fillNewData(datas);
        noDatasImg.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    protected void initDateView(Activity activity) {
        couponLv_ = (ListView) view.findViewById(R.id.coupon_list);
        noDatasImg = (ImageView) view.findViewById(R.id.no_data_hint_img);
        couponTitle = (TextView) view.findViewById(R.id.freeship_title_txt);
        dontUseCouponTxt = (TextView) view.findViewById(R.id.select_coupon_title_txt);
        // optString yields an empty string when the copy key is missing, so the title is blank
        // rather than failing.
        couponTitle.setText(context.getCopywritingData().optString("checkoutSelectCouponPopHeadline"));
        dontUseCouponTxt.setText(context.getCopywritingData().optString("checkoutDontUseCoupon"));
        // A null divider plus zero height removes all separators between rows.
        couponLv_.setDivider(null);
        couponLv_.setDividerHeight(0);
        mAdapter = new CouponAdapter(activity);
        couponLv_.setAdapter(mAdapter);
        // The empty image starts hidden until refreshData decides from the real count; the image
        // URL still loads into it below.
        context.hideView(noDatasImg, true);
        String noCouponImage = App.INSTANCE.getBaseData().optString("noCouponImage");
        Glide.with(context).load(noCouponImage).into(noDatasImg);
    }

    private class CouponAdapter extends JsonArrayAdapter {//优惠券的列表

        public CouponAdapter(Activity context) {
            super(context);
            // This assigns the adapter's own context field, not the popup's BaseT field.
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so fillConvertView must set every view state on each bind; each
            // branch below sets both states for that reason.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_my_coupons_cell, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each, position, getCount());
            return convertView;
        }
    }

    /**
     * Binds one coupon object to a row. Every toggled view gets an explicit value in both
     * branches, so a recycled row never keeps the previous coupon's look.
     */
    public void fillConvertView(View convertView, final JSONObject each, int position, int count) {// 填充view

        LinearLayout otherLayout = ViewHolder.get(convertView,
                R.id.coupon_layout_other);
        ImageView chooseImg = ViewHolder.get(convertView, R.id.check_box);
        LinearLayout couponLayout = ViewHolder.get(convertView,
                R.id.coupon_layout);
        TextView timeHintTxt = ViewHolder.get(convertView, R.id.coupon_store_from);
        TextView couponCodeTxt = ViewHolder.get(convertView, R.id.coupon_store_txt);
        TextView couponTypeTxt = ViewHolder.get(convertView, R.id.coupon_get_txt);
        TextView timeTxt = ViewHolder.get(convertView,
                R.id.coupon_deadline_txt);
        TextView couponValueTxt = ViewHolder.get(convertView,
                R.id.coupon_price_txt);
        TextView currencyTxt = ViewHolder.get(convertView,
                R.id.coupon_price_unit);
        TextView referenceTxt = ViewHolder.get(convertView,
                R.id.coupon_spending_txt);
        CircleImageView shopLogoImg = ViewHolder.get(convertView, R.id.shop_avatar);
        View placeholderView = ViewHolder.get(convertView, R.id.placeholder_view);

        context.initViewFont(timeHintTxt);
        context.initViewFont(couponCodeTxt);
        context.initViewFont(couponTypeTxt);
        context.initViewFont(timeTxt);
        context.initViewFont(couponValueTxt);
        context.initViewFont(currencyTxt);
        context.initViewFont(referenceTxt);

        // Only the last row shows the bottom placeholder; with count 5, only position 4 shows it.
        if (position == count - 1) {
            context.showView(placeholderView);
        } else {
            context.hideView(placeholderView, true);
        }

        couponTypeTxt.setText(each.optString("obtainFrom"));// 获得优惠券方式
        timeTxt.setText(each.optString("couponTime"));

        couponValueTxt.getPaint().setFakeBoldText(true);
        currencyTxt.getPaint().setFakeBoldText(true);
        couponValueTxt.setText(each.optString("valueShow"));
        currencyTxt.setText(each.optString("valueUnitShow"));
        referenceTxt.setText(each.optString("limitValueShow"));
        Glide.with(context).load(each.optString("shopHead")).into(shopLogoImg);
        // Reflects the isDefault flag that initCheckBox and refreshStatus write into the coupon
        // objects.
        if (each.optBoolean("isDefault")) {
            chooseImg.setImageResource(R.drawable.choosed1);
        } else {
            chooseImg.setImageResource(R.drawable.unchoosed1);
        }

        timeHintTxt.getPaint().setFakeBoldText(true);
        couponCodeTxt.getPaint().setFakeBoldText(true);
        // couponType 2 gets the store style. Any other value gets the platform style, including a
        // missing key, for which optInt returns 0.
        if (each.optInt("couponType") == 2) {//商铺优惠券
            couponLayout.setBackgroundResource(R.drawable.coupon_store1);
            timeHintTxt.setText(context.id2String(R.string.checkout_only_for));
            // For store coupons, obtainFrom fills both this line and couponTypeTxt above.
            couponCodeTxt.setText(each.optString("obtainFrom"));
        } else {//平台优惠券
            couponLayout.setBackgroundResource(R.drawable.coupon_all1);
            timeHintTxt.setText(context.id2String(R.string.voucher_use_it_in));
            couponCodeTxt.setText(context.id2String(R.string.voucher_all_stores));
        }

        // The overlay shows when isUsed is true or timeStatus is 20 or 30; in every other case it
        // is hidden.
        if (each.optBoolean("isUsed")) {// 是否是使用过
            otherLayout.setVisibility(View.VISIBLE);// 有logo的遮罩
        } else {
            if (each.optInt("timeStatus") == 20
                    || each.optInt("timeStatus") == 30) {// 未使用，且过期的逻辑，有logo的遮罩
                otherLayout.setVisibility(View.VISIBLE);
            } else {// 未使用，未过期的逻辑,没有logo的遮罩
                otherLayout.setVisibility(View.GONE);

            }
        }

        // A new listener is set on each bind and captures this bind's each, so a recycled row
        // reports the coupon it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectListener != null) {
                    selectListener.selectCoupon(each);
                }
                // The popup closes right after the choice is reported.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Receives the chosen coupon object, or null for "don't use a coupon".
     */
    public interface CouponSelectListener {
        void selectCoupon(JSONObject coupon);
    }

    /**
     * Clears all marks first and only then marks coupon. In the reverse order, coupon's own true
     * would be overwritten whenever coupon is an element of datas.
     */
    private void refreshStatus(JSONObject coupon) {

        initCheckBox();
        AppUtil.addKeyValue2JsonObject(coupon, "isDefault", true);
        // Redraws rows so the moved check mark shows before the popup closes.
        mAdapter.notifyDataSetChanged();

        if (selectListener != null) {
            selectListener.selectCoupon(coupon);
        }

        dismiss();
    }

    /**
     * Redraws rows after coupon objects were changed elsewhere, for example their isDefault flags.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: initCheckBox
     * @Description: 初始化选择框状态
     */
    public void initCheckBox() {

        // datas is checked for null on each pass, so a null array skips the loop. Only objects in
        // datas are cleared; rows added through refreshData change only if they are the same
        // objects.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = (JSONObject) datas.opt(i);
            AppUtil.addKeyValue2JsonObject(each, "isDefault", false);
        }
        mAdapter.notifyDataSetChanged();
    }

}
