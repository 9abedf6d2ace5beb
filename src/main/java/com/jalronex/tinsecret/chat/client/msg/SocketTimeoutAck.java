/*
 * Same ack wrapper as TimeoutAck but with a 20000 countdown. The constructor starts the timer. An
 * ack before it finishes cancels it and runs callBack; otherwise onTimeout runs once and later
 * acks are dropped.
 */
package com.jalronex.tinsecret.chat.client.msg;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.chat.utils.CountDownTimer;

public abstract class SocketTimeoutAck implements Ack  {

    public SocketTimeoutAck() {
        countDownTimer.start();
    }

    private boolean timeout = false;


    /**
     * Created by the field initializer before the constructor body runs, so start() always finds
     * it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            timeout = true;
            onTimeout();
        }
    };

    protected abstract void onTimeout();

    @Override
    public void call(Object... args) {
        // This flag stops callBack from running after onTimeout.
        if (!timeout){
            countDownTimer.cancel();
            callBack(args);
        }
    }

    public abstract void callBack(Object... args);
}
