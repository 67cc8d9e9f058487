package com.tencent.mtt.browser;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.mtt.ContextHolder;

/** Whether the device can afford visual effects (not a low-RAM device). */
public class DeviceCapability {
    private static final DeviceCapability instance = new DeviceCapability();

    public static DeviceCapability getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        ActivityManager am = (ActivityManager) ContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }
}
