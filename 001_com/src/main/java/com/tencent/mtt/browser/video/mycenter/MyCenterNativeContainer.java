/*
 * Builds the user-center page from the action parameter in the request URL. A missing URL or an
 * unknown action gives the main MyCenterNativePage. Six actions give a MyCenterSubNativePage, each
 * marked by its own integer from 1 to 6. Two actions give a MyCenterWebNativePage that loads a
 * fixed web address. resolveUrl repeats the address lookup for those two web actions as a plain
 * string mapping.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

/**
 * 我的页面Container
 */
public class MyCenterNativeContainer extends TempLayerContainer {
    public MyCenterNativeContainer(Context context, BrowserWindow2 window2) {
        super(context, window2);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest urlParams) {
        // Every page built here gets the same params, filling its parent in both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Without a URL there is no action to read, so the main page is shown.
        if (urlParams == null || TextUtils.isEmpty(urlParams.url)) {
            return new MyCenterNativePage(getContext(), layoutParams, this);
        }
        String url = urlParams.url;
        // An action that matches none of the names below, including a missing one, reaches the
        // default page at the end.
        String action = UrlUtils.getAction(url);
        LogUtils.d("dev-MyCenterNativeContainer", "buildEntryPage|url:" + url + "|action:" + action);
        // 视频浏览
        if ("videoWatched".equals(action)) {
            // Sub pages receive the original request, unlike the web pages below.
            return new MyCenterSubNativePage(getContext(), urlParams, layoutParams, this, 1);
        }
        // 视频喜欢
        if ("videoLiked".equals(action)) {
            return new MyCenterSubNativePage(getContext(), urlParams, layoutParams, this, 2);
        }
        // 设置
        if ("setting".equals(action)) {
            return new MyCenterSubNativePage(getContext(), urlParams, layoutParams, this, 3);
        }
        // 意见反馈
        if ("feedback".equals(action)) {
            return new MyCenterSubNativePage(getContext(), urlParams, layoutParams, this, 4);
        }
        // 检查更新
        if ("upgrade".equals(action)) {
            return new MyCenterSubNativePage(getContext(), urlParams, layoutParams, this, 5);
        }
        // 关于下饭视频
        if ("about".equals(action)) {
            return new MyCenterSubNativePage(getContext(), urlParams, layoutParams, this, 6);
        }
        // 下饭视频协议
        if ("protocol".equals(action)) {
            // The incoming request is replaced by a new one for a fixed address, so nothing from
            // the original URL reaches this page.
            return new MyCenterWebNativePage(getContext(), new WindowRequest("http://static.video.example/video_xf/index.html#/protocol"), layoutParams, this, "下饭视频协议");
        }
        // 联系我们
        if ("contact".equals(action)) {
            return new MyCenterWebNativePage(getContext(), new WindowRequest("http://static.video.example/video_xf/index.html#/contact"), layoutParams, this, "联系我们");
        }
        // Because unknown actions fall back to the main page, this method never returns null.
        return new MyCenterNativePage(getContext(), layoutParams, this);
    }

    /**
     * Returns the same web address buildEntryPage uses for the protocol or contact action, and
     * null for any other action. For example, a URL whose action is contact yields the contact
     * address.
     */
    public String resolveUrl(String url) {
        String ret = null;
        String action = UrlUtils.getAction(url);
        LogUtils.d("MyCenterNativeContainer", "loadUrl|url:" + url + "|action:" + action);
        if ("protocol".equals(action)) {
            ret = "http://static.video.example/video_xf/index.html#/protocol";
        } else if ("contact".equals(action)) {
            ret = "http://static.video.example/video_xf/index.html#/contact";
        }
        return ret;
    }
}
