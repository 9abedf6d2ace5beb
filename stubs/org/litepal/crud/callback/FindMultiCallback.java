// Stand-in for LitePal's org.litepal.crud.callback.FindMultiCallback (not served by any registry
// here): receives the rows of an async find on the main thread.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {

    <T> void onFinish(List<T> t);
}
