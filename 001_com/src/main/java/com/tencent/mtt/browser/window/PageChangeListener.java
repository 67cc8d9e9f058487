/*
 * Callback with one no-argument notification sent when the page changes.
 */
package com.tencent.mtt.browser.window;

public interface PageChangeListener {
    void onPageChanged();
}
