package com.tencent.mtt.react.inhost;

import android.os.Bundle;

import com.tencent.mtt.react.engine.ReactEngineManager;

/**
 * The host's handle on the shared React engine.
 */
public class ReactHostEngine {
    private static ReactHostEngine instance;

    public static synchronized ReactHostEngine getInstance() {
        if (instance == null) {
            instance = new ReactHostEngine();
        }
        return instance;
    }

    public IReactEngine getEngine() {
        return ReactEngineManager.getInstance();
    }

    public boolean isReady() {
        return getEngine().isEngineReady();
    }

    public void sendEvent(String eventName, Bundle params) {
        getEngine().sendEvent(eventName, params);
    }
}
