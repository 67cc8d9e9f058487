package com.tencent.mtt.base.skin;

import com.tencent.common.utils.LogUtils;

/**
 * Reports failures while loading skins.
 */
public final class SkinErrorReporter {

    private static final String TAG = "SkinError";

    public static void report(Throwable error, String skinName, String where) {
        LogUtils.e(TAG, where + " skin=" + skinName + (error != null ? " " + error : ""));
    }

    public static void reportOutOfMemory(Throwable error) {
        report(error, null, "outOfMemory");
    }

    public static void reportFatal(Throwable error) {
        report(error, null, "fatal");
    }
}
