package com.tencent.mtt.browser.plugin.jar;

/** The host a plugin's dialogs belong to. */
public interface PluginHost {
}
