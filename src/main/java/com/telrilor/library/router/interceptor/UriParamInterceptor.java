/*
 * ARouter interceptor that copies each query parameter of the target URI into the postcard's
 * extras as a string, so the destination reads URL parameters like any other extra, then always
 * lets navigation continue.
 */
package com.telrilor.library.router.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.utils.TextUtils;

import java.util.Map;

/**
 * 功能描述:为标准URL解析GET参数
 */
public class UriParamInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {

    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // A postcard built from a plain path carries no URI, so there is nothing to parse.
        if (postcard.getUri() != null) {
            Map<String, String> params = TextUtils.splitQueryParameters(postcard.getUri());
            for (Map.Entry<String, String> entry : params.entrySet())
                postcard.withString(entry.getKey(), entry.getValue());
        }
        callback.onContinue(postcard);
    }
}
