/*
 * Callback contract for sniffer plugins: a URL filter, the sniff action on a finished page, and a
 * navigation-change hook.
 */
package com.tencent.mtt.external.sniffer.facade;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.WebPage;

@Extension
public interface ISnifferExtension {
    boolean shouldSniff(String url);
    void onSniff(WebViewProxy webview, String url);
    void onNavigationChanged(WebPage old, WebPage current);
}
