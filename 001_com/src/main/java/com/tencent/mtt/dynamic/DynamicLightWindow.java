/*
 * Shows a web page inside a light window frame, with an optional bottom toolbar and a title-bar
 * right button that opens a popup menu or the file manager. The host calls createView first, which
 * stores the host, frame and bundle, loads the URL rules and the entry page, and builds the
 * layout. Every later callback relies on those fields. When a page finishes loading, the web
 * client posts message 100 to this object's handler. handleMessage then asks DynamicUrlMatcher for
 * a target URL for the current page and uses the answer to set menuEnabled and the right button.
 * onClick reads that same state.
 */
package com.tencent.mtt.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.data.FilePageParam;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.lightwindow.ILightWindowExtension;
import com.tencent.mtt.lightwindow.LightWebWindow;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.ILightWindowContent;
import com.tencent.mtt.lightwindow.framwork.LightBrowserWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowFrame;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;


import java.util.ArrayList;
import com.tencent.xiafan.R;

public class DynamicLightWindow implements  Handler.Callback , View.OnClickListener, ILightWindowContent{

    /**
     * Created only when the window is not opened from a folder; otherwise it stays null, and each
     * use checks for that.
     */
    private DynamicToolbar toolbar;
    private LightWindowHost windowParam = null;
    private LightWindowFrame window;
    /**
     * Read from the bundle's "need_skin" key and passed to the web window; it defaults to true.
     */
    boolean needSkin = true;
    /**
     * Taken from the "IS_FROM_FOLDER" extra. When true, there is no toolbar or bottom margin, no
     * file-manager menu item, and the right button can be hidden; onNewIntent can change it.
     */
    private boolean isFromFolder = false;
    private Bundle bundle = null;
    /**
     * Bound to the looper of the thread that ran createView; it carries message 100 from
     * onPageFinished to handleMessage.
     */
    private Handler handler = null;
    private DynamicUrlMatcher urlMatcher = null;
    private LightWebWindow webWindow;
    private LightWindowStyle windowInfo = null;
    /**
     * Starts true and is set false in handleMessage when the current page has no target URL. After
     * that, the right button opens the file window instead of the popup.
     */
    private boolean menuEnabled = true;
 
    public DynamicLightWindow(){
        
    }
    
    @Override
    public void onActivityStart() {
        LogUtils.d("DynamicLightWindow", "onActivityStart DynamicWindow");
    }

    @Override
    public void onActivityStop() {
        LogUtils.d("DynamicLightWindow", "onActivityStop DynamicWindow");
    }

    /**
     * Factory that the light window framework instantiates through the annotation; each
     * createContent call returns a new, unconfigured instance.
     */
    @ExtensionImpl(createMethod = CreateMethod.NEW, extension = ILightWindowExtension.class, filters = "qb://lightwindow/dynamic")
    public static class WindowExtension implements ILightWindowExtension {
        
        @Override
        public ILightWindowContent createContent() {
            return new DynamicLightWindow();
        } 
    }
    
