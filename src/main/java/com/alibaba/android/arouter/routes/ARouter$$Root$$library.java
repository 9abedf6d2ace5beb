package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the com.telrilor.library module (module name "library"), in the form
 * arouter-compiler generates from the @Route classes: group name -> group class.
 * No annotation processor runs in this build, so this file is kept by hand; add a route here
 * and in ARouter$$Group$$library (and ARouter$$Providers$$library for services) whenever a class
 * gets a new @Route.
 */
public class ARouter$$Root$$library implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("library", ARouter$$Group$$library.class);
    }
}
