/*
 * Shows a full-screen waiting overlay that plays the "searching.gif" animation from the app's
 * assets. The constructor only configures the window, and onCreate sizes the content below the
 * status bar and loads the animation. No click handlers are set, so the dialog closes through the
 * caller's dismiss or the Dialog's default back-press cancel.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 等待框
 */
public class DialogSearchingAlert extends Dialog {
    private BaseT baseT;
    private View contentView;

    public DialogSearchingAlert(Context context) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        android.view.WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0f;
        getWindow().setAttributes(wl);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_searching);
        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // The content takes the full screen width and the screen height minus the status bar,
        // centered.
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        GifImageView searchingImg = findViewById(R.id.searching_img);
        GifDrawable gifFromResource = null;
        try {
            // The animation is set to repeat 10000 times. If the asset cannot be read, the
            // drawable stays null and the image view is given null, so the overlay shows no
            // animation.
            gifFromResource = new GifDrawable(baseT.getResources().getAssets(), "searching.gif");
            gifFromResource.setLoopCount(10000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        searchingImg.setImageDrawable(gifFromResource);
    }
}
