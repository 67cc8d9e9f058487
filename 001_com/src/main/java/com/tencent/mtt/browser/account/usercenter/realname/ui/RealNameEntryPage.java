/*
 * Builds the temporary-layer container that hosts the real-name native page, and pops that page
 * when an account login succeeds. The constructor registers this object as an account UI listener
 * and destroy removes it. A login success may be reported on any thread, so it becomes message 100
 * on a main-looper handler. handleMessage then checks the login state again and asks the current
 * NewPageFrame to pop the page. nativePage is set only by buildEntryPage.
 */
package com.tencent.mtt.browser.account.usercenter.realname.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class RealNameEntryPage extends TempLayerContainer implements Handler.Callback, AccountUIListener {
    private final Context context;
    private final Handler handler;
    private NativePage nativePage;

    public RealNameEntryPage(@NonNull Context context, @NonNull BrowserWindow2 window) {
        super(context, window);

        this.context = context;
        // The handler runs on the main looper with this object as its callback, so handleMessage
        // runs on the UI thread whatever thread sent the message.
        this.handler = new Handler(Looper.getMainLooper(), this);

        // The listener stays registered until destroy removes it.
        QBAccountService.getInstance().addUIListener(this);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The page gets this container as its owner, and the same instance is kept so that
        // handleMessage can pop it.
        nativePage = new RealNameNativePage(context, params, this);
        return nativePage;
    }

    @Override
    public void destroy() {
        super.destroy();
        QBAccountService.getInstance().removeUIListener(this);
    }

    @Override
    public void onLoginSuccess() {
        // 切换到主线程处理
        this.handler.sendEmptyMessage(100);
    }

    @Override
    public void onLoginFailed(int i, String s) {

    }

    @Override
    public boolean handleMessage(Message message) {
        // The login state is read again when the message is handled, so a state change after
        // posting is respected.
        if (message.what == 100 && QBAccountService.getInstance().getCurrentUserInfo().isLogined()) {
            PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
            // Nothing happens unless the current page frame is a NewPageFrame.
            if (pageFrame != null && pageFrame instanceof NewPageFrame) {
                ((NewPageFrame) pageFrame).popUpWebview(nativePage);
            }
        }
        // Returning false leaves the message unconsumed by this callback.
        return false;
    }
}
