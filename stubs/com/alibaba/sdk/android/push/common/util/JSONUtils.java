// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.push.common.util.JSONUtils (not
// served by any registry here).
package com.alibaba.sdk.android.push.common.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

    /** The object's top-level entries, each value as text (nested objects as their JSON). */
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? null : value.toString());
        }
        return map;
    }
}
