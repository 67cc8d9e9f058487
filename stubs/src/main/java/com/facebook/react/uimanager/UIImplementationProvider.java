package com.facebook.react.uimanager;

/**
 * Stand-in for the React Native engine's factory of its UI implementation; the stand-in has no
 * layout engine, so a provider only names which implementation a host asked for.
 */
public class UIImplementationProvider {
}
