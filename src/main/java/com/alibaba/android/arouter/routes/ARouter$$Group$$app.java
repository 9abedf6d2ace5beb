package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.jalronex.tinsecret.base.IMChatServiceImpl;

import java.util.Map;

/** Routes of group "app" (the app's @Route paths under /app/), as arouter-compiler generates them. */
public class ARouter$$Group$$app implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/app/IMChatServiceImpl", RouteMeta.build(RouteType.PROVIDER, IMChatServiceImpl.class, "/app/IMChatServiceImpl", "app", null, -1, -2147483648));
    }
}
