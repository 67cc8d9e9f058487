package com.tencent.mtt.ui.msgcenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.ui.base.BasePageContainer;

/** qb://newmessagecenter/test: the debug page that sends messages to the message centre. */
public class TestPage extends BasePageContainer {
    public TestPage(Context context, Bundle args, BrowserWindow2 window) {
        super(context, window);
        bundle = args;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        return new MessageSendPage(getContext(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), this, new MsgCenterEnv(), bundle);
    }
}
