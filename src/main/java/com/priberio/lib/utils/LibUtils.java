/*
 * Reflection helpers that read the type argument a subclass gives its generic superclass and can
 * instantiate it, plus a null-argument check.
 */
package com.priberio.lib.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Description: 泛型与参数检查工具
 */
public class LibUtils {

    /**
     * 取 object 所属类的父类声明的第 index 个泛型参数的类，取不到时返回 null
     */
    public static Class<?> getGenericClass(Object object, int index) {
        Class<?> clazz = object.getClass();
        // Walks up from the runtime class; the first superclass declared with type arguments
        // decides the result, even when the index is out of range there.
        while (clazz != null) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
                // Only a plain Class counts; a type variable or a nested generic such as
                // List<String> gives null. For class A extends Base<String, Integer>, index 1
                // gives Integer.class and index 2 gives null.
                if (index < arguments.length && arguments[index] instanceof Class) {
                    return (Class<?>) arguments[index];
                }
                return null;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * 按第 index 个泛型参数创建实例，取不到类或创建失败时返回 null
     */
    public static Object createGenericInstance(Object object, int index) {
        Class<?> clazz = getGenericClass(object, index);
        if (clazz == null) {
            return null;
        }
        try {
            // A class without an accessible no-argument constructor lands in the catch and yields
            // null.
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("argument can not be null");
        }
    }
}
