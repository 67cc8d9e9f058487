package com.tencent.mtt.browser.window;

import com.tencent.mtt.settings.BaseSettings;

/**
 * Whether the phone layout's window animations (home page to page) are on.
 */
public class WindowConfig {
    public static boolean isEnabled() {
        return BaseSettings.getInstance().isPhoneLayout();
    }
}
