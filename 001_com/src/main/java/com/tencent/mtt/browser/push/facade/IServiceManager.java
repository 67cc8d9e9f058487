package com.tencent.mtt.browser.push.facade;

import android.content.Intent;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.annotation.Service;

/**
 * Entry points for the push service; handleMiPushIntent passes a MipushProcess along with the intent.
 */
@Service
public interface IServiceManager {
    public void sendReport(int appId, int msgId, int action);
    public void handleTbsTips(Intent intent);
    public boolean isSyncEnabled();
    public boolean isSyncAvailable();
    public void handleMiPushIntent(Intent intent, MipushProcess process);
    public boolean isMipushSupported();
    public boolean isConnected();
    public boolean isBrowserForeground();
    public boolean canActivePush();
    public Class<?> getPushServiceClass();
    /** The boot loader that starts and binds the push service. */
    public BaseCallback getBootLoader();
}
