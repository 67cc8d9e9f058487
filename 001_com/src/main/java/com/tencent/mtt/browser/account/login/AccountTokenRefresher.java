/*
 * Refreshes the login token and qbId of a logged-in QQ or WeChat account, grouping callers by
 * account id so that only the first request for an account starts work and later ones wait for the
 * same result. requestRefreshToken registers the listener under listenerLock and, for the first
 * one, calls doRefreshToken. doRefreshToken either asks for the qbId only, exchanges QQ tickets
 * through the wtlogin proxy, or refreshes a WeChat token on a TaskRunner thread. The wtlogin
 * callbacks, the WeChat callback onRefreshResult and the WUP callbacks all end in notifyListeners,
 * which updates UserManager, calls and removes each waiting listener for that account, and reports
 * a stat event. A successful ticket or token refresh goes on to sendQBIdRequest, so success
 * reaches listeners only once a qbId is present or has been fetched.
 */
package com.tencent.mtt.browser.account.login;

import MTT.IDCenterQBIdStruct;
import MTT.IDCenterResponseHeader;
import MTT.QBIdResponse;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountTokenRefreshManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.IWTQuickLoginProxy;
import com.tencent.mtt.browser.account.WTLoginProxyHolder;
import com.tencent.mtt.browser.account.WxLoginProxy;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.account.user.UserDataManager;
import com.tencent.mtt.browser.account.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

import oicq.wlogin_sdk.tools.util;

/**
 * 功能：刷新账号token及qbId，账号登录中心的请求需要带上qbId，如果本地没有这个字段，需要调用该接口去请求
 */
