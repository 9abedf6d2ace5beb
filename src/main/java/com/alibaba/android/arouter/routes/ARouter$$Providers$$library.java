/*
 * Registers the library module's providers under the fully qualified name of the service interface
 * each one implements. A lookup by interface class can then find the RouteMeta without knowing the
 * path. Each RouteMeta repeats the path and group of the same class in the "library" route group,
 * so a lookup by name and a lookup by path reach the same provider.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.telrilor.library.commons.dot.DotServiceImpl;
import com.telrilor.library.commons.service.impl.ShopCartServiceImpl;
import com.telrilor.library.router.service.DegradeServiceImpl;
import com.telrilor.library.router.service.PathReplaceServiceImpl;

import java.util.Map;

/**
 * Providers of the com.telrilor.library module, as arouter-compiler generates them: the service
 * interface each @Route provider implements -> its RouteMeta, for ARouter.navigation(Class).
 */
public class ARouter$$Providers$$library implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key is a plain string, so renaming or moving an interface needs this key changed by
        // hand. As with any map, put replaces a duplicate key.
        providers.put("com.alibaba.android.arouter.facade.service.DegradeService", RouteMeta.build(RouteType.PROVIDER, DegradeServiceImpl.class, "/library/DegradeServiceImpl", "library", null, -1, -2147483648));
        providers.put("com.telrilor.library.commons.service.DotService", RouteMeta.build(RouteType.PROVIDER, DotServiceImpl.class, "/library/DotServiceImpl", "library", null, -1, -2147483648));
        providers.put("com.alibaba.android.arouter.facade.service.PathReplaceService", RouteMeta.build(RouteType.PROVIDER, PathReplaceServiceImpl.class, "/library/PathReplaceServiceImpl", "library", null, -1, -2147483648));
        providers.put("com.telrilor.library.commons.service.ShopCartService", RouteMeta.build(RouteType.PROVIDER, ShopCartServiceImpl.class, "/library/ShopCartServiceImpl", "library", null, -1, -2147483648));
    }
}
