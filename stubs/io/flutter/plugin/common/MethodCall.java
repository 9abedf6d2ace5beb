// Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodCall (not served by any
// registry here): a method name and its arguments, as the Dart side sent them on a channel.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCall {
    /** The name of the called method. */
    public final String method;
    /** The arguments: null, a single value, a Map or a JSONObject. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new AssertionError("Parameter method must not be null.");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns the argument under the given key when the arguments are a Map or a JSONObject;
     * null when there are no arguments.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        } else {
            throw new ClassCastException();
        }
    }

    /** Tells whether the arguments (a Map or a JSONObject) hold the given key. */
    public boolean hasArgument(String key) {
        if (arguments == null) {
            return false;
        } else if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        } else if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).has(key);
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public String toString() {
        return method + "(" + arguments + ")";
    }
}
