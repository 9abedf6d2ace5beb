/*
 * socket.io acknowledgement with a 5-second deadline; the countdown starts in the constructor, so
 * create it right at emit. A reply before the deadline cancels the timer and runs callBack; when
 * the timer finishes, timeout is set, onTimeout runs, and any later reply is dropped.
 */
package com.jalronex.tinsecret.chat.sdk.client;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.chat.sdk.utils.CountDownTimer;

public abstract class TimeoutAck implements Ack{
    private CountDownTimer countDownTimer;
    private boolean timeout = false;


    protected abstract void onTimeout();

    public abstract void callBack(Object... args);

    public TimeoutAck() {
        this.countDownTimer = new CountDownTimer( 5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timeout = true;
                onTimeout();
            }
        };
        this.countDownTimer.start();
    }

    @Override
    public void call(Object... args) {
        if (!timeout) {
            countDownTimer.cancel();
            callBack(args);
        }
    }


}
