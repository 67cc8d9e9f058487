package com.tencent.mtt.ui.msgcenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.ui.base.BasePageContainer;
import com.tencent.mtt.ui.userpage.UserPage;
import com.tencent.mtt.ui.userpage.UserPageController;

/** qb://newmessagecenter/setting: the page of one user of the message centre. */
public class UserSettingPage extends BasePageContainer {
    public UserSettingPage(Context context, Bundle args, BrowserWindow2 window) {
        super(context, window);
        bundle = args;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        return new UserPage(getContext(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), this, new UserPageController(), bundle);
    }
}
