package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's handler of exceptions thrown by native module calls.
 */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
