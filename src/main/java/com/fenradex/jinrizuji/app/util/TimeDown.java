/*
 * Counts down in one-second ticks and writes the remaining time into a TextView as HH:mm:ss after
 * a fixed prefix. Nothing shows until the caller calls start(), and onFinish leaves the last
 * tick's text in place.
 */
package com.fenradex.jinrizuji.app.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeDown extends CountDownTimer {

        private  TextView mTextView;

        public TimeDown(TextView textView, long time) {
            super(time, 1000);
            this.mTextView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setText("倒计时 " + formatTime(millisUntilFinished));
        }

        @Override
        public void onFinish() {

        }
        private String formatTime(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // Formatting the remaining milliseconds as a UTC time of day gives hours, minutes and
        // seconds: 3,725,000 ms shows 01:02:05, while 90,000,000 ms, which is 25 hours, wraps to
        // 01:00:00.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(time);
    }
}
