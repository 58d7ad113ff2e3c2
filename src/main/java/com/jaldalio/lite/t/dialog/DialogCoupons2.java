/*
 * Bottom-sheet dialog that fetches a store's coupons over HTTP and lists them above a set of
 * discounts the caller passes in. onCreate sizes the root view, fills the titles and adapters,
 * then starts request 0. SimpleOperation runs doTask with the store id and hands the HttpResult to
 * taskDone, which fills both lists and forwards the result to the hosting BaseT. Taps on a
 * coupon's button, the close icon or the blank area are reported through CouponListener. If no
 * listener is set, those taps can only dismiss the dialog. The coupons adapter reads its rows from
 * datas, the array stored by taskDone.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupons and discounts dialog
 */
public class DialogCoupons2 extends Dialog implements android.view.View.OnClickListener, TaskDelegate {

    /**
     * Hosting activity, cast from the constructor's context; used for views, strings, network
     * checks, toasts and task callbacks.
     */
    private BaseT baseT;
    /**
     * Store whose coupons are queried; doTask also reassigns it from its first parameter.
     */
    private long storeId;
    private ProgressBar mProgressBar;
    private TextView storeCouponsTxt, storeDiscountsTxt;

    /**
     * Scratch reference to the row object an adapter bound last; both adapters overwrite it, so it
     * carries nothing between getView calls.
     */
    private JSONObject each;
    /**
     * datas is the coupon array from the last successful response and stays null until then;
     * discountsData comes from the constructor and is shown only once the coupon request succeeds.
     */
    private JSONArray datas, discountsData;

    private CounponsAdapter mCounponsAdapter;
    private DiscountsAdapter mDiscountsAdapter;


    //添加领取优惠券的反馈监听
    private CouponListener mCouponListener;

    public interface CouponListener {
        //获取优惠券回调
        void onGetCoupon(int position, JSONObject jsonObject);

        //关闭弹框回调
        void closeDialog();

        //未登录状态
        void notLogin();
    }

    /**
     * Without a listener, claiming a coupon does nothing and the close paths only dismiss.
     */
    public void setCouponListener(CouponListener listener) {
        this.mCouponListener = listener;
    }

    /**
     * Rebinds every coupon row, so a changed fetched flag on an entry switches its button style;
     * mCounponsAdapter is created in onCreate, so calling this before the dialog is first created
     * throws a NullPointerException.
     */
    public void refreshDialog() {
        mCounponsAdapter.notifyDataSetChanged();
    }


    public DialogCoupons2(Context context, HintListener confirmClick, long storeId,
            JSONArray discountsData) {
        // The context must be a BaseT or the cast throws ClassCastException.
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.storeId = storeId;
        this.discountsData = discountsData;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With the amount at 0, the FLAG_DIM_BEHIND added below leaves the content behind
        // undarkened.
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

        mProgressBar = (ProgressBar) findViewById(R.id.progress_round_img);
        // Root spans the screen below the status bar, e.g. a 1080 by 2400 screen with a 60 pixel
        // status bar gives a 1080 by 2340 root.
        int w = DeviceInfo.getScreenWidth(baseT), h = DeviceInfo.getScreenHeight(baseT)
                - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(w, h));

        TextView titleTxt = (TextView) findViewById(R.id.coupons_title_txt);
        // Server copywriting overrides the title when its key holds a non-empty string, otherwise
        // the bundled string is used; the coupons subtitle below follows the same rule.
        if (StringUtils.isNotEmpty(baseT.getCopywritingData().optString(
                "productDetailSelectCouponPopHeadline"))) {
            titleTxt.setText(
                    baseT.getCopywritingData().optString("productDetailSelectCouponPopHeadline"));
        } else {
            titleTxt.setText(baseT.id2String(R.string.product_detail_coupon_and_discounts));
        }
        baseT.initViewFont(titleTxt);
        titleTxt.getPaint().setFakeBoldText(true);
        ImageView closeImg = (ImageView) findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(this);
        // Both the close icon and the blank area are routed to onClick, where they dismiss the
        // dialog.
        findViewById(R.id.blank_view).setOnClickListener(this);

        storeCouponsTxt = (TextView) findViewById(R.id.store_coupons_txt);
        storeDiscountsTxt = (TextView) findViewById(R.id.store_discounts_txt);
        if (StringUtils.isNotEmpty(
                baseT.getCopywritingData().optString("productDetailSelectCouponPopSubHead"))) {
            storeCouponsTxt.setText(
                    baseT.getCopywritingData().optString("productDetailSelectCouponPopSubHead"));
        } else {
            storeCouponsTxt.setText(baseT.id2String(R.string.product_detail_store_discounts));
        }
        mCounponsAdapter = new CounponsAdapter(baseT);
        mDiscountsAdapter = new DiscountsAdapter(baseT);

        CustomListView couponListView = (CustomListView) findViewById(R.id.coupons_listview);
        CustomListView discountListView = (CustomListView) findViewById(R.id.discounts_listview);
        couponListView.setAdapter(mCounponsAdapter);
        discountListView.setAdapter(mDiscountsAdapter);

