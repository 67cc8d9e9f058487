package com.tencent.mtt.businesscenter.facade;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.video.export.IX5VideoPlayer;

/** Registry extension for video on web pages: events and in-place playback. */
public interface PageVideoExtension {
    void onVideoEvent(WebPage webView, String url, long position, int type, int hasNewVersionApk, int windowId);

    boolean shouldOverrideStandardPlay(WebViewProxy webView, boolean isFull, boolean landscape, boolean needConfirm,
                                       IX5VideoPlayer player);
}
