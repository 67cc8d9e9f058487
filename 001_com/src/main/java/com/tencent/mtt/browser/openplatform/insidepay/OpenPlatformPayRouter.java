/*
 * Entry points that start an in-app payment or a balance query, but only when the activity handler
 * has a recorded activity. With no such activity the call returns at once and the callback is
 * never invoked. The balance query passes that activity to BalanceQuery as its context, which lets
 * a later SSL error show a dialog.
 */
package com.tencent.mtt.browser.openplatform.insidepay;

import android.webkit.ValueCallback;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.pay.BalanceQuery;
import com.tencent.mtt.browser.openplatform.pay.PayTaskManager;

public class OpenPlatformPayRouter
{
	public static void startPay(String offerID, String appurl, AccountInfo info, String appid, String openid, String qbopenkey, long payTicketType, String payTicketSn, String mPartition, String channelId, ValueCallback<PayResult> valueCallback, int serverIndex)
	{
		// The activity only gates the call here; PayTaskManager receives nothing from it.
		QbActivityBase lastActivity = ActivityHandler.getInstance().getRecordActivity();
		if(lastActivity != null)
		{
			PayTaskManager.getInstance().pay(offerID, appurl, info, appid, openid, qbopenkey, payTicketType, payTicketSn, mPartition, channelId, valueCallback, serverIndex);
		}
	}
	
	public static void startBalanceQuery(String appId, AccountInfo info, ValueCallback<BalanceResult> callback, String url,int serverIndex)
	{
		QbActivityBase lastActivity = ActivityHandler.getInstance().getRecordActivity();
		if(lastActivity != null)
		{
			BalanceQuery balanceQuery = new BalanceQuery(lastActivity);
			balanceQuery.queryBalance(new BalanceQuery.BalanceParams(appId, info, serverIndex,url), callback);
		}
	}
}
