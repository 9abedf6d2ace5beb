// Part of the LitePal stand-in (LitePal is not served by any registry here): the handle of an
// async find; listen receives the rows on the main thread.
package org.litepal.crud.async;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor extends AsyncExecutor<List<?>, FindMultiCallback> {

    public FindMultiExecutor(Callable<List<?>> task) {
        super(task);
    }

    public void listen(FindMultiCallback callback) {
        setListener(callback);
    }

    @Override
    @SuppressWarnings("unchecked")
    void onResult(FindMultiCallback listener, List<?> value) {
        listener.onFinish((List<Object>) value);
    }
}
