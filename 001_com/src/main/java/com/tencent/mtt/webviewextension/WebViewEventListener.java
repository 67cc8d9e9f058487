/*
 * Declares callbacks for reset, dismissal, touches, context menus and URL changes. The second
 * onWebChromeClientExtensionInit overload in WebExtension accepts it, and onViewTouched is its
 * only callback returning a value.
 */
package com.tencent.mtt.webviewextension;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * webview 事件回调
 */
public interface WebViewEventListener {

    public void onReset();

    public void onDismiss();

    public boolean onViewTouched(View e);

    public void onShowContextMenu(IX5WebView webview, IX5WebViewBase.HitTestResult hitTestResult, Bundle bundle);

    public void onUrlChanged(String url);

}
