/*
 * Full-screen ad dialog that shows a cached image file, reads ad metadata from the SP_HOME_AD
 * preference, and closes itself after the ad's countDown seconds. onCreate loads the image, parses
 * the ad, animates the layout in and posts a delayed FLAG_DISMISS message to mHandler. The
 * overridden dismiss removes that message, so the timer cannot fire after a manual close. Tapping
 * the image dismisses the dialog, records an analytics event and passes the ad to
 * parentT.adTapHandler; the skip button only dismisses.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class DialogFloatAd extends Dialog implements android.view.View.OnClickListener {

    private BaseT parentT;

    private final int FLAG_DISMISS = 111;

    private JSONObject ad;
    private File file;

    /**
     * This constructor leaves parentT and file null, and onCreate dereferences parentT, so a
     * dialog built this way cannot be shown.
     */
    public DialogFloatAd(Context context) {
        super(context);
    }

    public DialogFloatAd(BaseT parentT, File file) {
        super(parentT, R.style.dialog);
        this.parentT = parentT;
        this.file = file;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside taps are ignored; the dialog closes through the skip button, the image or the
        // timer.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_float_ad);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        FrameLayout dialogLayout = findViewById(R.id.dialog_layout);
        ImageView adImg = (ImageView) findViewById(R.id.ad_img);
        TextView adCloseBtn = (TextView) findViewById(R.id.ad_close_btn);

        adCloseBtn.setText(parentT.id2String(R.string.input_invite_code_skip));

        // The image loads only from an existing, non-empty file, bypassing Glide's memory cache.
        if (file != null && file.exists() && file.length() > 0) {
            Glide.with(parentT).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(adImg);
        }

        // A missing countDown reads as 0, so the dismiss message is posted with no delay; a
        // countDown of 5 gives 5000 ms.
        String jsonstr = parentT.getSp("SP_HOME_AD", "");
        ad = AppUtil.toJsonObject(jsonstr);

        dialogLayout.startAnimation(AnimationUtils.loadAnimation(parentT, R.anim.scale_in));

        adImg.setOnClickListener(this);
        adCloseBtn.setOnClickListener(this);
        // auto-dismiss after the ad's countdown (seconds)
        mHandler.sendEmptyMessageDelayed(FLAG_DISMISS, (ad.optInt("countDown") * 1000));

    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates the dialog, so the timed dismiss runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLAG_DISMISS) {
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the tap is handled; ad stays in the field, so the tap
        // handler still receives it.
        dismiss();
        switch (v.getId()) {
            case R.id.ad_img:
                if (!AppUtil.isNull(ad)) {

                    HashMap<String, Object> track = new HashMap<>();
                    track.put("adClickType", "点击图标");
                    track.put("adTitle", ad.optString("title"));
                    track.put("adType", ad.optLong("type"));
                    track.put("adCountDown", ad.optLong("countDown"));
                    SensorsUtil.track("HomeDialogAd", track);

                    parentT.adTapHandler(ad);
                }
                break;
            case R.id.ad_close_btn:

                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void dismiss() {
        // Clearing the pending timer keeps a later FLAG_DISMISS from calling dismiss again after
        // the dialog has closed.
        if (mHandler.hasMessages(FLAG_DISMISS)) {
            mHandler.removeMessages(FLAG_DISMISS);
        }
        super.dismiss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

}
