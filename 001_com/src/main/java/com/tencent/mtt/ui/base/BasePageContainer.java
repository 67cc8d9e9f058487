package com.tencent.mtt.ui.base;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

/** The temp layer a message centre page opens in; bundle holds the arguments of its URL. */
public abstract class BasePageContainer extends TempLayerContainer {
    protected Bundle bundle;

    public BasePageContainer(Context context, BrowserWindow2 window) {
        super(context, window);
    }
}
