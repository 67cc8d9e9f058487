package com.tencent.mtt.browser.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mtt.base.webview.WebViewClientBase;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

/**
 * A web view the player shows pages in (product operations, recommendations), with its page
 * events passed to the player's client.
 */
public class VideoWebViewProxy implements IVideoWebViewProxy {
    private final VideoWebView webView;

    public VideoWebViewProxy(Context context) {
        webView = new VideoWebView(context);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setVideoWebViewClient(final IVideoWebViewClient client) {
        webView.setWebViewClient(client == null ? null : new WebViewClientBase() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy view, String url) {
                return client.shouldOverrideUrlLoading(VideoWebViewProxy.this, url);
            }

            @Override
            public void onPageStarted(WebViewProxy view, String url, Bitmap favicon) {
                client.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebViewProxy view, String url) {
                client.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebViewProxy view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void destroy() {
        webView.destroy();
    }
}
