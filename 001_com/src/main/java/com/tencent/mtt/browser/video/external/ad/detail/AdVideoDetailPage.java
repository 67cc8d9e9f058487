/*
 * Temporary-layer container whose entry page, for any window request, is a new AdVideoDetailPage2
 * bound to this container.
 */
package com.tencent.mtt.browser.video.external.ad.detail;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class AdVideoDetailPage extends TempLayerContainer {
    public AdVideoDetailPage(Context context, BrowserWindow2 browser) {
        super(context, browser);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        return new AdVideoDetailPage2(getContext(), this);
    }
}
