/*
 * Maps an event name to a handler instance by reflection and caches the result in a process-wide
 * singleton. The class name is the name upper-cased in the root locale with "Handler" appended,
 * inside this package. For example, "groupListDidSync" becomes GROUPLISTDIDSYNCHandler. Handlers
 * that are found are reused on later calls.
 */
package com.jalronex.tinsecret.chat.event;

import android.annotation.TargetApi;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HandlerBuilder {

    private static HandlerBuilder ourInstance = new HandlerBuilder();
    private Map<String, AbstractEventHandler> handlerMap = new HashMap<>();

    public static HandlerBuilder getInstance() {
        return ourInstance;
    }

    private HandlerBuilder() {

    }

    @TargetApi(19)
    public AbstractEventHandler build(String eventName) {
        if (handlerMap.containsKey(eventName)) {
            return handlerMap.get(eventName);
        } else {
            try {
                String handlerClassName = "com.jalronex.tinsecret.chat.event." + eventName.toUpperCase(Locale.ROOT) + "Handler";
                // newInstance needs a public no-argument constructor on the handler class.
                AbstractEventHandler handler = (AbstractEventHandler) Class.forName(handlerClassName).newInstance();
                handlerMap.put(eventName, handler);
                return handler;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                Log.e("handlerBuilder", "异常", e);
                // The fallback handler is not cached, so an unknown name repeats the class lookup
                // on every call.
                return new EmptyHandler();
            }
        }
    }
}
