package com.tencent.mtt.browser.security.facade;

/** Setting keys of the security tips. */
public class SafetySettingKeys {
    /** The security tip popups are on. */
    public static final String KEY_TIP_ENABLED = "key_safety_tip_enabled";
    /** How many dangerous pages were met (drives how often the tip shows). */
    public static final String KEY_DANGER_PAGE_COUNT = "key_safety_danger_page_count";
}
