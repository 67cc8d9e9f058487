package com.tencent.mtt.base.account.facade;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;

/** Refreshes the tokens of an account. */
public interface AccountTokenRefreshManager {
    boolean refreshToken(AccountInfo userInfo, IAccountTokenRefreshListener listener);

    boolean refreshTokenFrom(AccountInfo userInfo, IAccountTokenRefreshListener listener, int from);

    default boolean refreshToken(AccountInfo userInfo, IAccountTokenRefreshListener listener, int from) {
        return refreshTokenFrom(userInfo, listener, from);
    }
}
