package com.tencent.mtt.react.inhost;

import com.tencent.mtt.settings.BaseSettings;

/**
 * Tells host pages whether React views may be used: the "react_engine_on" setting the engine
 * itself obeys when it starts.
 */
public class ReactManager {
    private static ReactManager instance;

    public static synchronized ReactManager getInstance() {
        if (instance == null) {
            instance = new ReactManager();
        }
        return instance;
    }

    public boolean isAvailable() {
        return BaseSettings.getInstance().getBoolean("react_engine_on", true);
    }
}
