package com.tencent.mtt.ui.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.ui.base.BasePageContainer;

/** qb://newmessagecenter: the message centre's home page with its presenter. */
public class MessageCenterPage extends BasePageContainer {
    private MessageCenterMainPage mainPage;

    public MessageCenterPage(Context context, Bundle args, BrowserWindow2 window) {
        super(context, window);
        bundle = args;
    }

    /** The URL's arguments ("_mc_from": where the centre was opened from). */
    public void setArguments(Bundle args) {
        bundle = args;
        if (mainPage != null && args != null) {
            mainPage.initFromBundle(args);
        }
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        MessageCenterPresenter presenter = new MessageCenterPresenter();
        mainPage = new MessageCenterMainPage(getContext(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), this, presenter,
                bundle != null ? bundle : new Bundle());
        presenter.setPage(mainPage);
        if (bundle != null) {
            mainPage.initFromBundle(bundle);
        }
        // The cached list shows at once; a signed-in user's fresh one is asked for.
        if (QBAccountService.getInstance().getCurrentUserInfo().isLogined()) {
            presenter.requestMessageList();
        }
        return mainPage;
    }
}
