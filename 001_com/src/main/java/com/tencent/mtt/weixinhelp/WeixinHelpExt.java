package com.tencent.mtt.weixinhelp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

@ExtensionImpl(extension = IQBUrlPageExtension.class, filters = "qb://wxhelper*", createMethod= CreateMethod.NEW)
public class WeixinHelpExt implements IQBUrlPageExtension {

    public static class WeixinHelpEntryPage extends TempLayerContainer {

        public WeixinHelpEntryPage(Context context, BrowserWindow2 browserWin) {
            super(context, browserWin);
        }

        @Override
        public WebPage buildEntryPage(WindowRequest request) {
            NativePage entryPage;
            // 先根据url，判断是否是tbshistory地址，如果是，显示浏览历史迁移页;
            String  realUrl       = (request == null || request.url == null) ? "" : request.url;

            Uri    parsedUri     = Uri.parse(realUrl);
            String strHostPath    = parsedUri.getPath();

            if (strHostPath.endsWith("tbshistory")) {
                entryPage = new TbsHistoryPage(getContext(), request, this);
            }
            else {
                // Queries the account service with the fixed argument 130; a null result is
                // handled by the check below.
                AccountInfo userInfo = QBContext.getInstance().getService(IAccountService.class).getAuthUserInfo(130);
                // 如果用户已经授权并且已经登录，并且已经打开过微信助手，显示已经登录界面；否则显示登录界面.
                if( userInfo == null || !userInfo.isLogined() || !PublicSettingManager2.getInstance().getBoolean("key_wx_helper_opened", false)) {
                    entryPage = new LoginHelpPage(getContext(), this);
                }
                else {
                    entryPage = new LoggedInHelpPage(getContext(),request, this, userInfo);
                }
            }

            return entryPage;
        }
    }

    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest windowRequest, BrowserWindow2 browserWin, String pageTitle, NativeFrameParams params){
        // A new container is built on every call, and the value returned is the entry page it
        // produces, not the container itself.
        WeixinHelpEntryPage entryPage = new WeixinHelpEntryPage(context, browserWin);
        return  entryPage.buildEntryPage(windowRequest);
    }
}
