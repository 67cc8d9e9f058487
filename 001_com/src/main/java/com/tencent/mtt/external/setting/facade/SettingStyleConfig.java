package com.tencent.mtt.external.setting.facade;

/**
 * Colours the settings pages share, set once by the settings controller.
 */
public class SettingStyleConfig {
    public static int primaryColorRes = 0;
    public static int secondaryColorRes = 0;
}
