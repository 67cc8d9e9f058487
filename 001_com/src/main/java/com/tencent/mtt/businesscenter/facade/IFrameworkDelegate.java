package com.tencent.mtt.businesscenter.facade;

import android.app.Activity;
import android.os.Handler;

import com.tencent.mtt.base.webview.WebViewClientHost;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFragmentController;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.webviewextension.JsBridgeInvoker;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/** The browser frame: loads requests into windows, runs the UI message queue, exits the app. */
public interface IFrameworkDelegate {
    void doLoad(WindowRequest request);

    void handleMttMessage(int msgID, int param1, int param2, Object obj, long delay);

    void initAppEngineHandler();

    Handler getAppEngineHandler();

    void checkPageFrame();

    boolean isQuiting();

    void doExitAppManually();

    void doRestartApp();

    void doKillProcess(long delayMillis);

    void doHandleQBLogCmd();

    boolean isToolbarVisible();

    void setToolbarVisibility(int isShow);

    void setToolbarVisibilityIfInit(boolean isShow, boolean doAnimation, boolean needMoveUp, boolean isForce);

    int getCanvasHeight();

    void showMenu(boolean isFromQB);

    void showMultiWnd(Object data);

    void showPageFontSizeDiallog(Activity activity);

    IX5WebViewClientExtension createWebViewClientExtension(WebViewProxy view, WebViewClientHost host,
                                                           JsBridgeInvoker jsBridgeInvoker);

    BrowserFragmentController createBrowserFragmentController();
}
