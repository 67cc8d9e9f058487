/*
 * Stores an account's auth info under the login type last reported through onStatusChanged. For
 * types 3, 4 and 130 it also signs the user in with that account when nobody is logged in yet.
 * onStatusChanged must be called before saveLoginData; otherwise the type is still -1 and only the
 * auth info is saved.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Context;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.qbcontext.core.QBContext;

public class AccountAuthSaveTask extends LoginController {
	private int loginType = -1;

	public AccountAuthSaveTask(Context context) {
		super(context);
	}

	@Override
	public boolean saveLoginData(Object data) {
		try {
			AccountInfo info = (AccountInfo) data;

			// 保存AuthInfo
			AuthManagerImpl.getInstance().saveAuthInfo(loginType, info);

			// 这几种登录方式在未登录时直接以该账号完成登录
			if (loginType == 3
				|| loginType == 4
				|| loginType == 130) {

				// Only acts when nobody is logged in, so an existing login is left in place.
				boolean logined2 = UserManager.getInstance().isLogined();
				if (!logined2) {
					boolean loginSuccess = UserManager.getInstance()
						.loginWithAccount(info);
					if (loginSuccess) {
						// The follow-up steps and business request 6 run only when
						// loginWithAccount reports success.
						UserManager.getInstance().doAfterLoginSuccess();
						QBContext.getInstance()
							.getService(IWUPBusiness.class).sendBusinessRequest(6);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including data that is not an AccountInfo, is printed and reported as
			// false.
			return false;
		}
		return true;
	}

	@Override
	public void onStatusChanged(int status) {
		this.loginType = status;

	}

}
