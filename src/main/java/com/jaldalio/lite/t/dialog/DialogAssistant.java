/*
 * Shows a non-cancelable guidance prompt whose title, body and two button labels come from the
 * profileCompleteData JSON. The constructor styles the window, onCreate inflates the layout and
 * then fills and sizes the views through initView before wiring the clicks. Either button logs a
 * NewUserGuidance analytics event and reports to AssistantListener, but only when a listener is
 * set. Skip also dismisses the dialog; follow passes the followBtn object to the listener and
 * leaves the dialog showing.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class DialogAssistant extends Dialog implements View.OnClickListener {

    private AssistantListener mAssistantListener;

    private TextView tvTitle, tvContent;

    private JSONObject profileCompleteData;

    private TextView noSkipTxt,followToGetTxt;

    private JSONObject buttonData1, buttonData2;

    private BaseT baseT;

    public DialogAssistant(Context context, JSONObject profileCompleteData, AssistantListener mAssistantListener) {
        super(context, R.style.dialog);
        // The context is cast to BaseT, so callers must pass a BaseT activity or construction
        // throws ClassCastException.
        baseT = (BaseT) context;
        this.profileCompleteData = profileCompleteData;
        this.mAssistantListener = mAssistantListener;

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // FLAG_DIM_BEHIND is set with a dim amount of zero, so the flag stays on but nothing
        // behind the dialog is visibly darkened.
        wl.dimAmount = 0f;
        getWindow().setAttributes(wl);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Neither the back key nor an outside touch closes the dialog; the skip button's dismiss
        // is the only exit shown here.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_assistant);
        initView();
        initClickListener();
    }


    private void initClickListener() {
        findViewById(R.id.no_skip_txt).setOnClickListener(this);
        findViewById(R.id.follow_to_get_txt).setOnClickListener(this);
    }

    private void initView() {
        View rootView = findViewById(R.id.root_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        noSkipTxt = findViewById(R.id.no_skip_txt);
        followToGetTxt = findViewById(R.id.follow_to_get_txt);
        // optString returns an empty string for a missing key, so absent text fields show blank
        // instead of throwing.
        tvTitle.setText(profileCompleteData.optString("text1"));
        tvContent.setText(profileCompleteData.optString("text2"));
        buttonData1 = profileCompleteData.optJSONObject("skipBtn");
        buttonData2 = profileCompleteData.optJSONObject("followBtn");
        // A missing skipBtn or followBtn object leaves that button with whatever label the layout
        // defines.
        if (buttonData1 != null) {
            noSkipTxt.setText(buttonData1.optString("key"));
        }
        if (buttonData2 != null) {
            followToGetTxt.setText(buttonData2.optString("key"));
        }

        // The card is the screen width minus 20dp on each side; on a 1080px-wide screen at density
        // 3, that is 1080 - 60*2 = 960px, with height wrapping its content.
        int margin = DensityUtil.dip2px(baseT, 20);
        int w = DeviceInfo.getScreenWidth(baseT) - margin * 2;
        rootView.setLayoutParams(new FrameLayout.LayoutParams(w,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_skip_txt:
                if (mAssistantListener != null) {
                    SensorsUtil.track(
                            "NewUserGuidance",
                            "NewUserGuidance_ButtonName",
                            "skip"
                    );
                    mAssistantListener.onNoSkip();
                }
                dismiss();
                break;
            case R.id.follow_to_get_txt:
                if (mAssistantListener != null) {
                    SensorsUtil.track(
                            "NewUserGuidance",
                            "NewUserGuidance_ButtonName",
                            "follow"
                    );
                    // buttonData2 may be null here if the JSON had no followBtn object.
                    mAssistantListener.onFollow(buttonData2);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface AssistantListener {
        void onNoSkip();

        void onFollow(JSONObject buttonData);
    }
}
