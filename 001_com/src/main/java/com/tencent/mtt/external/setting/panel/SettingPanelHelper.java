package com.tencent.mtt.external.setting.panel;

import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;

/**
 * Flow mode: saving data through the compression proxy, told to the open windows when it changes.
 * Its default follows whether the engine supports the proxy.
 */
final class SettingPanelHelper {
    private SettingPanelHelper() {
    }

    static boolean isFlowModeEnabled() {
        return UserSettingManager.getInstance().isFlowModeEnabled();
    }

    static void setFlowMode(boolean on) {
        UserSettingManager.getInstance().setEnableProxy(on);
        BrowserWindowManager.getInstance().postX5ProxyChanged(on);
    }

    static void resetDefaults() {
        setFlowMode(BrowserFeatureHolder.getInstance().isX5Enabled());
    }
}
