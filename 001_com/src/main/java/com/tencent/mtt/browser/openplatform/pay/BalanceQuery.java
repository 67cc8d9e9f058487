/*
 * Queries an account's coin balance over the signed HTTPS channel and reports the outcome to a
 * ValueCallback on the main thread. queryBalance turns BalanceParams into a request body and hands
 * an HttpsTask to HttpsTaskManager with this object as the listener. The listener methods then
 * route the parsed reply, a network error or an SSL error back to the caller. A type-0 reply with
 * result 24 triggers one token refresh, after which queryBalance runs again with fresh parameters.
 * The callback is a field shared by every request sent through one instance, so the latest
 * queryBalance call decides who is notified.
 */
package com.tencent.mtt.browser.openplatform.pay;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.openplatform.account.OpenPlatformAccountManager;
import com.tencent.mtt.browser.openplatform.result.PayResult2;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.request.HttpsAlertHelper;
import com.tencent.mtt.browser.openplatform.request.HttpsTask;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskListener;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskManager;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskResponse;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceQuery implements HttpsTaskListener
{

	/**
	 * Request parameters for a balance query; toJson nests them into stUserInfo and
	 * stUserLoginState objects, and refreshCount limits token refreshes.
	 */
	public static class BalanceParams
	{
		public String appId;
		public String url;
		@Deprecated public String appSig;
		public String openId;
		public String openKey;

		public String qbId;
		public int idType;
		public String userId;
		public int tokenType;
		public String token;
		public String tokenAppId;

		public String extra;
		public int state;
		public String payParams;
		
		public int serverIndex;
		public int queryMode;//1：按 appId 与 openId 查找已登录账号
		//0：使用已传入的账号信息
		public AccountInfo accountInfo;
		public int refreshCount=0;//刷新token的次数
		/**
		 * Every field starts with a concrete value (empty strings, idType -1, tokenType 1), so
		 * toJson writes each key with a non-null value. queryMode defaults to 1, which makes
		 * queryBalance look up the logged-in account.
		 */
		public BalanceParams()
		{
			appId = "";
			url = "";
			appSig = "";
			openId = "";
			openKey = "";
			qbId = "";
			idType = -1;
			userId = "";
			tokenType = 1;
			token = "";
			tokenAppId = "";
			extra = "";
			state = 0;
			payParams = "";
			
			serverIndex = 0;
			queryMode = 1;
			
			accountInfo = null;
		}
		
		
		/**
		 * accountInfo must be non-null because it is dereferenced at once. Accounts for which
		 * isWXAccount() is true get idType 2, tokenType 2 and getQQorWxToken(); any other account
		 * gets idType 1, tokenType 5 and skey. refreshToken uses this constructor to rebuild
		 * parameters from the refreshed account.
		 */
		public BalanceParams(String appId,AccountInfo accountInfo,int serviceIndex,String url)
		{
			this();
			this.appId = appId;
			this.accountInfo = accountInfo;
			this.serverIndex = serviceIndex;
			qbId = this.accountInfo.qbId;
			userId = this.accountInfo.getQQorWxId();
			if(this.accountInfo.isWXAccount())
			{
				idType = 2;
				tokenType = 2;
				token = this.accountInfo.getQQorWxToken();
				tokenAppId = String.valueOf(AccountConst.WX_APPID);
			}
			else
			{
				idType = 1;
				tokenType = 5;
				token = this.accountInfo.skey;
				tokenAppId = String.valueOf(AccountConst.QQ_FAST_LOGIN_APPID);
			}
			this.url=url;
			queryMode=0;//直接设置为0,不再传递openId与openKey等信息
		}
		
		/**
		 * Reads only appid, qbopenid, qbopenkey and url, with missing keys falling back to empty
		 * strings. queryMode stays 1, so the query resolves the account by appId and openId.
		 */
		public BalanceParams(JSONObject json)
		{
			this();
			appId = json.optString("appid", "");
			openId = json.optString("qbopenid", "");
			openKey = json.optString("qbopenkey", "");
			url = json.optString("url", "");
		}
		
		/**
		 * payParams, extra and state are not serialized, and sPayParams is always written as an
		 * empty string. A JSONException is only printed, so the caller may get a partly filled
		 * object.
		 */
		public JSONObject toJson()
		{
			JSONObject json = new JSONObject();
			try
			{
				JSONObject stUserInfo = new JSONObject();
				stUserInfo.put("sAppid", appId);
				stUserInfo.put("sUrl", url);
				stUserInfo.put("sAppSig", appSig);
				stUserInfo.put("sQBOpenid", openId);
				stUserInfo.put("sQBOpenKey", openKey);
				stUserInfo.put("sQBID", qbId);
				stUserInfo.put("sPlatform", "ADR");
				
				JSONObject stUserLoginState = new JSONObject();
				stUserLoginState.put("chIdType", idType);
				stUserLoginState.put("sId", userId);
				stUserLoginState.put("chTokenType", tokenType);
				stUserLoginState.put("sToken", token);
				stUserLoginState.put("sAppid", tokenAppId);
				stUserInfo.put("stUserLoginState", stUserLoginState);
				
				json.put("stUserInfo", stUserInfo);
				
				json.put("sPayParams", "");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		public String toString()
		{
			return toJson().toString();
		}
	}
	

	public BalanceQuery(Context context)
	{
		this.context = context;
	}

	ValueCallback<BalanceResult> callback;
	public Context context;

	/**
	 * Stores the callback before branching, so failures reported later in this call reach the new
	 * caller. A null params fails before that step and notifies whatever callback an earlier call
	 * left. params.serverIndex must be a valid index into OpenPlatUtils.paymentHosts. A queryMode
	 * other than 0 or 1 sends nothing.
	 */
	public void queryBalance(final BalanceParams params, ValueCallback<BalanceResult> callback)
	{
		if (params == null)
		{
			notifyFailure(AccountErrorCode.RET_FAILED, "RET_FAILED");
			return;
		}
		this.callback = callback;

		if(params.queryMode==1)
		{
			// Mode 1 overwrites the login fields of the caller's params with those of the
			// logged-in account matching appId and openId. An absent or logged-out account ends
			// the query with RET_NEED_RELOGIN.
			AccountInfo accountInfo = OpenPlatformAccountManager.getInstance().getMatchingAccountInfo(params.appId, params.openId);
			if(accountInfo != null && accountInfo.isLogined())
			{
				params.qbId = accountInfo.qbId;
				params.userId = accountInfo.getQQorWxId();
				if (accountInfo.isWXAccount())
				{
					params.idType = 2;
					params.tokenType = 2;
					params.token = accountInfo.getQQorWxToken();
					params.tokenAppId = String.valueOf(AccountConst.WX_APPID);
				}
				else
				{
					params.idType = 1;
					params.tokenType = 5;
					params.token = accountInfo.skey;
					params.tokenAppId = String.valueOf(AccountConst.QQ_FAST_LOGIN_APPID);
				}
				params.accountInfo = accountInfo;
			}
			else
			{
				notifyFailure(AccountErrorCode.RET_NEED_RELOGIN, "RET_NEED_RELOGIN!");
				return;
			}
			
	
			JSONObject wupData = null;
			try
			{
				wupData = new JSONObject();
				wupData.put("obj", OpenPlatUtils.paymentHosts[params.serverIndex]);
				wupData.put("func", "queryAccountCoin");
				wupData.put("data", params.toJson());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
	
			HttpsTask payHttpsTask = new HttpsTask();
			payHttpsTask.setServerName(OpenPlatUtils.paymentHosts[params.serverIndex]);
			payHttpsTask.setFuncName("queryAccountCoin");
			payHttpsTask.setListener(this);
			// Mode 1 uses openId as the signing secret, and mode 0 uses qbId. An empty secret
			// leaves the URL unsigned (see HttpsTask.getUrl).
			payHttpsTask.setSecret(params.openId);
			payHttpsTask.setBody(wupData);
			payHttpsTask.setForceSend(false);
			// The params travel with the task so handleResponse can pass them to refreshToken.
			payHttpsTask.setBindObject(params);
			// Type 1 marks a mode-1 request; handleResponse never refreshes the token for it.
			payHttpsTask.setType((byte) 1);
			
			LogUtils.d("OpenPlatPayGetBalance", "GameWup - queryAccountCoin: " + String.format("Server:%s Func:%s", payHttpsTask.getServerName(), payHttpsTask.getFuncName()));
	
			HttpsTaskManager.send(payHttpsTask);
		}
		else if(params.queryMode==0)
		{
			JSONObject wupData = null;
			try
			{
				wupData = new JSONObject();
				wupData.put("obj", OpenPlatUtils.paymentHosts[params.serverIndex]);
				wupData.put("func", "queryAccountCoinRequireV");
				wupData.put("data", params.toJson());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
	
			HttpsTask payHttpsTask = new HttpsTask();
			payHttpsTask.setServerName(OpenPlatUtils.paymentHosts[params.serverIndex]);
			payHttpsTask.setFuncName("queryAccountCoinRequireV");
			payHttpsTask.setListener(this);
			payHttpsTask.setSecret(params.qbId);
			payHttpsTask.setBody(wupData);
			payHttpsTask.setForceSend(false);
			payHttpsTask.setBindObject(params);
			// Type 0 is the only type for which handleResponse refreshes the token on result 24.
			payHttpsTask.setType((byte) 0);
			
			LogUtils.d("OpenPlatPayGetBalance", "GameWup - queryAccountCoinRequireV: " + String.format("Server:%s Func:%s", payHttpsTask.getServerName(), payHttpsTask.getFuncName()));
	
			HttpsTaskManager.send(payHttpsTask);
		}
	}

	/**
	 * Wraps the code and message in a PayResult2 and delivers it on the main thread. The callback
	 * field is read when the runnable runs, not when it is posted.
	 */
	public void notifyFailure(final int code, final String msg)
	{
		LogUtils.d("OpenPlatPayGetBalance", "notifyFail ");
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				PayResult2 result = new PayResult2(code, msg, "");
				if (callback != null)
				{
					LogUtils.d("OpenPlatPayGetBalance", "sendValue " + result.toString());
					callback.onReceiveValue(result);
				}
			}
		};
		BrowserExecutorSupplier.forMainThreadTasks().execute(run);
	}

	/**
	 * Wraps the whole server JSON in a PayResult2 and posts delivery to the main thread, as
	 * notifyFailure does.
	 */
	public void notifySuccess(final JSONObject json)
	{
		LogUtils.d("OpenPlatPayGetBalance", "notifySuccess ");
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				PayResult2 result = new PayResult2(json);
				if (callback != null)
				{
					LogUtils.d("OpenPlatPayGetBalance", "sendValue " + result.toString());
					callback.onReceiveValue(result);
				}
			}
		};
		BrowserExecutorSupplier.forMainThreadTasks().execute(run);
	}

	@Override
	public void onResponse(HttpsTask task, HttpsTaskResponse response)
	{
		// HttpsTaskResponse returns its whole parsed object whatever the key, so this is the root
		// reply. A value that is not a JSONObject is reported as a connection failure.
		Object object = response.getResponseData("rsp");
		if (object instanceof JSONObject)
		{
			JSONObject json = (JSONObject) object;
			handleResponse(task.getBindObject(), json.toString(), task.getType());
			LogUtils.d("OpenPlatPayGetBalance", "onJsonProxyTaskSuccess " + json.toString());
		}
		else
		{
			notifyFailure(AccountErrorCode.RET_CONNECT_SERVER_FAIL, "RET_CONNECT_SERVER_FAIL");
		}
	}

	/**
	 * tye is the type set on the HttpsTask. iResult is read with getInt, so a reply lacking it
	 * throws and is reported as RET_RESPONSE_ERROR; this includes the empty object left when
	 * decoding failed. Example: a type-0 reply with iResult 24 goes to refreshToken, while the
	 * same result on a type-1 reply goes to notifySuccess unchanged. Any other type returns
	 * without notifying.
	 */
	void handleResponse(Object tag, String json, byte tye)
	{
		try
		{
			JSONObject jsResp = new JSONObject(json);

			switch (tye)
			{
			case 0:
			case 1:
				int result = jsResp.getInt("iResult");
				LogUtils.d("OpenPlatPayGetBalance", "handleResponse sResult:" + result);
				// 类型 0 的请求返回 24 时，刷新 token 后重新查询
				if (result==24 && tye == 0)
				{
					refreshToken((BalanceParams) tag);
				}
				else
				{
					notifySuccess(jsResp);
				}
				return;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			notifyFailure(AccountErrorCode.RET_RESPONSE_ERROR, "RET_CONNECT_SERVER_FAIL");
		}
	}
	/**
	 * Allows at most one refresh per query chain. The count is copied onto the rebuilt params, so
	 * a second result 24 arrives with refreshCount 1 and fails with RET_NEED_RELOGIN.
	 */
	public void refreshToken(final BalanceParams params) {
		if(params == null || params.accountInfo==null || params.refreshCount>0){
			notifyFailure(
					AccountErrorCode.RET_NEED_RELOGIN,
					"refresh token Error,0,-1");
			return;
		}
		final AccountInfo old_info = params.accountInfo;
		LogUtils.d("OpenPlatPayGetBalance",
				"refreshToken:" + old_info.getQQorWxId());
		QBContext
				.getInstance()
				.getService(IAccountService.class)
				.refreshToken(old_info,
						new IAccountTokenRefreshListener() {
							@Override
							public void onRefreshToken(
									AccountInfo new_info,
									int i)
									throws RemoteException {
								LogUtils.d(
										"OpenPlatPayGetBalance",
										"onRefreshToken result:"
												+ (i == 0) + "  i:" + i);
								// On success the query restarts in mode 0 with parameters rebuilt
								// from the new account. A code of -10001 is reported as a network
								// failure, and any other code as needing relogin.
								if (i == 0) {
									params.refreshCount=params.refreshCount+1;
									BalanceParams paramsTmp = new BalanceParams(
											params.appId,
											new_info, params.serverIndex,params.url);
									paramsTmp.refreshCount=params.refreshCount;
									queryBalance(
											paramsTmp,
											callback);
								} else if(i == -10001){
									// fail
									notifyFailure(
											AccountErrorCode.RET_CONNECT_SERVER_FAIL,
													"refresh token Error,net,"+i);
								} else {
									notifyFailure(
											AccountErrorCode.RET_NEED_RELOGIN,
													"refresh token Error,"+i);
								}
							}

							@Override
							public IBinder asBinder() {
								return null;
							}

						});
	}
	@Override
	public void onRequestError(HttpsTask task)
	{
		// Both ordinary request failures and a confirmed SSL alert end here.
		notifyFailure(AccountErrorCode.RET_CONNECT_SERVER_FAIL, "RET_CONNECT_SERVER_FAIL");
	}
	@Override
	public void onSslError(HttpsTask task)
	{
		// Without an Activity context no dialog is shown and the callback is never told of the SSL
		// failure.
		if (context instanceof Activity)
		{
			HttpsAlertHelper.showDialog(context, task, HttpsAlertHelper.createListener());
		}
	}
}
