/*
 * Keeps request parameters in a LinkedHashMap, so they are added to the query or body in insertion
 * order. A null key is dropped and a null value is stored as "".
 */
package com.jalronex.tinsecret.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key/value parameters of one request, kept in insertion order.
 */
public class RequestParams {

    public final LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * For example, put("a", null) stores a="". A repeated key replaces its value but keeps its
     * first position.
     */
    public void put(String key, String value) {
        if (key != null) {
            urlParams.put(key, value == null ? "" : value);
        }
    }

    public boolean hasParams() {
        return !urlParams.isEmpty();
    }
}
