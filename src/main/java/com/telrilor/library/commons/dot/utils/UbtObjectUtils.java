/*
 * Flattens an object's public instance fields, inherited ones included, into a name-to-text map
 * using String.valueOf, so numbers and booleans become their text form. A null object gives an
 * empty map, and fields whose value is null are left out.
 */
package com.telrilor.library.commons.dot.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 把埋点对象的公有实例字段转为表单参数（跳过 null）
 */
public class UbtObjectUtils {

    private UbtObjectUtils() {
    }

    public static Map<String, String> toMap(Object object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        for (Field field : object.getClass().getFields()) {
            // Static public fields are skipped, so constants never end up as parameters.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(object);
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
