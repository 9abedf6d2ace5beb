// Stand-in for LitePal's org.litepal.crud.callback.UpdateOrDeleteCallback (not served by any
// registry here): receives the number of rows an async update or delete changed, on the main
// thread.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {

    void onFinish(int rowsAffected);
}
