package com.tencent.mtt.browser.push.facade;

import android.content.Intent;

import com.tencent.common.manifest.annotation.Service;

/**
 * Entry points for the push service; dispatchIntent passes a MipushProcess along with the intent.
 */
@Service
public interface IServiceManager {
    public boolean isMipushAvailable();
    public boolean isPushEnabled();
    public boolean isXiaomiEnabled();
    public boolean isServiceRunning();
    public Class<?> getServiceClass();
    public void startPushService(Intent intent);
    public void dispatchIntent(Intent intent, MipushProcess mipushProcess);
    public void handleCommand(int sessionId, int cmd , int State);
}
