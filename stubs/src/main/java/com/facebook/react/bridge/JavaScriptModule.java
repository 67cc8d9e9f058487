package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's marker of JS-side modules native code calls into.
 */
public interface JavaScriptModule {
}
