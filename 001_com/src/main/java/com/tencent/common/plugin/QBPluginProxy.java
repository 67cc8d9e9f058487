package com.tencent.common.plugin;

import android.os.Build;

/** A client's handle on the plugin service, and the device facts that choose a plugin's build. */
public class QBPluginProxy {
    private final QBPluginServiceImpl service;

    public QBPluginProxy(QBPluginServiceImpl service) {
        this.service = service;
    }

    public QBPluginServiceImpl getService() {
        return service;
    }

    /** 1 arm, 2 arm64, 3 x86, 4 x86_64. */
    public static int getCpuType() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) {
            return 2;
        }
        if (abi.startsWith("x86_64")) {
            return 4;
        }
        if (abi.startsWith("x86")) {
            return 3;
        }
        return 1;
    }
}
