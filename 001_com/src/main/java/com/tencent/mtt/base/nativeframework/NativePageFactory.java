/*
 * Resolves a URL to a native page by asking the app manifest for IQBUrlPageExtension
 * implementations registered for it. When matches exist, only the first one found builds the page,
 * using the original URL; with no match the result is null.
 */
package com.tencent.mtt.base.nativeframework;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

public class NativePageFactory {
    /**
     * Wraps the URL in a new WindowRequest and delegates to the full overload.
     */
    public WebPage getNativePage(Context context, String url, BrowserWindow2 webViewClient, NativeFrameParams listener) {
        WindowRequest windowRequest = new WindowRequest(url);
        return getNativePage(context, windowRequest, url, webViewClient, listener);
    }

    /**
     * 
     * @param context
     *            context
     * @param request
     *            the window request passed on to the page extension
     * @param url
     *            the page url; its lower-cased, trimmed form selects the extension
     */
    public WebPage getNativePage(Context context, WindowRequest request, String url, BrowserWindow2 webViewClient, NativeFrameParams listener) {
        LogUtils.d("PageFrame", "getNativePage: " + url);
        // An empty or null URL yields null without querying extensions.
        if (TextUtils.isEmpty(url))
            return null;

        WebPage container = null;
        LogUtils.startTiming("getNativePage");

        // Matching uses the lower-cased, trimmed URL, while buildContainer still receives the URL
        // as passed in.
        String newUrl = url.toLowerCase().trim();

        IQBUrlPageExtension[] buildArrayOrNull = AppManifest.getInstance().queryExtensions(IQBUrlPageExtension.class, newUrl);

        // Assumes queryExtensions returns a non-null array; an empty one leaves the result null.
        if (0 < buildArrayOrNull.length) {
            container = buildArrayOrNull[0].buildContainer(context, request, webViewClient, url, listener);
            LogUtils.printCostTime("PageFrame", "getNativePage", "getNativePage");
        }
        return container;
    }
}
