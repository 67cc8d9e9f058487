package com.tencent.mtt.react.inhost;

import android.os.Bundle;

import com.facebook.react.bridge.Callback;

import java.util.HashMap;

/**
 * Table of the host's handlers for UI events React pages send, by namespace and event name. A
 * later registration of the same pair replaces the earlier one.
 */
public class QBReactBridgeManager {
    private static QBReactBridgeManager instance;

    private final HashMap<String, ReactEventHandler> handlers = new HashMap<String, ReactEventHandler>();

    public static synchronized QBReactBridgeManager getInstance() {
        if (instance == null) {
            instance = new QBReactBridgeManager();
        }
        return instance;
    }

    private static String key(String namespace, String eventName) {
        return namespace + ":" + eventName;
    }

    public synchronized void registerUiEvent(String namespace, String eventName, ReactEventHandler handler) {
        handlers.put(key(namespace, eventName), handler);
    }

    public synchronized void unregisterUiEvent(String namespace, String eventName) {
        handlers.remove(key(namespace, eventName));
    }

    /**
     * Runs the handler of the pair; false when none is registered.
     */
    public boolean dispatchUiEvent(String namespace, String eventName, Bundle args, Callback callback) {
        ReactEventHandler handler;
        synchronized (this) {
            handler = handlers.get(key(namespace, eventName));
        }
        if (handler == null) {
            return false;
        }
        handler.handleEvent(args, callback);
        return true;
    }
}
