/*
 * A 60-second countdown ticking every 500 ms that forwards ticks and completion to an optional
 * OnTimeTick listener. The finished flag is cleared by startTimer and set again in onFinish.
 */
package com.zenbevio.secure.widget;

import android.os.CountDownTimer;

class SmsCountDownTimer extends CountDownTimer {

    private SendSmsTimeCount.OnTimeTick tickListener = null;

    boolean finished = true;

    SmsCountDownTimer() {
        // 60000 ms total at 500 ms per tick gives roughly 120 ticks.
        super(60000L, 500L);
    }

    public void startTimer() {
        finished = false;
        super.start();
    }

    public void setTickListener(SendSmsTimeCount.OnTimeTick listener) {
        this.tickListener = listener;
    }

    @Override
    public void onFinish() {
        finished = true;
        if (tickListener != null) {
            tickListener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks reach the listener only between startTimer and onFinish, and only if a listener is
        // set.
        if (tickListener != null && !finished) {
            tickListener.onTick(millisUntilFinished);
        }
    }
};
