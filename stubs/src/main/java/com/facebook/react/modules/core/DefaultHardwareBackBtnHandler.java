package com.facebook.react.modules.core;

/**
 * Stand-in for the React Native engine's fallback for a back press JS did not handle.
 */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
