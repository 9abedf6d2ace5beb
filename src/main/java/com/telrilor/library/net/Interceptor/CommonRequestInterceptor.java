/*
 * OkHttp interceptor that rebuilds each outgoing request with shared headers before passing it
 * down the chain.
 */
package com.telrilor.library.net.Interceptor;

import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.config.RunningEnv;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上公共请求头：登录令牌、设备 id、平台与版本
 */
public class CommonRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String ut = GlobalUser.INSTANCE.getLoginUt();
        // The token header is sent only when a non-empty token exists, so logged-out requests go
        // without it; deviceId and version are likewise skipped when null.
        if (ut != null && ut.length() > 0) {
            builder.addHeader("ut", ut);
        }
        String deviceId = RunningEnv.getDeviceId();
        if (deviceId != null) {
            builder.addHeader("deviceId", deviceId);
        }
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values.
        builder.addHeader("platform", "ANDROID");
        builder.addHeader("clienttype", "2");
        if (RunningEnv.APP_VERSION != null) {
            builder.addHeader("version", RunningEnv.APP_VERSION);
        }
        return chain.proceed(builder.build());
    }
}
