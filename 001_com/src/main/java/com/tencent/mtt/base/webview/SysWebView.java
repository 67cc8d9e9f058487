package com.tencent.mtt.base.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/**
 * The system web view that a WebViewProxy shows when no X5 core is loaded. It hands the page
 * events to the proxy's clients.
 */
public class SysWebView extends android.webkit.WebView {
    private final WebViewProxy mProxy;

    public SysWebView(Context context, WebViewProxy proxy) {
        super(context);
        mProxy = proxy;
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                WebViewClientBase client = mProxy.getWebViewClient();
                return client != null && client.shouldOverrideUrlLoading(mProxy, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                WebViewClientBase client = mProxy.getWebViewClient();
                if (client != null) {
                    client.onPageStarted(mProxy, url, favicon);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                WebViewClientBase client = mProxy.getWebViewClient();
                if (client != null) {
                    client.onPageFinished(mProxy, url);
                }
                mProxy.notifyPageChanged();
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                WebViewClientBase client = mProxy.getWebViewClient();
                if (client != null) {
                    client.onReceivedError(mProxy, errorCode, description, failingUrl);
                }
            }
        });
        // A long press goes to the client extension, which shows the page's menu.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IX5WebViewClientExtension extension = mProxy.getWebViewClientExtension();
                return extension != null && extension.onShowLongClickPopupMenu();
            }
        });
        super.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client != null) {
                    client.onProgressChanged(mProxy, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client != null) {
                    client.onReceivedTitle(mProxy, title);
                }
            }

            @Override
            public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client != null) {
                    client.onReceivedIcon(mProxy, icon);
                }
            }

            @Override
            public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture,
                                          android.os.Message resultMsg) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                return client != null && client.onCreateWindow(mProxy, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onCloseWindow(android.webkit.WebView window) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client != null) {
                    client.onCloseWindow(mProxy);
                }
            }
        });
    }

    public WebViewProxy getProxy() {
        return mProxy;
    }
}
