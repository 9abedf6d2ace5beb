/*
 * Reads, writes and invokes members by name through reflection, searching the object's class and
 * then each superclass up to but excluding Object, and making the member found accessible.
 * Failures are logged or printed and give null or no change instead of an exception.
 */
package com.telrilor.library.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射读写私有成员（沿父类向上查找）
 */
public class ReflectionUtil {

    private ReflectionUtil() {
    }

    private static Field getField(Class<?> clazz, String fieldName) {
        // The first class in the chain that declares the name wins, so a subclass field hides a
        // superclass field with the same name.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static void setFieldValue(Object object, String fieldName, Object value) {
        // object must be non-null; its runtime class is where the search starts.
        Field field = getField(object.getClass(), fieldName);
        if (field == null) {
            LogUtilsLib.e("ReflectionUtil", "no field " + fieldName);
            return;
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Object getFieldValue(Object object, String fieldName) {
        Field field = getField(object.getClass(), fieldName);
        if (field == null) {
            return null;
        }
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 调用方法 methodName，args 为 null 时调用无参方法；参数类型取自各实参
     */
    public static Object invokeMethod(Object object, String methodName, Object[] args) {
        // When args is null the type array has length zero, so only methods without parameters
        // match.
        Class<?>[] types = new Class[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            // A null argument has no class, so Object takes its place in the count; the real type
            // check is done by argsMatch.
            types[i] = args[i] == null ? Object.class : args[i].getClass();
        }
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Methods match by name, parameter count and argsMatch, and the first declared
                // method that fits is called, so a choice between compatible overloads follows
                // getDeclaredMethods order.
                if (!method.getName().equals(methodName) || method.getParameterTypes().length != types.length
                        || !argsMatch(method.getParameterTypes(), args)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    // Exceptions thrown by the invoked method itself also end here and return
                    // null.
                    return method.invoke(object, args == null ? new Object[0] : args);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        LogUtilsLib.e("ReflectionUtil", "no method " + methodName);
        return null;
    }

    private static boolean argsMatch(Class<?>[] params, Object[] args) {
        try {
            for (int i = 0; i < params.length; i++) {
                // Array.set into a one-element array of the parameter type throws
                // IllegalArgumentException when the argument cannot be stored there, which tests
                // assignability including unboxing and widening of boxed primitives; a null
                // argument for a primitive parameter also fails.
                Array.set(Array.newInstance(params[i], 1), 0, args[i]);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
