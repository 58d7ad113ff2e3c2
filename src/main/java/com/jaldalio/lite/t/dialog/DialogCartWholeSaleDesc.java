/*
 * Shows a title and description text in a full-screen, bottom-animated dialog that closes easily.
 * The constructor stores the two strings and styles the window. onCreate sizes the root to the
 * screen minus the status bar, applies BaseT's font to both texts and fills them. A tap on the
 * close button or on the blank area dismisses the dialog, as do the back key and an outside touch.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DialogCartWholeSaleDesc extends Dialog implements View.OnClickListener {

    private BaseT baseT;

    public DialogCartWholeSaleDesc(Context context, String title, String content) {
        super(context, R.style.dialog);
        // The context must be a BaseT, which supplies fonts and is passed to the screen-size
        // lookups.
        baseT = (BaseT) context;
        this.title = title;
        this.content = content;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0f;
        getWindow().setAttributes(wl);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Assigned in the constructor before onCreate runs, so the text views always receive the
     * values given at construction.
     */
    private String title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cart_whole_sale_desc);
        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        // The root is sized explicitly to the full usable area, so the blank view around the
        // content can catch dismissing taps.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width,
                height));


        TextView freeTxt = findViewById(R.id.freeship_title_txt);
        TextView wholeSaleTxt = findViewById(R.id.whole_sale_desc_txt);
        baseT.initViewFont(freeTxt);
        baseT.initViewFont(wholeSaleTxt);
        freeTxt.setText(title);
        wholeSaleTxt.setText(content);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The blank area and the close icon behave identically; both only dismiss.
            case R.id.blank_view:
                dismiss();
                break;
            case R.id.dialog_close:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
