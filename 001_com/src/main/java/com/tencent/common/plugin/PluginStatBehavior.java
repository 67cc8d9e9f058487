package com.tencent.common.plugin;

import java.util.HashMap;

/** Extra information recorded about plugin use, reported with the plugin stats. */
public class PluginStatBehavior {
    public static final int OP_TYPE_PLUGIN_USE = 1;

    private static final HashMap<String, String> sExtInfo = new HashMap<String, String>();

    public static synchronized void setPluginExtInfo(String packageName, int opType, String info) {
        sExtInfo.put(packageName + "_" + opType, info);
    }

    public static synchronized String getPluginExtInfo(String packageName, int opType) {
        return sExtInfo.get(packageName + "_" + opType);
    }
}
