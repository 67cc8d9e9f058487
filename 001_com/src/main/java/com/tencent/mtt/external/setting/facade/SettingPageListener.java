package com.tencent.mtt.external.setting.facade;

import android.os.Bundle;

/**
 * Opens another settings page (by its page id) on top of the current one.
 */
public interface SettingPageListener {
    void showPage(int pageID, Bundle data);
}
