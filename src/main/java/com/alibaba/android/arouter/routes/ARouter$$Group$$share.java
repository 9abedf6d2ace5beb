package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.jalronex.tinsecret.base.ShareServiceImpl;

import java.util.Map;

/** Routes of group "share" (the app's @Route paths under /share/), as arouter-compiler generates them. */
public class ARouter$$Group$$share implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/share/ShareServiceImpl", RouteMeta.build(RouteType.PROVIDER, ShareServiceImpl.class, "/share/ShareServiceImpl", "share", null, -1, -2147483648));
    }
}
