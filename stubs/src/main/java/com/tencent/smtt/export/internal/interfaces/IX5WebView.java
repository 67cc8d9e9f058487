package com.tencent.smtt.export.internal.interfaces;

import com.tencent.mtt.video.export.VideoProxyDefault;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;

import com.tencent.mtt.browser.web.overscroll.OverScrollHandler;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.sdk.ValueCallback;

/**
 * Stand-in for the X5 engine's web view: only the members the app calls. In this build pages
 * run in the framework's WebView, which {@link com.tencent.smtt.sdk.SysX5WebView} hands out as this.
 */
public interface IX5WebView extends IX5WebViewBase {
    /** Memory figures of the process. */
    class UtilitiesMem {
        /** Total PSS of this process, in KB. */
        public static long getTotalPss() {
            return Debug.getPss();
        }
    }

    View getView();

    String getTitle();

    void loadUrl(String url);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    IX5WebSettings getSettings();

    IX5WebViewExtension getX5WebViewExtension();

    HitTestResult getHitTestResult();

    Object saveState(Bundle state);

    boolean isActive();

    boolean isPluginFullScreen();

    void exitPluginFullScreen();

    void setVerticalScrollBarEnabled(boolean enabled);

    void setHorizontalScrollBarEnabled(boolean enabled);

    boolean isOverScrollEnable();

    void setOverScrollEnable(boolean enable);

    void setOverScrollParams(int mode, int left, int top, int right, int bottom, int flags, Drawable drawable,
                             OverScrollHandler bottomHandler, OverScrollHandler edgeHandler);

    void setAddressbarDisplayMode(int mode, boolean animated, boolean force);

    void focusAndPopupIM(String inputIds);

    Object invokeMiscMethod(String method, Bundle args);

    VideoProxyDefault getActiveVideoProxy();

    boolean shouldPopupHideAdDialog(String url);

    void hideUserSelectedElement();

    void clearTextFieldLongPressStatus();

    void pasteText(String text);

    /**
     * Selects the word at the last pressed point (all the page's text with selectAll); once the
     * page has it, the selection's menu goes to client.
     */
    void enterSelectionMode(boolean selectAll, IX5WebViewClientExtension client);

    /** The selection's menu goes to client again, while a selection is held. */
    void showSelectionMenu(IX5WebViewClientExtension client);

    /** Drops the page's selection. */
    void exitSelectionMode();

    void doTranslateAction(int action);

    void getTtsTextAsync(int index);

    void focusTtsNode(int index);

    void showImage(int x, int y);

    void setStatusReporter(IX5DeeplinkStatusReporter reporter);

    void setDeeplinkUIClient(IX5DeeplinkUIClient client);

    void deeplinkDownloadFinished(Object callback);
}
