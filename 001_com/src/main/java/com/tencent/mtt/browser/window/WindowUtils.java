/*
 * Static helpers that report bar heights, orientation and the browser window's current size.
 * Values fall back to 0 or false when the BrowserWindowManager has not been created yet.
 */
package com.tencent.mtt.browser.window;

import android.content.Context;
import android.content.res.Configuration;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.xiafan.R;

public class WindowUtils
{
    private static int cachedOffset = -1;
    /**
     * -1 means not read yet; the first call caches the resource value for all later calls.
     */
    private static int titleBarHeight = -1;

    public static int getTitleBarHeight()
    {
        if (-1 == titleBarHeight) {
            titleBarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height);
        }
        return titleBarHeight;
    }

    public static int getToolbarHeight()
    {
        return ToolBarMetrics.getToolBarHeight();
    }

    public static boolean isToolbarShown()
    {
        return BrowserWindowManager.hasInstances() && BrowserWindowManager.getInstance().isToolbarShown();
    }

    public static boolean isPortraitMode()
    {
        Context c = ContextHolder.getAppContext();
        Configuration config = c.getResources().getConfiguration();

        // True only in portrait with the phone layout off, so the phone layout always gives false.
        return (config.orientation == Configuration.ORIENTATION_PORTRAIT && !BaseSettings.getInstance()
                .isPhoneLayout());

    }

    public static int getPageWidth()
    {
        BrowserWindow browserWindow = null;
        // Width and height read the window's view size, so they are 0 before its first layout as
        // well as when no manager or window exists.
        if (BrowserWindowManager.hasInstances()) {
            browserWindow = BrowserWindowManager.getInstance().getBrowserWindow();
            if (browserWindow != null) {
                return browserWindow.getWidth();
            }
        }
        return 0;
    }

    public static int getPageHeight()
    {
        BrowserWindow browserWindow = null;
        if (BrowserWindowManager.hasInstances()) {
            browserWindow = BrowserWindowManager.getInstance().getBrowserWindow();
            if (browserWindow != null) {
                return browserWindow.getHeight();
            }
        }
        return 0;
    }

}
