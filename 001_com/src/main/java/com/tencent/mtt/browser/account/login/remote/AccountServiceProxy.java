/*
 * Gives code in any process one entry point to account state and login listeners. In the host
 * process it calls the local managers directly, or wraps them in a LocalAccountService. Elsewhere
 * it binds to the browser service with the account action and makes binder calls through
 * IAccountRemoteService, while read-only queries go to the AccountInfoProvider content provider.
 * Binding completes asynchronously, so token refreshes and listener registrations made before the
 * connection are queued in pendingRequests. flushPending replays them once onServiceConnected sets
 * remoteService. The lock guards every access to remoteService made inside it. A disconnect clears
 * remoteService, so the next call that finds it null calls connect again.
 */
package com.tencent.mtt.browser.account.login.remote;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.inhost.AccountInfoProvider;
import com.tencent.mtt.browser.account.login.AuthManagerImpl;
import com.tencent.mtt.browser.account.service.IAccountRemoteService;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.account.service.InnerUserLoginListener;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountServiceProxy {

	private final String tag = "AccountServicePorxy";

	/**
	 * Held around each assignment of remoteService and each binder call under it, so the
	 * connection callbacks cannot swap the reference in the middle of a call.
	 */
	Object lock = new Object();

	IAccountRemoteService remoteService = null;

	/**
	 * Set once a bind request was accepted or the local service was installed; connect skips
	 * binding while it is set, and onServiceDisconnected resets it.
	 */
	AtomicBoolean bound = new AtomicBoolean(false);

	private BindConnection connection = null;

	private Context context = null;

	/**
	 * Requests made before the binder arrives, guarded by synchronizing on the list itself; only
	 * flushPending empties it, after a replay pass.
	 */
	private ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();

	public AccountServiceProxy() {
		context = ContextHolder.getAppContext();
	}

	public void connect() {
		// In the host process the service object is created synchronously, so nothing needs
		// queueing there; callers reach connect only while remoteService is null, so each call
		// installs a fresh LocalAccountService.
		if (ThreadUtils.isQQBrowserProcess(context)) {
			synchronized (lock) {
				remoteService = new LocalAccountService();
			}
			bound.set(true);
		} else {
			// bindService only reports that the bind was started; remoteService stays null until
			// onServiceConnected runs later.
			if (!bound.get()) {
				Intent intent = QBContext.getInstance().getService(IInternalDispatchServer.class).buildBrowserServiceIntent();
				intent.setAction("com.tencent.mtt.ACTION_ACCOUNT");
				try {
					connection = new BindConnection();
					bound.set(context.bindService(intent, connection, Context.BIND_AUTO_CREATE));
					if (bound.get()) {
						LogUtils.d(tag, "stat Service bond success");
					} else {
						LogUtils.d(tag, "stat Service bond fail");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static AccountServiceProxy instance = null;

	/**
	 * Lazily created under the class lock, so concurrent first calls share one proxy.
	 */
	public synchronized static AccountServiceProxy getInstance() {
		if (null == instance) {
			instance = new AccountServiceProxy();
		}
		return instance;
	}

	/**
	 * Only queued outside the host process, where the binder may not be connected yet.
	 */
	private void queueRefreshToken(AccountInfo info, IAccountTokenRefreshListener listener) {
		if (!ThreadUtils.isQQBrowserProcess(context)) {
			synchronized (pendingRequests) {
				PendingTokenRefresh pending = new PendingTokenRefresh();
				pending.info = info;
				pending.listener = listener;
				pendingRequests.add(pending);
			}
		}
	}

	// Replays requests queued while the remote service was not yet connected.
	protected void flushPending() {
		// Takes the pendingRequests monitor before lock; any code that nests these two monitors
		// must take them in the same order.
		synchronized (pendingRequests) {
			synchronized (lock) {
				// If the service disconnected again before this runs, the queue is kept for the
				// next onServiceConnected.
				if (remoteService != null) {
					for (PendingRequest pending : pendingRequests) {
						try {
							if (pending instanceof PendingTokenRefresh) {
								PendingTokenRefresh refreshToken = (PendingTokenRefresh) pending;
								remoteService.refreshToken(refreshToken.info, refreshToken.listener);
							}else if(pending instanceof PendingUiListener) {
								PendingUiListener uiListener = (PendingUiListener) pending;
								LogUtils.d("Orwin", "AccountServiceProxy notifyPenddingEvent:"+uiListener.listener);
								// The listener's hashCode is its id, the same id that
								// addUIListener and both removal methods send, so all of them
								// address one registry entry.
								remoteService.addUIListener(String.valueOf(uiListener.listener.hashCode()),uiListener.listener);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					pendingRequests.clear();
				}
			}
		}
	}

	/**
	 * When not connected, the request is queued and connect is started; outside the host process
	 * remoteService is then usually still null, so false is returned and the request runs later
	 * when flushPending replays it.
	 */
	public boolean refreshToken(final AccountInfo info, final IAccountTokenRefreshListener listener) {
		if (remoteService == null) {
			queueRefreshToken(info, listener);
			connect();
		}
		try {
			synchronized (lock) {
				if (remoteService != null) {
					LogUtils.d(tag, "refreshToken");
					return remoteService.refreshToken(info, listener);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public AccountInfo getAuthUserInfo(final int appId) {
		if (ThreadUtils.isQQBrowserProcess(context)) {
			return AuthManagerImpl.getInstance().getAuthUserInfo(appId);
		} else {
			// The provider is queried with id 3 and the app id as the only argument; for example
			// appId 7 gives args {"7"}.
			return queryAccountInfo(3, new String[] { String.valueOf(appId) });
		}
	}

	public AccountInfo getAuthUserInfoByUin(final String uin, final int appId) {
		if (ThreadUtils.isQQBrowserProcess(context)) {
			return AuthManagerImpl.getInstance().getAuthUserInfoByUin(uin, appId);
		} else {
			return queryAccountInfo(2, new String[] { uin, String.valueOf(appId) });
		}
	}

	/**
	 * Follows the same queue-then-connect path as refreshToken; a null listener is neither queued
	 * nor sent.
	 */
	public void addUIListener(final InnerUserLoginListener listener) {
		if (remoteService == null) {
			queueUIListener(listener);
			connect();
		}
		try {
			synchronized (lock) {
				if (remoteService != null && listener != null) {
					LogUtils.d("Orwin", "AccountServiceProxy addUIListener:"+listener);
					remoteService.addUIListener(String.valueOf(listener.hashCode()),listener);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void queueUIListener(InnerUserLoginListener listener) {
		if (listener != null && !ThreadUtils.isQQBrowserProcess(context)) {
			synchronized (pendingRequests) {
				PendingUiListener pending = new PendingUiListener();
				pending.listener = listener;
				pendingRequests.add(pending);
			}
		}
	}
	
	/**
	 * Removal is not queued: before the binder connects this only starts connect and sends
	 * nothing.
	 */
	public void removeUIListenerPost(final InnerUserLoginListener listener) {
		if (remoteService == null) {
			connect();
		}
		try {
			synchronized (lock) {
				if (remoteService != null && listener != null) {
					remoteService.removeUIListenerPost(String.valueOf(listener.hashCode()),listener);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Differs from removeUIListenerPost only in which service method is called.
	 */
	public void removeUIListener(final InnerUserLoginListener listener) {
		if (remoteService == null) {
			connect();
		}
		try {
			synchronized (lock) {
				if (remoteService != null && listener != null) {
					LogUtils.d("Orwin", "AccountServiceProxy removeUIListener:"+listener);
					remoteService.removeUIListener(String.valueOf(listener.hashCode()),listener);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean isUserLogined() {
		if (ThreadUtils.isQQBrowserProcess(context)) {
			return UserManager.getInstance().isLogined();
		} else {
			Context appContext = ContextHolder.getAppContext();
			ContentResolver contentResolver = appContext.getContentResolver();
			if (contentResolver == null) {
				return false;
			}

			Cursor cursor = null;
			try {
				cursor = contentResolver.query(AccountInfoProvider.CONTENT_URI_ISLOGINED, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// Reads the value column of the first row; Boolean.valueOf is true only for
					// the text true in any letter case, so null or any other text means false.
					return Boolean.valueOf(cursor.getString(cursor.getColumnIndex("value")));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Reached when the cursor is null or has no rows.
		return false;
	}

	public AccountInfo getCurrentUserInfo() {
		if (ThreadUtils.isQQBrowserProcess(context)) {
			return UserManager.getInstance().getCurrentAccountInfo();
		} else {
			return queryAccountInfo(1, null);
		}
	}

	// Queries the host process provider: id 1 is the current user, 2 by uin, 3 by app id.
	private AccountInfo queryAccountInfo(long id, String[] args) {
		// Never returns null: a missing resolver or a runtime failure gives an empty AccountInfo.
		Context appContext = ContextHolder.getAppContext();
		ContentResolver contentResolver = appContext.getContentResolver();
		if (contentResolver == null) {
			return new AccountInfo();
		}

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					ContentUris.withAppendedId(AccountInfoProvider.CONTENT_URI_ACCOUNTINFO, id)
					, null, null, args, null);
			// A malformed number or a value of the wrong type for its field throws a
			// RuntimeException out of readAccountInfo, and the catch below then drops every field
			// already read.
			return readAccountInfo(cursor);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new AccountInfo();
	}

	// Each row names an AccountInfo field, its value and its type; fields are set by reflection.
	private AccountInfo readAccountInfo(Cursor cursor) {
		AccountInfo info = new AccountInfo();
		if (cursor == null) {
			return info;
		}
		// A fresh cursor starts before the first row, so the first moveToNext lands on row one.
		while (cursor != null && cursor.moveToNext()) {
			try {
				String key = cursor.getString(cursor.getColumnIndex("key"));
				String value = cursor.getString(cursor.getColumnIndex("value"));
				String type = cursor.getString(cursor.getColumnIndex("type"));

				// getDeclaredField finds only fields declared on AccountInfo itself, not inherited
				// ones; an unknown key is logged and its row skipped.
				Field field = info.getClass().getDeclaredField(key);
				field.setAccessible(true);
				// Type names match case-sensitively and any other type leaves the row unused; for
				// example key x, value 5, type int sets info.x to 5.
				if ("int".equals(type)) {
					field.setInt(info, Integer.valueOf(value));
				} else if ("string".equals(type)) {
					field.set(info, value);
				} else if ("long".equals(type)) {
					field.setLong(info, Long.parseLong(value));
				} else if ("boolean".equals(type)) {
					field.setBoolean(info, Boolean.valueOf(value));
				} else if ("float".equals(type)) {
					field.setFloat(info, Float.valueOf(value));
				} else if ("byte".equals(type)) {
					field.setByte(info, Byte.valueOf(value));
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	private class BindConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.d(tag, "onServiceConnected");
			// remoteService is set before flushPending so the replay finds it non-null, and lock
			// is released first because flushPending takes pendingRequests before lock.
			bound.set(true);
			synchronized (lock) {
				remoteService = IAccountRemoteService.Stub.asInterface(service);
			}
			flushPending();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.d(tag, "onServiceDisconnected");
			synchronized (lock) {
				// With both cleared, the next proxy call finds remoteService null, queues its
				// request again and calls connect.
				remoteService = null;
			}
			bound.set(false);
		}

	}

}