    /**
     * The bundle must be non-null, because its values are read without a check. The handler and
     * matcher are set up before the page load starts, so that a finished load can always post
     * message 100 and be resolved against loaded rules.
     */
    @Override
    public View createView(LightWindowHost param , LightWindowFrame window ,Bundle bundle) {
        this.windowParam = param;
        this.window = window;
        this.bundle = bundle;
        this.handler = new Handler(Looper.myLooper(), this);
        needSkin = bundle.getBoolean("need_skin", true);
        isFromFolder = bundle.getBoolean("IS_FROM_FOLDER", false);
        urlMatcher = new DynamicUrlMatcher();
        urlMatcher.loadRules();
        String entryUrl = this.bundle.getString("entry_url");
        // Setting the extras before loadUrl makes the bundle available to the web window by the
        // time the entry URL starts loading.
        webWindow = createWebPage(windowParam, this.window, needSkin).setExtras(bundle).loadUrl(entryUrl);
        QBFrameLayout layout = new QBFrameLayout(windowParam.getContainer());
        
        webWindow.activate();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin reserves the toolbar's height, so the page is not drawn under the
        // toolbar, which is anchored to the bottom.
        if(!isFromFolder){
            params.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.bottomToolbarSpace);
            toolbar = new DynamicToolbar(windowParam.getContainer());
            toolbar.setWebWindow(webWindow);
            layout.addView(toolbar, toolbar.createLayoutParams());
            StatManager.getInstance().statUserAction("BWPSADR1");
        }
        layout.addView(webWindow, params);
        int rightDrawbleId = R.drawable.menuIcon;
        windowInfo = new LightWindowStyle();
        this.window.setStyle(windowInfo).setLeftButtonImage(R.drawable.backIcon)
                .setTitle("", R.color.titleTextColor)
                .setRightButtonImage(rightDrawbleId).setButtonClickListener(this).setContentView(layout);
        // The right button stays hidden until the first page finishes loading and handleMessage
        // decides which icon to show.
        this.window.setRightButtonVisible(false);
        return (ViewGroup) this.window.getView();
    }

    /**
     * Steps back through the web view's history first; the window closes only when there is no
     * history left.
     */
    @Override
    public void onBackPressed() {
        if(webWindow.canGoBack()){
            webWindow.goBack();
        }
        else {
            windowParam.closeWindow();
        }
    }

    /**
     * Configures the web window so that non-web schemes leave the page, finished loads notify this
     * window's handler, and received titles go to the frame's title view.
     */
    private LightWebWindow createWebPage(final LightWindowHost param, final LightWindowFrame window, boolean skinEnabled) {
        DynamicWebWindow webPage = new DynamicWebWindow(param, skinEnabled);
        webPage.setWebViewClient(new QBWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy view, String url) {
                // Web URLs return false, so the web view loads them itself.
                if (QBUrlUtils.isWebUrl(url)) {
                    return false;
                }
                // Any other scheme goes to the external dispatch service, which is given the
                // current page URL as the referrer. A trusted scheme uses doUnknownSchemeNoDlg;
                // any other uses doUnknownScheme.
                if (QBUrlUtils.isTrustedScheme(url))
                    QBContext.getInstance().getService(IExternalDispatchServer.class).doUnknownSchemeNoDlg(view.getUrl(), url, 0);
                else
                    QBContext.getInstance().getService(IExternalDispatchServer.class).doUnknownScheme(view.getUrl(), url, 0);
                // Returning true stops the web view from trying to load the scheme itself.
                return true;
            }
            @Override
            public void onPageFinished(WebViewProxy webview, String url) {   
                super.onPageFinished(webview, url);
                // The null check covers a page that finishes before createView has assigned the
                // handler.
                if(DynamicLightWindow.this.handler != null){
                    DynamicLightWindow.this.handler.sendEmptyMessage(100);
                }
                
            }
        }).setWebChromeClient(new QBWebChromeClient() {
            @Override
            public void onReceivedTitle(WebViewProxy view, final String title) {
                // The title view is updated through a post to the main looper, because this
                // callback may not run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (title != null) {
                            View v = window.getTitleView();
                            // An empty title is replaced with the default title string, so the bar
                            // is not left blank.
                            if(TextUtils.isEmpty(title) && v instanceof TextView){
                                ((TextView)v).setText(ResourceUtils.getString(R.string.defaultTitle));
                            }
                            else {
                                ((TextView)v).setText(title);
                            }
                        }
                    }
                });
            }
        }).setWebEnabled(true);
        return webPage;
    }

    /**
     * The right button either opens the popup menu or, once menuEnabled is false, goes straight to
     * the file window. The left button closes the window.
     */
    @Override
    public void onClick(View v) {
        if(v == window.getRightButton()){
            if(menuEnabled){
                StatManager.getInstance().statUserAction("BWPSADR10");
                final PopupDialog popup = new PopupDialog(windowParam.getContainer());
                // The file-manager item is added only when not opened from a folder, so folder
                // launches show only the open-in-browser item.
                if(!isFromFolder){
                    popup.addItem(0, ResourceUtils.getString(R.string.openFileManager),new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            openFileWindow();
                            StatManager.getInstance().statUserAction("BWPSADR12");
                            popup.dismiss();
                        }
                    });
                    StatManager.getInstance().statUserAction("BWPSADR11");
                }
                popup.addItem(0, ResourceUtils.getString(R.string.openInBrowser),new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // close the light window activity if it is the current one
                        Activity activity = ActivityHandler.getInstance().getRecordActivity();
                        if(activity instanceof LightBrowserWindow){
                            activity.finish();
                        }
                        StatManager.getInstance().statUserAction("BWPSADR14");
                        // The current page URL is mapped through the domain rules, and the rule's
                        // target URL is opened in the main browser, not the page itself.
                        String url = urlMatcher.getTargetUrl(webWindow.getUrl());
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(
                                new  WindowRequest(url).setWindowType(1).setOpenType((byte) 0));
                        popup.dismiss();
                    }
                });
                StatManager.getInstance().statUserAction("BWPSADR13");
                
                LightWindowStyle style = new LightWindowStyle();
                // The popup is anchored at the screen's right edge, vertically just below the
                // title bar. For example, a 48 px title bar, an 8 px menu offset and a 24 px host
                // window offset give y = 48 - 8 + 24 = 64.
                int y = style.getTitleBarHeight() - ResourceUtils.getDimensionPixelSize(R.dimen.menuOffsetY);
                if(QBUIAppEngine.getInstance().getHostStatusProvider() != null){
                    y += QBUIAppEngine.getInstance().getHostStatusProvider().getWindowOffset().y;
                }
                LogUtils.d("DynamicLightWindow","get y :" + y);
                popup.setMenuWidth(200);
                popup.setShowPoint(new Point(ScreenUtils.getScreenWidth(),y));
                popup.show();
            }
            else {
                // Reached once handleMessage has found no target URL for the page.
                openFileWindow();
            }
            
        }else if(v == window.getLeftButton()){
            windowParam.closeWindow();
        }
        
    }
    
    /**
     * Does nothing if a "function/file" window already exists, so repeated clicks do not stack
     * file windows. It also returns silently when either factory service is unavailable.
     */
    private void openFileWindow(){
        if (!ActivityHandler.getInstance().hasFunctionWindow("function/file")) {
            IFileManagerOpenParamFactory fmFactory = QBContext.getInstance().getService(IFileManagerOpenParamFactory.class);
            IFilePageParamFactory pageFactory = QBContext.getInstance().getService(IFilePageParamFactory.class);
            // The two page params are made read-only, with no search bar or bottom bar, and are
            // listed with the type-6 page first, then the type-5 page.
            if(fmFactory == null || pageFactory == null){
                return;
            }
            FilePageParam locParam = pageFactory.createPageParam(5, null);
            locParam.editable = false;
            locParam.showSearchBar = false;
            locParam.showBottomBar = false;
            FilePageParam storageParam = pageFactory.createPageParam(6, null);
            storageParam.editable = false;
            storageParam.showSearchBar = false;
            storageParam.showBottomBar = false;
            ArrayList<FilePageParam> fList = new ArrayList<FilePageParam>();
            fList.add(storageParam);
            fList.add(locParam);
            Bundle extraBundle = fmFactory.createOpenBundle(fList, false, 0, -1);
            // The "createPrevPages" flag is added to the factory-made bundle before the request is
            // sent as a new window with request type 2.
            extraBundle.putBoolean("createPrevPages", true);
            WindowRequest fileRequest = new WindowRequest("function/file").setRequestType(2)
                    .setExtras(extraBundle).setNewWindow(true);
            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(fileRequest);
        }
    }

    /**
     * Assumes createView has already run, since the handler is used without a null check. The
     * intent must also carry extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d("DynamicLightWindow", "onNewIntent DynamicWindow");
        Bundle bundle = intent.getExtras();
        isFromFolder = bundle.getBoolean("IS_FROM_FOLDER", false);
        if(isFromFolder){
            if(toolbar != null){
                toolbar.setVisibility(View.GONE);
            }
            // Re-running the page-finished logic recalculates the right button under the new
            // folder flag, and may hide it.
            handler.sendEmptyMessage(100);
        }
        if(webWindow != null){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webWindow.getLayoutParams();
            // Keeps the bottom margin in step with the toolbar: 0 when opened from a folder,
            // otherwise the toolbar space.
            params.bottomMargin = isFromFolder? 0 : ResourceUtils.getDimensionPixelSize(R.dimen.bottomToolbarSpace);
            webWindow.setLayoutParams(params);
        }
    }

    /**
     * Drops any pending message 100, so that handleMessage does not update views after the
     * activity is gone.
     */
    @Override
    public void onActivityDestroy() {
        if(handler != null){
            handler.removeMessages(100);
        }
    }

    @Override
    public void onActivityResume() {
        LogUtils.d("DynamicLightWindow", "onActivityResume DynamicWindow");
    }

    @Override
    public void onActivityPause() {
        LogUtils.d("DynamicLightWindow", "onActivityPause DynamicWindow");
    }

    @Override
    public void onActivityRestart() {
        
    }

    /**
     * Runs on the handler's looper after each page load. It makes the toolbar button clickable and
     * picks the right-button icon from whether the current URL has a rule target.
     */
    @Override
    public boolean handleMessage(Message arg0) {
        if(arg0.what == 100){
            if(toolbar != null){
                toolbar.setButtonClickable(true);
            }
            int rightDrawbleId = R.drawable.menuIcon;
            String url = urlMatcher.getTargetUrl(webWindow.getUrl());
            // With no target URL, the button switches to the file icon and the menu is turned off
            // for the rest of this window's life.
            if(TextUtils.isEmpty(url)){
                rightDrawbleId = R.drawable.fileIcon;
                menuEnabled = false;
            }
            QBImageView btn = (QBImageView)this.window.getRightButton();
            // With the menu off inside a folder launch, the button would only reopen the file view
            // the user came from, so it is hidden.
            if(!menuEnabled && isFromFolder){
                window.setRightButtonVisible(false);
            }
            else{
                btn.setImageNormalPressIntIds(rightDrawbleId, 0, windowInfo.getIconColor());
                window.setRightButtonVisible(true);
            }
        }
        // Returning false means the message is not marked as handled by this callback.
        return false;
    }

}
