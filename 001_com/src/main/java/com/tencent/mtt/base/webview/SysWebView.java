package com.tencent.mtt.base.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

/**
 * The system web view that a WebViewProxy shows when no X5 core is loaded. It hands the page
 * events (loads, progress, title, icon, windows, JS dialogs, custom views, file choosers) to the
 * proxy's clients.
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

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                return client != null && client.onJsAlert(mProxy, url, message, new PromptResult(result));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                return client != null && client.onJsConfirm(mProxy, url, message, new PromptResult(result));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                      android.webkit.JsPromptResult result) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                return client != null && client.onJsPrompt(mProxy, url, message, defaultValue, new PromptResult(result));
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client == null) {
                    callback.onCustomViewHidden();
                    return;
                }
                client.onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client != null) {
                    client.onHideCustomView();
                }
            }

            // The page's <input type=file>: its accept types joined, "*" when it asks for capture.
            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                DefaultWebChromeClient client = mProxy.getWebChromeClient();
                if (client == null) {
                    return false;
                }
                String[] accept = params == null ? null : params.getAcceptTypes();
                client.openFileChooser(callback, accept == null ? "" : TextUtils.join(",", accept),
                        params != null && params.isCaptureEnabled() ? "*" : null,
                        params != null && params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                return true;
            }
        });
    }

    /** The engine's answer handle of a JS dialog, as the app's clients take it. */
    private static class PromptResult implements JsPromptResult {
        private final android.webkit.JsResult mResult;

        PromptResult(android.webkit.JsResult result) {
            mResult = result;
        }

        @Override
        public void confirm() {
            mResult.confirm();
        }

        @Override
        public void cancel() {
            mResult.cancel();
        }

        @Override
        public void confirm(String result) {
            if (mResult instanceof android.webkit.JsPromptResult) {
                ((android.webkit.JsPromptResult) mResult).confirm(result);
            } else {
                mResult.confirm();
            }
        }
    }

    public WebViewProxy getProxy() {
        return mProxy;
    }
}
