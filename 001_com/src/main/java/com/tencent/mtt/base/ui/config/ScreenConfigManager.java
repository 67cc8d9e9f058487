package com.tencent.mtt.base.ui.config;

import android.app.Activity;

import com.tencent.mtt.base.ui.layout.LayoutRefreshManager;

/**
 * Applies a configuration change (rotation, screen size) to an activity's views.
 */
public class ScreenConfigManager {

    private static final ScreenConfigManager INSTANCE = new ScreenConfigManager();

    public static ScreenConfigManager getInstance() {
        return INSTANCE;
    }

    public void onConfigurationChanged(Activity activity) {
        LayoutRefreshManager.getInstance().refresh(activity);
    }
}
