package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.xiafan.R;

public class AccountCenterPage extends NativePage {

    protected AccountCenterTitleBar titleBar = null;

    AccountCenterBody body;
    public AccountCenterPage(Context context, TempLayerContainer container) {
        super(context, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), container);

        setBackgroundNormalIds(ImageResIds.defaultPageBackground, R.color.pageBackground);

        titleBar = new AccountCenterTitleBar(context);
        titleBar.setTitle(ResourceUtils.getString(R.string.accountCenterTitle));
        // Children of a FrameLayout stack from the top, so the body's top margin of one title bar
        // height is what places it below the bar instead of under it.
        addView(titleBar);
        body = new AccountCenterBody(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        addView(body.panel, params);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public void active() {
        super.active();
        // Runs on every activation, so returning to the page reloads its data before the panel's
        // onActive is called.
        body.panel.refreshData();
        body.panel.onActive();
    }

    @Override
    public void deactive() {
        super.deactive();
        body.panel.onDeactive();
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean useFunctionScene() {
        return true;
    }

    @Override
    public String getUrl() {
        // Returns the same address the extension's filter matches, whatever URL was loaded.
        return "qb://accountcenter";
    }

    @Override
    public boolean isSupportSkinBg() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return ResourceUtils.getString(R.string.accountCenterTitle);
    }


}
