/*
 * Chooses between two modes from the security app's install state. In mode 0 it embeds a
 * SecurityApkView of type 1. In mode 1 it launches the security app and closes its function window
 * after one second. The constructor picks the first mode and registers this view as a safety event
 * listener. onHide and the install and uninstall callbacks then call switchUI again, and onRelease
 * unregisters the listener.
 */
package com.tencent.mtt.browser.tmslite.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SafetyEventListener;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.tmslite.inhost.TmsContentView;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * 应用后台自动关闭
 * 
 */
public class AppCloseView extends TmsContentView implements SafetyEventListener {
    // 页面类型
    byte uiType = -1;
    boolean ready;
    /**
     * Starts true; onHide sets it and onShow clears it, and both install callbacks do nothing
     * while it is false.
     */
    boolean visible = true;
    boolean active;
    /**
     * Created once by initDlInstUI and reused on later switches to mode 0.
     */
    SecurityApkView dlInstView;
    boolean detached;
    boolean destroyed = true;
    Context context;
    BusinessContext functionWindow;

    @Override
    public void onRelease() {
        LogUtils.d("AppCloseView", "onDestroy()");
        detached = true;
        ready = false;
        // Unregistering stops the security manager from sending install events to a released view.
        QBContext.getInstance().getService(ISecurityManager.class).removeSafetyEventListener(this);
        destroyed = false;
    }

    @Override
    public void onHide() {
        visible = true;
        // In lite mode the install state is not checked; only an already shown mode-0 view is
        // refreshed.
        if (ScreenUtils.isLiteMode()){
            if (uiType == 0) {
                if (null != dlInstView) {
                    dlInstView.refresh();
                }
            }
        } else {
            switch (QBContext.getInstance().getService(ISecurityManager.class).getInstallState()) {
                // When the app is missing, an existing mode-0 view is only refreshed; any other
                // mode switches to mode 0.
                case UNINSTALL:
                    if (uiType == 0) {
                        if (null != dlInstView) {
                            dlInstView.refresh();
                        }
                        return;
                    }
                    switchUI((byte) 0, false);
                    break;
                case INSTALL_ON:
                case INSTALL_UNKNOWN:
                    // Mode 1 is left alone here, so an already launched app is not launched again
                    // while its state is on or unknown.
                    if (uiType == 0 || uiType == -1) {
                        switchUI((byte) 1, false);
                    }
                    break;
                case INSTALL_OFF:
                    // Forced, so even in mode 1 the app is launched again; for example uiType 1
                    // with INSTALL_OFF passes switchUI's equality check.
                    switchUI((byte) 1, true);
                    break;
            }
        }
    }

    public AppCloseView(Context context, BusinessContext functionWindow) {
        super(context);
        this.context = context;
        this.functionWindow = functionWindow;

        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setOrientation(VERTICAL);

        // Any state other than UNINSTALL starts in launch mode.
        if (QBContext.getInstance().getService(ISecurityManager.class).getInstallState() == InstallState.UNINSTALL) {
            switchUI((byte) 0, false);
        } else {
            switchUI((byte) 1, false);
        }

        // Registered after the first switchUI, so callbacks only ever arrive for an already chosen
        // mode.
        QBContext.getInstance().getService(ISecurityManager.class).addSafetyEventListener(this);
    }

    @Override
    public void onShow() {
        visible = false;
    }

    void switchUI(final byte uiType, boolean forceSwitch) {
        LogUtils.d("AppCloseView", "switchUI() uiType: " + uiType
                + ", forceSwitch: " + forceSwitch);
        // An unforced request for the current mode is ignored; for example, in mode 0 switchUI(0,
        // false) returns here.
        if (!forceSwitch && uiType == this.uiType) {
            LogUtils.d("AppCloseView", "switchUI() no need switch, return");
            return;
        }

        ready = false;
        this.uiType = uiType;
        switch (uiType) {
            case 0:
                initDlInstUI();
                break;
            case 1:
                // The launch argument is a fixed number passed as is; this view's children are not
                // changed in this mode.
                QBContext.getInstance().getService(ISecurityManager.class)
                        .launchSecurityApp(ContextHolder.getAppContext(),
                                9633793);
                // After 1000 ms the whole function window is closed, not just this view.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functionWindow.getWindowController().closeWindow(0, null);
                    }
                }, 1000);
                break;
            default:
                // Unknown values reset the mode to -1, so the next request for 0 or 1 is not
                // skipped as a repeat.
                this.uiType = -1;
                break;
        }
    }

    void initDlInstUI() {
        LogUtils.d("AppCloseView", "initDlOrInstUI()");

        removeAllViews();

        if (dlInstView == null) {
            dlInstView = new SecurityApkView(context,
                    (byte) 1);
        } else {
            // A view that already has a parent cannot be added again, so it is detached from any
            // old parent before addView.
            if (dlInstView.getParent() instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) dlInstView.getParent();
                vp.removeView(dlInstView);
            }

            dlInstView.refresh();
        }

        addView(dlInstView);
    }

    @Override
    public void onQQSecureInstall() {
        LogUtils.d("AppCloseView", "onQQSecureInstall()");
        if (ScreenUtils.isLiteMode())
            return;

        // Forced, so the app is launched even when mode 1 is already current.
        if (!visible) {
            return;
        }

        switchUI((byte) 1, true);
    }

    @Override
    public void onQQSecureUninstall() {
        LogUtils.d("AppCloseView", "onQQSecureUninstall()");
        if (ScreenUtils.isLiteMode())
            return;

        // Cleared before the visibility check, so it changes even when no switch follows.
        active = false;

        if (!visible) {
            return;
        }

        switchUI((byte) 0, false);
    }

}
