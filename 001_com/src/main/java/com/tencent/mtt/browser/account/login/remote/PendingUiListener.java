/*
 * Holds one login listener queued for registration once the service connects.
 */
package com.tencent.mtt.browser.account.login.remote;

import com.tencent.mtt.browser.account.service.InnerUserLoginListener;

public class PendingUiListener implements PendingRequest {

	public InnerUserLoginListener listener;

}
