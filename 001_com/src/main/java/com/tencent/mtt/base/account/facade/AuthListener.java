package com.tencent.mtt.base.account.facade;

import com.tencent.mtt.base.account.AccountInfo;

/** Told how an authorization for a third-party app ended. */
public interface AuthListener {
    void onAuthSucc(AccountInfo account);

    void onAuthFail(int resultCode);
}
