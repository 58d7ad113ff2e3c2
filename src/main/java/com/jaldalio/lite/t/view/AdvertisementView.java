package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Full-screen advertisement: the ad image with a skip button in the top-right corner that counts
 * down the seconds left ("Skip 3"). The listener gets action 0 when the image is tapped, 1 when
 * skip is tapped and 2 when the countdown runs out. The countdown pauses with cancelCountDown and
 * goes on from where it stopped with startCountDown.
 */
public class AdvertisementView extends FrameLayout {

    private static final int ACTION_AD_CLICK = 0;
    private static final int ACTION_SKIP = 1;
    private static final int ACTION_TIME_OUT = 2;

    private ImageView imageView;
    private TextView skipTxt;
    private OnComponentActionListener mListener;
    private CountDownTimer mCountDownTimer;
    private String skipText = "Skip";
    private long countDownInterval = 1000L;
    /**
     * Time still to count, kept across cancelCountDown/startCountDown.
     */
    private long millisLeft;
    private boolean finished;

    public AdvertisementView(Context context) {
        this(context, null);
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(ACTION_AD_CLICK, v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        skipTxt = new TextView(context);
        skipTxt.setTextColor(0xFFFFFFFF);
        skipTxt.setTextSize(14);
        skipTxt.setGravity(Gravity.CENTER);
        int h = DensityUtil.dip2px(context, 12);
        int v = DensityUtil.dip2px(context, 6);
        skipTxt.setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x80000000);
        bg.setCornerRadius(DensityUtil.dip2px(context, 16));
        skipTxt.setBackground(bg);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.topMargin = DensityUtil.dip2px(context, 36);
        lp.rightMargin = DensityUtil.dip2px(context, 16);
        addView(skipTxt, lp);
        skipTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(ACTION_SKIP, v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * millisInFuture is the time the ad stays, counted in countDownInterval steps; skipText is the
     * label before the seconds left.
     */
    public void init(long millisInFuture, long countDownInterval, OnComponentActionListener listener, String skipText) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.mListener = listener;
        this.skipText = skipText;
        this.finished = false;
        showSecondsLeft(millisInFuture);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void startCountDown() {
        cancelCountDown();
        if (finished) {
            return;
        }
        if (millisLeft <= 0) {
            finished = true;
            onAction(ACTION_TIME_OUT, this);
            return;
        }
        mCountDownTimer = new CountDownTimer(millisLeft, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = millisUntilFinished;
                showSecondsLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                millisLeft = 0;
                mCountDownTimer = null;
                finished = true;
                onAction(ACTION_TIME_OUT, AdvertisementView.this);
            }
        };
        mCountDownTimer.start();
    }

    public void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void showSecondsLeft(long millis) {
        // Rounds up, so 4200 ms left shows "Skip 5".
        long seconds = (millis + 999) / 1000;
        skipTxt.setText(String.format("%s %d", skipText, seconds));
    }

    private void onAction(int action, View view) {
        // A tap or the end of the countdown ends the ad: the timer stops so no second action
        // follows.
        cancelCountDown();
        finished = true;
        if (mListener != null) {
            mListener.onComponentAction(action, view);
        }
    }

    public interface OnComponentActionListener {
        void onComponentAction(int action, View view);
    }
}
