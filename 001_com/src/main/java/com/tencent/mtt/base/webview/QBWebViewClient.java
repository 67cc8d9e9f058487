package com.tencent.mtt.base.webview;

import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/**
 * A web view client that also hears the engine's load, security and title-bar events.
 */
public class QBWebViewClient extends WebViewClientBase {
    private int mVisibleTitleHeight = 0;

    public void onPageLoadingStarted(int loadType, int backforwardloadType) {
    }

    public void onPageLoadingFinished(int loadType, int backforwardloadType) {
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url, boolean isRedirect) {
        return false;
    }

    public boolean shouldOverrideStandardPlay(boolean isFull, boolean landscape, boolean needConfirm, IX5VideoPlayer player) {
        return false;
    }

    public void setSecurityLevel(SecurityLevelBase secLevel) {
    }

    public void onReportMainresourceInDirectMode(String url) {
    }

    public void checkSecurityLevel(String couldBeNullPkg, String couldBeNullcls, int secLevel) {
    }

    public void onVisbleTitleHeightChanged(int h) {
        mVisibleTitleHeight = h;
    }

    public int getVisbleTitleHeight() {
        return mVisibleTitleHeight;
    }

    public int getTitleHeight() {
        return 0;
    }
}
