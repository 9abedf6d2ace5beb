/*
 * Registers every route of the "library" group in the atlas map ARouter passes in, keyed by path.
 * Each entry pairs that path with its type (activity, fragment or provider) and its class, so
 * navigating to the path resolves to that class. The key and the path inside each RouteMeta are
 * the same string. The group name "library" must equal the key under which the root registers this
 * class, or lookups in this group miss.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.telrilor.library.commons.dot.DotServiceImpl;
import com.telrilor.library.commons.service.impl.ShopCartServiceImpl;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.commons.web.WebViewFragment;
import com.telrilor.library.router.service.DegradeServiceImpl;
import com.telrilor.library.router.service.PathReplaceServiceImpl;
import com.telrilor.library.video.CommonMediaActivity;
import com.telrilor.library.video.MedialVideoFragment;

import java.util.Map;

/**
 * Routes of group "library" (every @Route path under /library/), as arouter-compiler generates
 * them: path -> RouteMeta(type, class, path, group, params, priority, extra).
 */
public class ARouter$$Group$$library implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Map.put replaces any earlier entry with the same path, so two routes that share a path
        // leave only the later one. Every entry here has null params and priority -1.
        atlas.put("/library/CommonMediaActivity", RouteMeta.build(RouteType.ACTIVITY, CommonMediaActivity.class, "/library/CommonMediaActivity", "library", null, -1, -2147483648));
        // Provider entries also appear by interface name in the providers group, and their paths
        // and classes must agree with these.
        atlas.put("/library/DegradeServiceImpl", RouteMeta.build(RouteType.PROVIDER, DegradeServiceImpl.class, "/library/DegradeServiceImpl", "library", null, -1, -2147483648));
        atlas.put("/library/DotServiceImpl", RouteMeta.build(RouteType.PROVIDER, DotServiceImpl.class, "/library/DotServiceImpl", "library", null, -1, -2147483648));
        atlas.put("/library/MedialVideoFragment", RouteMeta.build(RouteType.FRAGMENT, MedialVideoFragment.class, "/library/MedialVideoFragment", "library", null, -1, -2147483648));
        atlas.put("/library/PathReplaceServiceImpl", RouteMeta.build(RouteType.PROVIDER, PathReplaceServiceImpl.class, "/library/PathReplaceServiceImpl", "library", null, -1, -2147483648));
        atlas.put("/library/ShopCartServiceImpl", RouteMeta.build(RouteType.PROVIDER, ShopCartServiceImpl.class, "/library/ShopCartServiceImpl", "library", null, -1, -2147483648));
        atlas.put("/library/WebViewActivity", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/library/WebViewActivity", "library", null, -1, -2147483648));
        atlas.put("/library/WebViewFragment", RouteMeta.build(RouteType.FRAGMENT, WebViewFragment.class, "/library/WebViewFragment", "library", null, -1, -2147483648));
    }
}
