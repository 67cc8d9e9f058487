/*
 * Holds one queued token refresh: the account to refresh and the listener for its result.
 */
package com.tencent.mtt.browser.account.login.remote;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;

public class PendingTokenRefresh implements PendingRequest {

	public AccountInfo info;
	public IAccountTokenRefreshListener listener;
	
}
