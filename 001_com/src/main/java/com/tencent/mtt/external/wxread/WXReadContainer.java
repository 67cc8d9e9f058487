/*
 * Chooses the first native page for a temporary-layer window from the path of the request URL. A
 * path of exactly "/article/" gives an article page, a path of exactly "/history/" gives a
 * full-size history page, and any other path gives null.
 */
package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class WXReadContainer extends TempLayerContainer {

    public WXReadContainer(Context context, BrowserWindow2 bw) {
        super(context, bw);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest windowRequest) {
        NativePage page = null;
        String url = (windowRequest != null && windowRequest.url != null) ? windowRequest.url : null;
        final Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if ("/article/".equals(path)) {
            page = new WXReadArticlePage(getContext(), windowRequest, this);
        } else if("/history/".equals(path)) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            page = new WXReadHistoryPage(getContext(), lParams, this);
        }
        return page;
    }

}
