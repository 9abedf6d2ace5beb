/*
 * A count-down driven by a java.util.Timer: start fixes a wall-clock stop time and schedules a
 * repeating task that calls onTick with the time left, then onFinish once that time reaches zero.
 * The shared cancelled flag is read and written under the object's monitor, so cancel, a restart
 * and the timer thread stay in step. Both callbacks run on the timer's own thread, outside the
 * lock.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Count-down that runs on its own timer thread, so it can be started from threads without a
 * Looper (socket.io event threads). onTick every interval, onFinish when the time is up.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private Timer timer;
    private boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        cancelled = false;
        // Stops any earlier run, so a second start does not leave two timers ticking.
        if (timer != null) {
            timer.cancel();
        }
        // The end is fixed once here; each tick measures against the clock, so late ticks do not
        // stretch the total time.
        final long stopTime = System.currentTimeMillis() + millisInFuture;
        // A daemon thread, so a pending count-down does not keep the process alive.
        final Timer ownTimer = new Timer("CountDownTimer", true);
        timer = ownTimer;
        // The first run comes one interval after start. Example, 3000 and 1000: ticks with about
        // 2000 and 1000 left, then onFinish once left is zero or less.
        ownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CountDownTimer.this) {
                    if (cancelled) {
                        // Inside the TimerTask, this unqualified call is TimerTask.cancel(), which
                        // stops only this task, not CountDownTimer.cancel().
                        cancel();
                        return;
                    }
                }
                long left = stopTime - System.currentTimeMillis();
                if (left <= 0) {
                    // Stops the timer first so no further runs are queued after the finish.
                    ownTimer.cancel();
                    synchronized (CountDownTimer.this) {
                        if (cancelled) {
                            return;
                        }
                        // Set under the lock before onFinish, so a concurrent cancel or a stray
                        // extra run cannot trigger onFinish a second time.
                        cancelled = true;
                    }
                    onFinish();
                } else {
                    onTick(left);
                }
            }
        }, countDownInterval, countDownInterval);
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
