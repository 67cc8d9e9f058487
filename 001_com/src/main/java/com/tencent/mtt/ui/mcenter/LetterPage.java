/*
 * Window page container whose entry page is an MCenterSecondPage, built on demand with a new
 * MessageCenterPresenter and the bundle given to the constructor.
 */
package com.tencent.mtt.ui.mcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.ui.base.BasePageContainer;
import com.tencent.mtt.ui.base.ContentPage;

public class LetterPage extends BasePageContainer {
    /**
     * Declared as a MessageListPresenter; buildEntryPage stores a MessageCenterPresenter here.
     */
    private MessageListPresenter loader = null;
    private ContentPage contentView = null;

    public LetterPage(Context context, Bundle parameters, BrowserWindow2 window) {
        super(context, window);
        // bundle is the inherited field that buildEntryPage hands on.
        bundle = parameters;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest windowRequest) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each call makes a new presenter and page, replacing the earlier field values; the page
        // fills the container.
        loader = new MessageCenterPresenter();
        contentView = new MCenterSecondPage(getContext(), lp, this, loader, bundle);
        return contentView;
    }
}
