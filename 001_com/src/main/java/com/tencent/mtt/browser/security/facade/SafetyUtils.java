package com.tencent.mtt.browser.security.facade;

import com.tencent.mtt.settings.PublicSettingManager2;

/** Switches of the security tips given by the server. */
public class SafetyUtils {
    /** The tip is shown on every dangerous page, not only after the user turned tips on. */
    public static boolean isPervasiveTipEnabled() {
        return PublicSettingManager2.getInstance().getBoolean("key_safety_pervasive_tip", false);
    }
}
