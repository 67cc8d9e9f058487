/*
 * Maps string ids to login listeners and keeps the first listener stored under each id; register
 * returns the stored listener, and unregister removes it and returns it.
 */
package com.tencent.mtt.browser.account.login.remote;

import android.text.TextUtils;

import com.tencent.mtt.browser.account.service.InnerUserLoginListener;

import java.util.HashMap;
import java.util.Map;

public class UiListenerRegistry {

	/**
	 * Static, shared by every instance.
	 */
	private static final Object lock = new Object();
	private Map<String, InnerUserLoginListener> listeners;

	public UiListenerRegistry() {
		listeners = new HashMap<String, InnerUserLoginListener>();
	}

	public InnerUserLoginListener register(String id, InnerUserLoginListener listener) {
		// An empty or null id, or a null listener, returns null and stores nothing.
		if (TextUtils.isEmpty(id) || listener == null) {
			return null;
		}
		synchronized (lock) {
			if (listeners.containsKey(id)) {
				listener = listeners.get(id);
			} else {
				listeners.put(id, listener);
			}
		}

		return listener;
	}

	public InnerUserLoginListener unregister(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		synchronized (lock) {
			if (listeners.containsKey(id)) {
				InnerUserLoginListener listener = listeners.get(id);
				listeners.remove(id);
				return listener;
			}
		}
		return null;
	}

}
