package com.tencent.common.plugin;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/** The plugins the server offers, each as the client's plugin list keeps it. */
public final class PluginListRsp extends JceStruct {
    static ArrayList<PluginItem> cache_plugins;

    static {
        cache_plugins = new ArrayList<PluginItem>();
        cache_plugins.add(new PluginItem());
    }

    public ArrayList<PluginItem> plugins = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.plugins != null) {
            out.write(this.plugins, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.plugins = (ArrayList<PluginItem>) in.read((Object) cache_plugins, 0, false);
    }
}
