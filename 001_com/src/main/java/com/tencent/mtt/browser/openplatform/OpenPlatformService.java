/*
 * Hands out the open-platform JavaScript bridges. getAccountForLogin returns a
 * GameOpenPlatformJsApi and getAccountForRecharge returns an AccountOpenPlatformJsApi, each
 * created fresh per call.
 */
package com.tencent.mtt.browser.openplatform;

import android.app.Activity;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.account.facade.AccountJsApi;
import com.tencent.mtt.browser.openplatform.facade.IOpenPlatformService;

@ServiceImpl(createMethod = CreateMethod.GET, service = IOpenPlatformService.class)
public class OpenPlatformService implements IOpenPlatformService {
    static OpenPlatformService instance;

    /**
     * Creates one shared instance lazily; synchronized so concurrent first calls receive the same
     * object.
     */
    public synchronized static OpenPlatformService getInstance() {
        if (instance == null) {
            instance = new OpenPlatformService();
        }
        return instance;
    }

    @Override
    public AccountJsApi getAccountForLogin(Activity context) {
        return new GameOpenPlatformJsApi(context);
    }

    @Override
    public AccountJsApi getAccountForRecharge(Activity context) {
        return new AccountOpenPlatformJsApi(context);
    }
}
