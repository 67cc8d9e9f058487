package com.tencent.mtt.external.setting.inhost;

/**
 * Whether the "ads blocked" toast is on screen, so that pages show only one at a time.
 */
public class AdBlockToast {
    public static boolean isShowing = false;
}
