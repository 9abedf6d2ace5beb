/*
 * Looks up an ARouter provider by its route path and casts the result to the requested type.
 */
package com.telrilor.library.commons.router;

import com.alibaba.android.arouter.launcher.ARouter;

public class ARouterUtils {
    public static <T> T getService(String ARoutePath, Class<T> clazz) {
        return (T) ARouter.getInstance().build(ARoutePath).navigation();
    }
}
