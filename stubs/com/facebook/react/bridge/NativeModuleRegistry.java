// Stand-in for React Native's native module registry (react-android needs native libraries a JVM
// cannot load): the native modules of a React context, by name. callMethod() is what the
// JavaScript side does to call a module: it finds the module's @ReactMethod of that name and
// runs it on the calling thread, Maps and Lists among the arguments made into ReadableMap and
// ReadableArray, numbers fitted to the parameter types.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativeModuleRegistry {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public NativeModuleRegistry(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            this.modules.put(module.getName(), module);
        }
    }

    public NativeModule getModule(String name) {
        return modules.get(name);
    }

    public <T extends NativeModule> T getModule(Class<T> moduleClass) {
        for (NativeModule module : modules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public Collection<NativeModule> getAllModules() {
        return new ArrayList<>(modules.values());
    }

    /** Calls moduleName.methodName(args) as JavaScript would; returns what the method returns. */
    public Object callMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getAnnotation(ReactMethod.class) == null
                    || method.getParameterTypes().length != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], types[i]);
            }
            try {
                return method.invoke(module, values);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName
                + " taking " + args.length + " arguments");
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object arg, Class<?> type) {
        if (arg instanceof Map) {
            return Arguments.makeNativeMap((Map<String, Object>) arg);
        } else if (arg instanceof List) {
            return Arguments.makeNativeArray((List<?>) arg);
        } else if (arg instanceof Number) {
            Number number = (Number) arg;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            }
        }
        return arg;
    }
}
