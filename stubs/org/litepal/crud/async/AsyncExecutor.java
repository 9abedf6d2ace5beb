// Part of the LitePal stand-in (LitePal is not served by any registry here): runs database work
// on one background thread, in the order it was asked for, and hands the result to the listener
// on the main thread, whether the listener comes before or after the work finishes.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class AsyncExecutor<R, L> {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private L listener;

    private R result;

    private boolean finished;

    AsyncExecutor(final Callable<R> task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                R value;
                try {
                    value = task.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                synchronized (AsyncExecutor.this) {
                    result = value;
                    finished = true;
                    if (listener != null) {
                        deliver(listener, value);
                    }
                }
            }
        });
    }

    void setListener(L listener) {
        synchronized (this) {
            this.listener = listener;
            if (finished && listener != null) {
                deliver(listener, result);
            }
        }
    }

    private void deliver(final L listener, final R value) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onResult(listener, value);
            }
        });
    }

    abstract void onResult(L listener, R value);
}
