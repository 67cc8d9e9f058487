/*
 * Adjusts toolbar visibility and acts as the browser framework's central message hub: it creates a
 * Handler on the main looper whose callback is this object, queues numbered framework messages
 * through handleMttMessage, and carries them out later in handleMessage against page frames,
 * services and dialogs. handleMttMessage filters and de-duplicates some IDs before sendMttMessage
 * posts them. mMsgHandler is the shared state: most posting paths drop their work until
 * initAppEngineHandler or getAppEngineHandler has created it. WindowRequest loads pass through
 * doLoad to handleDoLoadUrl, which picks between function windows, frame activities, direct
 * activity starts, a queued in-process load and an external intent. initUIEngine wires the UI
 * engine once with image, resource, activity, clipboard and host-status adapters.
 */
package com.tencent.mtt.businesscenter.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QSize;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.controller.ActivityDialogController;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.MttFunctionActivityForPad;
import com.tencent.mtt.base.nativeframework.ListenerHub;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.resource.ResourceImpl;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.ClipboardAdapter;
import com.tencent.mtt.base.ui.HostStatusProvider;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.MemoryConfig;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewClientHost;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.BrowserFragmentController;
import com.tencent.mtt.browser.dialog.FrameworkDialog;
import com.tencent.mtt.browser.engine.selection.SelectionListener;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.setting.manager.SkinChangeNotifier;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.WindowUtils;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.browser.window.templayer.TempLayerPage;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.window.BrowserFragmentImp;
import com.tencent.mtt.external.reader.facade.IMttTiffCheckLazyLoadService;
import com.tencent.mtt.external.setting.facade.IFontSizeService;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.lightwindow.framwork.FrameBusiness;
import com.tencent.mtt.lightwindow.framwork.LightBrowserWindow;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ImageCodec;
import com.tencent.mtt.uifw2.base.resource.ImageCodecProvider;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;
import com.tencent.mtt.webviewextension.JsBridgeInvoker;
import com.tencent.mtt.webviewextension.WebViewEventListener;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.libwebp;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * Implements Handler.Callback so the same object both enqueues messages on mMsgHandler and handles
 * them when the main looper delivers them.
 */
public class FrameworkDelegate implements Handler.Callback, AppBroadcastObserver, IFrameworkDelegate {
    public static final String TAG = "FrameworkDelegate";

    /**
     * Holds the pending delayed memory-check task, so doMemoryCheck can remove the previous one
     * from TaskRunner before posting a new one; through this field only one check is pending at a
     * time.
     */
    private Runnable mRunableMemCheckS1 = null;

    /**
     * Set when doExitAppManually starts shutdown; from then on handleMttMessage drops message 131
     * instead of queuing it. No code in this class sets it back to false.
     */
    private boolean mIsBackForExit = false;

    /** 处理UI线程自定义消息的handler */
    Handler mMsgHandler;

    /**
     * Created on the first getImageCodec call from the provider handed to the UI engine, then
     * returned on every later call.
     */
    private ImageCodec mImageCodec = null;

    public FrameworkDelegate() {

    }

    /**
     * Does nothing unless a BrowserWindowManager instance and its browser window both exist.
     * Showing always calls showToolbar. Hiding with needMoveUp hides the toolbar unless the active
     * page is a NativePage reporting coverToolbar, and hiding without needMoveUp calls
     * showToolbar.
     */
    @Override
    public void setToolbarVisibilityIfInit(boolean isShow, boolean doAnimation, boolean needMoveUp, boolean isForce) {
        if (BrowserWindowManager.hasInstances() && BrowserWindowManager.getInstance().getBrowserWindow() != null) {
            // Below API 11 the animation flag is forced off.
            if (ScreenUtils.getSdkVersion() < 11) {
                doAnimation = false;
            }

            if (isShow) {
                BrowserWindowManager.getInstance().showToolbar();
                // Only a non-forced show brings the current frame to the front, while the hide
                // branch below does it whatever isForce is. The cast assumes the current PageFrame
                // is a NewPageFrame; any other type throws ClassCastException.
                if (!isForce) {
                    PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
                    if (frame != null) {
                        ((NewPageFrame) frame).bringToFront();
                    }
                }
            } else {
                if (needMoveUp) {
                    WebPage webView = BrowserWindowManager.getActiveWebView();
                    // A NativePage that covers the toolbar keeps it shown; any other page,
                    // including a null active page (which fails the instanceof test), lets the
                    // toolbar hide.
                    if (!(webView instanceof NativePage) || !((NativePage) webView).coverToolbar()) {
                        BrowserWindowManager.getInstance().hideToolbar();
                    }
                } else {
                    BrowserWindowManager.getInstance().showToolbar();
                }
                PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
                if (frame != null) {
                    ((NewPageFrame) frame).bringToFront();
                }
            }
            // Runs after the toolbar change so the home page padding and the notify bar are
            // recomputed against the new toolbar state.
            resetCurrentWebviewPadding(isForce);

            QBContext.getInstance().getService(INotify.class).refreshNotifyBar(false);
        }
    }

    /**
     * Only IHomePage pages are changed: their content view gets bottom padding equal to the
     * toolbar height while the toolbar is shown, else zero. Branch order matters, since a page
     * that is both a NativePage and an IHomePage matches the first branch and keeps its padding.
     */
    private void resetCurrentWebviewPadding(boolean unused) {
        WebPage webView = BrowserWindowManager.getInstance().getCurrentWebView();
        if (webView instanceof NativePage) {
            NativePage page = (NativePage) webView;
        } else if (webView instanceof IHomePage) {
            View v = ((IHomePage) webView).getContentView();
            if (WindowUtils.isToolbarShown()) {
                v.setPadding(0, 0, 0, WindowUtils.getToolbarHeight());
            } else {
                v.setPadding(0, 0, 0, 0);
            }
        } else if (webView instanceof TempLayerPage) {

        }
    }

