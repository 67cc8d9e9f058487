/*
 * Routes circle URLs opened in a browser window to the matching page. The portal is an RN native
 * container. buildEntryPage parses the request URL's query and returns the circle home page, a
 * post page, or null. destroy only defers to the container.
 */
package com.tencent.mtt.external.circle;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.circle.page.CirclePostPage;
import com.tencent.mtt.portal.RNNativeContainer;

import java.util.HashMap;

/**
 * 贴吧功能
 */
public class CirclePortal extends RNNativeContainer
{
    public CirclePortal(Context ctx, BrowserWindow2 window) {
        super(ctx, true, window);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {

        String pageUrl = request.url;
        if (pageUrl.startsWith("qb://ext/circle")) {
            HashMap<String, String> mArgs = UrlUtils.getUrlParam(pageUrl);
            // A circleid with no postid opens the home page: for example, ...?circleid=7 gets
            // module=circle&component=circle appended and is shown full size, where -1 is
            // match-parent.
            if (mArgs.get("circleid") != null && (mArgs.get("postid") == null)) { // 贴吧首页

                String url = pageUrl;
                url = UrlUtils.addParamsToUrl(url, "module=circle&component=circle");
                return new CircleWebPage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, 0, this, url);
            } else if (mArgs.get("circleid") != null && mArgs.get("postid") != null && mArgs.get("url") != null) {
                return new CirclePostPage(getContext(), this, pageUrl, mArgs);
            }
        }

        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
