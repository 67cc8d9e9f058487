/*
 * Bound service that builds one AccountAuthenticator when it is created and returns that
 * authenticator's binder to clients that bind.
 */
package com.tencent.mtt.browser.push.external.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountService extends Service {

    // 实例化自己的Authenticator
    AccountAuthenticator authenticator = null;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so authenticator is already set here.
        return authenticator.getIBinder();
    }

}
