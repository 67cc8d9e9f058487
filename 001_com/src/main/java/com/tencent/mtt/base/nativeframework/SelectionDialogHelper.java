/*
 * Serves long-press selection dialogs for a WebViewProxy: it hands out the proxy's selection
 * controller and X5 web view, and supplies cancel and dismiss listeners. Both listeners do the
 * same thing, clearing the web view's text-field long-press state when the dialog closes. A null
 * host makes every lookup return null and every action a no-op.
 */
package com.tencent.mtt.base.nativeframework;

import android.content.DialogInterface;

import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.window.data.PageInfo;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class SelectionDialogHelper implements LongClickListener {


    /**
     * May be null; each method checks it before use.
     */
    private WebViewProxy mHost;

    public SelectionDialogHelper(WebViewProxy host) {
        mHost = host;
    }

    /**
     * Looked up fresh on each call, so the listeners below act on whatever web view the host holds
     * when the dialog closes.
     */
    public IX5WebView getWebView() {
        if (mHost != null) {
            return mHost.getX5WebView();
        } else {
            return null;
        }
    }

    /**
     * A new listener is created on each call.
     */
    @Override
    public DialogInterface.OnCancelListener getOnCancelListener() {
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                IX5WebView webView = getWebView();
                if(webView != null) {
                    webView.clearTextFieldLongPressStatus();
                }
            }
        };

        return listener;
    }

    /**
     * Does the same cleanup as the cancel listener, so closing the dialog either way resets the
     * long-press state.
     */
    @Override
    public DialogInterface.OnDismissListener getOnDismissListener() {

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                IX5WebView webView = getWebView();
                if(webView != null) {
                    webView.clearTextFieldLongPressStatus();
                }
            }
        };

        return dismissListener;
    }

    /**
     * Null when there is no host or the host has no selection controller.
     */
    @Override
    public SelectionController getSelection() {

        SelectionController result = null;

        if (mHost != null) {
            result = mHost.getSelection();
        }

        return result;
    }

    @Override
    public PageInfo getShareBundle() {
        return null;
    }

    /**
     * Does nothing when no selection controller is available.
     */
    @Override
    public void hideSelection() {

        SelectionController selection = getSelection();
        if (selection != null) {
            selection.hideSelection();
        }
    }

}
