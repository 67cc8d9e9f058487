package com.tencent.mtt.favnew.inhost;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

/**
 * Container of the qb://favnew page.
 */
class FavPageBuilder extends TempLayerContainer {
    private FavPageBuilder(Context context, BrowserWindow2 window) {
        super(context, window);
    }

    static FavPageBuilder create(Context context, BrowserWindow2 window) {
        return new FavPageBuilder(context, window);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        return new FavPage(getContext(), this);
    }
}
