/*
 * Hooks X5 web view extension events for a TempLayerWebPage and relays them to the page's window
 * client or its business proxy, skipping each relay when the page has no window client. Favorite,
 * not-responding and scale prompts, flash views and full-screen requests go to the proxy. Page
 * metadata is stored on the page and passed to the client. Long-press dialogs get a handler that
 * reads selection and share data from the page and clears the text-field long-press state when the
 * dialog closes.
 */
package com.tencent.mtt.browser.window.templayer;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewClientExtension;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.window.data.PageInfo;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.util.HashMap;
import java.util.Map;
import com.tencent.xiafan.R;

public class PageExtension extends WebViewClientExtension {
    private TempLayerWebPage page = null;

    public PageExtension(TempLayerWebPage page) {
        // The superclass receives the page's web view proxy in normal page mode, so the page must
        // already have its proxy when this extension is built.
        super(page.getWebViewProxy(), WebExtension.PageMode.NORMAL_PAGE, null);
        this.page = page;
    }

    @Override
    protected LongClickListener createLongClickListener() {
        // Each call returns a new handler bound to this extension's page.
        return new LongClickHandler();
    }

    @Override
    public boolean onAddFavorite(IX5WebViewExtension view, String url, String title, JsResult result) {
        if (page.getWebViewClient() != null) {
            // Returns the proxy's answer; without a window client the method returns false.
            return page.getWebViewClient().getBussinessProxy().onAddFavorite(url, title, result);
        }
        return false;
    }

    @Override
    public void onPromptNotScalable(IX5WebViewExtension view) {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().onPromptNotScalable();
        }
    }

    @Override
    public void onPromptScaleSaved(IX5WebViewExtension view) {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().onPromptScaleSaved();
        }
    }

    @Override
    public void addFlashView(View view, ViewGroup.LayoutParams lp) {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().addFlashView(view, lp);
        }
    }

    @Override
    public void requestFullScreenFlash() {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().requestFullScreenFlash();
        }
    }

    @Override
    public void exitFullScreenFlash() {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().exitFullScreenFlash();
        }
    }

    @Override
    public void jsRequestFullScreen() {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().jsRequestFullScreen();
        }
    }

    @Override
    public void jsExitFullScreen() {
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().getBussinessProxy().jsExitFullScreen();
        }
    }

    @Override
    public void onAllMetaDataFinished(final IX5WebViewExtension view, HashMap<String, String> data) {
        // Scans the meta map for a key equal to x5-fast-scroller ignoring case, but the value must
        // be exactly disable to hide the track. For example, x5-fast-scroller=disable hides it,
        // while X5-Fast-Scroller=Disable keeps it, because only the key comparison ignores case. A
        // null map keeps the track.
        boolean disable = false;
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if ("x5-fast-scroller".equalsIgnoreCase(entry.getKey())) {
                    disable = "disable".equals(entry.getValue());
                    break;
                }
            }
        }
        // A final copy is needed because the Runnable below can only capture effectively final
        // locals, and disable is reassigned in the loop.
        final boolean disableCopy = disable;
        // The drawable change is posted to the main thread, so it may run after setMetaData and
        // the client callback below, which run on the calling thread.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVerticalTrackDrawable(disableCopy ? null : ResourceUtils.getDrawable(R.drawable.fast_scroller_track));
                }
            }
        });
        // The page stores the map even when it is null.
        page.setMetaData(data);
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().onAllMetaDataFinished(page, data);
        }
    }

    @Override
    public boolean onPageNotResponding(Runnable cancelCallback) {
        if (page.getWebViewClient() != null) {
            // The cancel callback goes to the proxy unchanged and its decision is returned;
            // without a window client the result is false.
            return page.getWebViewClient().getBussinessProxy().onPageNotResponding(cancelCallback);
        }
        return false;
    }

    private class LongClickHandler implements LongClickListener {

        @Override
        public DialogInterface.OnCancelListener getOnCancelListener() {
            return new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel and dismiss both clear the long-press state, so it is reset whichever
                    // way the dialog closes.
                    if (page.getIX5WebView() != null) {
                        page.getIX5WebView().clearTextFieldLongPressStatus();
                    }
                }

            };
        }

        @Override
        public void onFinish() {
        }

        @Override
        public DialogInterface.OnDismissListener getOnDismissListener() {
            return new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (page.getIX5WebView() != null) {
                        page.getIX5WebView().clearTextFieldLongPressStatus();
                    }
                }
            };
        }

        @Override
        public SelectionController getSelection() {
            // The selection is read from the page's web view proxy each time the listener asks for
            // it.
            return page.getWebViewProxy().getSelection();
        }

        @Override
        public PageInfo getShareBundle() {
            return page.getShareBundle();
        }

    }
    
    @Override
    public void onColorModeChanged(long ret) {
        super.onColorModeChanged(ret);
        // The superclass runs first; then, when a page is bound, the page refreshes its skin for
        // the new color mode.
        if (page != null) {
            page.refreshSkin();
        }
    }
}
