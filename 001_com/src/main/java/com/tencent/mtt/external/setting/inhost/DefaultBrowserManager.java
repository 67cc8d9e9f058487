package com.tencent.mtt.external.setting.inhost;

/**
 * Set while the user was sent to the system's default browser chooser from the settings (the
 * screen orientation is held meanwhile); the browser clears it and releases the orientation when
 * it comes back.
 */
public class DefaultBrowserManager {
    public static boolean needRestore = false;
}
