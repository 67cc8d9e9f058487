package com.tencent.mtt.browser.push.external.helper;

import com.tencent.mtt.settings.MultiProcessSettingManager;

/** Settings the third-party push channels share with the push service. */
public class PushExternalHelper {
    /** The global push switch ("push_global", on by default). */
    public static boolean isPushEnabled() {
        return MultiProcessSettingManager.getInstance().getBoolean("push_global", true);
    }
}
