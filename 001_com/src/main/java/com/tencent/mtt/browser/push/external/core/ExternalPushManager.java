package com.tencent.mtt.browser.push.external.core;

import com.tencent.mtt.browser.push.external.helper.PushExternalHelper;
import com.tencent.mtt.browser.push.external.mipush.MipushManager;

/** Third-party push channels of the push process, registered once the push service runs. */
public class ExternalPushManager {
    private static ExternalPushManager sInstance;
    boolean registered;

    public static synchronized ExternalPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalPushManager();
        }
        return sInstance;
    }

    public synchronized void onPushServiceCreated() {
        if (registered || !PushExternalHelper.isPushEnabled()) {
            return;
        }
        registered = true;
        if (MipushManager.isSupported()) {
            MipushManager.getInstance().register();
        }
    }
}
