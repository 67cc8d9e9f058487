package com.facebook.react.bridge;

/**
 * Stand-in for the React Native engine's JS promise handed to native methods.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(Throwable reason);

    void reject(String message);
}
