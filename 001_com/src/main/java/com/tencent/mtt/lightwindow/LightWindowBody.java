package com.tencent.mtt.lightwindow;

import android.os.Bundle;

import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.QBWebViewClientExtension;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;

/**
 * The web body of the default light window: set up with its clients and entry url, then
 * prepared, which makes the web view and (with auto load) loads the entry url.
 */
public class LightWindowBody extends LightWebWindow {
    private Bundle arguments;
    private String entryUrl;
    private QBWebViewClientExtension clientExtension;
    private boolean autoLoad = false;

    public LightWindowBody(LightWindowHost host, boolean needSkin, boolean forceX5) {
        super(host, needSkin, forceX5);
    }

    public LightWindowBody setArguments(Bundle args) {
        arguments = args;
        setExtras(args);
        return this;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public LightWindowBody setEntryUrl(String url) {
        entryUrl = url;
        return this;
    }

    public String getEntryUrl() {
        return entryUrl;
    }

    public LightWindowBody setWebViewClient(QBWebViewClient client) {
        pageClient = client;
        return this;
    }

    public LightWindowBody setWebChromeClient(QBWebChromeClient client) {
        super.setWebChromeClient(client);
        return this;
    }

    public LightWindowBody setWebViewClientExtension(QBWebViewClientExtension extension) {
        clientExtension = extension;
        return this;
    }

    public QBWebViewClientExtension getWebViewClientExtension() {
        return clientExtension;
    }

    public LightWindowBody setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return this;
    }

    public void prepare() {
        WebViewProxy webView = ensureWebView();
        if (autoLoad && entryUrl != null) {
            webView.loadUrl(entryUrl);
        }
    }
}
