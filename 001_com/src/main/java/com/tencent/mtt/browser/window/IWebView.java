package com.tencent.mtt.browser.window;

/**
 * A page that shows web content, as the statistics and video modules take it (every WebPage is
 * one).
 */
public interface IWebView {
}
