/*
 * Service contract that returns an AccountJsApi for a given Activity, one for the login flow and
 * one for recharge.
 */
package com.tencent.mtt.browser.openplatform.facade;

import android.app.Activity;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.account.facade.AccountJsApi;

@Service
public interface IOpenPlatformService {

    AccountJsApi getAccountForLogin(Activity activity);

    AccountJsApi getAccountForRecharge(Activity activity);

}
