package com.facebook.infer.annotation;

/**
 * Stand-in for the engine's assertion helpers: fails fast on a missing value.
 */
public class Assertions {
    public static <T> T assertNotNull(T object) {
        if (object == null) {
            throw new AssertionError();
        }
        return object;
    }
}
