/*
 * Stand-in for Flutter's engine (not served by any registry): a method name with its arguments,
 * a map of named values or null.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {

    public final String method;

    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument, or null when the arguments hold no such key.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
