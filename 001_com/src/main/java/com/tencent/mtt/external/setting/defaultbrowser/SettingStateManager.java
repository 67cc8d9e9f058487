package com.tencent.mtt.external.setting.defaultbrowser;

import android.widget.Toast;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.external.setting.SettingController;
import com.tencent.xiafan.R;

/**
 * Follows the default browser guide: when the settings window comes back while the guide is shown
 * and this browser is now the default, the guide is done. Opened straight on the guide
 * (directEntry), the whole window closes; otherwise the guide page goes back.
 */
public class SettingStateManager {
    private static SettingStateManager instance;
    public boolean directEntry = false;

    public static synchronized SettingStateManager getInstance() {
        if (instance == null) {
            instance = new SettingStateManager();
        }
        return instance;
    }

    public void onControllerActive(BusinessContext window, SettingController controller) {
        checkDone(window);
    }

    public void onControllerRestore(BusinessContext window, SettingController controller) {
        checkDone(window);
    }

    private void checkDone(BusinessContext window) {
        if (!BrowserFeatureHolder.getInstance().isDefaultBrowserSet()) {
            return;
        }
        MttToaster.show(R.string.defaultBrowserIsSet, Toast.LENGTH_SHORT);
        if (directEntry) {
            directEntry = false;
            if (window.getWindowController() != null) {
                window.getWindowController().closeWindow(0, null);
            }
        } else {
            window.back();
        }
    }
}
