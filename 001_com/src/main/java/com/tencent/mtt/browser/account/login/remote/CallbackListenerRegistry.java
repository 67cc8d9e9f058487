/*
 * Wraps each AccountUIListener in one InnerUserLoginListener binder stub that forwards login
 * success and failure to it. It keeps the pair, so the same callback gets back the same stub until
 * it is removed. A reused stub keeps the same hashCode, which AccountServiceProxy sends as the
 * listener id.
 */
package com.tencent.mtt.browser.account.login.remote;

import android.os.RemoteException;

import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.browser.account.service.InnerUserLoginListener;

import java.util.HashMap;
import java.util.Map;

public class CallbackListenerRegistry {

	/**
	 * Static, so every instance shares one monitor.
	 */
	private static final Object lock = new Object();
	private Map<AccountUIListener, InnerUserLoginListener> listeners;

	public CallbackListenerRegistry() {
		listeners = new HashMap<AccountUIListener, InnerUserLoginListener>();
	}

	public InnerUserLoginListener getOrCreate(final AccountUIListener callback) {
		if (callback == null) {
			return null;
		}
		synchronized (lock) {
			if (listeners.containsKey(callback)) {
				return listeners.get(callback);
			} else {
				InnerUserLoginListener listener = new InnerUserLoginListener.Stub() {
					@Override
					public void onLoginSuccess() throws RemoteException {
						callback.onLoginSuccess();
					}

					@Override
					public void onLoginFailed(int errCode, String message) throws RemoteException {
						callback.onLoginFailed(errCode, message);
					}
				};
				listeners.put(callback, listener);
				return listener;
			}
		}
	}

	/**
	 * Returns the stub that was made for the callback, or null if it was never wrapped, so the
	 * caller can unregister the very instance it registered.
	 */
	public InnerUserLoginListener remove(AccountUIListener callback) {
		if (callback == null) {
			return null;
		}

		synchronized (lock) {
			if (listeners.containsKey(callback)) {
				InnerUserLoginListener listener = listeners.get(callback);
				listeners.remove(callback);
				return listener;
			}
		}
		return null;
	}

}
