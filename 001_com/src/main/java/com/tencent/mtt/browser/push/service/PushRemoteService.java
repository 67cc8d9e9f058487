package com.tencent.mtt.browser.push.service;

/**
 * The push service of the push process (declared in the manifest, bound with ACTION_DEFAULT):
 * PushRemoteServiceBase plus the state of the last heartbeat that messages record.
 */
public class PushRemoteService extends PushRemoteServiceBase {
    /** Browser state and time of the last heartbeat sent. */
    public static volatile int lastHeartbeatState = -1;
    public static volatile long lastHeartbeatTime;

    private static volatile PushRemoteService sRunning;

    /** The service while it is created and not yet destroyed. */
    public static PushRemoteService getRunningInstance() {
        return sRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
    }

    @Override
    public void onDestroy() {
        sRunning = null;
        super.onDestroy();
    }

    @Override
    void doHeartbeat(boolean isHeartbeatActivatedBySDK) {
        lastHeartbeatState = getBrowserState();
        lastHeartbeatTime = System.currentTimeMillis();
        super.doHeartbeat(isHeartbeatActivatedBySDK);
    }
}
