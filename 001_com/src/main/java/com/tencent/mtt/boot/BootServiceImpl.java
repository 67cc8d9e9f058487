/*
 * Exposes boot, shutdown and boot-flag queries behind IBootService as one process-wide instance
 * that holds no state of its own. Nearly every method forwards to another singleton or to static
 * state. Lifecycle and window state go to BrowserStateManager, shutdown mode and phase to
 * AppExitManager's static fields, persisted switches to BootFlagManager, intent classification to
 * BootIntentHelper, and patch work to QBPatchAccess. Reads and writes made here therefore act on
 * the same state that BootBusiness and those managers change during boot and exit.
 */
package com.tencent.mtt.boot;

import android.app.Activity;
import android.content.Intent;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.AppBootstrapListener;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.boot.browser.AppExitManager;
import com.tencent.mtt.boot.browser.BootBusiness;
import com.tencent.mtt.boot.browser.BootIntentHelper;
import com.tencent.mtt.boot.browser.BrowserStateManager;
import com.tencent.mtt.boot.browser.ExitConfirmDialog;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.patch.QBPatchAccess;
import com.tencent.mtt.settings.BootFlagManager;

@ServiceImpl(createMethod = CreateMethod.GET, service = IBootService.class)
public class BootServiceImpl implements IBootService {
    /**
     * Lazily created singleton; it is null until the first getInstance call.
     */
    private static BootServiceImpl sBootManager = null;

    /**
     * Checks once without the lock and again inside the class lock, so callers that race on the
     * first access do not both construct an instance.
     */
    public static BootServiceImpl getInstance() {
        if (sBootManager == null) {
            synchronized (BootServiceImpl.class) {
                if (sBootManager == null) {
                    sBootManager = new BootServiceImpl();
                }
            }
        }
        return sBootManager;
    }

    @Override
    public boolean handleBootIntent(Activity activity, Intent intent, String initUrl) {
        // Returns whatever BrowserStateManager decides for this activity, intent and initial URL;
        // BootBusiness also sends the splash activity's intent through the same method.
        return BrowserStateManager.getInstance().handleBootIntent(activity, intent, initUrl);
    }

    @Override
    public boolean isStarted() {
        return BrowserStateManager.getInstance().isStarted();
    }

    @Override
    public boolean isRunning() {
        return BrowserStateManager.getInstance().isRunning();
    }

    @Override
    public boolean isFirstBoot() {
        return BrowserStateManager.getInstance().isFirstBoot();
    }

    @Override
    public boolean isNewInstall() {
        // "New install" is answered by isFirstBootNoHistory, which is a narrower check than
        // isFirstBoot above.
        return BrowserStateManager.getInstance().isFirstBootNoHistory();
    }

    @Override
    public void shutDown() {
        BrowserStateManager.getInstance().shutDown();
    }

    @Override
    public void showExitDialog() {
        AppExitManager.getInstance().confirmExit();
    }

    @Override
    public void showDownloadDialog(Activity activity) {
        ExitConfirmDialog.getInstance().showExitDialog(activity);
    }

    @Override
    public void restart() {
        AppExitManager.restart();
    }

    @Override
    public boolean isHighEnd() {
        // Reads the bootState field directly, so the value is whatever BrowserStateManager has
        // stored there at the moment of the call.
        return BrowserStateManager.getInstance().bootState.highEnd;
    }

    @Override
    public int getStartLevel() {
        return BrowserStateManager.getInstance().getStartLevel();
    }

    @Override
    public int getMainState() {
        return BrowserStateManager.getInstance().getMainStateValue();
    }

    @Override
    public void setMainState(int main_state_value) {
        BrowserStateManager.getInstance().setMainState(main_state_value);
    }

    public void setNeedActiveHomePage(boolean b) {
        BrowserStateManager.getInstance().setPendingHomeActive(b);
    }

    @Override
    public boolean isSplashShowing() {
        return BrowserStateManager.getInstance().isSplashShowing();
    }

    @Override
    public boolean needUpdate() {
        return BrowserStateManager.getInstance().bootState.needUpdate;
    }

    @Override
    public void setNeedUpdate(boolean mNeedUpdate) {
        // Plain field assignment on the shared bootState; later needUpdate calls from any caller
        // see this value.
        BrowserStateManager.getInstance().bootState.needUpdate = mNeedUpdate;
    }

    @Override
    public Intent getStartIntent() {
        return BrowserStateManager.getInstance().bootState.intent;
    }

    @Override
    public Intent getPendingIntent() {
        return BrowserStateManager.getInstance().bootState.pendingIntent;
    }

    @Override
    public void resetStartLevel() {
        BrowserStateManager.getInstance().resetStartLevel();
    }

    @Override
    public void addMainStateListener(MainStateListener l) {
        BrowserStateManager.getInstance().addBootListener(l);
    }

    public void removeMainStateListener(MainStateListener l) {
        BrowserStateManager.getInstance().removeBootListener(l);
    }

    @Override
    public void addBootStateListener(BootStateListener l) {
        BrowserStateManager.getInstance().addBootCallback(l);
    }

