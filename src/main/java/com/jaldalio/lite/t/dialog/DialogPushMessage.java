/*
 * Shows a card for an incoming push message with a title, body text, an optional picture, a close
 * button and an optional show button. The caller's OnClickPushListener is told which choice was
 * made: close reports clickDismiss, while the show button or a tap on the card body reports
 * clickShow with the payload. onCreate first fills the content from the payload, then sizes the
 * card and attaches the click handlers. Each listener call happens before the dialog dismisses
 * itself.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DialogPushMessage extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private JSONObject data;
    /**
     * May be null; each callback is guarded, so the dialog still closes without a listener.
     */
    private OnClickPushListener mOnClickPushListener;

    /**
     * Receives the user's decision; clickShow gets the same payload object the dialog was built
     * with.
     */
    public interface OnClickPushListener {
        void clickDismiss();

        void clickShow(JSONObject data);
    }

    public DialogPushMessage(Context context, JSONObject data, OnClickPushListener mOnClickPushListener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.data = data;
        this.mOnClickPushListener = mOnClickPushListener;
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push_message);
        initView();
        initClickListener();
    }

    private void initClickListener() {
        View rootView = findViewById(R.id.root_view);
        // The card is 17/20 of the screen width, so 1080 px gives 17 * 1080 / 20 = 918 px, and its
        // height follows the content.
        int width = 17 * (DeviceInfo.getScreenWidth(baseT)) / 20;
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        findViewById(R.id.close_txt).setOnClickListener(this);
        findViewById(R.id.show_txt).setOnClickListener(this);
        findViewById(R.id.main_content).setOnClickListener(this);
    }

    private void initView() {
        TextView titleTxt = findViewById(R.id.title_txt);
        ImageView pushImg = findViewById(R.id.iv_push);
        TextView pushContentTxt = findViewById(R.id.push_content_txt);
        TextView closeTxt = findViewById(R.id.close_txt);
        TextView showTxt = findViewById(R.id.show_txt);
        if (!AppUtil.isNull(data)) {
            titleTxt.setText(data.optString("title"));
            pushContentTxt.setText(data.optString("alert"));
            String pictureUrl = data.optString("picture");
            // The picture view is shown only for a non-blank URL, so a text-only message collapses
            // the image area.
            if (StringUtils.isNotBlank(pictureUrl)) {
                baseT.showView(pushImg);
                baseT.displayGifWithGlide(baseT, pushImg, pictureUrl);
            } else {
                baseT.hideView(pushImg, true);
            }
            // An "actionType" of 0, or a missing key that optInt reads as 0, hides the show
            // button, leaving only the close button and the tap on the card body.
            if (data.optInt("actionType") == 0) {
                baseT.hideView(showTxt, true);
            } else {
                baseT.showView(showTxt);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_txt) {
            if (mOnClickPushListener != null) {
                mOnClickPushListener.clickDismiss();
            }
            dismiss();
        } else if (view.getId() == R.id.show_txt || view.getId() == R.id.main_content) {
            if (mOnClickPushListener != null) {
                mOnClickPushListener.clickShow(data);
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
