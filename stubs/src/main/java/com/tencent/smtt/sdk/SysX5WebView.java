package com.tencent.smtt.sdk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.browser.web.overscroll.OverScrollHandler;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkStatusReporter;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkUIClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Stand-in for the engine's X5 web view, handed out over the framework WebView that shows the
 * page, which is also its own extension. The core-only features (misc methods, plugin full screen,
 * translation, TTS, deep links, video proxy, page saving) are absent and do nothing.
 */
public class SysX5WebView implements IX5WebView, IX5WebViewExtension {
    private final android.webkit.WebView webView;
    private boolean overScrollEnabled;

    public SysX5WebView(android.webkit.WebView webView) {
        this.webView = webView;
    }

    public View getView() {
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback == null ? null : new android.webkit.ValueCallback<String>() {
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    public IX5WebSettings getSettings() {
        return new IX5WebSettings() {
            public void setUserAgent(String ua, boolean reload) {
                webView.getSettings().setUserAgentString(ua);
                if (reload) {
                    webView.reload();
                }
            }
        };
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return this;
    }

    public IX5WebSettingsExtension getSettingsExtension() {
        return new IX5WebSettingsExtension() {
            public void setDayOrNight(boolean day) {
                webView.getSettings().setForceDark(day ? android.webkit.WebSettings.FORCE_DARK_OFF : android.webkit.WebSettings.FORCE_DARK_ON);
            }

            public void setDynamicPageSaveEnabled(boolean enabled) {
            }
        };
    }

    public void clearMemoryCache() {
        webView.clearCache(false);
    }

    public void setVerticalTrackDrawable(Drawable drawable) {
        webView.setVerticalScrollbarTrackDrawable(drawable);
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = webView.getHitTestResult();
        if (r == null) {
            return null;
        }
        // The framework view only names what was pressed (its extra); the data carries it as the
        // link or picture url.
        Object data = null;
        if (r.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
            HitTestResult.AnchorData anchor = new HitTestResult.AnchorData();
            anchor.mAnchorUrl = r.getExtra();
            data = anchor;
        } else if (r.getType() == HitTestResult.IMAGE_TYPE || r.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            HitTestResult.ImageData image = new HitTestResult.ImageData();
            image.mPicUrl = r.getExtra();
            data = image;
        }
        return new HitTestResult(r.getType(), r.getExtra(), data, null);
    }

    public Object saveState(Bundle state) {
        return webView.saveState(state);
    }

    public boolean isActive() {
        return webView.isShown();
    }

    public boolean isPluginFullScreen() {
        return false;
    }

    public void exitPluginFullScreen() {
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public void setHorizontalScrollBarEnabled(boolean enabled) {
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    public boolean isOverScrollEnable() {
        return overScrollEnabled;
    }

    public void setOverScrollEnable(boolean enable) {
        overScrollEnabled = enable;
    }

    public void setOverScrollParams(int mode, int left, int top, int right, int bottom, int flags, Drawable drawable,
                                    OverScrollHandler bottomHandler, OverScrollHandler edgeHandler) {
    }

    public void setAddressbarDisplayMode(int mode, boolean animated, boolean force) {
    }

    public void focusAndPopupIM(String inputIds) {
    }

    public Object invokeMiscMethod(String method, Bundle args) {
        return null;
    }

    public VideoProxyDefault getActiveVideoProxy() {
        return null;
    }

    public boolean shouldPopupHideAdDialog(String url) {
        return false;
    }

    public void hideUserSelectedElement() {
    }

    public void clearTextFieldLongPressStatus() {
    }

    public void pasteText(String text) {
    }

    public void doTranslateAction(int action) {
    }

    public void getTtsTextAsync(int index) {
    }

    public void focusTtsNode(int index) {
    }

    public void showImage(int x, int y) {
    }

    public void setStatusReporter(IX5DeeplinkStatusReporter reporter) {
    }

    public void setDeeplinkUIClient(IX5DeeplinkUIClient client) {
    }

    public void deeplinkDownloadFinished(Object callback) {
    }
}
