/*
 * A bottom-sheet dialog, opened from a BaseT screen, that offers an unfollow action and a cancel
 * action. The constructor sets up the window: no visible dim, a bottom animation, and it can be
 * cancelled. onCreate stretches the root view over the screen below the status bar and wires three
 * clickable views. onClick forwards only the unfollow choice to the listener, then closes the
 * dialog on any click.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ActionSheetAlert extends Dialog implements View.OnClickListener {

    private ActionListener mListener;
    private BaseT context;

    public ActionSheetAlert(BaseT context, ActionListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.mListener = listener;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // FLAG_DIM_BEHIND is added below, but with dimAmount at zero the screen behind is not
        // darkened.
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The callback fires only for the unfollow button; cancel and the blank area close the dialog
     * without calling it.
     */
    public interface ActionListener {
        void onUnfollow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_store_action);
        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(context);
        // The status bar is subtracted so the root fills the area beneath it; for example, 2340
        // minus 80 gives 2260.
        int height = DeviceInfo.getScreenHeight(context) - DeviceInfo.getStatusBarHeight(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The blank view takes taps outside the buttons and falls through to the shared dismiss in
        // onClick.
        findViewById(R.id.store_blank_view).setOnClickListener(this);
        findViewById(R.id.store_unfollow_btn).setOnClickListener(this);
        findViewById(R.id.store_action_cancel_btn).setOnClickListener(this);
        context.initViewFont((Button) findViewById(R.id.store_unfollow_btn));
        context.initViewFont((Button) findViewById(R.id.store_action_cancel_btn));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_unfollow_btn:
                if (mListener != null)
                    mListener.onUnfollow();
                break;
        }
        // This runs for every wired view, so the dialog closes after unfollow as well as after
        // cancel or a blank-area tap.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
