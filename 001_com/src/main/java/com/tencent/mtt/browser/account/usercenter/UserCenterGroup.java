/*
 * A temporary-layer container for the user center that adds nothing to its parent except setting
 * isDestroyed in destroy(): activation and deactivation only forward to the superclass, and
 * buildEntryPage returns null for every request.
 */
package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class UserCenterGroup extends TempLayerContainer {

    private boolean isDestroyed = false;

    public UserCenterGroup(Context context, BrowserWindow2 parent) {
        super(context, parent);
    }


    @Override
    public void groupActive() {
        super.groupActive();
    }

    @Override
    public void groupDeActive() {
        super.groupDeActive();
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();

        isDestroyed = true;
    }

}
