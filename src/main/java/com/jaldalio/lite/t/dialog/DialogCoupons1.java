/*
 * A bottom dialog loads a store's coupons over HTTP and shows them above a list of discounts that
 * the caller passes in. onCreate builds both lists with empty adapters and starts task mode 0 with
 * the store id. doTask then queries the coupons, and taskDone fills the adapters, toggles each
 * section header and forwards the result to BaseT.taskDone. The fetched array is also kept in
 * datas, so a tap on a coupon's get button can pass that coupon's object to
 * CouponListener.onGetCoupon. Closing works as in the simpler coupon dialog, through closeDialog
 * and dismiss.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.AppT;
import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HintListener;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogCoupons1 extends Dialog implements View.OnClickListener, TaskDelegate {
    private BaseT baseT;
    private CouponListener mCouponListener;
    private CounponsAdapter mCounponsAdapter;
    private DiscountsAdapter mDiscountsAdapter;
    private JSONObject each;
    /**
     * Stays null until a fetch returns a non-empty array. After that it is the same array the
     * coupon adapter shows.
     */
    private JSONArray datas;
    private long storeId;
    private ProgressBar mProgressBar;
    private TextView storeCouponsTxt;
    private TextView storeDiscountsTxt;
    /**
     * Discounts supplied at construction. They are only put on screen once a coupon fetch
     * succeeds.
     */
    private JSONArray discountsData;

    public void setCouponListener(CouponListener couponListener) {
        this.mCouponListener = couponListener;
    }

    /**
     * Redraws coupon rows, for example after the caller marks one as fetched; it needs onCreate to
     * have run.
     */
    public void refreshDialog() {
        mCounponsAdapter.notifyDataSetChanged();
    }

    /**
     * The HintListener argument is not kept.
     */
    public DialogCoupons1(Context context, HintListener l, long storeId, JSONArray discountsData) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.storeId = storeId;
        this.discountsData = discountsData;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_counpons1);
        View rootView = findViewById(R.id.root_view);

        mProgressBar = findViewById(R.id.progress_round_img);

        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height - DeviceInfo.getStatusBarHeight(baseT));
        rootView.setLayoutParams(params);

        TextView coupons_title = (TextView) this.findViewById(R.id.coupons_title_txt);
        // The title is chosen by baseT.gl from an English and a French version.
        coupons_title.setText(baseT.gl("Coupons & Discounts", "Coupons & R\u00e9ductions"));
        baseT.initViewFont(coupons_title);

        coupons_title.getPaint().setFakeBoldText(true);
        ((ImageView) this.findViewById(R.id.dialog_close)).setOnClickListener(this);
        this.findViewById(R.id.blank_view).setOnClickListener(this);

        storeCouponsTxt = (TextView) this.findViewById(R.id.store_coupons_txt);
        storeDiscountsTxt = (TextView) this.findViewById(R.id.store_discounts_txt);

        // Both adapters start empty and are only filled in taskDone.
        mCounponsAdapter = new CounponsAdapter(baseT);
        mDiscountsAdapter = new DiscountsAdapter(baseT);
        CustomListView counponsListView = (CustomListView) findViewById(R.id.coupons_listview);
        CustomListView discountsListView = (CustomListView) findViewById(R.id.discounts_listview);
        counponsListView.setAdapter(mCounponsAdapter);
        discountsListView.setAdapter(mDiscountsAdapter);

        // storeId is boxed to a Long here, which is why doTask can cast params[0] back with
        // (Long).
        executeTask(0, storeId);
    }

    /**
     * When the network check fails, nothing happens: no spinner, no request, and both lists stay
     * empty.
     */
    private void executeTask(int mode, Object... params) {
        if (baseT.isNetOk()) {
            baseT.showView(mProgressBar);
            SimpleOperation.execute(this, baseT, mode, null, params);
        }
    }

    /**
     * Only mode 0 issues a request, querying all coupons for the store id in params[0]. Any other
     * mode returns null.
     */
    @Override
    public HttpResult doTask(int mode, Object... params) throws Exception {

        storeId = (Long) params[0];

        switch (mode) {
            case 0:
                return HttpService.queryAllCoupons(storeId);

        }
        return null;
    }

    @Override
    public void taskDone(int mode, HttpResult hr) {
        baseT.hideView(mProgressBar, true);
        // A null result shows the default HTTP error and returns early, so baseT.taskDone is not
        // called for it.
        if (hr == null) {
            baseT.toast(BaseT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            //下面逻辑要在baseT.taskdone前面进行运行
            baseT.hideView(mProgressBar, true);
            // The payload is read as a JSON string and parsed into an array.
            String pl = (String) hr.payload;
            JSONArray jarr = AppUtil.toJsonArray(pl);
            // A non-empty array becomes datas and fills the coupon list with its header shown. An
            // empty or unparsable one hides the header and leaves the list as it was.
            if (!AppUtil.isNull(jarr)) {
                datas = jarr;
                baseT.showView(storeCouponsTxt);
                mCounponsAdapter.fillNewData(jarr);
            } else {
                baseT.hideView(storeCouponsTxt, true);
            }


            // Discounts are only shown on the success path; a failed fetch leaves the discount
            // list empty.
            if (!AppUtil.isNull(discountsData)) {
                baseT.showView(storeDiscountsTxt);
                mDiscountsAdapter.fillNewData(discountsData);
            } else {
                baseT.hideView(storeDiscountsTxt, true);
            }
        } else {
            // A failed result shows the server's message as a toast.
            baseT.toast(hr.returnMsg);
        }
        // Reached on both success and failure, after the lists are updated.
        baseT.taskDone(mode, hr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                if (mCouponListener != null) {
                    mCouponListener.closeDialog();
                }
                this.dismiss();
                break;
            case R.id.blank_view:
                dismiss();
                if (mCouponListener != null) {
                    mCouponListener.closeDialog();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Coupon rows for the fetched array; the same cell layout as the simpler coupon dialog.
     */
    private class CounponsAdapter extends JsonArrayAdapter {

        public CounponsAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_dialog_coupons_cell, parent, false);
            }
            final TextView coupons_price = (TextView) ViewHolder.get(convertView, R.id.coupons_price);
            final TextView coupons_total = (TextView) ViewHolder.get(convertView, R.id.coupons_total);
            final Button coupons_get = (Button) ViewHolder.get(convertView, R.id.coupons_get);
            coupons_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (baseT.isNetOk()) {
                        if (baseT.isLogin()) {
                            if (mCouponListener != null) {
                                // Sends both the position and the coupon object from datas, which
                                // matches the row because datas is the array this adapter was
                                // filled with.
                                mCouponListener.onGetCoupon(position, datas.optJSONObject(position));
                            }
                        } else {
                            if (mCouponListener != null) {
                                mCouponListener.notLogin();
                            }
                            // A logged-out user is handed to the listener and the dialog closes.
                            dismiss();
                        }
                    } else {
                        baseT.toast(AppT.NET_WORK_UNABLE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            baseT.initViewFont(coupons_total);
            baseT.initViewFont(coupons_get);
            each = (JSONObject) getItem(position);

            coupons_price.setText(each.optString("priceValueUnionShow"));
            coupons_total.setText(each.optString("limitValueShow"));

            // A fetched coupon greys out its price and limit texts and shows "COUPON ADDED".
            // Otherwise normal colours and "GET IT NOW" are restored, so recycled rows don't keep
            // the grey.
            if (each.optBoolean("fetched")) {
                coupons_price.setTextColor(baseT.getResources().getColor(R.color.color_af));
                coupons_total.setTextColor(baseT.getResources().getColor(R.color.color_af));
                coupons_get.setText(baseT.gl("COUPON ADDED", "Coupon ajout\u00e9"));
                coupons_get.setBackgroundResource(R.drawable.round_corner_shade_trans_orange_style);
            } else {
                coupons_price.setTextColor(baseT.getResources().getColor(R.color.color_22));
                coupons_total.setTextColor(baseT.getResources().getColor(R.color.color_77));
                coupons_get.setText(baseT.gl("GET IT NOW", "Obtiens le maintenant !"));
                coupons_get.setBackgroundResource(R.drawable.round_corner_shade_orange_style);
            }
            return convertView;
        }
    }

    /**
     * Read-only discount rows showing "discountName" and "discountDesc"; they have no click
     * handling.
     */
    private class DiscountsAdapter extends JsonArrayAdapter {

        public DiscountsAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_product_detail_dialog_freeship_tips_cell, parent, false);
            }
            final TextView title_txt = (TextView) ViewHolder.get(convertView, R.id.title_txt);
            final TextView content_txt = (TextView) ViewHolder.get(convertView, R.id.content_txt);
            baseT.initViewFont(title_txt);
            baseT.initViewFont(content_txt);
            each = (JSONObject) getItem(position);

            title_txt.setText(each.optString("discountName"));
            content_txt.setText(each.optString("discountDesc"));

            return convertView;
        }
    }

    /**
     * onGetCoupon receives the row position and that coupon's JSON object from the fetched array.
     */
    public interface CouponListener {
        void onGetCoupon(int pos , JSONObject coupon);

        void closeDialog();

        void notLogin();
    }


}
