/*
 * Security-app rubbish-clean screen with the same two modes as the app-close view. Mode 0 embeds a
 * SecurityApkView of type 0. Mode 1 launches the security app with a different fixed argument and
 * closes the function window after one second. The install state chooses the first mode, and
 * install events and onHide switch again while active is set. On SDKs below Honeycomb, each real
 * switch also posts a redraw through a main-looper handler.
 */
package com.tencent.mtt.browser.tmslite.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
 * 安全卫士垃圾清理
 * 
 * 
 */
public class RubbishCleanView extends TmsContentView implements SafetyEventListener {
	BusinessContext functionWindow;
	public RubbishCleanView(Context context,BusinessContext functionWindow) {
		super(context);
		this.context = context;
		this.functionWindow = functionWindow;
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);

        // Any state other than UNINSTALL starts in launch mode, the same as the app-close view.
        if (QBContext.getInstance().getService(ISecurityManager.class).getInstallState() == InstallState.UNINSTALL) {
            switchUI(0, false);
        } else {
            switchUI(1, false);
        }

        // Registered after the first switchUI; onRelease removes it.
        QBContext.getInstance().getService(ISecurityManager.class).addSafetyEventListener(this);
	}

	
    void initCleanUI() {
        // Clearing the children first ensures only the clean view is shown after the switch.
        removeAllViews();
        if (cleanView == null) {
            cleanView = new SecurityApkView(context, (byte) 0);
        } else {
            // Detaching from a previous parent is required because addView rejects a view that
            // already has one.
            if (cleanView.getParent() instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) cleanView.getParent();
                vp.removeView(cleanView);
            }
            cleanView.refresh();
        }
        addView(cleanView);
    }

    void switchUI(int uiType, boolean forceSwitch) {
        LogUtils.d("tms-" + rubbishTag, "switchUI() uiType = " + uiType + ", forceSwitch = " + forceSwitch);
        // Unforced requests for the current mode are skipped; forced ones always run, for example
        // switchUI(1, true) while in mode 1 relaunches the app.
        if (forceSwitch || uiType != this.uiType) {
            this.uiType = uiType;
            dirty = false;
            switch (uiType) {
                case 0:
                    initCleanUI();
                    break;
                case 1:

                    QBContext.getInstance().getService(ISecurityManager.class)
                            .launchSecurityApp(ContextHolder.getAppContext(),
                                    9502721);
                    // The window is closed 1000 ms after the launch, not this view alone.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            functionWindow.getWindowController().closeWindow(0, null);
                        }
                    }, 1000);

                    break;
                default:
                    // Unknown values reset the mode to -1 and return before the redraw step below.
                    this.uiType = -1;
                    return;
            }
            if (uiType != -1) {
                // Below Honeycomb a redraw is requested through the main-looper handler, so
                // invalidate runs on the main thread.
                if (ScreenUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    handler.sendEmptyMessage(9);
                }
            }
        }
    }

	@Override
	public void onHide() {
		// Set true here and false in onShow; the install callbacks act only while it is true.
		active = true;
        // Lite mode skips the install check and only refreshes an already shown clean view.
        if (ScreenUtils.isLiteMode()) {
            if (uiType == 0) {
                if (null != cleanView) {
                    cleanView.refresh();
                }
            }
            return;
        }

        switch (QBContext.getInstance().getService(ISecurityManager.class).getInstallState()) {
            case UNINSTALL:
                // An existing clean view is only refreshed; another mode switches to mode 0 and
                // clears needsRefresh first.
                if (uiType == 0) {
                    if (null != cleanView) {
                        cleanView.refresh();
                    }
                    return;

                }
                needsRefresh = false;
                switchUI(0, false);
                break;
            case INSTALL_ON:
            case INSTALL_UNKNOWN:
                // Mode 1 is not re-entered for an on or unknown state, so the app is not launched
                // twice.
                if (uiType == 0 || uiType == -1) {
                    switchUI(1, false);
                }
                break;
            case INSTALL_OFF:
                // Forced, so the app is launched again even when mode 1 is current.
                switchUI(1, true);
                break;
            default:
                break;
        }
    }

	@Override
	public void onShow() {
		active = false;

	}

	@Override
	public void onRelease() {
        // Marks the view released and unregisters it, so the security manager stops calling back
        // into it.
        destroyed = true;
        dirty = false;
        QBContext.getInstance().getService(ISecurityManager.class).removeSafetyEventListener(this);
        alive = false;
    }

    @Override
    public void onQQSecureInstall() {
        if (ScreenUtils.isLiteMode())
            return;

        if (!active) {
            return;
        }

        // Forced, so an install event relaunches the app even in mode 1.
        switchUI(1, true);
    }

    @Override
    public void onQQSecureUninstall() {
        if (ScreenUtils.isLiteMode())
            return;

        // Cleared even when the view is inactive and no switch follows.
        secureFlag = false;

        if (!active) {
            return;
        }

        needsRefresh = false;
        // An unforced switch, so it does nothing when mode 0 is already shown.
        switchUI(0, false);
    }

    /******************fields*******************/
    SecurityApkView cleanView;

    /**
     * Cleared by every real switch and by onRelease.
     */
    boolean dirty;
    boolean destroyed;//是否destroyed
    boolean active;
    boolean needsRefresh;
    boolean secureFlag;
    /**
     * Starts true and becomes false only in onRelease.
     */
    boolean alive = true;
    /**
     * -1 means no mode is chosen yet, so the first switchUI to 0 or 1 always runs.
     */
    int uiType = -1;
    Context context;
    /**
     * Logged with the prefix "tms-", giving the log tag "tms-RubbishCleanView".
     */
    final String rubbishTag = "RubbishCleanView";

    /**
     * Bound to the main looper; message 9, sent from switchUI, triggers invalidate.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    invalidate();
                    break;
            }
        }
    };

}
