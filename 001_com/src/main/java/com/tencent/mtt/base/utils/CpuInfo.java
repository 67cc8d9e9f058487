package com.tencent.mtt.base.utils;

import android.os.Build;

/** The processor of the device. */
public class CpuInfo {
    private static final CpuInfo sInstance = new CpuInfo();

    public static CpuInfo getInstance() {
        return sInstance;
    }

    /** The primary ABI, e.g. "arm64-v8a" or "x86". */
    public String getCpuArch() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
