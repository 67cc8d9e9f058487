package com.tencent.mtt.browser.window;

/**
 * The older name of a WindowRequest: a URL to open with its window options.
 */
public class UrlParams extends WindowRequest {
    public UrlParams(String url) {
        super(url);
    }
}
