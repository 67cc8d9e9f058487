package com.tencent.common.plugin;

/** A plugin found on the device: its package and local file. */
public class QBPluginInfo {
    public String packageName = "";
    public String mLocalPath = "";
    public int mVersion = 0;
}
