/*
 * A bottom dialog lists the coupons in the JSONArray given to the constructor and lets the user
 * pick one to apply or clear the choice. onCreate sizes the window, builds a CouponAdapter over
 * that array, and shows a no-coupon image when the array is empty. Each row is bound by
 * fillConvertView. Tapping a row passes its JSON object to CouponSelectListener.selectCoupon,
 * while tapping the title or header checkbox passes null. Either way the dialog then dismisses.
 * setTopViewStatus, refreshAdapter and initCheckBox use view and mAdapter, which onCreate creates,
 * so they need the dialog to have been shown first.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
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

public class DialogCouponPicker extends Dialog implements
        View.OnClickListener {
    private View view;
    private ListView couponLv_;
    /**
     * Host activity used for fonts, string lookups, Glide loads and screen metrics.
     */
    BaseT context;
    /**
     * The array the caller passed in, not a copy made here; initCheckBox and refreshStatus write
     * "isDefault" into its objects.
     */
    private JSONArray datas;
    private CouponAdapter mAdapter;
    private CouponSelectListener selectListener;
    private ImageView noDatasImg;

    public DialogCouponPicker(BaseT activity, CouponSelectListener listener, JSONArray aDatas) {
        super(activity);
        context = activity;
        selectListener = listener;
        datas = aDatas;
        // dimAmount is set to 0 while FLAG_DIM_BEHIND is added, so the dim flag is on but the
        // content behind is not darkened.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Both the back key and a touch outside the window close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_pop_view);
        view = findViewById(R.id.root_view);
        // The root view fills the screen width and the height below the status bar, e.g. a
        // 1080x2340 screen with an 80px status bar gives a 1080x2260 root.
        int width = DeviceInfo.getScreenWidth(context);
        int height = DeviceInfo.getScreenHeight(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height - DeviceInfo.getStatusBarHeight(context));
        view.setLayoutParams(params);

        context.initTextFont(R.id.select_coupon_title_txt);
        findViewById(R.id.select_coupon_title_txt).setOnClickListener(this);
        findViewById(R.id.checkbox).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        couponLv_ = view.findViewById(R.id.coupon_list);
        noDatasImg = view.findViewById(R.id.no_data_hint_img);
        couponLv_.setDivider(null);
        couponLv_.setDividerHeight(0);
        mAdapter = new CouponAdapter(context);
        // The adapter gets its data before it is attached to the list, so the first layout already
        // has every row.
        mAdapter.fillNewData(datas);

        couponLv_.setAdapter(mAdapter);
        // The empty-state image URL comes from the app's base data under "noCouponImage". It is
        // only visible when the adapter has zero rows.
        Glide.with(context).load(App.INSTANCE.getBaseData().optString("noCouponImage")).into(noDatasImg);
        noDatasImg.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.blank_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title and the header checkbox both mean "use no coupon", so the listener receives
        // null before the dialog closes.
        if (v.getId() == R.id.select_coupon_title_txt || v.getId() == R.id.checkbox) {
            //重置优惠券
            if(selectListener != null){
                selectListener.selectCoupon(null);    //刷新优惠券信息
            }
            dismiss();
        } else if (v.getId() == R.id.blank_view || v.getId() == R.id.close_btn) {
            dismiss();
        }
        // Click tracking runs for every click, including ids that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The header checkbox shows the chosen icon when oldJson is null per AppUtil.isNull, meaning
     * no coupon is applied. Otherwise it shows the unchosen icon.
     */
    public void setTopViewStatus(JSONObject oldJson) {
        ImageView checkBox1 = view.findViewById(R.id.checkbox);
        if (AppUtil.isNull(oldJson)) {
            checkBox1.setImageResource(R.drawable.choosed_gray);
        } else {
            checkBox1.setImageResource(R.drawable.unchoose_gray);
        }
    }

    /**
     * Called from the adapter's getView for each visible row. Every branch below sets its view's
     * state, so a recycled row never keeps text, icons, background or visibility from the coupon
     * it showed before.
     */
    public void fillConvertView(View view, final JSONObject each) {
        LinearLayout coupon_layout_other = (LinearLayout) ViewHolder.get(view, R.id.coupon_layout_other);
        ImageView check_box = (ImageView) ViewHolder.get(view, R.id.check_box);
        LinearLayout coupon_layout = (LinearLayout) ViewHolder.get(view, R.id.coupon_layout);
        TextView coupon_store_from = (TextView) ViewHolder.get(view, R.id.coupon_store_from);
        TextView coupon_store_txt = (TextView) ViewHolder.get(view, R.id.coupon_store_txt);
        TextView coupon_get_txt = (TextView) ViewHolder.get(view, R.id.coupon_get_txt);
        TextView coupon_deadline_txt = (TextView) ViewHolder.get(view, R.id.coupon_deadline_txt);
        TextView coupon_price_txt = (TextView) ViewHolder.get(view, R.id.coupon_price_txt);
        TextView coupon_price_unit = (TextView) ViewHolder.get(view, R.id.coupon_price_unit);
        TextView coupon_spending_txt = (TextView) ViewHolder.get(view, R.id.coupon_spending_txt);
        CircleImageView shop_avatar = (CircleImageView) ViewHolder.get(view, R.id.shop_avatar);

        context.initViewFont(coupon_store_from);
        context.initViewFont(coupon_store_txt);
        context.initViewFont(coupon_get_txt);
        context.initViewFont(coupon_deadline_txt);
        context.initViewFont(coupon_price_txt);
        context.initViewFont(coupon_price_unit);
        context.initViewFont(coupon_spending_txt);
        coupon_get_txt.setText(each.optString("obtainFrom"));
        coupon_deadline_txt.setText(each.optString("couponTime"));
        coupon_price_txt.getPaint().setFakeBoldText(true);
        coupon_price_unit.getPaint().setFakeBoldText(true);
        coupon_price_txt.setText(each.optString("valueShow"));
        coupon_price_unit.setText(each.optString("valueUnitShow"));

        coupon_spending_txt.setText(each.optString("limitValueShow"));
        Glide.with(context).load(each.optString("shopHead")).into(shop_avatar);

        // "isDefault" marks the coupon that is currently selected.
        if (each.optBoolean("isDefault")) {
            check_box.setImageResource(R.drawable.choosed1);
        } else {
            check_box.setImageResource(R.drawable.unchoosed1);
        }

        coupon_store_from.getPaint().setFakeBoldText(true);
        coupon_store_txt.getPaint().setFakeBoldText(true);
        // couponType 2 is shown as limited to the store named in "obtainFrom". Any other type is
        // shown as valid in all stores.
        if (each.optInt("couponType") == 2) {
            coupon_layout.setBackgroundResource(R.drawable.coupon_store1);
            coupon_store_from.setText(context.id2String(R.string.checkout_only_for));
            coupon_store_txt.setText(each.optString("obtainFrom"));
        } else {
            coupon_layout.setBackgroundResource(R.drawable.coupon_all1);
            coupon_store_from.setText(context.id2String(R.string.voucher_use_it_in));
            coupon_store_txt.setText(context.id2String(R.string.voucher_all_stores));
        }
        // The extra layer is shown for a used coupon, or for an unused one whose timeStatus is 20
        // or 30. It is hidden for any other unused coupon.
        if (!each.optBoolean("isUsed")) {
            if (each.optInt("timeStatus") == 20 || each.optInt("timeStatus") == 30) {
                coupon_layout_other.setVisibility(View.VISIBLE);
            }else{
                coupon_layout_other.setVisibility(View.GONE);
            }
        }else{
            coupon_layout_other.setVisibility(View.VISIBLE);
        }
        // The listener is set again on every bind and captures this row's object, so a recycled
        // view always reports the coupon it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectListener != null){
                    selectListener.selectCoupon(each);    //刷新优惠券信息
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private class CouponAdapter extends JsonArrayAdapter {

        public CouponAdapter(Activity activity) {
            super(activity);
            this.context = activity;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // A row layout is inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_my_coupons_cell, null);
            }
            final JSONObject each = (JSONObject) getItem(index);
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    /**
     * Single selection: clears "isDefault" on every coupon, sets it on the chosen one, redraws,
     * reports the choice to the listener, then closes.
     */
    private void refreshStatus(JSONObject each) {
        initCheckBox();
        AppUtil.addKeyValue2JsonObject(each, "isDefault", true);
        mAdapter.notifyDataSetChanged();
        if(selectListener != null){
            selectListener.selectCoupon(each);    //刷新优惠券信息
        }
        dismiss();
    }

    /**
     * Redraws rows after the caller has changed objects in the shared array.
     */
    public void refreshAdapter(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Resets "isDefault" to false on every object. The loop guard also covers a null array, in
     * which case nothing changes but the adapter is still notified.
     */
    public void initCheckBox() {
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject obj = (JSONObject) datas.opt(i);
            AppUtil.addKeyValue2JsonObject(obj, "isDefault", false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * selectCoupon gets the chosen coupon object, or null when the user clears the choice.
     */
    public interface CouponSelectListener{
        void selectCoupon(JSONObject coupon);    //回调
    }



}
