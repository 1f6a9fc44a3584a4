package com.zalvitro.audioedit.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Turns the "get code" button into a countdown: disabled, showing the seconds left, and
 * clickable again with "重新获取" when the time is up.
 */
public class CountDownTimerUtils extends CountDownTimer {

    public TextView textView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setEnabled(true);
    }
}
