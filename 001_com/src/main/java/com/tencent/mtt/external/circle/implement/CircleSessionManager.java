package com.tencent.mtt.external.circle.implement;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.external.circle.facade.ICircleSessionManager;
import com.tencent.mtt.qbcontext.core.QBContext;

import qb.circle.UserSession;

/**
 * Builds the circle session from the signed-in account (QQ: number and skey; WeChat: union id and
 * access token) and keeps it for that account. Without a signed-in account, or without the
 * account's credential, no session is given.
 */
@ServiceImpl(service = ICircleSessionManager.class, createMethod = CreateMethod.GET)
public class CircleSessionManager implements ICircleSessionManager {
    private static CircleSessionManager instance;
    private UserSession session;
    private int nextRequestId = 1;

    public static synchronized CircleSessionManager getInstance() {
        if (instance == null) {
            instance = new CircleSessionManager();
        }
        return instance;
    }

    @Override
    public void requestSession(boolean force, SessionCallback callback) {
        int requestId;
        UserSession result = null;
        int failure = 0;
        synchronized (this) {
            requestId = nextRequestId++;
            IAccountService account = QBContext.getInstance().getService(IAccountService.class);
            AccountInfo info = account != null ? account.getCurrentUserInfo() : null;
            if (info == null || !info.isLogined()) {
                session = null;
                failure = 1;
            } else {
                String userId = info.isWXAccount() ? info.unionid : info.qq;
                String token = info.isWXAccount() ? info.access_token : info.skey;
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    session = null;
                    failure = 2;
                } else {
                    if (force || session == null || !userId.equals(session.userId) || !token.equals(session.token)) {
                        UserSession s = new UserSession();
                        s.userId = userId;
                        s.accountType = info.mType;
                        s.token = token;
                        session = s;
                    }
                    result = session;
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.onSessionReady(requestId, result);
        } else {
            callback.onSessionFailed(requestId, failure, failure == 1 ? "NOT_LOGIN" : "NO_TOKEN");
        }
    }
}
