/*
 * A full-screen dialog shows a share-success reward, built from the info JSON: top image, title,
 * description and button text. Pressing the button passes the stored channel back through
 * ShareCouponListener and then closes the dialog. The close icon only dismisses it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class ShareCouponDialog extends Dialog implements View.OnClickListener {

    private String TAG = "ShareCouponDialog: ";

    private BaseT baseT;

    private ShareCouponListener listener;

    private int channel;

    private JSONObject info;

    /**
     * shareType is stored as channel only to be handed back on the button press. info must be
     * non-null, because initView reads it unconditionally. The cast requires a BaseT context, and
     * dimAmount 0 with FLAG_DIM_BEHIND leaves the background undimmed.
     */
    public ShareCouponDialog(Context context, ShareCouponListener listener, int shareType,JSONObject info) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.listener = listener;
        this.channel = shareType;
        this.info = info;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_coupon);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        ivShareSuccessImg = (ImageView) findViewById(R.id.iv_share_success_img);
        tvShareSuccessTitle = (TextView) findViewById(R.id.tv_share_success_title);
        tvShareSuccessMsg = (TextView) findViewById(R.id.tv_share_success_msg);
        btnShareSuccessName = (Button) findViewById(R.id.btn_share_success_name);
        cavContent = (LinearLayout) findViewById(R.id.cav_content);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        findViewById(R.id.btn_share_success_name).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        initView();
    }

    FrameLayout rootView;
    ImageView ivShareSuccessImg;
    TextView tvShareSuccessTitle;
    TextView tvShareSuccessMsg;
    Button btnShareSuccessName;
    LinearLayout cavContent;
    ImageView ivClose;

    /**
     * Sizes the root to the full screen. A missing key in info shows as empty text, and for
     * "topBg" it means an empty image URL.
     */
    private void initView() {
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        int screenHeight = DeviceInfo.getScreenHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
        Glide.with(baseT).load(info.optString("topBg")).into(ivShareSuccessImg);
        tvShareSuccessTitle.setText(info.optString("title"));
        tvShareSuccessMsg.setText(info.optString("desc"));
        btnShareSuccessName.setText(info.optString("btnDesc"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_success_name:
                // The listener is called before dismiss, so the host gets the channel while the
                // dialog is still showing.
                if (listener != null) {
                    listener.onClickGetCoupon(channel);
                }
                this.dismiss();
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ShareCouponListener {
        void onClickGetCoupon(int channel);
    }
}
