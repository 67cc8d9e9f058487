package com.tencent.mtt.browser.plugin.facade.model;

/** The page data a plugin menu item works on: the page URL and the text the event targeted. */
public class PluginInfo {
    public String pluginUrl;
    public String eventText;
}
