package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.jalronex.tinsecret.fragment.CommunityFragment;

import java.util.Map;

/** Routes of group "community" (the app's @Route paths under /community/), as arouter-compiler generates them. */
public class ARouter$$Group$$community implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/community/CommunityFragment", RouteMeta.build(RouteType.FRAGMENT, CommunityFragment.class, "/community/CommunityFragment", "community", null, -1, -2147483648));
    }
}
