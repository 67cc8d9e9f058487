package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's JS callback handed to native code.
 */
public interface Callback {
    void invoke(Object... args);
}