    @Override
    public boolean isToolbarVisible() {
        // Reports false; the host-status adapter in initUIEngine asks the IFrameworkDelegate
        // service for this value, so the UI engine sees false whenever that service resolves to
        // this class.
        return false;
    }

    @Override
    public void setToolbarVisibility(int isShow) {

    }

    public void doToolbarMoveUpAnimationWhenNeed() {

    }

    public void doToolbarMovedownAnimationWhenNeed() {

    }

    /**
     * Uses the browser window height once the window exists. Before that it estimates screen
     * height minus status bar height, e.g. a 1920 px screen with a 60 px status bar gives 1860.
     */
    @Override
    public int getCanvasHeight() {
        int ret = 0;
        if (BrowserWindowManager.getInstance().getBrowserWindow() == null) {
            ret = ScreenUtils.getScreenHeight() - BaseSettings.getInstance().getStatusBarHeight();
        } else {
            ret = BrowserWindowManager.getInstance().getBrowserWindow().getHeight();
        }
        return ret;
    }

    /**
     * Stops only the current page frame; with no frame it does nothing.
     */
    public void stopWebView() {
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null) {
            frame.stop();
        }
    }

    @Override
    public void showMenu(boolean isFromQB) {
        doMenu(isFromQB);
    }

    @Override
    public void showMultiWnd(Object data) {
    }

    /**
     * Binding the handler to the main looper with this object as callback makes handleMessage run
     * on the UI thread whatever thread posts. A second call keeps the first handler.
     */
    @Override
    public void initAppEngineHandler() {
        if (mMsgHandler == null) {
            mMsgHandler = new Handler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Same lazy creation as initAppEngineHandler, so callers get a working handler even if init
     * was never called; afterwards isAppEngineHandlerInit returns true.
     */
    @Override
    public Handler getAppEngineHandler() {
        if (mMsgHandler == null) {
            mMsgHandler = new Handler(Looper.getMainLooper(), this);
        }
        return mMsgHandler;
    }

    /**
     * Lets handleDoLoadUrl decide whether the queued in-process load route can be used.
     */
    public boolean isAppEngineHandlerInit() {
        return mMsgHandler != null;
    }

    /**
     * Entry point for posting framework messages; every message is dropped until the handler
     * exists. Per-ID rules run first: 4 resets the boot start level and is then queued, 57 and 251
     * remove queued copies so only the newest stays, 115 may get a fixed delay, 131 is dropped
     * once exit has begun, and 233 never enters the queue. All other IDs are queued unchanged with
     * the caller's delay.
     */
    @Override
    public void handleMttMessage(int msgID, int param1, int param2, Object obj, long delay) {
        if (mMsgHandler != null) {
            switch (msgID) {
                case 4:
                    QBContext.getInstance().getService(IBootService.class).resetStartLevel();
                    break;
                case 5:
                case 6:
                    break;
                // 这类消息UI线程只保持最新的一个，把以前的消息都删除
                case 57:
                    removeMsgs(57);
                    break;
                case 115:
                    if (ScreenUtils.sNeedMenuDelay) {
                        // Replaces rather than adds to the caller's delay: a request made with
                        // delay 500 is still posted at 100 ms when sNeedMenuDelay is set.
                        delay = 100L;
                    }
                    break;
                case 131:
                    if (mIsBackForExit) {
                        return;
                    }
                    break;
                // 内存检查不走消息队列，直接执行
                case 233:
                    // Returns without queuing 233; the task started by doMemoryCheck posts 233
                    // itself, and only when memory use is over the threshold.
                    doMemoryCheck();
                    return;
                case 251:
                    removeMsgs(251);
                    break;
                case 302:
                    break;
                case 303:
                    break;
                default:
                    break;
            }
            // Runs on the caller's thread but only enqueues; the actual work happens later in
            // handleMessage on the main looper.
            sendMttMessage(msgID, param1, param2, obj, delay);
        }
    }

    /**
     * Sets mIsBackForExit before shutdown so message 131 posted during shutdown is dropped, then
     * records shut source 1 and asks the boot service to shut down.
     */
    @Override
    public void doExitAppManually() {
        LogUtils.d("performance test", "doExitApp start");
        mIsBackForExit = true;
        QBContext.getInstance().getService(IBootService.class).setShutSource(1);
        QBContext.getInstance().getService(IBootService.class).shutDown();
        LogUtils.d("performance test", "doExitApp end");
    }

    /**
     * Sets shut type 1 before the exit path so the value is in place when shutDown runs; the rest
     * matches a manual exit, including dropping later 131 messages.
     */
    @Override
    public void doRestartApp() {
        QBContext.getInstance().getService(IBootService.class).setShutType(1);
        doExitAppManually();
    }

    /**
     * Kills on a separate named thread, so a positive delay sleeps there instead of blocking the
     * caller; zero or a negative delay kills at once. An interrupt during the sleep is printed and
     * the kill goes ahead early. If creating or starting the thread throws, the process is killed
     * straight away on the calling thread.
     */
    @Override
    public void doKillProcess(final long delayMillis) {
        try {
            Thread t = new Thread("kill_process") {
                @Override
                public void run() {
                    if (delayMillis > 0) {
                        LogUtils.d(TAG, "doKillProcess delay: " + delayMillis);
                        try {
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtils.d(TAG, ">>> doKillProcess...");
                    ActivityUtils.killProcess();
                }
            };
            t.start();
        } catch (Throwable t) {
            t.printStackTrace();

            ActivityUtils.killProcess();
        }
    }

    @Override
    public void doHandleQBLogCmd() {
        // Nothing happens when no log manager exists or it reports busy.
        if (BrowserFeatureHolder.getLogManager() == null || BrowserFeatureHolder.getLogManager().isBusy()) {
            return;
        }

        // With logging off, a dialog asks whether to turn it on. With logging on, the else branch
        // turns logging off, dumps the current frame's display tree and then flushes the log, in
        // that order.
        if (!BrowserFeatureHolder.getLogManager().isLogEnabled()) {
            DialogBuilder db = new DialogBuilder();
            db.setPositiveButton(ResourceUtils.getString(R.string.qb_hdmenu_txt), 1);
            db.setNegativeButton(ResourceUtils.getString(R.string.alert_dialog_cancel), 3);
            final AlertDialog2 dlg = db.create();
            dlg.setMessage("打开日志系统？", ResourceUtils.getColor(R.color.dialog_msg_fg),
                    ResourceUtils.getDimensionPixelSize(R.dimen.public_desc_text_size));

            // Clicks are matched by view id: 100 enables logging and 101 disables it, both
            // dismissing the dialog; any other id leaves the dialog open.
            dlg.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 100:
                            BrowserFeatureHolder.getLogManager().setLogEnable(true);
                            dlg.dismiss();
                            break;
                        case 101:
                            BrowserFeatureHolder.getLogManager().setLogEnable(false);
                            dlg.dismiss();
                            break;
                        default:
                            break;
                    }
                }

            });
            dlg.show();
        } else {
            BrowserFeatureHolder.getLogManager().setLogEnable(false);
            PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
            if (pageFrame != null) {
                pageFrame.dumpDisplayTree();
            }
            BrowserFeatureHolder.getLogManager().flushLog();
        }
    }

    /**
     * Acts only once the window manager's listener is set, and then makes sure a current page
     * exists by creating an empty one when there is none; message 55 also lands here.
     */
    @Override
    public void checkPageFrame() {
        LogUtils.d("performance test", "AppEngine checkPageFrame, begin");
        BrowserWindowManager bwm = BrowserWindowManager.getInstance();
        if (bwm.listener != null) {
            if (bwm.getCurrentPage() == null) {
                bwm.createEmptyPage();
            }
            LogUtils.d("performance test", "AppEngine checkPageFrame, end");
        }
    }

    /**
     * 退出QB
     */
    @Override
    public boolean isQuiting() {
        // Treats the lack of a recorded activity as quitting; any recorded activity means not
        // quitting.
        return ActivityHandler.getInstance().getRecordActivity() == null;
    }

    /**
     * Opens the browser window's action menu, passing on whether the request came from a message;
     * without a browser window nothing happens. showMenu, message 118 (false) and message 133
     * (true) come here.
     */
    void doMenu(boolean fromMsg) {
        if (BrowserWindowManager.getInstance().getBrowserWindow() != null) {
            LogUtils.d("TMYMENU", "doMenu");
            BrowserWindowManager.getInstance().getBrowserWindow().showActionMenu(fromMsg);
        }
    }

    /**
     * The whole setup runs only while the UI engine has no application context, and setting that
     * context is its first step, so a second call skips everything. The adapters installed below
     * look up ActivityHandler, the services and BrowserWindowManager each time they are called,
     * not at setup time.
     */
    public void initUIEngine() {
        if (QBUIAppEngine.getInstance().getApplicationContext() == null) {
            // The provider builds its codec lazily and caches it in mImageCodec: WebP decoding
            // goes to libwebp with the app context, and blurring to libblur.
            QBUIAppEngine.getInstance().setApplicationContext(ContextHolder.getAppContext(), new ImageCodecProvider() {
                @Override
                public ImageCodec getImageCodec() {
                    if (mImageCodec == null) {
                        mImageCodec = new ImageCodec() {
                            @Override
                            public int[] decodeWebp(byte[] data, int[] maxWidthHeight, int[] size) {
                                return libwebp.getInstance(ContextHolder.getAppContext()).decodeBase(data, maxWidthHeight, size);
                            }

                            @Override
                            public void blurBitmap(Bitmap bitmap, int percentage) {
                                libblur.getInstance().blur(bitmap, percentage);
                            }

                        };
                    }
                    return mImageCodec;
                }
            });

            // Toast widgets use this drawable as background from here on.
            ToastWidget.sBackgroundResId = R.drawable.toast_bg;

            QBUIAppEngine.setResourceImpls(new ResourceImpl(true), new ResourceImpl(false));

            QBUIAppEngine.getInstance().setActivityHandlerAdapter(new QBUIAppEngine.ActivityHandlerAdapter() {
                @Override
                public Activity getCurrentActivity() {
                    return ActivityHandler.getInstance().getCurrentActivity();
                }

                @Override
                public Activity getRecordActivity() {
                    return ActivityHandler.getInstance().getRecordActivity();
                }

                @Override
                public ActivityDialogController getRecordController(Activity a) {
                    return ActivityHandler.getInstance().getRecordController(a);
                }

                @Override
                public void onShutdown(int shutdownType) {
                    // Engine shutdown of any type destroys the browser window manager;
                    // shutdownType is not read.
                    BrowserWindowManager.getInstance().destroy();
                }
            });

            QBUIAppEngine.getInstance().setTiffCheckInterface(QBContext.getInstance().getService(IMttTiffCheckLazyLoadService.class));

            // mSkinChangeListener is a field initializer, so it is already set by the time this
            // runs.
            SkinChangeNotifier.getInstance().addSkinChangeListener(mSkinChangeListener);

            // Each clipboard call looks up the IClipboardManager service again rather than keeping
            // a reference.
            QBUIAppEngine.getInstance().setClipboardManager(new ClipboardAdapter() {
                @Override
                public void setText(String str) {
                    QBContext.getInstance().getService(IClipboardManager.class).setText(str);
                }

                @Override
                public String getText() {
                    return QBContext.getInstance().getService(IClipboardManager.class).getText();
                }

                @Override
                public String getLatestText() {
                    return QBContext.getInstance().getService(IClipboardManager.class).getLatestText();
                }

                @Override
                public boolean hasText() {
                    return QBContext.getInstance().getService(IClipboardManager.class).hasText();
                }

                @Override
                public boolean isTextUpdated() {
                    return QBContext.getInstance().getService(IClipboardManager.class).isTextUpdated();
                }

                @Override
                public void resetTextUpdated() {
                    QBContext.getInstance().getService(IClipboardManager.class).resetTextUpdated();
                }

            });

            QBUIAppEngine.getInstance().setHostStatusProvider(new HostStatusProvider() {
                @Override
                public Point getWindowLocation() {
                    // Stays at (0,0) when there is no browser window or the lookup throws;
                    // otherwise holds the window's on-screen top-left corner.
                    Point p = new Point();

                    try {
                        BrowserWindow window = BrowserWindowManager.getInstance().getBrowserWindow();
                        if (window != null) {
                            int[] outLocation = new int[2];
                            window.getLocationOnScreen(outLocation);
                            p.x = outLocation[0];
                            p.y = outLocation[1];
                        }
                    } catch (Exception e) {
                    }
                    return p;
                }

                @Override
                public QSize getWindowSize() {
                    // Unlike getWindowLocation, this returns null rather than a zero size when
                    // there is no window or the lookup throws, so callers have to handle null.
                    QSize qSize = null;
                    try {
                        BrowserWindow window = BrowserWindowManager.getInstance().getBrowserWindow();
                        if (window != null) {
                            qSize = new QSize();
                            qSize.mWidth = window.getWidth();
                            qSize.mHeight = window.getHeight();
                        } else {
                            qSize = null;
                        }
                    } catch (Exception e) {
                    }
                    return qSize;
                }

                @Override
                public boolean shouldDrawStatusBar() {
                    FullScreenManager.getInstance();
                    // The answer comes from the static shouldDrawStatusBar called with a null
                    // Window; the result of getInstance above is not used.
                    return FullScreenManager.shouldDrawStatusBar((Window) null);
                }

                @Override
                public boolean isToolbarVisible() {
                    // Resolves the delegate through the service registry instead of using this
                    // instance directly.
                    return QBContext.getInstance().getService(IFrameworkDelegate.class).isToolbarVisible();
                }

                @Override
                public boolean isInputMethodShowing() {
                    return QBContext.getInstance().getService(IInputMethodStatusMonitor.class).isInputMethodShowing();
                }

                @Override
                public int getToolbarHeight() {
                    return WindowUtils.getToolbarHeight();
                }

                @Override
                public void showDialog(FrameworkDialog dialog) {
                    // Both dialog calls are ignored unless a manager instance and its browser
                    // window exist; showing first dismisses the window's popups and then sets the
                    // dialog.
                    if (BrowserWindowManager.hasInstances() && BrowserWindowManager.getInstance().getBrowserWindow() != null) {
                        BrowserWindowManager.getInstance().getBrowserWindow().dismissPopups();
                        BrowserWindowManager.getInstance().getBrowserWindow().setDialog(dialog);
                    }
                }

                @Override
                public void dismissDialog(FrameworkDialog dialog) {
                    if (BrowserWindowManager.hasInstances() && BrowserWindowManager.getInstance().getBrowserWindow() != null) {
                        // Clears the window's dialog whatever dialog is passed; the argument is
                        // not compared with the one currently set.
                        BrowserWindowManager.getInstance().getBrowserWindow().setDialog((FrameworkDialog) null);
                    }
                }
            });
        }

    }


    /**
     * Gives the floating view manager the key first, then the browser window; returns true as soon
     * as one consumes it, and false when neither does or there is no window.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (FloatViewManager.getInstance().onKeyUp(keyCode, event)) {
            // 处理了按键事件
            return true;
        }

        BrowserWindow window = BrowserWindowManager.getInstance().getBrowserWindow();
        if (window != null) {
            if (window.onKeyUp(keyCode, event)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Runs on the main looper for each message posted to mMsgHandler. Every listed ID returns
     * true, including those whose case does nothing, and only IDs without a case return false,
     * which lets the Handler fall back to its own handleMessage. Payload types are fixed per ID,
     * so a wrong msg.obj type throws ClassCastException.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;

        switch (msg.what) {
            // 执行窗口加载请求
            case 1:
                ((WindowRequest) msg.obj).performLoad();
                break;
            case 4:
                // msg.obj must be a boxed Byte; null or any other type fails the cast or the
                // unboxing.
                doHome((Byte) msg.obj);
                break;
            case 5:
                doBack(false);
                break;
            case 6:
                doForward();
                break;
            case 7:
                doRefresh();
                break;
            case 9:
            case 49:
            case 56:
                break;
            case 10:
                LogUtils.d(TAG, "MSG_FAVORITE_WIN");
                break;
            case 19: {
                LogUtils.d(TAG, "MSG_OPEN_PREREAD : ");
                // The preference is read once and applied to every page frame, so all frames get
                // the same prefetch setting.
                boolean isPreReadEnabled = UserSettingManager.getInstance().isPreReadEnabled();
                for (PageFrame frame : BrowserWindowManager.getInstance().getPageFrames()) {
                    frame.setEnablePrefetch(isPreReadEnabled);
                }
                break;
            }
            case 20: {
                int fontsize = msg.arg1;
                int readMode = msg.arg2;
                IFontSizeService fontSizeSetVert = QBContext.getInstance().getService(IFontSizeService.class);
                if (fontSizeSetVert != null) {
                    // msg.obj must be a non-null Boolean; arg1 carries the font size and arg2 the
                    // read mode.
                    fontSizeSetVert.changeFontSize(((Boolean) msg.obj).booleanValue(), fontsize, readMode);
                }
                break;
            }
            case 21: {
                // arg1 of 0 turns no-image mode on; any other value, e.g. 1, turns it off.
                boolean bNoImg = (msg.arg1) == 0;
                IImgLoadService imgLoadService = QBContext.getInstance().getService(IImgLoadService.class);
                if (imgLoadService != null) {
                    imgLoadService.setNoImageMode(bNoImg);
                }
                break;
            }
            case 22: {
                for (PageFrame frame : BrowserWindowManager.getInstance().getPageFrames()) {
                    // Turns underlines off on every frame whatever the message arguments are.
                    frame.setEnableUnderLine(false);
                }
                break;
            }
            case 38: {
                String text = (String) msg.obj;
                DialogBuilder db = new DialogBuilder();
                db.setPositiveButton(ResourceUtils.getString(R.string.common_confirm), 1);
                // Shows msg.obj as text in a dialog with one positive button given id 1.
                db.create().showText(text);
                break;
            }
            case 40: {
                String url = (String) msg.obj;
                try {
                    // Parses msg.obj as an intent URI. Clearing the component and, on API 15 and
                    // above, the selector stops the parsed URI from naming an exact target, so
                    // resolution goes through its action and data.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setComponent(null);
                    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }

                    Activity activity = ActivityHandler.getInstance().getRecordActivity();
                    // With no recorded activity the intent is dropped silently. A missing handler
                    // activity shows a long toast, and a malformed URI or a null payload only
                    // logs.
                    if (activity != null) {
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtils.d(TAG, "Not found specified activity - " + e);
                            MttToaster.show(R.string.uninstall_recommend_application, Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "Bad URL for " + url);
                }
                break;
            }
            case 51: {
                String url = (String) msg.obj;
                QBContext.getInstance().getService(IExternalDispatchServer.class).doHandleIntentUrl(url);
                break;
            }
            case 53:
                // Forwards arg1 as the what of a new message to the window manager's own
                // handleMessage; arg2 and obj are not passed on.
                BrowserWindowManager.getInstance().handleMessage(Message.obtain(null, msg.arg1));
                break;
            case 55:
                checkPageFrame();
                break;
            case 57: {
                // Only the newest share request arrives here, because handleMttMessage removes
                // queued 57 messages before posting a new one.
                if (QBContext.getInstance().getService(IShare.class) != null) {
                    QBContext.getInstance().getService(IShare.class).doShare(msg.obj);
                }
                break;
            }
            case 61: {
                // msg.obj is used as a raw ArrayList and passed with arg1 to the share service.
                ArrayList messages = (ArrayList) msg.obj;
                if (QBContext.getInstance().getService(IShare.class) != null) {
                    QBContext.getInstance().getService(IShare.class).openFSMessages(messages, msg.arg1);
                }
                break;
            }
            case 63: {
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    // Only bundles whose type is notifyInfo are handled; the try block turns a
                    // null or non-Bundle payload into a printed stack trace instead of a crash.
                    if ("notifyInfo".equals(bundle.getString("type"))
                            && QBContext.getInstance().getService(IShare.class) != null) {
                        QBContext.getInstance().getService(IShare.class).handleSharePageNotify(bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 115: {
                // The 100 ms delay chosen in handleMttMessage only changes when this runs; the
                // bundle is passed on as posted.
                Bundle bundle = (Bundle) msg.obj;
                doStartBarcodeScan(bundle);
                break;
            }
            case 116: {
                Intent intent = (Intent) msg.obj;
                String action = intent.getAction();

                if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                }
                break;
            }
            case 118:
                doMenu(false);
                break;
            case 130: {
                long time = System.currentTimeMillis();
                LogUtils.d("lowMemory", "MSG_ON_LOGMEMORY ++++++ before prune" + time);
                // Each frame gets true only when it is the current page. Memory usage is then
                // recorded on a background task, so the statistics call does not run on the UI
                // thread.
                for (PageFrame frame : BrowserWindowManager.getInstance().getPageFrames()) {
                    frame.onLowMemory(frame == BrowserWindowManager.getInstance().getCurrentPage());
                }

                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        QBContext.getInstance().getService(IMemoryUsageStatService.class).statMemoryUsage(0);
                    }
                });

                // The logged duration covers only the frame loop, since the statistics task runs
                // asynchronously.
                LogUtils.d("lowMemory", "MSG_ON_LOGMEMORY ----- after prune" + (System.currentTimeMillis() - time));
                break;
            }
            case 131: {
                LogUtils.d("lowMemory", "AppEngine::MSG_ON_TRIMMEMORY");
                final WebPage webPage = BrowserWindowManager.getInstance().getCurrentWebView();
                if (webPage != null) {
                    // arg1 carries the trim level, passed unchanged to the current page only.
                    webPage.onTrimMemory(msg.arg1);
                }
                break;
            }
            case 133:
                doMenu(true);
                break;
            case 233: {
                WebPage webPage = BrowserWindowManager.getInstance().getCurrentWebView();
                if (webPage != null) {
                    // handleMttMessage never queues 233; the runnable built in doMemoryCheck posts
                    // it when memory use is over the prune threshold.
                    webPage.pruneMemory();
                }
                break;
            }
            case 250: {
                doHandleQBLogCmd();
                break;
            }
            case 251: {
                // Also reached again when doNotifyRunBackGroudTask re-posts 251 while the splash
                // is showing.
                doNotifyRunBackGroudTask();
                break;
            }
            case 260: {
                int rgb = msg.arg1;
                int mMode = msg.arg2;
                // Saves the color and mode first, then resets the skin and recolors every frame
                // with the same arg1 value.
                PublicSettingManager2.getInstance().setInt("key_protect_eye_color", rgb);
                PublicSettingManager2.getInstance().setInt("key_protect_eye_index", mMode);
                SkinManager.getInstance().resetSkin(false);
                doChangeWebColor(rgb);
                break;
            }
            case 300: {
                // Same disable, dump and flush sequence as the logging-on branch of
                // doHandleQBLogCmd, run here without checking the manager for null or busy.
                BrowserFeatureHolder.getLogManager().setLogEnable(false);
                PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
                if (pageFrame != null) {
                    pageFrame.dumpDisplayTree();
                }
                BrowserFeatureHolder.getLogManager().flushLog();
                break;
            }
            case 301: {
                String logmsg = null;
                // Any non-String payload, including null, dumps the display tree with a null log
                // message.
                if (msg.obj instanceof String) {
                    logmsg = (String) msg.obj;
                }
                BrowserFeatureHolder.getLogManager().dumpDisplayTreeWithLog(logmsg);
                break;
            }
            case 998:
                LogUtils.d(TAG, "restart");
                QBContext.getInstance().getService(IBootService.class).restart();
                break;
            default: {
                // IDs without a case fall through to false.
                ret = false;
                break;
            }
        }

        return ret;
    }

    /**
     * 浏览器自定义消息发送
     */
    private void sendMttMessage(int what, int arg1, int arg2, Object obj, long delay) {
        // Callers have already checked mMsgHandler for null. obtainMessage takes a Message from
        // the pool, and a delay of 0 posts it at the current time.
        Message msg = mMsgHandler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;

        mMsgHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Message 5 always passes false, so handleMessage never asks for the double-key behaviour.
     */
    void doBack(boolean bDoublekey) {
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null) {
            frame.back(bDoublekey);
        }
    }

    // 首页button
    void doHome(byte switchhome) {
        // With no current frame an empty page is created instead, and the switch flag goes unused.
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null) {
            frame.home(switchhome);
        } else {
            // 没打开网页页面重建
            BrowserWindowManager.getInstance().createEmptyPage();
        }
    }

    void doForward() {
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null) {
            frame.forward();
        }
    }

    /**
     * Recolors every page frame, not only the current one.
     */
    void doChangeWebColor(int Color) {
        for (PageFrame frame : BrowserWindowManager.getInstance().getPageFrames()) {
            frame.doChangeWebColor(Color);
        }
    }

    void doRefresh() {
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null) {
            frame.refresh(false);
        }
    }

    /** 清除消息队列中重复的消息 */
    private void removeMsgs(int msg) {
        // Removes every queued message with that what, whatever its arguments or payload;
        // handleMttMessage then queues the fresh one.
        if (mMsgHandler != null) {
            mMsgHandler.removeMessages(msg);
        }
    }


    /**
     * Each call replaces any pending check: the previous runnable is removed from TaskRunner and a
     * new one posted with a 1000 ms delay, so a burst of requests yields one check 1000 ms after
     * the last. Nothing happens without a handler or a TaskRunner.
     */
    private void doMemoryCheck() {

        if (mMsgHandler != null) {
            TaskRunner taskRunner = TaskRunner.getInstance();
            if (taskRunner != null) {
                if (mRunableMemCheckS1 != null) {
                    taskRunner.removeTask(mRunableMemCheckS1);
                }
                // 运行S1任务
                mRunableMemCheckS1 = new Runnable() {
                    @Override
                    public void run() {
                        // 内存超过阈值时通知UI线程清理
                        if (IX5WebView.UtilitiesMem.getTotalPss() > MemoryConfig.getInstance().getPruneThreshold()) {
                            mMsgHandler.removeMessages(233);
                            mMsgHandler.sendMessage(mMsgHandler.obtainMessage(233));
                        }
                    }
                };

                taskRunner.postDelayed(mRunableMemCheckS1, 1000L);
            }
        }
    }

    private void doStartBarcodeScan(Bundle bundle) {
        QBContext.getInstance().getService(IExternalDispatchServer.class).doBarcodeScan(bundle);
    }

    private void doNotifyRunBackGroudTask() {
        LogUtils.d(TAG, "notifyRunBackGroudTask");

        // While the splash is showing, 251 is re-posted 5000 ms later, replacing any queued copy,
        // so the check repeats every 5 s until the splash is gone; then background tasks run and
        // the runbackgound event is emitted.
        if (QBContext.getInstance().getService(IBootService.class).isSplashShowing()) {

            Handler handler = getAppEngineHandler();
            handler.removeMessages(251);
            handler.sendEmptyMessageDelayed(251, 5000L);
        } else {
            TaskScheduler.getInstance().runBackgroundTasks();
            EventEmiter.getDefault().emit(new EventMessage("browser.business.task.runbackgound"));
        }
    }

    /**
     * 接受全局的广播消息,如果有关注的广播消息,在这里注册
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        // Screen-off sets main state 1 on the boot service, and package added or removed triggers
        // an installed-app check. An intent with a null action passes the first test as false and
        // then throws NullPointerException in the package checks.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // 屏幕关
            QBContext.getInstance().getService(IBootService.class).setMainState(1);

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 检测新安装的APK
            BrowserFeatureHolder.getAppMonitor().checkInstalledApps();
        }

    }

    @Override
    public void doLoad(final WindowRequest request) {
        // On the main thread the load runs at once; otherwise it goes to the main-thread executor,
        // so handleDoLoadUrl always runs on the UI thread and the off-thread call returns before
        // the load happens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleDoLoadUrl(request);
        } else {
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                @Override
                public void run() {
                    handleDoLoadUrl(request);
                }
            });
        }
    }

    /**
     * Picks one route, checked in this order: loadType 2 opens a function window, loadType 1 opens
     * a frame activity, a non-null windowClass starts that activity, an in-process request is
     * queued as message 1, and anything else is sent as an external VIEW intent. A loadType 2
     * request with a windowClass still takes the function-window route, with windowClass as the
     * activity class.
     */
    private void handleDoLoadUrl(WindowRequest unit) {
        if (unit.loadType == 2) {
            // A negative requestCode means no result is wanted; 0 and above take the for-result
            // path with that code.
            if (unit.requestCode < 0) {
                startFunctionWindow(unit.url, unit.extras, unit.withAnimation, unit.windowClass);
            } else {
                startFunctWindowForResult(unit.url, unit.extras, unit.requestCode, unit.withAnimation, unit.windowClass);
            }
        } else if (unit.loadType == 1) {
            createFrame(
                    ActivityHandler.getInstance().getRecordActivity(),
                    unit.url,
                    unit.windowClass == null ? LightBrowserWindow.class : unit.windowClass,
                    unit.extras
            );
        } else if (unit.windowClass != null) {
            // The cast assumes the current page is a NewPageFrame; its stack is checked for
            // clearing before the new activity starts.
            NewPageFrame mPageFrame = (NewPageFrame) BrowserWindowManager.getInstance().getCurrentPage();
            if (mPageFrame != null) {
                mPageFrame.checkClearStack();
            }

            Intent in = new Intent(ContextHolder.getAppContext(), unit.windowClass);
            in.putExtra("url", unit.url);
            in.putExtra("extra", unit.extras);

            ActivityHandler.getInstance().startActivityWithAnim(R.anim.sc_left_out, in);
        }

        else if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext()) && isAppEngineHandlerInit()) {
            try {
                // 主界面不在前台时先把它拉起来
                if (!ActivityHandler.getInstance().hasForegroundMainActivity()
                        || !ActivityHandler.getInstance().isCurrentActivityOnTop()) {
                    Intent intent = ContextHolder.getAppContext().getPackageManager().getLaunchIntentForPackage(ContextHolder.getAppContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ContextHolder.getAppContext().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Handler handler = getAppEngineHandler();
            // Queued as message 1 instead of loaded directly, so performLoad runs in handleMessage
            // after the activity start above has been requested.
            Message msg = handler.obtainMessage(1);
            msg.obj = unit;
            handler.sendMessage(msg);
        } else {
            try {
                // NEW_TASK is needed because the start uses the application context, not an
                // activity. The intent is limited to a fixed package.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setPackage("com.tencent.xiafan");
                it.setData(Uri.parse(unit.url));

                // fromWhere and openType are written only when absent, so caller values win, and
                // the caller's extras bundle is changed in place; without extras neither value is
                // sent.
                if (unit.extras != null) {
                    if (!unit.extras.containsKey("fromWhere")) {
                        unit.extras.putByte("fromWhere", unit.fromWhere);
                    }

                    if (!unit.extras.containsKey("openType")) {
                        unit.extras.putInt("openType", unit.openType);
                    }

                    it.putExtras(unit.extras);
                }

                ContextHolder.getAppContext().startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showPageFontSizeDiallog(Activity activity) {
        PageFontSizeDialog m = new PageFontSizeDialog(activity);
        m.show();
    }

    @Override
    public IX5WebViewClientExtension createWebViewClientExtension(WebViewProxy view, WebViewClientHost nativeGroup, JsBridgeInvoker jsBridgeInvoker) {
        // enableLongClick only acts on extensions created here, since it checks for the
        // ExtensionClient type.
        return new ExtensionClient(view, nativeGroup, jsBridgeInvoker);
    }

    public void enableLongClick(boolean enable, IX5WebViewClientExtension extension, WebViewProxy proxy,
                                ListenerHub listernerHub) {
        // A null or non-ExtensionClient extension is ignored. Enabling installs a fresh handler
        // with style 1 on every call; disabling sets the handler to null.
        if (extension != null && extension instanceof ExtensionClient) {
            if (enable) {
                WebLongClickHandler handler = new WebLongClickHandler(proxy, 1, listernerHub);
                ((ExtensionClient) extension).setLongClickHandler(handler);
            } else {
                ((ExtensionClient) extension).setLongClickHandler(null);
            }
        }
    }

    public WebViewEventListener createDefaultLongClickHandler(WebViewProxy proxy, int style, LongClickListener longClickListener,
                                                              SelectionListener listener) {
        // Builds the handler with style 11 and attaches the selection listener before returning
        // it.
        WebLongClickHandler handler = new WebLongClickHandler(proxy, 11, longClickListener);
        handler.setSelectionListener(listener);
        return handler;
    }

    @Override
    public BrowserFragmentController createBrowserFragmentController() {
        // Returns a new controller on every call; nothing is cached.
        return new BrowserFragmentImp();
    }

    /**
     * Held in a field so the same object is registered in initUIEngine; it ignores the event
     * details and only tells the UI engine the skin changed.
     */
    private SkinChangeListener mSkinChangeListener = new SkinChangeListener() {

        @Override
        public void onSkinChanged(SkinChangeEvent curSkinId) {
            QBUIAppEngine.getInstance().onSkinChanged();
        }

    };

    /**
     * Uses the given class when present. Otherwise it picks MttFunctionActivityForPad with
     * animation turned off when activities are always finished or the phone layout setting is on,
     * and MttFunctionActivity in any other case.
     */
    private void startFunctWindowForResult(String windowID, Bundle params, int requestCode, boolean withAnimation, Class<?> cls) {
        Context context = ContextHolder.getAppContext();

        Intent intent = new Intent();

        if (cls != null) {
            intent.setClass(context, cls);
        } else {
            if (ActivityHandler.isAlwaysFinishActivities() || BaseSettings.getInstance().isPhoneLayout()) {
                intent.setClass(context, MttFunctionActivityForPad.class);
                withAnimation = false;
            } else {
                intent.setClass(context, MttFunctionActivity.class);
            }
        }

        // WindowID and RequestCode are put before the params bundle, so params holding the same
        // keys override them.
        intent.putExtra("WindowID", windowID);
        intent.putExtra("RequestCode", requestCode);

        if (params != null) {
            intent.putExtras(params);
        }
        ActivityHandler.getInstance().startActivityForResultEx(intent, requestCode, withAnimation);
    }

    private void startFunctionWindow(String windowID, Bundle params, boolean withAnimation, Class<?> cls) {
        Context context = ContextHolder.getAppContext();

        // False when params is null or lacks the key.
        boolean bForceActivityForPad = params != null ? params.getBoolean("ActivityHandler.OPT_FORCE_ACTVITY_FOR_PAD", false) : false;

        Intent intent = new Intent();
        // Set before params are copied in, so params can override WindowID and withanimation in
        // the intent; the local windowID used below is not affected.
        intent.putExtra("WindowID", windowID);
        intent.putExtra("withanimation", withAnimation);

        if (params != null) {
            intent.putExtras(params);
        }

        // For these IDs an already-showing window with the same ID is closed first, so the open
        // below replaces it. A null windowID makes the string switch throw NullPointerException.
        switch (windowID) {
            case "function/setting":
            case "function/file":
            case "function/video":
            case "function/tmsfreewifi":
            case "function/feedsvideo":
            case "function/favnew": {
                if (AppWindowController.getInstance().isWindowShowing(windowID)) {
                    AppWindowController.getInstance().closeWindow();
                }
                break;
            }
            default:
                break;
        }
        // function/file is also in the switch above; whether this second check closes again
        // depends on isWindowShowing after the first close.
        if ((StringUtils.isStringEqual(windowID, "function/download") || StringUtils.isStringEqual(windowID, "function/file"))
                && AppWindowController.getInstance().isWindowShowing(windowID)) {
            AppWindowController.getInstance().closeWindow();
        }

        // When one of these two IDs is already showing, nothing is opened.
        if ((StringUtils.isStringEqual(windowID, "function/tmsrubbishclean") || (StringUtils.isStringEqual(windowID, "function/cleanmaster"))) && AppWindowController.getInstance()
                .isWindowShowing(windowID)) {
        } else {
            QbActivityBase activityBase = ActivityHandler.getInstance().getCurrentActivity();
            // With no explicit class and a focused current activity, the window opens inside that
            // activity through AppWindowController instead of as a new activity.
            if (cls == null && (activityBase != null && activityBase.hasWindowFocus())) {
                AppWindowController.getInstance().openWindow(activityBase, FunctionWindow.class, windowID, intent);
            } else {
                if (cls != null) {
                    intent.setClass(context, cls);
                } else {
                    // The pad activity is chosen when activities are always finished, the phone
                    // layout setting is on, or the params forced it; animation is then turned off.
                    if (ActivityHandler.isAlwaysFinishActivities() || BaseSettings.getInstance().isPhoneLayout() || bForceActivityForPad) {
                        intent.setClass(context, MttFunctionActivityForPad.class);
                        withAnimation = false;
                    } else {
                        Activity a = ActivityHandler.getInstance().getRecordActivity();
                        // Below API 21, NEW_TASK is added when the recorded activity exists but
                        // lacks window focus.
                        if (a != null && !a.hasWindowFocus() && Build.VERSION.SDK_INT < 21) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.setClass(context, MttFunctionActivity.class);
                    }
                }

                // 文件界面只保留一个，先关闭已打开的
                final int lnRecordedCount = ActivityHandler.getInstance().getRecordCount();
                // Scans the recorded activities, using a count read once before the loop, and
                // finishes those whose record tag equals windowID; only function/file is finished,
                // so other IDs can stack several activities.
                for (int i = 0; i < lnRecordedCount; i++) {
                    Activity activity = ActivityHandler.getInstance().getActivityAt(i);
                    if (activity != null) {
                        String tag = ActivityHandler.getInstance().getRecordTag(activity);
                        if (StringUtils.isStringEqual(windowID, tag)) {
                            switch (windowID) {
                                case "function/file":
                                    activity.finish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                }

                // Starts with the animation flag as adjusted above, so pad-activity starts never
                // animate.
                ActivityHandler.getInstance().startActivityWithTransition(withAnimation, intent);
            }
        }
    }


    /**
     * Static, so no delegate instance is needed. NO_ANIMATION is always set; params can add raw
     * flags through flag_add (0 when absent) and, with new_task, NEW_TASK plus NEW_DOCUMENT on API
     * 21 and above, and MULTIPLE_TASK unless into_exist is true. Params are copied after
     * frame_name, so a frame_name key in params overrides it.
     */
    public static <T extends FrameBusiness, Q extends Activity> void createFrame(
            Activity targetActivity, String frameName, Class<?> windowClass, Bundle params) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("frame_name", frameName);
        if (params != null) {
            intent.addFlags(params.getInt("flag_add"));
            boolean bNewTask = params.getBoolean("new_task", false);
            if (bNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    if (!params.getBoolean("into_exist", false)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                }
            }
            intent.putExtras(params);
        }

        // Without a target activity the application context starts the intent; Android requires
        // NEW_TASK for starts from a non-activity context, which here can only come from new_task
        // or flag_add.
        if (targetActivity != null) {
            intent.setClass(targetActivity, windowClass);
            targetActivity.startActivity(intent);
        } else {
            intent.setClass(ContextHolder.getAppContext(), windowClass);
            ContextHolder.getAppContext().startActivity(intent);
        }
    }
}
