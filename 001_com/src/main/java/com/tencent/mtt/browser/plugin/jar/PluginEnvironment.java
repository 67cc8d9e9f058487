package com.tencent.mtt.browser.plugin.jar;

import com.tencent.mtt.extension.IPluginCallback;

/** What a plugin activity loaded by PluginStubPlayer is handed as its host. */
public class PluginEnvironment implements IPluginCallback {
    private static final PluginEnvironment environment = new PluginEnvironment();

    public static IPluginCallback getEnvironment() {
        return environment;
    }
}
