/*
 * Shows a web page in a WebViewProxy under a progress bar, loading the constructor's URL once when
 * the web view is first created. Page and progress callbacks drive a PageProgressState that the
 * bar is bound to. Navigation is split by time: http and https loads within one second of web view
 * creation stay in this view, and everything else is posted as message 3 to a main-looper handler
 * that opens it through the framework delegate. Load errors post message 1, which marks the frame
 * timed out and schedules a further delayed message.
 */
package com.tencent.mtt.portal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.webview.WebChromeClientProxy;
import com.tencent.mtt.base.webview.WebSettingsProxy;
import com.tencent.mtt.base.webview.WebViewClientProxy;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.ui.page.progress.PageProgressBar;
import com.tencent.mtt.browser.ui.page.progress.PageProgressState;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * @describe 普通网页，不带定制
 */
public class RnWebPageFrame extends FrameLayout  {
    public WebViewProxy webView;

    /**
     * Base delay in milliseconds; the error path waits a tenth of it, which is 2000 ms.
     */
    final int TIMEOUT_MS = 20000;
    boolean pageReady = false;
    private boolean firstLoad = true;
    MessageHandler messageHandler;
    PageProgressBar topBar = null;
    /**
     * Bound to topBar in the constructor, so each setState call below updates the bar.
     */
    PageProgressState loadState = new PageProgressState();
    boolean timedOut = false;
    private String url = "";
    private Context context;


