package com.tencent.mtt.base.webview;

import android.webkit.WebSettings;

import com.tencent.common.http.Apn;

/**
 * The settings of a web view. The engine-only switches (page enhancing, text auto-size) are kept
 * here for the engine to read.
 */
public class WebSettingsProxy {
    protected final WebSettings mSettings;
    private boolean mPageEnhance = true;
    private boolean mPageEnhanceNew = true;
    private boolean mTextAutoSize = true;
    private boolean mFeatureEnabled = true;
    private int mImageQuality = 1;
    private int mImageDisplayOption = 1;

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

    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        mSettings.setUserAgentString(ua);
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

    public void setLoadImages(boolean load) {
        mSettings.setLoadsImagesAutomatically(load);
    }

    public void setImageLoadEnabled(boolean enabled) {
        setLoadImages(enabled);
    }

    /** 0 load images, 1 only on wifi, 2 no images. */
    public void setImageLoadOption(int option) {
        setLoadImages(option == 0 || (option == 1 && Apn.isWifiMode()));
    }

    /** 0 low, 1 normal, 2 high; read by the engine. */
    public void setImageQuality(int quality) {
        mImageQuality = quality;
    }

    public void setImageDisplayOption(int option) {
        mImageDisplayOption = option;
    }

    /** The engine's own page features (ads filter, reading aids); read by the engine. */
    public void setFeatureEnabled(boolean enabled) {
        mFeatureEnabled = enabled;
    }
}
