package com.jalronex.tinsecret.chat.utils;

import android.os.CountDownTimer;

/**
 * 倒计时，把回调转交给子类
 */
public abstract class TimerCountDown extends CountDownTimer {

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimerCountDown(long millisInFuture, long countDownInterval) {
        // Both values are in milliseconds. CountDownTimer delivers its callbacks on the thread
        // that created it, so that thread needs a Looper.
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Subclasses implement tickCallBack and finishCallBack instead of overriding onTick and
        // onFinish.
        tickCallBack(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        finishCallBack();

    }

    protected abstract void tickCallBack(long millisUntilFinished);

    public abstract void finishCallBack();

}
