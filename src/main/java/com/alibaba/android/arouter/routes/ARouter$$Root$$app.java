package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the app module (module name "app"), in the form arouter-compiler generates from
 * the @Route classes: group name -> group class. Kept by hand, as ARouter$$Root$$library is.
 */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("app", ARouter$$Group$$app.class);
        routes.put("community", ARouter$$Group$$community.class);
        routes.put("login", ARouter$$Group$$login.class);
        routes.put("share", ARouter$$Group$$share.class);
    }
}
