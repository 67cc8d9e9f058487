package com.tencent.common.utils;

import android.os.Build;

/**
 * The CPU family the native players are built for, from the device's preferred ABI: 18 = arm64
 * (v8), 17 = armv7 with NEON, 6 = x86 (SSE3), -2 = none of these.
 */
public class CpuInfoUtils {
    private static int sCpuType = Integer.MIN_VALUE;

    public static synchronized int getCPUType() {
        if (sCpuType == Integer.MIN_VALUE) {
            String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
            if (abi.startsWith("arm64")) {
                sCpuType = 18;
            } else if (abi.startsWith("armeabi-v7a")) {
                sCpuType = 17;
            } else if (abi.startsWith("x86")) {
                sCpuType = 6;
            } else {
                sCpuType = -2;
            }
        }
        return sCpuType;
    }

    public static boolean isSupportedCPU() {
        return getCPUType() != -2;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
