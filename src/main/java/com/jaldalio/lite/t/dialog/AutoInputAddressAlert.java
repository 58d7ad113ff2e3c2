/*
 * A confirmation dialog that shows an address taken from a JSON object and asks the user to accept
 * it. The constructor requires the context to be a BaseT and turns off visible dimming. onCreate
 * inflates the layout, sizes the content card, and fills two text views from the
 * "selfPickupAddressVO" object inside data. Confirm passes the whole data object, unchanged, to
 * the listener; both buttons close the dialog.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class AutoInputAddressAlert extends Dialog implements android.view.View.OnClickListener {

    private BaseT baseT;
    TextView addressContentTxt, streetAddressContentTxt;
    View rootView, contentView;
    private UpdateAddressListener listener;
    private JSONObject data;

    public AutoInputAddressAlert(Context context, UpdateAddressListener listener, JSONObject data) {
        super(context, R.style.dialog);
        // The cast throws ClassCastException if the dialog is created from any context that is not
        // a BaseT.
        baseT = (BaseT) context;

        this.listener = listener;
        this.data = data;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The listener receives the full object given to the constructor, not just the nested address.
     */
    public interface UpdateAddressListener {
        void updateAddress(JSONObject jData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_input_address);
        contentView = findViewById(R.id.logout_content_layout);
        rootView = findViewById(R.id.root_view);
        addressContentTxt = (TextView) findViewById(R.id.address_content_txt);
        streetAddressContentTxt = (TextView) findViewById(R.id.street_address_content_txt);

        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        setCanceledOnTouchOutside(true);

        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(baseT);
        // The card is the screen width less a common_20 margin on each side; for example, 1080
        // minus 2 × 40 gives 1000. Its height wraps the content.
        contentView.setLayoutParams(new FrameLayout.LayoutParams((width - baseT.getDimen(R.dimen.common_20) * 2), FrameLayout.LayoutParams.WRAP_CONTENT));

        // When AppUtil.isNull reports data or the nested object as absent, both text views keep
        // whatever text the layout defines.
        if (!AppUtil.isNull(data)){
            JSONObject jSelfPickupAddressVO = data.optJSONObject("selfPickupAddressVO");
            if (!AppUtil.isNull(jSelfPickupAddressVO)){
                // optString returns an empty string for a missing key, so a partial address shows
                // blanks instead of failing.
                addressContentTxt.setText(jSelfPickupAddressVO.optString("areaAddress"));
                streetAddressContentTxt.setText(jSelfPickupAddressVO.optString("address"));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.confirm_btn:
                // With no listener, confirm behaves like cancel and only closes the dialog.
                if (listener != null){
                    listener.updateAddress(data);
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
