package com.jaldalio.lite.t.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.jaldalio.lite.R;

/**
 * Resend countdown on the payment page's "get code" button. While it runs the button shows the
 * seconds left ("59s"), looks disabled and can't be clicked; at the end it shows btnName again,
 * looks enabled and can be clicked.
 */
public class TimeCountForPay extends CountDownTimer {

    private TextView codeTxt;
    private String btnName;

    public TimeCountForPay(TextView codeTxt, String btnName, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.codeTxt = codeTxt;
        this.btnName = btnName;
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        codeTxt.setText(String.format("%ds", millisUntilFinished / 1000));
        codeTxt.setBackgroundResource(R.drawable.round_orange_full_useless_100);
        codeTxt.setClickable(false);
    }

    @Override
    public void onFinish() {//计时完毕时触发
        codeTxt.setText(btnName);
        codeTxt.setBackgroundResource(R.drawable.round_orange_full_100);
        codeTxt.setClickable(true);
    }
}
