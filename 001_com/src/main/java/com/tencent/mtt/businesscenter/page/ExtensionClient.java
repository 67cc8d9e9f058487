package com.tencent.mtt.businesscenter.page;

import android.os.Bundle;

import com.tencent.mtt.base.webview.WebViewClientHost;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.webviewextension.JsBridgeInvoker;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * The engine's client extension of one web view: a long press goes to the page's long-click
 * handler (so does the menu of the page's text selection), named calls to the page's JS bridge.
 */
public class ExtensionClient implements IX5WebViewClientExtension {
    private final WebViewProxy view;
    private final JsBridgeInvoker jsBridgeInvoker;
    private WebLongClickHandler longClickHandler;

    public ExtensionClient(WebViewProxy view, WebViewClientHost host, JsBridgeInvoker jsBridgeInvoker) {
        this.view = view;
        this.jsBridgeInvoker = jsBridgeInvoker;
    }

    public void setLongClickHandler(WebLongClickHandler handler) {
        if (longClickHandler != null && longClickHandler != handler) {
            longClickHandler.release();
        }
        longClickHandler = handler;
    }

    @Override
    public boolean onShowLongClickPopupMenu() {
        return longClickHandler != null && longClickHandler.onLongClick(view);
    }

    @Override
    public void onShowContextMenu(IX5WebViewBase.HitTestResult result, Bundle bundle) {
        if (longClickHandler != null) {
            longClickHandler.onShowContextMenu(view.getX5WebView(), result, bundle);
        }
    }

    @Override
    public Object onMiscCallBack(String method, Bundle bundle) {
        return jsBridgeInvoker != null ? jsBridgeInvoker.invoke(method, bundle) : null;
    }
}
