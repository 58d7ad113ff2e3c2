package com.jaldalio.lite.t.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Resend countdown on a "get code" button: while it runs the button shows the seconds left, for
 * example "119 s", and can't be clicked; at the end its label (the text it had when the count was
 * built) comes back and it can be clicked again.
 */
public class TimeCount extends CountDownTimer {

    private TextView codeTxt;
    private CharSequence label;

    public TimeCount(TextView codeTxt, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.codeTxt = codeTxt;
        this.label = codeTxt.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        // Integer division truncates, so 119500 ms shows "119 s".
        codeTxt.setText(String.format("%s s", millisUntilFinished / 1000));
        codeTxt.setClickable(false);
    }

    @Override
    public void onFinish() {//计时完毕时触发
        codeTxt.setText(label);
        codeTxt.setClickable(true);
    }
}
