package com.tencent.mtt.react.engine;

import java.util.HashMap;

/**
 * Versions of the module bundles loaded into the current engine, cleared with the engine.
 */
public class LoadedModuleRegistry {
    private static LoadedModuleRegistry instance;

    private final HashMap<String, String> versions = new HashMap<String, String>();

    public static synchronized LoadedModuleRegistry getInstance() {
        if (instance == null) {
            instance = new LoadedModuleRegistry();
        }
        return instance;
    }

    public synchronized void putModuleVersion(String moduleName, String version) {
        versions.put(moduleName, version);
    }

    public synchronized String getModuleVersion(String moduleName) {
        return versions.get(moduleName);
    }

    public synchronized void clear() {
        versions.clear();
    }
}
