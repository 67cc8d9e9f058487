package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's value kinds of a readable map or array entry.
 */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array;

    static ReadableType of(Object value) {
        if (value == null) {
            return Null;
        } else if (value instanceof Boolean) {
            return Boolean;
        } else if (value instanceof Number) {
            return Number;
        } else if (value instanceof CharSequence) {
            return String;
        } else if (value instanceof ReadableMap) {
            return Map;
        }
        return Array;
    }
}
