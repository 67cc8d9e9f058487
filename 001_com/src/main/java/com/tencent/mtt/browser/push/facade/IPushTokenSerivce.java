package com.tencent.mtt.browser.push.facade;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.wup.RawWupRequest;

/**
 * Token service: the browser token, whether the app push switches need syncing, the request that
 * syncs them, and one app's push switch.
 */
@Service
public interface IPushTokenSerivce {
    public void doXfTokenFeature();
    public boolean needRequestAllPushApps();
    public RawWupRequest getAllPushAppsRequest();
    public void setAppPushEnabled(int appId, boolean enabled);
}
