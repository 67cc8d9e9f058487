package com.tencent.mtt.base.utils;

import android.os.Build;

/** Device facts. */
public class DeviceUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** A single home page (no second screen) on phones; tablets keep two. */
    public static boolean isSingleHomePage() {
        return !ScreenUtils.isTablet();
    }
}
