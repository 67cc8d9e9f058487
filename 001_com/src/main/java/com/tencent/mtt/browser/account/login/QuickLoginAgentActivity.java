/*
 * Registers itself as an account UI listener before handing the bundle to QuickLoginManager. Both
 * result callbacks remove that listener before finishing, so the account service drops its
 * reference when the activity closes.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;

/**
 * 根据intent中的bundle启动快速登录，登录结束后关闭自身
 */
public class QuickLoginAgentActivity extends QbActivityBase implements AccountUIListener {

    /**
     * Intent extra key under which callers must put the quick login bundle; without it the
     * activity finishes at once.
     */
    public static final String TAG_QUICK_LOGIN = "quick_login_bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        } else {
            Bundle bundle = getIntent().getBundleExtra(TAG_QUICK_LOGIN);
            if (bundle == null) {
                finish();
            } else {
                LogUtils.d("WTQuikLogin", "QuickLoginAgentActivity start!");
                // Registering before startQQLogin means a result reported during that call still
                // reaches this activity.
                QBAccountService.getInstance().addUIListener(this);
                // The manager gets the application context, not this activity.
                new QuickLoginManager(ContextHolder.getAppContext(), bundle).startQQLogin();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("WTQuikLogin", "onActivityResult requestCode!" + requestCode);
    }

    @Override
    public void onLoginSuccess() {
        LogUtils.d("WTQuikLogin", "onLoginSuccess requestCode!");
        QBAccountService.getInstance().removeUIListener(this);
        finish();
    }

    @Override
    public void onLoginFailed(int errorCode, String errorInfo) {
        LogUtils.d("WTQuikLogin", "onLoginFailed requestCode!");
        QBAccountService.getInstance().removeUIListener(this);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back or menu finishes the activity without waiting for a login result; the key event
            // is still passed on to super.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
