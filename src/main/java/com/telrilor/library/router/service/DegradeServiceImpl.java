/*
 * ARouter degrade service registered at /library/DegradeServiceImpl; the router calls onLost when
 * no route matches, and here it only reads the postcard's URI, so no fallback screen opens.
 */
package com.telrilor.library.router.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.service.DegradeService;

@Route(path = "/library/DegradeServiceImpl")
public class DegradeServiceImpl implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        if (postcard != null) {
            postcard.getUri();
        }
    }

    @Override
    public void init(Context context) {

    }
}
