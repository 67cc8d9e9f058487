package com.tencent.mtt.base.stat;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.util.Map;

/** The stat service's way to the device profile upload (ProfileManager). */
class StatRequestHelper {
    private static final StatRequestHelper INSTANCE = new StatRequestHelper();

    static StatRequestHelper getInstance() {
        return INSTANCE;
    }

    /** The profileInfo request with what changed (everything when force), or null when nothing did. */
    RawWupRequest buildRequest(boolean force) {
        return ProfileManager.getInstance().createAllProfileRequest(force);
    }

    /** A server command about profile reporting ("report..."/"open..."/"close..." keys). */
    void sendRequest(Map<String, String> requestMap, Object extra) {
        ProfileManager.getInstance().onBrowserCmd(requestMap, extra);
    }

    static ShutdownListener getShutdownListener() {
        return ProfileManager.getInstance();
    }
}
