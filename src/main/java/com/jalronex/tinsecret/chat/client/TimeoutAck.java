/*
 * Wraps a Socket.IO acknowledgement with a countdown timer (5000, ticking every 1000) that starts
 * when the ack is constructed. If the ack arrives first, the timer is cancelled and callBack runs.
 * Otherwise onFinish sets timeout and calls onTimeout, and any later ack is ignored.
 */
package com.jalronex.tinsecret.chat.client;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.chat.utils.CountDownTimer;

public abstract class TimeoutAck implements Ack  {

    public TimeoutAck() {
        countDownTimer.start();
    }

    private boolean timeout = false;



    /**
     * Field initializers run before the constructor body, so this timer already exists when the
     * constructor calls start().
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            timeout = true;
            onTimeout();
        }
    };

    protected abstract void onTimeout();


    /**
     * Executes the ack with a body.
     */
    @Override
    public void call(Object... args) {
        // Once onTimeout has fired, this check stops callBack from also running for the same emit.
        if (!timeout){
            countDownTimer.cancel();
            callBack(args);
        }
    }

    public abstract void callBack(Object... args);
}
