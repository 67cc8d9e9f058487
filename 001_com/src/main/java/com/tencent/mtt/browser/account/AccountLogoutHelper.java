package com.tencent.mtt.browser.account;

import android.widget.Toast;

import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.xiafan.R;

/** Tells the user that an expired sign-in (QQ or WeChat) has just been signed out. */
public class AccountLogoutHelper {
    public static void onLogout(boolean isQQ) {
        MttToaster.show(isQQ ? R.string.acct_session_expired_qq : R.string.acct_session_expired_wx, Toast.LENGTH_LONG);
    }
}
