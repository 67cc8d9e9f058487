package com.tencent.mtt.browser.plugin.facade.model;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class PluginInfo {
}
