package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's native module contract.
 */
public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
