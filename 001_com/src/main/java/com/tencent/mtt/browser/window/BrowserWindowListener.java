package com.tencent.mtt.browser.window;

import com.tencent.mtt.browser.window.templayer.TempLayer;

/**
 * Lets the business side attach itself to each browser window and page frame as they are built.
 */
public interface BrowserWindowListener {
    void onBrowserWindowCreated(BrowserWindow browserWindow);

    void onPageFrameCreated(PageFrame pageFrame, int index);

    TempLayer createTempLayer(BrowserWindow browserWindow);
}
