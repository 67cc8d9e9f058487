/*
 * Implements the account service interface in-process by calling the account managers directly, so
 * the host process goes through the same calls as remote processes without binding. A manager
 * lookup that returns null yields false or an empty AccountInfo. Listener calls pass through a
 * UiListenerRegistry keyed by id before reaching UserManager.
 */
package com.tencent.mtt.browser.account.login.remote;

import android.os.RemoteException;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountTokenRefreshManager;
import com.tencent.mtt.base.account.facade.AuthManager;
import com.tencent.mtt.browser.account.service.IAccountRemoteService;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.account.service.InnerUserLoginListener;
import com.tencent.mtt.browser.account.user.UserManager;

public class LocalAccountService extends IAccountRemoteService.Stub {

	/**
	 * Per instance, so a new LocalAccountService starts with no registered ids.
	 */
	private UiListenerRegistry registry;

	public LocalAccountService() {
		registry = new UiListenerRegistry();
	}

	@Override
	public boolean refreshToken(AccountInfo info, IAccountTokenRefreshListener listener) throws RemoteException {
		AccountTokenRefreshManager tokenManager = QBAccountService.getInstance().getAccountTokenRefreshManager();
		if (tokenManager != null) {
			return tokenManager.refreshToken(info, listener);
		} else {
			return false;
		}
	}

	@Override
	public AccountInfo getAuthUserInfo(int appId) throws RemoteException {
		AuthManager mgr = QBAccountService.getInstance().getAuthManager();
		if (mgr != null) {
			return mgr.getAuthUserInfo(appId);
		} else {
			return new AccountInfo();
		}
	}

	@Override
	public AccountInfo getAuthUserInfoByUin(String uin, int appId) throws RemoteException {
		AuthManager mgr = QBAccountService.getInstance().getAuthManager();
		if (mgr != null) {
			return mgr.getAuthUserInfoByUin(uin, appId);
		} else {
			return new AccountInfo();
		}
	}

	@Override
	public AccountInfo getCurrentUserInfo() throws RemoteException {
		return UserManager.getInstance().getCurrentAccountInfo();
	}
	
	@Override
	public void addUIListener(String id,InnerUserLoginListener listener) throws RemoteException {
		// For a repeated id the stored listener is passed on, not the new one; registering id 42
		// twice sends the first listener both times.
		listener = registry.register(id, listener);
		UserManager.getInstance().addUiListener(listener);
	}

	@Override
	public void removeUIListenerPost(String id,InnerUserLoginListener listener) throws RemoteException {
		// The listener argument is replaced by the one stored under the id, or by null if the id
		// is unknown.
		listener = registry.unregister(id);
		UserManager.getInstance().removeUiListener(listener);
	}
	
	@Override
	public void removeUIListener(String id,InnerUserLoginListener listener) throws RemoteException {
		listener = registry.unregister(id);
		// Same lookup as removeUIListenerPost, but the listener goes to a different UserManager
		// method.
		UserManager.getInstance().unregisterUiListener(listener);
	}

	@Override
	public boolean isUserLogined() throws RemoteException {
		return UserManager.getInstance().isLogined();
	}

}