        // Loading starts only after the views exist, because taskDone writes into the adapters and
        // text views created above.
        executeTask(0, storeId);
    }

    /**
     * When the network is down nothing is requested and no spinner appears, leaving both lists
     * empty; params reach doTask unchanged.
     */
    private void executeTask(int what, Object... params) {
        if (baseT.isNetOk()) {
            baseT.showView(mProgressBar);
            SimpleOperation.execute(this, baseT, what, null, params);
        }
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        // params[0] is the long storeId boxed to Long by the varargs call, so the cast holds; any
        // other type here would throw ClassCastException.
        storeId = (Long) params[0];
        switch (what) {
            case 0:
                return HttpService.queryAllCoupons(storeId);
            default:
                break;
        }
        // Any code other than 0 yields null, which taskDone treats as a failed request.
        return null;
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // A null result only shows a toast; because of the early return the spinner stays and
        // baseT.taskDone is not called.
        if (result == null) {
            baseT.toast(BaseT.DEFAULT_HTTP_ERROR);
            return;
        } else if (result.isSuccess()) {
            baseT.hideView(mProgressBar, true);
            // The payload is parsed as a JSON array; if AppUtil.isNull reports it as null or
            // empty, the coupons subtitle is hidden and the list is not refilled.
            JSONArray data = AppUtil.toJsonArray((String) result.payload);
            if (!AppUtil.isNull(data)) {
                datas = data;
                baseT.showView(storeCouponsTxt);
                mCounponsAdapter.fillNewData(data);
            } else {
                baseT.hideView(storeCouponsTxt, true);
            }

            // Discounts are filled here rather than in onCreate, so they appear only after a
            // successful coupon response.
            if (!AppUtil.isNull(discountsData)) {
                baseT.showView(storeDiscountsTxt);
                mDiscountsAdapter.fillNewData(discountsData);
            } else {
                baseT.hideView(storeDiscountsTxt, true);
            }
        } else {
            // On a server-side failure the server's message is shown; this branch does not hide
            // the spinner itself.
            baseT.toast(result.returnMsg);
        }
        // Both success and server failure are forwarded to the activity's own taskDone.
        baseT.taskDone(what, result);
    }

    /**
     * Render coupons
     */
    private class CounponsAdapter extends JsonArrayAdapter {

        public CounponsAdapter(Activity context) {
            super(context);
        }

        /**
         * Rows are recycled, so a new listener is attached on every bind and the button always
         * uses the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_dialog_coupons_cell2, parent, false);
            }
            TextView couponsPrice = ViewHolder.get(convertView, R.id.coupons_price);
            TextView couponsTotal = ViewHolder.get(convertView, R.id.coupons_total);
            TextView couponsGet = ViewHolder.get(convertView, R.id.coupons_get);

            couponsGet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (baseT.isNetOk()) {
                        if (baseT.isLogin()) {
                            if (mCouponListener != null) {
                                // The row object comes from datas, which is the same array given
                                // to fillNewData in taskDone, so position indexes both alike.
                                mCouponListener.onGetCoupon(position, datas.optJSONObject(position));
                            }
                        } else {
                            // When logged out, the dialog closes after telling the listener; it
                            // closes even if no listener is set.
                            if (mCouponListener != null) {
                                mCouponListener.notLogin();
                            }
                            dismiss();
                        }
                    } else {
                        baseT.toast(AppT.NET_WORK_UNABLE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            each = (JSONObject) getItem(position);
            couponsPrice.setText(each.optString("priceValueUnionShow"));
            couponsTotal.setText(each.optString("limitValueShow"));
            // A fetched coupon gets the white button with grey text and the product_detail_add
            // label, otherwise the orange claim button; both branches set text, background and
            // colour, so a recycled row never keeps the other state.
            if (each.optBoolean("fetched")) {
                couponsGet.setText(baseT.id2String(R.string.product_detail_add));
                couponsGet.setBackgroundResource(R.drawable.round_white_100);
                couponsGet.setTextColor(baseT.getResources().getColor(R.color.color_86));
            } else {
                couponsGet.setText(baseT.id2String(R.string.cart_get_it_now));
                couponsGet.setBackgroundResource(R.drawable.round_orange_full_22);
                couponsGet.setTextColor(baseT.getResources().getColor(R.color.color_white));
            }

            return convertView;
        }

    }

    /**
     * Render discounts
     */
    private class DiscountsAdapter extends JsonArrayAdapter {

        public DiscountsAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_product_detail_dialog_freeship_tips_cell,
                        parent, false);
            }

            TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
            TextView contentTxt = ViewHolder.get(convertView, R.id.content_txt);

            // Each discount row shows discountName as an orange bold title over discountDesc.
            titleTxt.setTextColor(baseT.getResources().getColor(R.color.orange));
            titleTxt.getPaint().setFakeBoldText(true);
            each = (JSONObject) getItem(position);
            titleTxt.setText(each.optString("discountName"));
            contentTxt.setText(each.optString("discountDesc"));

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon notifies the listener before dismissing, while the blank area dismisses
        // first; either way closeDialog fires once per tap when a listener is set.
        switch (v.getId()) {
            case R.id.dialog_close:
                if (mCouponListener != null) {
                    mCouponListener.closeDialog();
                }
                dismiss();
                break;
            case R.id.blank_view:
                dismiss();
                if (mCouponListener != null) {
                    mCouponListener.closeDialog();
                }
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
