/*
 * Hosts the feeds video page as a full-screen function window. The constructor builds a
 * FeedsVideoWindow on a fresh page frame, attaches that frame to the business host and requests a
 * screen rotation. The page reports back through onExit, which cancels that rotation and finishes
 * the window. Back presses go to the page and release destroys it; the other lifecycle callbacks
 * do nothing.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.FlagHolder;
import com.tencent.mtt.base.functionwindow.FunctionWindowView.PageConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowView.PageStyle;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;

public class FeedsVideoWindow2 extends FlagHolder implements BusinessController, FeedsVideoCallback {
    private Context context;
    private BusinessContext host;
    /**
     * Created in initPage during construction, so handleBackPressed and release can use it without
     * a null check.
     */
    FeedsVideoWindow page = null;
    

    public FeedsVideoWindow2(Context context, BusinessContext host) {
        this.context = context;
        this.host = host;
        initPage();
    }
    
    /**
     * Reads the target URL from the host bundle key url. The same URL builds the page and serves
     * as the entry window request.
     */
    private void initPage() {
        String url = host.getBundle().getString("url");
        NewPageFrame templayer = (NewPageFrame) BrowserWindowManager.getInstance().createEmptyPage();
        page = new FeedsVideoWindow(templayer, context, url);
        WindowRequest qbWindowRequest = new WindowRequest(url);
        WebPage videoEntryPage = page.buildEntryPage(qbWindowRequest);
        // The entry page is added to the group that owns it, and the group moves forward to it
        // before the frame is attached to the host.
        TempLayerContainer con = ((NativePage) videoEntryPage).getNativeGroup();
        con.addPage(videoEntryPage);
        con.forward();
        page.setThirdCall(true);
        // Registering this object as the callback lets the page call onExit, which finishes this
        // window.
        page.setCallback(this);
        PageConfig params = createWindowParams();
        // registerPageConfig returns the type id that attachFrame needs, so the config must be
        // registered first.
        int type = host.registerPageConfig(params);
        host.attachFrame(templayer, type);
        host.startTransition(false, 0);
        
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.requestRotate(null, 3, 2);
        }
    }

    public PageConfig createWindowParams() {
        PageConfig params = new PageConfig();
        // Guards against a PageConfig whose constructor did not create a normal style, before the
        // buttons are hidden.
        if (params.normalStyle == null) {
            params.normalStyle = new PageStyle();
        }
        
        params.normalStyle.showMenuButton = false;
        params.normalStyle.showBackButton = false;
        return params;
    }
    
    @Override
    public boolean canHandleMenu() {
        return false;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public String getFunctionName() {
        return "function/feedsvideo";
    }

    @Override
    public int getTitleColor() {
        return -16053493;
    }


    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void restoreState(Bundle bundle) {
    }

    @Override
    public void setFocused(boolean paramBoolean) {
        
    }

    @Override
    public void onActive(boolean first) {
    }

    @Override
    public void onPause() {
        
    }
    
    @Override
    public boolean handleBackPressed(int source) {
        return page.handleBackPressed();
    }
    
    @Override
    public void onExit() {
        exitRotatedScreen();
    }

    private void exitRotatedScreen() {
        // Cancels with the same arguments given to requestRotate in initPage, then finishes the
        // window through the host's controller.
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.cancelRotate(null, 3, 2);
        }
        
        host.getWindowController().finish(-1, null);
    }
    
    @Override
    public void release() {
        page.destroy();
    }
}
