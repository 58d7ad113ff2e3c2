/*
 * Shows a payment method picker as a list of JSON entries, each drawn with its logo and
 * paymentName. The entry whose id string matches defaultMethod shows a check mark. Tapping an
 * entry makes it the new defaultMethod, passes it to SetPayMethodListener and closes the dialog.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSelectPayMethod extends Dialog {
    private View contentView;
    private ListView countryLv;
    private BaseT baseT;
    /**
     * Entries shown in the list; each row reads logo, paymentName and id from its entry.
     */
    private JSONArray payMethodDatas;
    private PayMethodAdapter mAdapter;
    /**
     * Currently selected entry, matched to rows by its id string; null leaves every row unchecked.
     */
    private JSONObject defaultMethod;
    private SetPayMethodListener listener;

    public DialogSelectPayMethod(BaseT baseT, JSONObject defaultMethod, JSONArray payMethodDatas, SetPayMethodListener listener) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.payMethodDatas = payMethodDatas;
        this.defaultMethod = defaultMethod;
        this.listener = listener;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0; // 0为完全透明,去除阴影
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.AnimScale);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_pay_method);
        View vRoot = findViewById(R.id.root_view);
        // The root spans the screen around the content panel, so tapping outside the panel
        // dismisses without choosing.
        vRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        int screenHeight = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        vRoot.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.CENTER));
        contentView = findViewById(R.id.content_layout);
        // Panel is the screen width less twice common_30 and half the height below the status bar,
        // e.g. (2000 - 80) / 2 = 960.
        contentView.setLayoutParams(
                new FrameLayout.LayoutParams(screenWidth - baseT.getDimen(R.dimen.common_30) * 2, screenHeight / 2, Gravity.CENTER));
        countryLv = (ListView) findViewById(R.id.country_list);
        countryLv.setDivider(null);
        countryLv.setDividerHeight(5);
        mAdapter = new PayMethodAdapter(baseT);
        countryLv.setAdapter(mAdapter);
        mAdapter.fillNewData(payMethodDatas);
        setCanceledOnTouchOutside(true);
    }

    private class PayMethodAdapter extends JsonArrayAdapter {
        public PayMethodAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.choose_pay_method_cell, null);
            }
            final JSONObject each = (JSONObject) getItem(position);
            ImageView ivLogo = (ImageView) ViewHolder.get(convertView, R.id.pay_method_img);
            TextView tvName = (TextView) ViewHolder.get(convertView, R.id.pay_method_txt);
            TextView tvChoose = (TextView) ViewHolder.get(convertView, R.id.checked_txt);
            baseT.displayGifWithGlide(baseT, ivLogo, each.optString("logo"));
            tvName.setText(each.optString("paymentName"));
            // Ids are compared as strings, so "7" and "07" count as different methods.
            if (defaultMethod != null && defaultMethod.optString("id").equals(each.optString("id"))) {
                baseT.showView(tvChoose);
            } else {
                baseT.hideView(tvChoose, true);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Updating defaultMethod before notifyDataSetChanged lets redrawn rows move
                    // the check mark to this entry.
                    defaultMethod = each;
                    notifyDataSetChanged();
                    // With no listener the tap only changes the selection and closes the dialog.
                    if (listener != null) {
                        listener.setPayMethod(each);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }

    /**
     * Receives the whole tapped entry.
     */
    public interface SetPayMethodListener {
        void setPayMethod(JSONObject payMethod);
    }
}
