package com.tencent.mtt.browser.window;

/**
 * Ends the timing of a page opened with its logo shown once the page has finished loading.
 */
public class PageLoadTracker {
    public static void onPageLoadFinished() {
        LoadCompleteReporter.reportLoadComplete();
    }
}
