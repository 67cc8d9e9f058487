package com.tencent.mtt.businesscenter.page;

import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.browser.dialog.FrameworkDialog;
import com.tencent.mtt.webviewextension.WebViewEventListener;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Base of a page's long-press handling: keeps the menu that is showing, closes it when the page
 * resets, is touched or changes URL, and shows the engine's context menu as a plugin menu.
 */
public abstract class LongClickHandlerBase implements View.OnLongClickListener, WebViewEventListener {
    protected FrameworkDialog dialogHandler = null;

    public abstract void dismissMenu();

    public abstract void release();

    public abstract void showPluginPopupMenu(IX5WebView webview, IX5WebViewBase.HitTestResult result, Bundle bundle);

    /** The selection's text and place, '#'-separated, for a direct-search lookup. */
    public abstract void requestDirectCommonData(String dataStr);

    @Override
    public void onReset() {
        dismissMenu();
    }

    @Override
    public void onDismiss() {
        dismissMenu();
    }

    @Override
    public boolean onViewTouched(View view) {
        boolean showing = dialogHandler != null && dialogHandler.isShowing();
        dismissMenu();
        return showing;
    }

    @Override
    public void onShowContextMenu(IX5WebView webview, IX5WebViewBase.HitTestResult hitTestResult, Bundle bundle) {
        showPluginPopupMenu(webview, hitTestResult, bundle);
    }

    @Override
    public void onUrlChanged(String url) {
        dismissMenu();
    }
}
