package com.tencent.mtt;

import com.tencent.mtt.browser.setting.manager.SkinManager;

/**
 * Loads the current skin before the first activity needs its colours.
 */
public class SkinInitHelper {
    public static void init() {
        SkinManager.getInstance();
    }
}
