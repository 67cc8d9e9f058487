package com.tencent.mtt.base.webview;

import android.webkit.WebSettings;

/**
 * The settings of a web view. The engine-only switches (page enhancing, text auto-size) are kept
 * here for the engine to read.
 */
public class WebSettingsProxy {
    protected final WebSettings mSettings;
    private boolean mPageEnhance = true;
    private boolean mPageEnhanceNew = true;
    private boolean mTextAutoSize = true;

    public WebSettingsProxy(WebSettings settings) {
        mSettings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        mSettings.setDomStorageEnabled(enabled);
    }

    public void setSupportZoom(boolean support) {
        mSettings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
    }

    public void setUseWideViewPort(boolean use) {
        mSettings.setUseWideViewPort(use);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        mSettings.setLoadsImagesAutomatically(flag);
    }

    public void setBlockNetworkImage(boolean flag) {
        mSettings.setBlockNetworkImage(flag);
    }

    public void setTextZoom(int percent) {
        mSettings.setTextZoom(percent);
    }

    public void setPageEnhanceEnabled(boolean enabled) {
        mPageEnhance = enabled;
    }

    public boolean isPageEnhanceEnabled() {
        return mPageEnhance;
    }

    public void setPageEnhanceNewEnabled(boolean enabled) {
        mPageEnhanceNew = enabled;
    }

    public boolean isPageEnhanceNewEnabled() {
        return mPageEnhanceNew;
    }

    public void setTextAutoSizeEnabled(boolean enabled) {
        mTextAutoSize = enabled;
    }

    public boolean isTextAutoSizeEnabled() {
        return mTextAutoSize;
    }
}
