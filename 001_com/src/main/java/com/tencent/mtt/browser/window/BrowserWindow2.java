package com.tencent.mtt.browser.window;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.templayer.TempLayerHost;

import java.util.HashMap;

/**
 * The client of the pages a window holds: pages report loading, titles, history changes and new
 * window requests to it, and reach the window's business proxy through it.
 */
public interface BrowserWindow2 extends NativeFrameParams, IWebViewController {
    void onWebCorePrepared();

    WebPage getCurrentWebView();

    void onReceivedTitle(WebPage webView, String title);

    void onBackOrForwardChanged(WebPage preView, WebPage curView);

    void onNewHistroyItem(int pos, String title, String url);

    void onHistroyItemChanged(int pos, String originUrl, String newTitle);

    void onHistroyItemRemove(int pos, String title, String url);

    boolean shouldOverrideUrlLoading(WebPage webPage, String url, boolean explicitlyOpen);

    void onPageStarted(WebPage webView, String url, Bitmap icon, boolean explicitlyOpen);

    void onReceivedError(WebPage webView, int errorCode, String description, String failingUrl);

    void onPageFinished(WebPage webView, String url, boolean explicitlyOpen);

    void onProgressChanged(WebPage webView, int progress);

    void onAllMetaDataFinished(WebPage page, HashMap<String, String> metaData);

    void onPrefetchPageBackOrForwardChanged(WebViewProxy webViewProxy, boolean prefetchPageAdded);

    void onTransitionToCommitted(WebPage webView);

    boolean handleOpenNewWindow(Message resultMsg);

    boolean isActive();

    void onBackForwardAnimationStarted(WebPage prePage, WebPage curPage, String lastTitle, boolean isGotoForward, boolean canBack, boolean canForward);

    void onBackForwardAnimationFinished(WebPage prePage, WebPage curPage);


    TempLayerHost getBussinessProxy();

    /** Writes the window's pages and position into data, for a later restore. */
    void storeState(Bundle data);
}
