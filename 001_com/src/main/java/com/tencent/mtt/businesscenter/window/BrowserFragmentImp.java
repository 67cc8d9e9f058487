/*
 * Bridges the host activity's lifecycle, input and configuration callbacks to the browser's shared
 * services, which it looks up through QBContext on each call. onCreate has to run first: it keeps
 * the activity and records orientation, hard-keyboard state and the no-history intent flag, which
 * later callbacks compare against or act on. Back and menu keys are handled in two steps:
 * onKeyDown only consumes them and sets a pressed flag, and onKeyUp acts only when that flag is
 * set. Memory callbacks and boot completion become framework messages, and onDestroy sets the boot
 * service's main state to 2.
 */
package com.tencent.mtt.businesscenter.window;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFragmentController;
import com.tencent.mtt.browser.file.facade.IFileService;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.inhost.DefaultBrowserManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

public class BrowserFragmentImp implements BrowserFragmentController
{
    /**
     * Kept from onCreate and used later by onRestart, onActivityResult, onConfigurationChanged and
     * onBootFinished; null until onCreate runs.
     */
    private ActivityBase activity;
    /**
     * Last known orientation; onConfigurationChanged compares against it so the window manager is
     * told only about real rotations.
     */
    private int orientation = 0;
    /**
     * Last known hard-keyboard state, so that the rotate request fires only on a change and not on
     * every configuration event.
     */
    private int hardKeyboardHidden = 0;
    /**
     * Set when the launching intent carries FLAG_ACTIVITY_NO_HISTORY; onStop then runs the
     * onDestroy path.
     */
    private boolean noHistory = false;
    /**
     * Set by a consumed menu key-down; onKeyUp shows the menu only when this is set, so a stray
     * key-up with no matching down is ignored.
     */
    private boolean menuPressed = false;
    /**
     * Set by a consumed back key-down; onKeyUp shows the exit dialog only when this is set and
     * then clears it.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(ActivityBase activity, Bundle bundle)
    {
        this.activity = activity;

        LogUtils.d("BOOTING", ">>> BrowserFragment.onCreate");

        LogUtils.d("performance test", "BrowserFragment oncreate, start");
        LogUtils.d("performance test", "BrowserFragment.onCreatePrepare...");
        // Records the starting configuration before any onConfigurationChanged call can compare
        // against it.
        readIntentConfig(activity.getIntent(), activity.getResources());

        LogUtils.d("performance test", "BrowserFragment.onCreate end...");
    }

    private void readIntentConfig(Intent intent, Resources resources)
    {
        LogUtils.d("Intent", "onCreate:" + intent);
        LogUtils.d("performance test", "BrowserFragment.onCreatePrepare init BrowserStateManager...");
        LogUtils.d("performance test", "BrowserFragment.onCreatePrepare BrowserStateManager.onActivityCreate...");


        orientation = resources.getConfiguration().orientation;
        hardKeyboardHidden = resources.getConfiguration().hardKeyboardHidden;

        // Masks the intent flags, so other flags set alongside it do not affect the result.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) == Intent.FLAG_ACTIVITY_NO_HISTORY)
        {
            noHistory = true;
        }
        LogUtils.d("performance test", "BrowserFragment.onCreatePrepare end");
    }

    @Override
    public void onRestart()
    {
        LogUtils.d("performance test", "BrowserFragment onRestart, start");

        // Rotation and full-screen state are restored only when DefaultBrowserManager asks for it;
        // the download dialog below is shown on every restart.
        if (DefaultBrowserManager.needRestore)
        {
            IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);

            if (rotateService != null) {
                rotateService.requestRotate(null, 5, 2);
            }
            FullScreenManager.getInstance().updateFullScreenFlag(null,
                    128);
        }

        LogUtils.d("performance test", "BrowserFragment onRestart, end");
        QBContext.getInstance().getService(IBootService.class).showDownloadDialog(activity);

    }

    @Override
    public void onNewIntent(Bundle bundle)
    {
        LogUtils.d("Intent", "onNewIntent:" + bundle);
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {
        // Pausing sends the same trim message as onTrimMemory, with level 20.
        onTrimMemory(20);
        LogUtils.d("Intent", "onPause end");

    }

    @Override
    public void onStop()
    {
        // With no-history launches the activity may not come back, so the destroy bookkeeping runs
        // as soon as it stops. If onDestroy is also called later, main state is set to 2 a second
        // time.
        if (noHistory)
        {
            onDestroy();
        }
        LogUtils.d("Intent", "onStop end");
    }

    @Override
    public void onDestroy()
    {
        LogUtils.d("BrowserFragment", "onDestroy");
        // Any exception from the boot service lookup is swallowed so that teardown cannot fail at
        // this point.
        try
        {
            QBContext.getInstance().getService(
                    IBootService.class).setMainState(2);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean interceptTouch(MotionEvent event)
    {
        // The full-screen manager sees the event first; the window manager gets it only if the
        // full-screen manager declines, and the first handler that returns true stops the chain.
        if (FullScreenManager.getInstance().handleTouchEvent(event))
        {
            LogUtils.d("BrowserFragment",
                    "FullScreenManager intercepted touch");
            return true;
        }
        if (BrowserWindowManager.getInstance().dispatchTouchEvent(event))
        {
            LogUtils.d("BrowserFragment",
                    "HoverButton intercepted touch");
            return true;
        }
        return false;
    }

    @Override
    public boolean onSearchRequested()
    {
        // Opens the search page with searchFrom=0, the same request that onKeyDown sends for the
        // search key.
        String url = "qb://search?searchFrom=" + 0;
        new WindowRequest(url).setOpenType(1).setFrom((byte)0)
                .setExtras((Bundle) null).open();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data)
    {
        LogUtils.d("BrowserFragment", "onActivityResult: [request: " +
                requestCode + ", result: " + result + ", intent: " + data + "]");

        // Request codes 1 and 101 to 107 also go to the file service; other codes are left to the
        // ActivityHandler dispatch below.
        switch (requestCode)
        {
            case 1:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            {
                IFileService fileService = QBContext.getInstance().getService(IFileService.class);
                if (fileService != null) {
                    fileService.onActivityResult(activity, requestCode, result, data);
                }
                break;
            }
            default:
                break;
        }

        // Runs for every request code, including those already passed to the file service.
        ActivityHandler.getInstance().dispatchActivityResult(requestCode, result,
                data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        LogUtils.d("solory", "onConfigurationChanged");
        // On a rotation the window manager gets the current screen size, for example 1920 by 1080
        // after turning a 1080 by 1920 portrait screen.
        if (newConfig.orientation != orientation)
        {
            orientation = newConfig.orientation;
            int w = ScreenUtils.getScreenWidth();
            int h = ScreenUtils.getScreenHeight();
            BrowserWindowManager.getInstance().onConfigurationChanged(w, h, activity);
        }


        if(newConfig.hardKeyboardHidden != hardKeyboardHidden){
            hardKeyboardHidden = newConfig.hardKeyboardHidden;
            // Rotation is requested only when the keyboard becomes exposed; hiding it updates the
            // stored state and does nothing else.
            if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
                //硬键盘展开时切换屏幕模式
                IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
                if(rotateService != null){
                    rotateService.requestRotate(null,6,1);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The internal dispatcher gets first refusal; only keys it does not consume reach the back
        // (4), menu (82) and search (84) checks.
        if (QBContext.getInstance().getService(IInternalDispatchServer.class).onKeyDown(keyCode, event))
        {
            return true;
        }
        // Back is only consumed here; the exit dialog waits for the matching key-up.
        if (keyCode == 4)
        {
            backPressed = true;
            return true;
        }
        if (keyCode == 82)
        {
            menuPressed = true;
            return true;
        }
        if (keyCode == 84)
        {
            String url = "qb://search?searchFrom=" + 0;
            new WindowRequest(url).setOpenType(1).setFrom((byte)0)
                    .setExtras((Bundle) null).open();

            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {

        QBContext.getInstance().getService(IUserActionStatServer.class).addKeyAction(keyCode);

        // The key action is counted for every key-up, even those the dispatcher then consumes.
        if (QBContext.getInstance().getService(IInternalDispatchServer.class).onKeyUp(keyCode, event))
        {
            return true;
        }
        // Needs a prior back key-down handled by this class, so a key-up arriving after the
        // dispatcher consumed the down does nothing here.
        if ((keyCode == 4) && (backPressed))
        {
            //退出时显示dialog
            QBContext.getInstance().getService(IBootService.class).showExitDialog();

            backPressed = false;
            return true;
        }
        if ((keyCode == 82) && (menuPressed))
        {
            BrowserWindowManager browserWindowManager = BrowserWindowManager.getInstance();
            if (browserWindowManager != null)
            {
                PageFrame pageitem = browserWindowManager.getCurrentPage();
                //如果处在全屏播放状态下，就不弹出menu
                if (pageitem != null && pageitem.isCustomViewDisplaying()){
                    return true;
                }
                if(pageitem != null){
                    WebPage webPage = pageitem.getCurrentWebView();
                    if (webPage != null && (webPage instanceof NativePage)){
                        NativePage nativePage = (NativePage) webPage;
                        // A native page that handles its own menu takes the key in place of the
                        // framework menu, and menuPressed stays set.
                        if (nativePage.needHandleMenu()){
                            nativePage.handleMenu();
                            return true;
                        }

                    }
                }

                // The framework menu is shown, and the flag is cleared only on this path.
                QBContext.getInstance().getService(IFrameworkDelegate.class).showMenu(true);
                menuPressed = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key event goes to the internal dispatcher; this class adds no handling of its own.
        return QBContext.getInstance().getService(IInternalDispatchServer.class).dispatchKeyEvent(
                event);
    }

    @Override
    public void onLowMemory()
    {
        // Records user action 5202 before sending framework message 130.
        QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(5202);

        LogUtils.d("lowmem", "BrowserFragment.onLowMemory()");
        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(130, 0, 0, null, 0L);
    }

    public void onTrimMemory(int level)
    {
        LogUtils.d("BrowserFragment", "onTrimMemoryExt...");
        // Passes the trim level through as the first message argument of message 131.
        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(131, level, 0, null, 0L);
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public void onBootFinished(boolean booting)
    {
        // The mask view exists only on QbActivityBase, so other ActivityBase types skip this step.
        if (activity instanceof QbActivityBase) {
            ((QbActivityBase)activity).removeMaskView(false);
        }

        // Message 55 goes to the app engine handler only while the boot service reports that it is
        // running.
        if (QBContext.getInstance().getService(IBootService.class).isRunning()) {
            QBContext.getInstance().getService(IFrameworkDelegate.class).getAppEngineHandler().sendEmptyMessage(55);
        }
    }

    @Override
    public boolean isPadLayout() {
        // Pad layout is defined as anything that is not phone layout.
        return !BaseSettings.getInstance().isPhoneLayout();
    }

    @Override
    public int getOrientation() {
        // Returns the value recorded at onCreate and updated on each orientation change.
        return orientation;
    }
}