    public RnWebPageFrame(Context context,String url){
        super(context);
        // The handler is created before initWebView, whose callbacks post to it.
        messageHandler = new MessageHandler();
        this.context = context;
        this.url = url;
        topBar = new PageProgressBar(context);
        int topbarHeight = topBar.getBarHeight();
        LayoutParams topbarParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,topbarHeight);
        topbarParam.gravity = Gravity.TOP | Gravity.LEFT;
        topBar.setLayoutParams(topbarParam);
        // The bar is added first, and the web view is later inserted at index 0, so the bar is
        // drawn above it.
        this.addView(topBar);
        topBar.bindState(loadState);
        initWebView();
        LogUtils.d("riceWeb","QQMarketWebViewFrame init");
    }

    private void initWebView() {
        LogUtils.d("riceWeb","doInitWebkit");
        // State 0 is set before the view exists and again on every page start.
        loadState.setState((byte) 0);
        LayoutParams frameParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The block below runs only once; later calls do nothing while webView is set.
        if (webView == null) {
            webView = new WebViewProxy(this.context);
            webView.addDefaultJavaScriptInterface();

            // Uses a black background with the default skin and white with any other skin.
            webView.getView().setBackgroundColor(SkinManager.getInstance().isDefaultSkin() ? Color.BLACK : Color.WHITE);
            webView.setWebViewClient(new WebViewClientProxy(){
                @Override
                public void onPageFinished(WebViewProxy webView, String url) {
                    LogUtils.d("riceWeb","onPageFinished");
                    loadState.setState((byte) 1);
                    super.onPageFinished(webView, url);
                }

                @Override
                public void onPageStarted(WebViewProxy webView, String url, Bitmap favicon) {
                    LogUtils.d("riceWeb","onPageStarted");
                    loadState.setState((byte) 0);
                    super.onPageStarted(webView, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url) {
                    boolean handle = false;
                    LogUtils.d("riceWeb","shouldOverrideUrlLoading");
                    // startTime is set when the web view is created, so only loads within its
                    // first second qualify. For example, an https URL 400 ms after creation stays
                    // in the view and returns false. The same URL 3 s later, or a non-http scheme
                    // at any time, returns true and is opened by the framework instead.
                    boolean webAndFast = (System.currentTimeMillis() - startTime < 1000);
                    if ((UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)) && webAndFast) {
                        handle = false;
                    }else{
                        handle = true;
                        // 3: 交给框架打开该URL
                        Message msg = messageHandler.obtainMessage(3);
                        msg.obj = url;
                        msg.sendToTarget();
                    }
                    return handle;
                }

                @Override
                public void onReceivedError(WebViewProxy webView, int errorCode, String s, String s1) {
                    super.onReceivedError(webView, errorCode, s, s1);
                    LogUtils.d("RNWebPage","onReceivedError");
                    LogUtils.d("RNWebPage","onReceivedError MSG_ON_ERROR");
                    // A pending error message is removed first, so a burst of errors leaves only
                    // one queued.
                    messageHandler.removeMessages(1);
                    messageHandler.sendEmptyMessage(1);
                }
            });
            webView.setQQBrowserClient(null);
            webView.setWebChromeClient(new WebChromeClientProxy() {
                @Override
                public void onProgressChanged(WebViewProxy webView, int newProgress) {
                    // A progress of -1 while the state is still 0 moves the state to 2. A progress
                    // of 100 or more moves it to 1, as onPageFinished also does.
                    if (null != loadState && -1 == newProgress  // 用来模拟开始加载页面
                            && loadState.getState() == 0) {
                        LogUtils.d("progress", "BasePageFrame.onProgressChanges() for commit load");
                        loadState.setState((byte) 2);
                    }
                    else if (newProgress >= 100) {
                        loadState.setState((byte) 1);
                    }
                    super.onProgressChanged(webView, newProgress);
                }
            });
            webView.mCanHorizontalScroll = true;
            this.addView(webView,0,frameParam);
            webView.getView().setFocusableInTouchMode(true);
            // startTime marks the start of the one-second window used by shouldOverrideUrlLoading.
            // firstLoad ensures the constructor's URL is loaded only on the first creation.
            startTime = System.currentTimeMillis();
            if (firstLoad){
                webView.loadUrl(url);
                firstLoad = false;
            }
        }
    }

    /**
     * Although it is declared here, its initialiser runs before the constructor body, so the value
     * set in initWebView is kept.
     */
    protected long startTime = 0;

    public void applyImageLoadSettings() {
        if (webView != null) {
            WebSettingsProxy ws = webView.getSettings();
            IImgLoadService imgLoadService = QBContext.getInstance().getService(IImgLoadService.class);
            // Settings are applied only when the image load service is available; otherwise the
            // web view keeps its current options.
            if(imgLoadService != null){
                ws.setImageLoadOption(imgLoadService.getImageLoadOption());
                ws.setImageDisplayOption(imgLoadService.getImageDisplayOption());
            }
        }
    }

    private class MessageHandler extends Handler{
        public MessageHandler(){
            // Uses the main looper, so framework loads and state changes run on the UI thread
            // whichever thread posted them.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                // 页面加载出错
                case 1:
                    // Acts only before the page is ready: it sets timedOut and posts message 2
                    // after TIMEOUT_MS/10, which is 2000 ms.
                    if (!pageReady) {
                        timedOut = true;
                        sendEmptyMessageDelayed(2, TIMEOUT_MS/10);
                    }
                    break;
                // 打开URL
                case 3:
                    // The URL is opened as a framework load with load type 0 and open type 1; a
                    // non-string obj is ignored.
                    if(msg.obj instanceof String){
                        String url = (String) msg.obj;
                        QBContext.getInstance().getService(IFrameworkDelegate.class)
                                .doLoad((new WindowRequest(url)).setLoadType((byte) 0).setOpenType(1));
                    }
                    break;
            }
        }

    }

    public void updateContent(){
        if (webView != null){
            // The view is reactivated before the script URL is loaded, so the page's update
            // function runs in an active view.
            webView.active();
            webView.loadUrl("javascript:update();");
        }
    }


    public void deactivate() {
        LogUtils.d("RNWebPage","deactive");
        if (webView != null) {
            webView.deactive();
        }
    }

    public void switchSkin() {
        if (webView != null) {
            webView.switchSkin();
        }
    }

    public void reload(){
        if (webView != null) {
            webView.reload();
        }
    }

}
