/*
 * Resolves an event name to a handler class by reflection and caches one instance per name in a
 * process-wide singleton.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件分发handler builder
 */

public class HandlerBuilder {

    private static final String TAG = "HandlerBuilder";

    /**
     * The handler classes are looked up in this same package.
     */
    private static final String packageName = HandlerBuilder.class.getPackage().getName();

    private static HandlerBuilder ourInstance = new HandlerBuilder();

    public static HandlerBuilder getInstance() {
        return ourInstance;
    }

    private Map<String, AbstractEventHandler> handlerMap;

    private HandlerBuilder() {
        this.handlerMap = new HashMap<>();
    }

    /**
     * A lookup that fails returns a fresh EmptyHandler without caching it, so the same unknown
     * name is retried by reflection on every call.
     */
    public AbstractEventHandler build(final String eventName) {

        // 1. 判断是否已经创建有handler
        if (this.handlerMap.containsKey(eventName)) {
            return this.handlerMap.get(eventName);
        } else {

            // 2. 创建一个handle的实例,并缓存到 map中
            try {

                // For example "GroupListDidSync" resolves to
                // "com.jalronex.tinsecret.chat.sdk.eventHandler.GroupListDidSyncHandler".
                String fullName = String.format("%s.%s", packageName, (eventName + "Handler"));

                Class<?> clazz = Class.forName(fullName);

                // newInstance requires a public no-argument constructor.
                AbstractEventHandler handler = (AbstractEventHandler) clazz.newInstance();

                this.handlerMap.put(eventName, handler);

                return handler;

            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "异常", e);
            }
        }
        return new EmptyHandler();
    }
}
