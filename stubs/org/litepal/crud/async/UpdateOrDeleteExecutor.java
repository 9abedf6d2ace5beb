// Part of the LitePal stand-in (LitePal is not served by any registry here): the handle of an
// async update or delete; listen receives the changed row count on the main thread.
package org.litepal.crud.async;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.concurrent.Callable;

public class UpdateOrDeleteExecutor extends AsyncExecutor<Integer, UpdateOrDeleteCallback> {

    public UpdateOrDeleteExecutor(Callable<Integer> task) {
        super(task);
    }

    public void listen(UpdateOrDeleteCallback callback) {
        setListener(callback);
    }

    @Override
    void onResult(UpdateOrDeleteCallback listener, Integer value) {
        listener.onFinish(value);
    }
}
