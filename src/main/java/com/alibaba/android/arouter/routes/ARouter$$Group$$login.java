package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.jalronex.tinsecret.activity.LoginActivity;

import java.util.Map;

/** Routes of group "login" (the app's @Route paths under /login/), as arouter-compiler generates them. */
public class ARouter$$Group$$login implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/login/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/login/LoginActivity", "login", null, -1, -2147483648));
    }
}