    @Override
    public boolean isGPUEnable() {
        // Reports bootState.fromMainActivity rather than running a GPU check; checkGPUEnable below
        // is the one that asks BootIntentHelper about the activity.
        return BrowserStateManager.getInstance().bootState.fromMainActivity;
    }

    @Override
    public boolean isBrowserWindowShowing() {
        return BrowserStateManager.getInstance().isBrowserWindowDrawn();
    }

    @Override
    public void prepareBrowserWindow() {
        BrowserStateManager.getInstance().prepareBrowserWindow();
    }

    @Override
    public void postDelayed(Runnable r, long delayMillis) {
        // Runs on BrowserStateManager's mainHandler, so the runnable executes on that handler's
        // thread after the delay and can be cancelled with removeCallbacks using the same
        // instance.
        BrowserStateManager.getInstance().mainHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable r) {
        BrowserStateManager.getInstance().mainHandler.removeCallbacks(r);
    }

    @Override
    public void setSplashConfigEnable(boolean en) {
        // The splash, recover and snapshot switches are all stored and read through
        // BootFlagManager static methods, each with a matching getter.
        BootFlagManager.setServerFlashEnabled(en);
    }

    @Override
    public boolean isSplashConfigEnable() {
        return BootFlagManager.isServerFlashEnabled();
    }

    @Override
    public void setRecoverEnable(boolean value) {
        BootFlagManager.setRecoverEnabled(value);
    }

    @Override
    public boolean isRecoverEnable() {
        return BootFlagManager.isRecoverEnabled();
    }

    @Override
    public void setSnapshotFlashEnable(boolean value) {
        BootFlagManager.setSnapshotFlashEnabled(value);
    }

    @Override
    public boolean isSnapshotFlashEnable() {
        return BootFlagManager.isSnapshotFlashEnabled();
    }

    @Override
    public int getShutType() {
        // Shut type, phase and source map to three separate AppExitManager statics: exitMode,
        // state and shutType.
        return AppExitManager.exitMode;
    }

    @Override
    public int setShutType(int type) {
        // Returns the value just assigned, so setShutType(2) returns 2.
        return AppExitManager.exitMode = type;
    }

    @Override
    public int getShutPhase() {
        // BootBusiness.checkShuttingStatus treats any value of this phase that is zero or above as
        // a shutdown in progress.
        return AppExitManager.state;
    }

    @Override
    public int getShutSource() {
        return AppExitManager.shutType;
    }

    @Override
    public void setShutSource(int shutType) {
        AppExitManager.shutType = shutType;
    }

    public void setRestartIntent(Intent intent) {
        AppExitManager.restartIntent = intent;
    }

    public int getRestartIntentType() {
        return AppExitManager.restartAsService;
    }

    public void setRestartIntentType(int type) {
        AppExitManager.restartAsService = type;
    }

    @Override
    public void setIsPnrRestart(boolean pnrRestart) {
        // Both the PNR setter and getter use AppExitManager.exiting, so this flag is shared with
        // whatever else reads that field.
        AppExitManager.exiting = pnrRestart;
    }

    @Override
    public boolean isPnrRestart() {
        return AppExitManager.exiting;
    }

    @Override
    public boolean isFromJS(byte source) {
        // The source byte is classified entirely by BootIntentHelper; the two checks use different
        // helper predicates.
        return BootIntentHelper.isEighteenCode(source);
    }

    @Override
    public boolean isFromTrdCall(byte source) {
        return BootIntentHelper.isSpecialCode(source);
    }

    @Override
    public int getStartIntentBootMode(Intent intent) {
        return BootIntentHelper.getIntentSource(intent);
    }

    @Override
    public boolean hasValidData(Intent intent) {
        return BootIntentHelper.hasExternalUrlOrSearch(intent);
    }

    @Override
    public boolean isBackFromHistory(Intent intent) {
        return BootIntentHelper.isLauncherFlagged(intent);
    }

    public boolean checkGPUEnable(Activity act) {
        return BootIntentHelper.enableGpuWindow(act);
    }

    @Override
    public boolean getIsCpuMatched() {
        // The result is ExitConfirmDialog's canShowExitDialog answer.
        return ExitConfirmDialog.getInstance().canShowExitDialog();
    }

    @Override
    public AppBootstrapListener createBootBusiness() {
        // Builds a fresh BootBusiness on each call; instances share only BootBusiness's static
        // block type.
        return new BootBusiness();
    }

    public void doPendingTask() {
        // Forwards to BrowserStateManager.notifyBootEvent, which is where any pending boot work
        // runs.
        BrowserStateManager.getInstance().notifyBootEvent();
    }

    @Override
    public void processPatchUrl(String str) {
        QBPatchAccess.getInstance().processPatchUrl(str);
    }
    
    @Override
    public RawWupRequest startPatchAgent(int type) {
        // Starts the patch agent with the given type and returns the request it builds.
        return QBPatchAccess.getInstance().getPatchAgent().start(type);
    }
}
