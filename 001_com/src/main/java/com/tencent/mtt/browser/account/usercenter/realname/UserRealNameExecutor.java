package com.tencent.mtt.browser.account.usercenter.realname;

import android.support.annotation.NonNull;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.RealNameService;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.window.WindowRequest;

/**
 * Real-name verification of the signed-in user: the verification page opens in qb://realname,
 * and its outcome comes back through RealNameManager.
 */
public class UserRealNameExecutor implements RealNameService {
    static final String VERIFY_PAGE = "https://realname.example/verify";

    @Override
    public void isRealName(@NonNull IsRealNameCallback callback) {
        AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
        boolean verified = info != null && info.isLogined() && RealNameManager.getInstance().isVerified(info.qbId);
        callback.onResult(verified ? 1 : 0);
    }

    @Override
    public void doRealName(@NonNull final DoRealNameCallback callback) {
        final AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
        if (info == null || !info.isLogined()) {
            callback.onFailure(-1, "not login");
            return;
        }
        RealNameManager.getInstance().addListener(new Callback() {
            @Override
            public void onSuccess() {
                RealNameManager.getInstance().setVerified(info.qbId);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, @NonNull String message) {
                callback.onFailure(code, message);
            }
        });
        new WindowRequest("qb://realname?" + UrlUtils.encode(VERIFY_PAGE)).open();
    }
}
