/*
 * Shows an HTML message about a handling fee with two choices: continue the checkout or go to a
 * store. onCreate sizes the panel to the screen width minus side margins, renders the content and
 * plays a scale-in. Either button plays a scale-out, and when it ends the dialog closes. Going to
 * the store first hands the stored store object to HandingFeeListener.enterTarget. Continue and a
 * touch outside close it without any callback.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class HandingFeeAlert extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private View contentView;
    private TextView contentTxt;
    private HandingFeeListener listener;
    private String content;
    private JSONObject store;

    /**
     * content is read as HTML in onCreate, and store is only passed back through the listener. The
     * context must be a BaseT activity because it is cast.
     */
    public HandingFeeAlert(Context context, String content, JSONObject store, HandingFeeListener listener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.listener = listener;
        this.content = content;
        this.store = store;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_handing_fee);
        // A touch outside closes the dialog without the animation and without calling the
        // listener.
        setCanceledOnTouchOutside(true);

        contentTxt = findViewById(R.id.content_txt);

        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        contentView = findViewById(R.id.enter_content_layout);
        // The panel is the screen width minus the common_15 dimension on both sides, e.g. a 1080
        // px screen with a 45 px margin gives 990 px.
        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(
                screenWidth - baseT.getDimen(R.dimen.common_15) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentParam);

        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        final TextView continueBtn = findViewById(R.id.continue_checkout_txt);
        final TextView goToStoreBtn = findViewById(R.id.go_to_store_txt);

        contentTxt.setText(Html.fromHtml(content));

        continueBtn.setOnClickListener(this);
        goToStoreBtn.setOnClickListener(this);

        Animation showAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(showAnim);
    }

    @Override
    public void onClick(final View v) {
        Animation dismissAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_out);
        contentView.startAnimation(dismissAnim);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Continue does nothing beyond the shared dismiss below, which runs for both
                // buttons after the animation.
                if (v.getId() == R.id.continue_checkout_txt) {


                } else if (v.getId() == R.id.go_to_store_txt) {
                    listener.enterTarget(store);

                }
                dismiss();
            }
        });

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface HandingFeeListener {
        void enterTarget(JSONObject trace);
    }
}
