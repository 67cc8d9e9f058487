/*
 * Builds the browser page for circle addresses. The superclass receives the context, window, URL
 * and params; when it asks for the container, createContainer makes a CirclePortal on the stored
 * context and window and has it build the entry page from a WindowRequest for the stored URL.
 * onInit does no setup of its own.
 */
package com.tencent.mtt.external.circle.extension;

import android.content.Context;

import com.tencent.mtt.base.nativeframework.NativeEntryContainer;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.circle.CirclePortal;
import com.tencent.mtt.log.access.Logs;

public class CircleEntryContainer extends NativeEntryContainer
{
    public CircleEntryContainer(Context context, BrowserWindow2 win, String url, NativeFrameParams params) {
        super(context, win, url, params);
    }

    @Override
    protected void onInit() {
        return;
    }
    
    @Override
    protected WebPage createContainer() { // 真正创建容器
        CirclePortal portal = new CirclePortal(mContext, mWindow);
        Logs.d("CIRCLETAG"," CircleInterfaceImpl getContainer(): "+  portal);
        // The request carries only the stored URL, so any NativeFrameParams are not passed on to
        // the portal.
        return portal.buildEntryPage(new WindowRequest(mUrl));
    }
}
