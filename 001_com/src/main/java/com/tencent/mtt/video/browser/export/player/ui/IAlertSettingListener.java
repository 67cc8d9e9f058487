package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Told whether the user agreed to open the floating window permission settings.
 */
public interface IAlertSettingListener {
    void onPositive();

    void onNegative();
}
