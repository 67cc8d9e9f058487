package com.tencent.mtt.boot.facade;

import android.app.Activity;
import android.content.Intent;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.AppBootstrapListener;
import com.tencent.mtt.base.wup.RawWupRequest;

/**
 * Boot, splash and exit state of the browser (implemented by BootServiceImpl).
 */
@Service
public interface IBootService {
    /**
     * Main activity state changes: 0 background, 1 foreground, 2 destroyed.
     */
    interface MainStateListener {
        void onMainStateChanged(int state);
    }

    /**
     * Boot completion; onPostBoot follows once the post-boot loaders have run.
     */
    interface BootStateListener {
        void onBootCompleted(Intent intent, boolean firstBoot);

        void onBootAborted(Intent intent, boolean firstBoot);

        default void onPostBoot(Intent intent, boolean firstBoot) {
        }
    }

    boolean handleBootIntent(Activity activity, Intent intent, String initUrl);

    boolean isStarted();

    boolean isRunning();

    boolean isFirstBoot();

    boolean isNewInstall();

    void shutDown();

    void showExitDialog();

    void showDownloadDialog(Activity activity);

    void restart();

    boolean isHighEnd();

    int getStartLevel();

    int getMainState();

    void setMainState(int main_state_value);

    boolean isSplashShowing();

    boolean needUpdate();

    void setNeedUpdate(boolean mNeedUpdate);

    Intent getStartIntent();

    Intent getPendingIntent();

    void resetStartLevel();

    void addMainStateListener(MainStateListener l);

    void addBootStateListener(BootStateListener l);

    boolean isGPUEnable();

    boolean isBrowserWindowShowing();

    void prepareBrowserWindow();

    void postDelayed(Runnable r, long delayMillis);

    void removeCallbacks(Runnable r);

    void setSplashConfigEnable(boolean en);

    boolean isSplashConfigEnable();

    void setRecoverEnable(boolean value);

    boolean isRecoverEnable();

    void setSnapshotFlashEnable(boolean value);

    boolean isSnapshotFlashEnable();

    int getShutType();

    int setShutType(int type);

    int getShutPhase();

    int getShutSource();

    void setShutSource(int shutType);

    void setIsPnrRestart(boolean pnrRestart);

    boolean isPnrRestart();

    boolean isFromJS(byte source);

    boolean isFromTrdCall(byte source);

    int getStartIntentBootMode(Intent intent);

    boolean hasValidData(Intent intent);

    boolean isBackFromHistory(Intent intent);

    boolean getIsCpuMatched();

    AppBootstrapListener createBootBusiness();

    void processPatchUrl(String str);

    RawWupRequest startPatchAgent(int type);
}
