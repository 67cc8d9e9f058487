/*
 * Page extension that builds native containers for the video URL patterns in its filter list.
 * buildContainer tests the URL with contains in a fixed order. It creates a FeedsVideoWindow,
 * VideoNativeWindow, AdVideoDetailPage or H5CommentPage and returns the page that it builds; a URL
 * matching none of the patterns gets null.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.video.external.ad.detail.AdVideoDetailPage;
import com.tencent.mtt.browser.video.external.comment.page.H5CommentPage;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoWindow;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(extension = IQBUrlPageExtension.class, createMethod = CreateMethod.NEW, filters = {
    "qb://video/aroundvideo*", "xf://home*", "qb://video/feedsvideo*","qb://video/advideodetail*",
    "qb://video/h5comment*", "xf://video/userhome*", "xf://video/myfollow*"})
public class VideoPageExt implements IQBUrlPageExtension {
    @Override
    public WebPage buildContainer(Context context, WindowRequest urlParams, BrowserWindow2 webViewClient, String url, NativeFrameParams listener) {
        WebPage webpage = null;
        if (url.contains("xf://home")) {
            LogUtils.d("kzhou-VideoPageExt","buildContainer|MTT_PROTOCOL_HOME|urlParams:"+urlParams);
            FeedsVideoWindow window = new FeedsVideoWindow(webViewClient, context, "qb://video/feedsvideo/list");
            webpage = window.buildEntryPage(urlParams);
        } else if (url.contains("qb://video/aroundvideo")) {
            VideoNativeWindow window = new VideoNativeWindow(context, webViewClient, url, listener);
            // This branch returns createPage directly rather than buildEntryPage, and it is the
            // only one that uses listener.
            return window.createPage();
        } else if (url.contains("qb://video/feedsvideo")) {
            FeedsVideoWindow window = new FeedsVideoWindow(webViewClient, context, url);
            webpage = window.buildEntryPage(urlParams);
        } else if (url.contains("qb://video/advideodetail")) {
            AdVideoDetailPage adVideoDetailPage = new AdVideoDetailPage(context,webViewClient);
            webpage = adVideoDetailPage.buildEntryPage(urlParams);
        } else if (url.contains("qb://video/h5comment")) {
            LogUtils.d("VideoPageExt", "buildContainer() called with: context = [" + context + "], urlParams = [" + urlParams + "], webViewClient = [" + webViewClient + "], url = [" + url + "], listener = [" + listener + "]");
            H5CommentPage commentPage = new H5CommentPage(context,webViewClient);
            webpage = commentPage.buildEntryPage(urlParams);
        } else if (url.contains("xf://video/myfollow")) {
            LogUtils.d("VideoPageExt", "buildContainer() called with: context = [" + context + "], urlParams = [" + urlParams + "], webViewClient = [" + webViewClient + "], url = [" + url + "], listener = [" + listener + "]");
            FeedsVideoWindow window = new FeedsVideoWindow(webViewClient, context, url);
            webpage = window.buildEntryPage(urlParams);
        } else if (url.contains("xf://video/userhome")) {
            LogUtils.d("VideoPageExt", "buildContainer() called with: context = [" + context + "], urlParams = [" + urlParams + "], webViewClient = [" + webViewClient + "], url = [" + url + "], listener = [" + listener + "]");
            FeedsVideoWindow window = new FeedsVideoWindow(webViewClient, context, url);
            webpage = window.buildEntryPage(urlParams);
        }
        return webpage;
    }

    // Returns null for every URL, so no page icon is ever offered.
    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }
}
