package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.browser.window.WebPage;

/** The page group that shows the delivery-address selection page over the current window. */
public class LifeAddressPageGroup extends TempLayerContainer {
    private final Context context;

    public LifeAddressPageGroup(Context context, BrowserWindow2 window) {
        super(context, window);
        this.context = context;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        return new LifeAddressPage(context, this);
    }
}