public class AccountTokenRefresher implements IWUPRequestCallBack, AccountTokenRefreshManager,
	IWTLoginStateListener, WxLoginProxy.RefreshCallback {
	private static final String TAG = AccountTokenRefresher.class.getName();
	public static AccountTokenRefresher instance = null;
	// 监听列表，可能有多个地方同时刷新同一账号的token，则记录下所有的监听，在有结果的时候统一分发
	private HashMap<String, ArrayList<IAccountTokenRefreshListener>> refreshListeners = null;
	/**
	 * Guards refreshListeners and every list inside it; requestRefreshToken and notifyListeners
	 * both take it, and Java locks are reentrant, so notifyListeners can run while
	 * requestRefreshToken already holds it.
	 */
	private Object listenerLock = new byte[0];// 用于同步的锁

	// 刷新状态，默认-1
	public int refreshState = -1;

	// 最近一次通过wtlogin换票的QQ号
	private volatile String exchangingQQ = null;

	public static AccountTokenRefresher getInstance() {
		if (instance == null) {
			instance = new AccountTokenRefresher();
		}

		return instance;
	}

	@Override
	public boolean refreshToken(AccountInfo userInfo, IAccountTokenRefreshListener listener) {
		// Passes from 1 and refreshMode 1, the full refresh path, as opposed to mode 2, which only
		// fetches the qbId.
		return requestRefreshToken(userInfo, listener, 1, (byte) 1);
	}

	@Override
	public boolean refreshTokenFrom(AccountInfo userInfo, IAccountTokenRefreshListener listener,
			int from) {
		return requestRefreshToken(userInfo, listener, from, (byte) 1);
	}

	/**
	 * 刷新token：记录监听，如果该账号当前没有刷新任务则开始刷新，否则等待已有刷新的结果
	 * 
	 * @param userInfo
	 * @param listener
	 */
	public boolean requestRefreshToken(AccountInfo userInfo, IAccountTokenRefreshListener listener,
			int from, byte refreshMode) {
		LogUtils.d(TAG, "request refresh token, fromwher=" + from);
		boolean bResult = false;
		// A null account, a null listener or an account that is not logged in gets false, and
		// nothing is registered.
		if (userInfo != null && listener != null && userInfo.isLogined()) {
			LogUtils.d(TAG, "refresh token param, userInfo=" + userInfo + ", listener=" + listener);
			String userID = userInfo.getQQorWxId();
			// 1、记录监听，判断当前列表是否为空，如果为空，表示当前没有刷新任务
			synchronized (listenerLock) {
				if (refreshListeners == null) {
					refreshListeners = new HashMap<String, ArrayList<IAccountTokenRefreshListener>>();
				}

				// Lists are keyed by getQQorWxId, so refreshes of the same account started from
				// different places share one list and one result.
				ArrayList<IAccountTokenRefreshListener> list = refreshListeners.get(userID);
				if (list == null) {
					list = new ArrayList<IAccountTokenRefreshListener>();
					refreshListeners.put(userID, list);
				}

				// A listener already in the list is not added again, so it is called once per
				// result.
				if (!list.contains(listener)) {
					list.add(listener);
				}

				// check wether need refresh user token
				if (list.size() == 1) {
					// 2、如果添加前监听列表为空，则去刷新
					LogUtils.d(TAG, "the listner list is empty, go refresh token");

					// 2.1，排除网络不正常的情况
					if (WifiUtils.isNetworkAvailable() == false) {
						// Listeners are answered on this thread with -10001, which also empties
						// the list, and true is still returned because the listener did get its
						// result.
						LogUtils.d(TAG, "net work unavailable, ignore, go fire listner");
						notifyListeners(userInfo, -10001,
								"net work unavailable");
						bResult = true;
					} else {
						// 2.2 网络可用，则正常去刷新token
						bResult = doRefreshToken(userInfo, refreshMode);
						// Only this listener is removed when the refresh could not start, so the
						// list is empty again and the next request can try a new refresh.
						if (!bResult) {
							list.remove(listener);
						}
					}

				} else {
					// 3、如果当前监听列表不为空，说明有刷新操作，则直接返回监听成功，等待结果即可
					LogUtils.d(TAG, "the listner list is not empty, wait the refresh result");
					// A refresh for this account is already running; this listener is answered
					// when that refresh reports.
					bResult = true;
				}
			}
		} else {
			LogUtils.d(TAG, "param invalidate, userInfo=" + userInfo + ", listener=" + listener);
		}

		return bResult;
	}

	/**
	 * 真正来刷新token，根据账号不同来源，有不同的刷新方案
	 * 
	 * @param userInfo
	 * @param refreshMode
	 */
	private boolean doRefreshToken(AccountInfo userInfo, byte refreshMode) {
		// Returns false only when the account has no id, the wtlogin proxy is missing or a proxy
		// call throws; a WeChat refresh or a password-needed QQ result counts as started.
		boolean bResult = true;
		LogUtils.d(TAG, "doRefreshToken");
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getQQorWxId())) {
			LogUtils.d(TAG, "doRefreshToken token param, userInfo=" + userInfo);
			// 用授权信息补全要刷新的账号信息
			AccountInfo authInfo = AuthManagerImpl.getInstance().getAuthUserInfoByUin(
					userInfo.getQQorWxId(), 1);
			// When an auth record (looked up with 1) exists for this id,
			// UserDataManager.copyAccountInfo merges it with the passed account before the
			// refresh.
			if (authInfo != null) {
				UserDataManager.copyAccountInfo(userInfo, authInfo);
			}

			// Mode 2 skips the ticket exchange; sendQBIdRequest reports 0 at once if the account
			// already has a qbId.
			if (refreshMode == 2) {
				LogUtils.d(TAG, "doRefreshToken token param, just need refresh qbid");
				// 只查询qbid
				sendQBIdRequest(userInfo);
			} else {
				if (userInfo.isQQAccount()) {
					// QQ账号：不需要密码登录时通过wtlogin刷新ticket
					IWTQuickLoginProxy wtQuickLoginProxy = WTLoginProxyHolder.getInstance().getQuickLoginProxy();
					if (wtQuickLoginProxy != null) {
						try {
							// A failure here returns false, and the caller then removes the
							// listener it just registered.
							if (!wtQuickLoginProxy.isNeedLoginWithPassword(userInfo.qq)) {
								LogUtils.d(TAG, "doRefreshToken, does not need psw");
								// 注册登录状态监听，等待刷新结果
								wtQuickLoginProxy.addWTLoginStateListener(this);
								exchangingQQ = userInfo.qq;
								wtQuickLoginProxy.exchangeTickets(userInfo.qq);// 从网络刷新新的ticket
							} else {
								LogUtils.d(TAG, "doRefreshToken, need psw, go to our server");
								// Tickets cannot be exchanged without a password, so waiting
								// listeners get -10002 at once while the method still returns
								// true.
								notifyListeners(userInfo, -10002,
										"password out of data");
							}
						} catch (Exception e) {
							e.printStackTrace();
							bResult = false;
						}
					} else {
						bResult = false;
						LogUtils.d(TAG, "doRefreshToken token param, wtQuickLoginProxy==null");
					}
				} else if (userInfo.isWXAccount()) {
					// The WeChat refresh runs on a TaskRunner thread and reports back through
					// onRefreshResult.
					TaskRunner.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							WxLoginProxy.getInstance().refreshToken(userInfo,
									AccountTokenRefresher.this);
						}
					});
				}
			}
		} else {
			bResult = false;
			LogUtils.d(TAG, "param invalidate, userInfo=" + userInfo);
		}

		return bResult;
	}

	/**
	 * Result codes are 0 for success, -10001 for no network or a wtlogin network failure, and
	 * -10002 for a failed refresh. UserManager is updated first, then every waiting listener for
	 * the account is called and removed, and one stat event describing the path taken is reported.
	 */
	private void notifyListeners(AccountInfo user, int ret, String ext) {
		LogUtils.d(TAG, "notify listeners, ret=" + ret);

		StringBuilder sb = new StringBuilder();
		sb.append("AccountCenter:" + UserManager.getInstance().getCurrentAccountInfo().toString());
		if (user != null && !TextUtils.isEmpty(user.getQQorWxId())) {
			// A failed refresh may mean the current session is no longer valid, so
			// syncAccountCenterUser rechecks it when the ids match.
			if (-10002 == ret) {
				sb.append("_").append("RefreshFail");
				// 如果刷新失败，需要看看是否和当前账号有关系
				syncAccountCenterUser(user);
				UserManager.getInstance().setQqId(user.getQQorWxId());
			} else if (-10001 == ret) {
				sb.append("_").append("RefreshOKUserTokenNotOk");
			} else if (0 == ret) {
				sb.append("_").append("RefreshOK");

				// A refreshed account that is still not a valid login goes through
				// syncAccountCenterUser; otherwise UserManager stores and refreshes the new data.
				if (!user.isValidLogin()) {
					syncAccountCenterUser(user);
				} else {
					UserManager.getInstance().updateAccountInfo(user);
					UserManager.getInstance().refreshAccountInfo(user);
				}
			}

			synchronized (listenerLock) {
				if (refreshListeners != null && refreshListeners.size() > 0) {
					ArrayList<IAccountTokenRefreshListener> list = refreshListeners.get(user
							.getQQorWxId());
					if (list != null && list.size() > 0) {
						// Walking from the end lets list.remove(i) run inside the loop without
						// skipping entries. A RemoteException from one listener is printed, and
						// the remaining listeners are still called.
						for (int i = list.size() - 1; i >= 0; i--) {
							IAccountTokenRefreshListener listener = list.get(i);
							if (listener != null) {
								try {
									listener.onRefreshToken(user, ret);
								} catch (RemoteException e) {
									e.printStackTrace();
								}

								sb.append("_").append("l:" + listener.getClass().getName());
							}

							list.remove(i);
						}

						sb.append("_").append("FireLister");
						sb.append("_").append(user.toString());
						reportRefreshStat(sb.toString(), ret, ext);

						LogUtils.d(TAG, "notify listner succ, userIf=" + user.getQQorWxId());
					} else {
						LogUtils.d(TAG, "notify listner failed, but has no listner, userID="
								+ user.getQQorWxId());
						sb.append("_").append("AccountlistenersEmpty");
						reportRefreshStat(sb.toString(), ret, ext);
					}
				} else {
					LogUtils.d(TAG, "notify listner failed, but has no listner at all");
					sb.append("_").append("listenersEmpty");
					reportRefreshStat(sb.toString(), ret, ext);
				}
			}
		} else {
			LogUtils.d(TAG, "notify listner failed, userinfo invalidate, userinfo=" + user);
			sb.append("_").append("UserInfoInvalidate");
			reportRefreshStat(sb.toString(), ret, ext);
		}
	}

	/**
	 * 如果刷新失败，需要看看是否和当前账号有关系
	 * 
	 * @param user
	 */
	private void syncAccountCenterUser(AccountInfo user) {
		LogUtils.d(TAG, "refresh token failed, check current account center user info is ok");
		// step1: 如果账号中心没有登录，则无需处理
		if (!UserManager.getInstance().isLogined()) {
			LogUtils.d(
					TAG,
					"refresh token failed, check current account center user info is ok, account center is not login, ignore");
		} else {
			AccountInfo currentAccount = UserManager.getInstance().getCurrentAccountInfo();
			if (user == null || currentAccount == null) {
				LogUtils.d(TAG, "parameter is not ok , ignore");
			} else {
				// step2: 如果当前账号与刷新失败的账号一致，则校验登录态
				if (StringUtils.isStringEqualsIgnoreCase(currentAccount.getQQorWxId(),
						user.getQQorWxId())) {
					// Ids are compared ignoring case, and only a failure for the account-center
					// account triggers checkSessionValid(true).
					LogUtils.d(TAG, "refreshToken failed, and the account is the same with account center, account="
							+ currentAccount.getQQorWxId());
					UserManager.getInstance().checkSessionValid(true);
				} else {
					// step3: 如果不一致，则无需处理
					LogUtils.d(TAG,
							"refreshToken failed, and the account is not the same with account center, tell businiss");
				}
			}
		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		// The failed qbId request reports -10002 for its bound AccountInfo. Without a request or
		// binding, notifyListeners gets null and only reports the stat.
		if (request == null) {
			notifyListeners(null, -10002, "getqbid wup fail request");
		} else {
			LogUtils.d(TAG, "on wupTaskFailed, request=" + request.getFuncName());

			AccountInfo bindObject = (AccountInfo) request.getBindObject();
			if (bindObject != null && (bindObject instanceof AccountInfo)) {
				notifyListeners(bindObject, -10002,
						"getqbid wup fail net");
			} else {
				notifyListeners(null, -10002, "getqbid wup fail account");
			}
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		if (request == null || response == null) {
			return;
		}
		LogUtils.d(TAG, "on wupTaskSuccess, request=" + request.getFuncName());
		// Only type 1, which sendQBIdRequest sets, is routed to handleQBIdResponse; other types
		// are ignored.
		switch (request.getType()) {
        case 1:
            LogUtils.d("WUPRequestCallBack", "WUP_REQUEST_TYPE_GET_QBID_BY_QQ success");
            LogUtils.d(TAG, "WUP_REQUEST_TYPE_GET_QBID_BY_QQ success");
            handleQBIdResponse(request, response);
            break;

        default:
            break;
    }
	}

	@Override
	public void onLoginSucc(AccountInfo userInfo) {
		LogUtils.d(TAG, "onLoginSucc");
		// The ticket exchange succeeded. A qbId already held by the auth record is reused, so
		// sendQBIdRequest can report 0 without a network request.
		if (userInfo == null || TextUtils.isEmpty(userInfo.getQQorWxId())) {
			LogUtils.d(TAG, "onLoginSucc, info=" + userInfo);
			notifyListeners(userInfo, -10002, "uin null");
		} else {
			AccountInfo authInfo = AuthManagerImpl.getInstance().getAuthUserInfoByUin(
					userInfo.getQQorWxId(), 1);
			if (authInfo != null && !TextUtils.isEmpty(authInfo.qbId)) {
				LogUtils.d(TAG, "onLoginSucc, pre info has qbid");
				// 如果授权管理中已经有了这个帐户的qbid，那么就直接使用
				userInfo.qbId = authInfo.qbId;
			}

			LogUtils.d(TAG, "onLoginSucc, info.qbId =" + userInfo.qbId);
			// 去刷新qbid
			sendQBIdRequest(userInfo);

			// The wtlogin listener added in doRefreshToken is removed on a TaskRunner thread once
			// a result has arrived; onLoginFail and onShowCheckImage do the same.
			TaskRunner.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					IWTQuickLoginProxy wtQuickLoginProxy = WTLoginProxyHolder.getInstance().getQuickLoginProxy();
					if (wtQuickLoginProxy != null) {
						wtQuickLoginProxy.clearWTLoginStateListener(AccountTokenRefresher.this);
					}
				}
			});
		}
	}

	@Override
	public void onLoginFail(final String qq, int ret, Bundle data) {
		LogUtils.d(TAG, "onLoginFail, ret=" + ret);
		// The callback only gives the QQ number, so a bare AccountInfo carrying it is passed to
		// notifyListeners.
		AccountInfo info = new AccountInfo();
		info.qq = qq;

		// Only codes accepted by util.shouldKick count as a real refresh failure (-10002).
		if (util.shouldKick(ret)) {
			notifyListeners(info, -10002, "wtfail" + ret);
			LogUtils.d(TAG, "onLoginFail, refresh token failed");
		} else {
			// 其他失败按网络问题处理，通知ret为-10001
			notifyListeners(info, -10001, "wtnetfail" + ret);
			LogUtils.d(TAG, "onLoginFail, ret=" + ret);
		}

		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				IWTQuickLoginProxy wtQuickLoginProxy = WTLoginProxyHolder.getInstance().getQuickLoginProxy();
				if (wtQuickLoginProxy != null) {
					wtQuickLoginProxy.clearWTLoginStateListener(AccountTokenRefresher.this);
				}
			}
		});
	}

	@Override
	public void onShowCheckImage(String sUrl, Bitmap image) {
		// The account is the QQ whose tickets were last exchanged.
		AccountInfo info = new AccountInfo();
		info.qq = exchangingQQ;
		notifyListeners(info, -10002, "need check image");

		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				IWTQuickLoginProxy wtQuickLoginProxy = WTLoginProxyHolder.getInstance().getQuickLoginProxy();
				if (wtQuickLoginProxy != null) {
					wtQuickLoginProxy.clearWTLoginStateListener(AccountTokenRefresher.this);
				}
			}
		});
	}

	/**
	 * 根据qq或者微信去查询qbid
	 */
	private void sendQBIdRequest(AccountInfo userInfo) {
		LogUtils.d(TAG, "sendQBIDRequest");
		// Three outcomes: a null account gets -10002, an account with a qbId or without an id gets
		// 0 at once, and otherwise an async WUP request answers through onWUPTaskSuccess or
		// onWUPTaskFail.
		if (userInfo == null) {
			LogUtils.d(TAG, "send qbid request, param invalidate, useringo==null");
			notifyListeners(userInfo, -10002, "sendqbid account params");
		} else if (!TextUtils.isEmpty(userInfo.qbId) || TextUtils.isEmpty(userInfo.getQQorWxId())) {
			// 如果已经有qbid或者没有QQ或微信id，则直接通知成功
			notifyListeners(userInfo, 0, "success");
		} else {
			LogUtils.d(TAG, "sendQBIDRequest real");
			// 如果没有qbId，且该QQ或微信id已经存在，那么需要获取qbId
			if (userInfo.isQQAccount()) {
				RawWupRequest request = UserManager.createQBIdRequestByQQ(userInfo, this);
				// onWUPTaskSuccess switches on this type 1 to reach handleQBIdResponse.
				request.setType((byte) 1);
				WUPTaskProxy.send(request);
			} else {
				// Any account that is not QQ takes the WeChat request.
				RawWupRequest request = UserManager.createQBIdRequestByWx(userInfo, this);
				request.setType((byte) 1);
				WUPTaskProxy.send(request);
			}
		}
	}

	private void handleQBIdResponse(WUPRequestBase request, WUPResponseBase response) {
		if (response == null || request == null) {
			notifyListeners(null, -10002, "getqbid request");
			return;
		}

		// getBindObject supplies the account the request was built for, so the result reaches the
		// right listener list.
		AccountInfo userInfo = (AccountInfo) request.getBindObject();
		if (userInfo == null || !(userInfo instanceof AccountInfo)) {
			notifyListeners(null, -10002, "getqbid account params");
			return;
		}

		Object stRsp = response.get("stRsp");
		if (stRsp == null) {
			notifyListeners(userInfo, -10002, "getqbid rsp null");
		} else {
			QBIdResponse rsp = (QBIdResponse) stRsp;
			IDCenterResponseHeader header = rsp.stRspHeader;
			// Only iCode 200 is success, and the qbId is stored on the bound account before
			// listeners get 0. Without a header the code -1111 is used, giving the text "getqbid
			// fail-1111".
			if (header != null && header.iCode == 200)// 成功
			{
				IDCenterQBIdStruct qbIdStruct = rsp.qbIdInfo;
				userInfo.qbId = qbIdStruct.qbId;
				LogUtils.d(TAG, "onGetQBIDSuccess, qbIdStruct.sQBId=" + qbIdStruct.qbId);
				notifyListeners(userInfo, 0, "");
			} else {
				LogUtils.d(TAG, "onGetQBIDFail,response=" + (header != null ? header.iCode : -1111));
				notifyListeners(userInfo, -10002,
						"getqbid fail" + (header != null ? header.iCode : -1111));
			}
		}
	}

	/**
	 * 上报刷新token的结果统计
	 */
	private void reportRefreshStat(String info, int ret, String ext) {
		// Any Throwable from building or sending the stat event is caught, so reporting cannot
		// interrupt listener notification.
		try {
			HashMap<String, String> mapInfo = new HashMap<String, String>();
			mapInfo.put("info", info);
			mapInfo.put("ret", String.valueOf(ret));
			mapInfo.put("ext", ext);

			LogUtils.d(TAG, "LogInfo:" + mapInfo.toString());
			StatManager.getInstance().reportEvent(
					"MTT_ACCOUNT_CENTER_REFRESH_TOKEN", mapInfo);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onRefreshResult(AccountInfo info, int ret, String msg) {
		// Result 0 continues to the qbId step. -7643130 maps to -10001 and -7643122 to -10002, and
		// any other failure is passed on as 0; for example, ret -5 gives listeners 0 with msg.
		int code = 0;
		if (ret == 0) {
			sendQBIdRequest(info);
		} else {// 刷新失败，其他错误码按0通知
			if (ret == -7643130) {
				code = -10001;
			} else if (ret == -7643122) {
				code = -10002;
			}

			notifyListeners(info, code, msg);
		}
	}
}
