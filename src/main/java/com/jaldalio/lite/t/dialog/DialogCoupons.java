/*
 * A bottom dialog lists coupons the user can claim. Each row has a get button that checks the
 * network and then the login state. A logged-in user's tap is reported to
 * CouponListener.onGetCoupon with the row position, and the dialog stays open. The caller can then
 * update that object's "fetched" flag and call refreshDialog to redraw the row. A logged-out tap
 * calls notLogin and closes the dialog, and both close targets call closeDialog.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HintListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogCoupons extends Dialog implements View.OnClickListener {
    /**
     * The context passed to the constructor cast to BaseT; a context of any other type fails that
     * cast.
     */
    private BaseT baseT;
    private CouponListener mCouponListener;
    private CounponsAdapter mAdapter;
    /**
     * Holds the object of the row bound last; each getView call overwrites it.
     */
    private JSONObject each;
    private JSONArray datas;

    /**
     * The listener is optional; every callback below checks it for null first.
     */
    public void setCouponListener(CouponListener couponListener) {
        this.mCouponListener = couponListener;
    }

    /**
     * Needs onCreate to have run, since mAdapter is created there.
     */
    public void refreshDialog() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The HintListener argument is not kept.
     */
    public DialogCoupons(Context context, HintListener l, JSONArray aDatas) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        datas = aDatas;
        // The dim flag is added but with amount 0, so the screen behind stays undimmed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_counpons);
        View rootView = findViewById(R.id.root_view);
        // The root fills the screen width and the height minus the status bar, e.g. 720x1600 with
        // a 50px bar gives 720x1550.
        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height - DeviceInfo.getStatusBarHeight(baseT));
        rootView.setLayoutParams(params);

        TextView coupons_title = (TextView) this.findViewById(R.id.coupons_title_txt);
        // The title text comes from the copywriting data under
        // "shoppingCartSelectCouponPopHeadline".
        coupons_title.setText(baseT.getCopywritingData().optString("shoppingCartSelectCouponPopHeadline"));
        baseT.initViewFont(coupons_title);

        coupons_title.getPaint().setFakeBoldText(true);
        ((ImageView) this.findViewById(R.id.dialog_close)).setOnClickListener(this);
        this.findViewById(R.id.blank_view).setOnClickListener(this);

        mAdapter = new CounponsAdapter(baseT);
        mAdapter.fillNewData(datas);
        ListView listView = (ListView) this.findViewById(R.id.coupons_listview);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both targets close the dialog and notify the listener, but the close icon notifies first
        // and the blank area dismisses first.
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

    private class CounponsAdapter extends JsonArrayAdapter {

        public CounponsAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflating against the parent without attaching lets the row keep its layout
                // params from the XML.
                convertView = mInflater.inflate(R.layout.m0_dialog_coupons_cell, parent, false);
            }
            final TextView coupons_price = (TextView) ViewHolder.get(convertView, R.id.coupons_price);
            final TextView coupons_total = (TextView) ViewHolder.get(convertView, R.id.coupons_total);
            final Button coupons_get = (Button) ViewHolder.get(convertView, R.id.coupons_get);
            // The click listener is replaced on each bind and captures this call's position, so a
            // recycled button reports the row it shows now.
            coupons_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (baseT.isNetOk()) {
                        if (baseT.isLogin()) {
                            if (mCouponListener != null) {
                                mCouponListener.onGetCoupon(position);
                            }
                        } else {
                            if (mCouponListener != null) {
                                mCouponListener.notLogin();
                            }
                            dismiss();
                        }
                    } else {
                        // With no network, only a toast is shown and the dialog stays as it is.
                        baseT.toast(AppT.NET_WORK_UNABLE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            baseT.initViewFont(coupons_price);
            baseT.initViewFont(coupons_total);
            baseT.initViewFont(coupons_get);
            each = (JSONObject) getItem(position);

            coupons_price.setText(each.optString("priceValueUnionShow"));
            coupons_total.setText(each.optString("limitValueShow"));

            // A coupon already claimed shows the "added" label on the lighter background, and an
            // unclaimed one shows the "get it now" label.
            if (each.optBoolean("fetched") ) {
                coupons_get.setText(baseT.id2String(R.string.cart_coupon_added));
                coupons_get.setBackgroundResource(R.drawable.round_corner_shade_trans_orange_style);
            } else {
                coupons_get.setText(baseT.id2String(R.string.cart_get_it_now));
                coupons_get.setBackgroundResource(R.drawable.round_corner_shade_orange_style);
            }
            return convertView;
        }
    }

    /**
     * onGetCoupon receives only the row position; the caller maps it to the coupon in its own
     * array.
     */
    public interface CouponListener {
        void onGetCoupon(int pos);

        void closeDialog();

        void notLogin();
    }


}
