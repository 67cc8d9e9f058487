/*
 * Lets callers destroy a web panel and step back through its history.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

public interface WebPageControl {
    void destroy();

    boolean canGoBack();

    void goBack();
}
