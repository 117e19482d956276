/*
 * Wraps one SmsCountDownTimer per instance and hands it the listener once, at construction.
 */
package com.zenbevio.secure.widget;

/**
 * 重发验证码的60秒倒计时：start()开始（倒计时中再调不重开），每500毫秒回调onTick，结束回调onFinish
 */
public class SendSmsTimeCount {

    /**
     * 倒计时回调（在调用start的线程的Looper上）
     */
    public interface OnTimeTick {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final SmsCountDownTimer timer = new SmsCountDownTimer();

    public SendSmsTimeCount(OnTimeTick listener) {
        timer.setTickListener(listener);
    }

    /** 开始倒计时；上一次还没结束时返回false */
    public boolean start() {
        // The timer's finished flag gates restarts, and the same timer object is reused for every
        // later start.
        if (!timer.finished) {
            return false;
        }
        timer.startTimer();
        return true;
    }

}
