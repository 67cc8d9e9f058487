package com.tencent.mtt.businesscenter.facade;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mtt.base.webview.WebViewClientHost;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.webviewextension.JsBridgeInvoker;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/** Host-side services of the browser shell: intent handling, version and call status. */
public interface IHostService {
    void processIntent(Activity activity, Intent intent, int callType);

    void initCallStatus(Intent intent, boolean fromNewIntent);

    boolean isBetaVersion();

    boolean isStatCallAction();

    void setStatCallAction(boolean stat);

    void refreshTempState();

    String getUAString();

    String getQIMEI();

    void clearShowWifiLoginHistory();

    IX5WebViewClientExtension createWebViewClientExtension(WebViewProxy view, WebViewClientHost host,
                                                           JsBridgeInvoker jsBridgeInvoker);
}
