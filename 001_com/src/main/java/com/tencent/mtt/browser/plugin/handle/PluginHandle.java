package com.tencent.mtt.browser.plugin.handle;

/** A plugin a dialog was opened for; PluginDialogHolder drops it when the dialog closes. */
public class PluginHandle {
}
