package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's key iterator of a readable map.
 */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
