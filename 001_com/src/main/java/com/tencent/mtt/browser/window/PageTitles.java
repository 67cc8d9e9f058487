package com.tencent.mtt.browser.window;

/**
 * Titles shown for pages that have none.
 */
public class PageTitles {
    public static final String DEFAULT_TITLE = BrowserWindow.defaultTitle;
}
