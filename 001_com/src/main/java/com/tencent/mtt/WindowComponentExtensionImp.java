/*
 * Lazily created singleton that implements WindowComponentExtension by forwarding to services
 * fetched from QBContext and to browser-window singletons, recording user-action statistics along
 * the way. Hover-tool clicks become framework messages. Volume keys either show a paging guide or
 * page the current web page. The clipboard check sets one bit in a caller's type value.
 */
package com.tencent.mtt;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.DraggableImageButton;
import com.tencent.mtt.browser.window.PageFrameManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;

@ExtensionImpl(extension = WindowComponentExtension.class, createMethod = CreateMethod.GET)
public class WindowComponentExtensionImp implements WindowComponentExtension {

    private static WindowComponentExtensionImp sInstance = null;

    private WindowComponentExtensionImp() {
    };

    /**
     * Double-checked creation under the class lock; the private constructor keeps other classes
     * from building their own instance.
     */
    public static WindowComponentExtensionImp getInstance() {
        if (sInstance == null) {
            synchronized (WindowComponentExtensionImp.class) {
                if (sInstance == null) {
                    sInstance = new WindowComponentExtensionImp();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void showMultiWindow() {
        // 统计
        QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(205);
        StatManager.getInstance().statUserBehavior("AHNG600");
        // Opens the multi-window view in the current browser window's multi-window mode, after two
        // statistics calls.
        QBContext.getInstance().getService(IFrameworkDelegate.class).showMultiWnd(BrowserWindowManager.getInstance().getBrowserWindow().getMultiWindowMode());
    }

    @Override
    public void onToolHoverButtonClick(int Id) {
        // Button ids 0 to 3, logged as HOME, REGRESH, FORWARD and BACK, map to framework messages
        // 4, 7, 6 and 5; any other id does nothing. HOME is the only one that passes a byte 0 as
        // its object argument.
        switch (Id) {
            case 3:
                LogUtils.d("ToolHoverButton", " onClick BACK");
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0);
                // 统计
                StatManager.getInstance().statUserBehavior("ARAXF5");
                break;
            case 2:
                LogUtils.d("ToolHoverButton", " onClick FORWARD");
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(6, 0, 0, null, 0);
                // 统计
                StatManager.getInstance().statUserBehavior("ARAXF4");
                break;
            case 1:
                LogUtils.d("ToolHoverButton", " onClick REGRESH");
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(7, 0, 0, null, 0);
                // 统计
                StatManager.getInstance().statUserBehavior("ARAXF3");
                break;
            case 0:
                LogUtils.d("ToolHoverButton", " onClick HOME");
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(4, 0, 0, (byte) 0, 0);
                // 统计
                StatManager.getInstance().statUserBehavior("ARAXF6");
                break;
            default:
                break;
        }

    }

    @Override
    public void addRotateWindow(DraggableImageButton hoverTool) {
        // The rotate-screen service may be absent; add and remove are then silently skipped.
        IRotateScreenManagerService mService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (mService != null) {
            mService.addRotateWindow(hoverTool);
        }
    }

    @Override
    public void removeRotateWindow(DraggableImageButton hoverTool) {
        IRotateScreenManagerService mService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (mService != null) {
            mService.removeRotateWindow(hoverTool);
        }
    }

    @Override
    public boolean handleVolumeKey(KeyEvent event, boolean uiVisible, View.OnClickListener uiToggleListener) {
        boolean ret = false;

        // While the splash is showing, no key is handled and false is returned.
        boolean isSplashShowing =
                QBContext.getInstance().getService(IBootService.class).isSplashShowing();
        if (isSplashShowing)
            return false; // 开屏不予处理
        int keyCode = event.getKeyCode();
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

            UserSettingManager settingManager = UserSettingManager.getInstance();
            // Counts as first use until the setting key is stored as true. Volume-paging mode 2
            // always counts as not first use.
            boolean firstUsingVolume = !UserSettingManager.getInstance().getBoolean("key_volume_turn_page_setted", false);
            if (settingManager.getVolumeTurnPageMode() == 2) {
                firstUsingVolume = false;
            }

            // On first use with the UI visible, the guide is shown on key down only, yet both down
            // and up are consumed by returning true.
            if (firstUsingVolume && uiVisible) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    PageFrameManager.getInstance().showVolumeTurnPageGuide(uiToggleListener);
                }
                ret = true;
            } else if ((settingManager.getVolumeTurnPageMode() == 2)) {
                WebPage webView = BrowserWindowManager.getInstance().getCurrentWebView();
                if (webView != null) {
                    if (ActivityHandler.getInstance().getRecordActivity() != null
                            && ActivityHandler.getInstance().getRecordActivity().isMainActivity()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                return webView.pageUp(false);
                            } else {
                                return webView.pageDown(false);
                            }
                        }
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public int addClipboardFlag(int type) {
        // Sets bit 0x20 when the clipboard has content and leaves other bits as they are. For
        // example, type 0x01 becomes 0x21, and a value that already has the bit comes back
        // unchanged either way.
        if (QBContext.getInstance().getService(IClipboardManager.class).hasClipContent()) {
            return type | 0x20;
        } else {
            return type;
        }
    }

    @Override
    public void launch() {
        // Asks the package manager for the launch intent of a fixed package. If that package is
        // not installed, the intent is null and nothing happens. FLAG_ACTIVITY_NEW_TASK is needed
        // because the start goes through the application context, not an activity.
        Context context = ContextHolder.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
