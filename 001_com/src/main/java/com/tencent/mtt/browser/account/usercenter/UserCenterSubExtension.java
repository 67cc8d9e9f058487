package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

/**
 * qb://usercentersub: the user-centre wallet page. The request's extras (landingUrl and
 * landingTitle for the title bar's action) go to the page.
 */
@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlPageExtension.class, filters = {"qb://usercentersub*"})
public class UserCenterSubExtension implements IQBUrlPageExtension {
    private static final UserCenterSubExtension sInstance = new UserCenterSubExtension();

    public static UserCenterSubExtension getInstance() {
        return sInstance;
    }

    private UserCenterSubExtension() {
    }

    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest req, BrowserWindow2 window, String url, NativeFrameParams params) {
        final Bundle args = req == null ? null : req.getExtras();
        TempLayerContainer container = new TempLayerContainer(context, window) {
            @Override
            public WebPage buildEntryPage(WindowRequest request) {
                return new UserCenterWalletPage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), this, args);
            }
        };
        return container.buildEntryPage(req);
    }
}
