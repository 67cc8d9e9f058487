package com.tencent.mtt.browser.window;

import com.tencent.mtt.ContextHolder;
import com.tencent.xiafan.R;

/**
 * Height of the browser's bottom toolbar, in pixels.
 */
public class ToolBarMetrics {
    public static int getToolBarHeight() {
        return ContextHolder.getAppContext().getResources().getDimensionPixelSize(R.dimen.toolbarHeight);
    }
}
