/*
 * Shows a payment chooser with radio rows, a confirm button and a close button. Rows are bound by
 * fillConvertView, which also adopts the first isDefault row as the selection when none is set;
 * tapping another row moves the selection in payType and redraws. Confirm hands payType to
 * SelectPaymentListener and closes, or shows a toast and stays open when nothing is selected.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSelectPayment extends Dialog implements View.OnClickListener {

    private BaseT baseT;
    private ListView paymentLv;
    private View contentView;
    private SelectPaymentListener listener;
    private TextView payTypeTitle;
    /**
     * Current selection; rows compare their "value" number against it, so entries need distinct
     * values to show a single checked row.
     */
    private JSONObject payType;
    /**
     * Initial entries; refreshDatas can later replace what the adapter shows.
     */
    private JSONArray datas;
    private PaymentAdapter mAdapter;

    public DialogSelectPayment(BaseT baseT, SelectPaymentListener listener, JSONArray datas) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.listener = listener;
        this.datas = datas;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0; // 0为完全透明,去除阴影
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.AnimScale);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_select_payment);
        paymentLv = (ListView) findViewById(R.id.payment_list);
        paymentLv.setDivider(null);
        paymentLv.setDividerHeight(0);
        mAdapter = new PaymentAdapter(baseT);
        mAdapter.fillNewData(datas);
        paymentLv.setAdapter(mAdapter);
        payTypeTitle = (TextView) findViewById(R.id.payment_method_title_txt);
        baseT.initViewFont(payTypeTitle);
        baseT.initViewFont((TextView) findViewById(R.id.payment_confirm_btn));
        payTypeTitle.getPaint().setFakeBoldText(true);
        Button confirm = (Button) findViewById(R.id.payment_confirm_btn);
        Button close = (Button) findViewById(R.id.close_btn);
        baseT.initViewFont(confirm);
        confirm.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /**
     * Sets the selection from outside and redraws; mAdapter is created in onCreate, so the dialog
     * must have been created first.
     */
    public void setPayType(JSONObject type) {
        this.payType = type;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button selects; every other click, including close, falls through to
        // dismiss.
        if (v.getId() == R.id.payment_confirm_btn) {
            if (listener != null) {

                // With no selection the method returns before dismiss, so the dialog stays open
                // for the user to pick.
                if (AppUtil.isNull(payType)) {
                    baseT.toast(baseT.id2String(R.string.please_select_payment_method_txt));

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                listener.selectPayment(payType);
            }
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Also needs onCreate to have run. payType is kept, so a row in the new list with the same
     * value stays checked.
     */
    public void refreshDatas(JSONArray payments) {
        mAdapter.fillNewData(payments);
    }

    public void fillConvertView(View convertView, final JSONObject payment) {
        ImageView ivSelectable = (ImageView) ViewHolder.get(convertView, R.id.select_payment_img);
        ImageView ivCover = (ImageView) ViewHolder.get(convertView, R.id.payment_cover_img);
        TextView tvName = (TextView) ViewHolder.get(convertView, R.id.payment_name_txt);
        TextView tvDiscount = (TextView) ViewHolder.get(convertView, R.id.payment_discount_txt);
        baseT.initViewFont(tvName);
        baseT.initViewFont(tvDiscount);
        tvName.setText(payment.optString("name"));
        // A non-empty desc shows as the discount line; otherwise the line is hidden so it takes no
        // space.
        if (org.apache.commons.lang.StringUtils.isNotEmpty(payment.optString("desc"))) {
            tvDiscount.setText(payment.optString("desc"));
            tvDiscount.setVisibility(View.VISIBLE);
        } else {
            tvDiscount.setVisibility(View.GONE);
        }
        Glide.with(baseT).load(payment.optString("icon")).into(ivCover);

        // The default is picked during binding: the first isDefault row drawn while payType is
        // null becomes the selection, and later isDefault rows no longer replace it.
        if (payType == null && payment.optBoolean("isDefault")) {
            payType = payment;
        }
        // A row is checked when its value equals the selection's value; with no selection the
        // comparison is against 0.
        boolean checked = payment.optLong("value") == (payType != null ? payType.optLong("value") : 0);
        ivSelectable.setImageResource(checked ? R.drawable.radio_on : R.drawable.radio_off);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the checked row changes nothing; tapping another stores it and redraws
                // so the radio images update.
                if (!checked) {
                    payType = payment;
                    mAdapter.notifyDataSetChanged();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private class PaymentAdapter extends JsonArrayAdapter {
        public PaymentAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_payment_method, null);
            }
            final JSONObject each = (JSONObject) getItem(position);
            // Binding is delegated so rows read and write the dialog's payType directly.
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    /**
     * Receives the selected entry when confirm is pressed with a listener set.
     */
    public interface SelectPaymentListener {
        void selectPayment(JSONObject payment);
    }
}
