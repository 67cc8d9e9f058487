/*
 * Implements the push token service facade by pure delegation. Token and sync calls go to the
 * PushAppInfoManager singleton, and per-app enable flags go to PushAuthorizeAppCache. The called
 * methods do not share the public names, for example clearToken calls doPointTokenFeature, so
 * behaviour is defined by those managers.
 */
package com.tencent.mtt.browser.push.ui;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.push.facade.IPushTokenSerivce;

@ServiceImpl(service = IPushTokenSerivce.class, createMethod = CreateMethod.GET)
public class PushTokenService implements IPushTokenSerivce {
    private static PushTokenService instance = null;

    /**
     * Creates the instance on first call; the service annotation requests it through a GET create
     * method.
     */
    public static PushTokenService getInstance(){
        if (instance == null) {
            synchronized (PushTokenService.class) {
                instance = new PushTokenService();
            }
        }
        return instance;
    }

    public void clearToken() {
        PushAppInfoManager.getInstance().doPointTokenFeature();
    }


    public void requestToken() {
        PushAppInfoManager.getInstance().doWeatherTokenFeature();
    }

    /**
     * The flag is passed through unchanged to doClientTokenFeature.
     */
    public void setEnabled(boolean isEnable) {
        PushAppInfoManager.getInstance().doClientTokenFeature(isEnable);
    }

    @Override
    public void doXfTokenFeature() {
        PushAppInfoManager.getInstance().doXfTokenFeature();

    }

    @Override
    public boolean needRequestAllPushApps() {
        return PushAppInfoManager.getInstance().isNeedSync();
    }

    @Override
    public RawWupRequest getAllPushAppsRequest() {
        return PushAppInfoManager.getInstance().buildGetAllPushAppRequest();
    }

    @Override
    public void setAppPushEnabled(int appId, boolean enabled) {
        PushAuthorizeAppCache.getInstance().setEnabled(appId, enabled);
    }
}
