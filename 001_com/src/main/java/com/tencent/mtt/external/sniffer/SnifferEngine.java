/*
 * Fans two browser events out to every sniffer extension the manifest returns. When a page
 * finishes loading, each extension is asked whether the URL should be sniffed and, if so, gets the
 * web view and URL. When back/forward navigation changes, each extension gets the old and new
 * page. Extensions are queried afresh on every event rather than cached.
 */
package com.tencent.mtt.external.sniffer;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.external.sniffer.facade.ISnifferExtension;

public class SnifferEngine {
    /**
     * Volatile so the double-checked lazy init in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SnifferEngine instance;
    private SnifferEngine(){
    }

    public static SnifferEngine getInstance() {
        if (instance == null) {
            synchronized (SnifferEngine.class) {
                if (instance == null) {
                    instance = new SnifferEngine();
                }
            }
        }
        return instance;
    }

    @EventReceiver(
            eventName = "browser.business.sniffer.on_page_finished",
            createMethod = CreateMethod.GET)
    public void onPageFinished(EventMessage message) {
        LogUtils.d("SnifferEngine", "received page finished event");
        ISnifferExtension[] extensions = AppManifest.getInstance().queryExtensions(ISnifferExtension.class);
        for (ISnifferExtension extension : extensions) {
            LogUtils.d("SnifferEngine", "sniffer:" + extension.getClass().getCanonicalName());
            // The event's args must hold the web view at index 0 and the URL string at index 1;
            // other types fail with ClassCastException.
            if (extension.shouldSniff(((String) message.args[1]))) {
                extension.onSniff(((WebViewProxy) message.args[0]), ((String) message.args[1]));
            }
        }

    }

    @EventReceiver(
            eventName = "browser.business.sniffer.on_back_or_forward_changed",
            createMethod = CreateMethod.GET)
    public void onBackOrForwardChanged(EventMessage message) {
        ISnifferExtension[] extensions = AppManifest.getInstance().queryExtensions(ISnifferExtension.class);
        for (ISnifferExtension extension : extensions) {
            // Here both args are pages: index 0 is passed as the old page and index 1 as the
            // current one.
            extension.onNavigationChanged(((WebPage) message.args[0]), ((WebPage) message.args[1]));
        }

    }
}
