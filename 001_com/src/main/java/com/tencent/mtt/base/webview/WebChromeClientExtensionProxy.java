package com.tencent.mtt.base.webview;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.mtt.webviewextension.WebViewEventListener;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.util.HashMap;

/**
 * The engine's extra chrome events (favorites, zoom prompts, flash and full screen, page meta
 * data) for one web view. On creation the web extension sets up its long-click menu.
 */
public class WebChromeClientExtensionProxy {
    protected WebViewProxy mWebView;
    protected WebViewEventListener mEventListener;

    public WebChromeClientExtensionProxy(WebViewProxy webView, int capacity, WebViewEventListener listener) {
        mWebView = webView;
        mEventListener = listener;
        WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
        if (ext != null) {
            ext.onWebChromeClientExtensionInit(webView, capacity, createLongClickListener(), listener);
        }
    }

    protected WebChromeClientExtensionProxy(WebViewProxy webView, WebExtension.PageMode mode, WebViewEventListener listener) {
        mWebView = webView;
        mEventListener = listener;
        WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
        if (ext != null) {
            ext.onWebChromeClientExtensionInit(webView, mode, createLongClickListener());
        }
    }

    protected LongClickListener createLongClickListener() {
        return null;
    }

    public WebViewProxy getWebView() {
        return mWebView;
    }

    public boolean onAddFavorite(IX5WebViewExtension view, String url, String title, JsResult result) {
        return false;
    }

    public void onPromptNotScalable(IX5WebViewExtension view) {
    }

    public void onPromptScaleSaved(IX5WebViewExtension view) {
    }

    public void addFlashView(View view, ViewGroup.LayoutParams lp) {
    }

    public void requestFullScreenFlash() {
    }

    public void exitFullScreenFlash() {
    }

    public void jsRequestFullScreen() {
    }

    public void jsExitFullScreen() {
    }

    public void onAllMetaDataFinished(IX5WebViewExtension view, HashMap<String, String> data) {
    }

    public boolean onPageNotResponding(Runnable cancelCallback) {
        return false;
    }

    public void onColorModeChanged(long ret) {
    }
}
