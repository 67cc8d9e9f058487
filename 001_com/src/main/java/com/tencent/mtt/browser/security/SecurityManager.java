/*
 * Implements ISecurityManager as a lazily created singleton that forwards most calls to
 * MttSecurityManager, TipPopupManager and SafetyInstallHelper. Page and app listener types are
 * wrapped in adapter callbacks kept in two maps, so removal finds and unregisters the exact
 * wrapper that was added. It also keeps a bounded, access-ordered cache of SecurityInfo per URL.
 * It holds the last confirm dialog and dismisses it before showing another.
 */
package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.security.facade.state.InstallState;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityResultCallback;
import com.tencent.mtt.browser.security.facade.SecurityInfo;
import com.tencent.mtt.browser.security.facade.SecurityAppListener;
import com.tencent.mtt.browser.security.facade.ISecurityListener;
import com.tencent.mtt.browser.security.facade.SafetyEventListener;
import com.tencent.mtt.browser.security.facade.SafetySettingKeys;
import com.tencent.mtt.browser.security.facade.SecurityCallback;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.security.facade.SecurityListenerAdapter;
import com.tencent.mtt.browser.window.PageFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@ServiceImpl(createMethod = CreateMethod.GET, service = ISecurityManager.class)
public class SecurityManager implements ISecurityManager
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SecurityManager instance = null;

	/**
	 * Last dialog created; showSecurityConfirmDialog dismisses it before making a new one.
	 */
	private SecurityConfirmDialog confirmDialog;

	private SecurityManager()
	{
	}

	public static SecurityManager getInstance()
	{
		if (instance == null)
			instance = new SecurityManager();
		return instance;
	}

	@Override
	public ShutdownListener getShutter()
	{
		// The shutdown hook is TipPopupManager's own singleton.
		return TipPopupManager.getInstance();
	}

	@Override
	public void dismissSecurityTip()
	{
		TipPopupManager.getInstance().dismissDialog();
	}

	@Override
	public void openCleanupPage()
	{
		SafetyInstallHelper.openCleanupPage();
	}

	@Override
	public InstallState getInstallState()
	{
		return SafetyInstallHelper.getSecurityAppStatus();
	}

	@Override
	public void updateDomainLists(Map<Integer, ArrayList<String>> map)
	{
		MttSecurityManager.getInstance().updateSafeDomainList(map);
	}

	@Override
	public SecurityCheckResult getSecurityLevel(String url, int source)
	{
		// Source selects the lookup: 3 cached, 2 looked up, 1 saved; any other value returns null
		// without a lookup.
		if(source == 3)
			return MttSecurityManager.getInstance().getCachedSecurityLevel(url);
		else if(source == 2)
			return MttSecurityManager.getInstance().lookupSecurityLevel(url);
		else if(source == 1)
			return MttSecurityManager.getInstance().getSavedSecurityLevel(url);
		else
			return null;
	}

	@Override
	public void checkFileSecurity(int workFlag, String fileName, String realUrl, String url,
			 int totalLength, SecurityCallback callback, boolean isDownloadTask)
	{
		MttSecurityManager.getInstance().checkFileSecurity(workFlag, fileName, realUrl,  url,
                totalLength, callback, isDownloadTask);
	}

	@Override
	public void requestSecurityCheck(String url, SecurityCallback callback)
	{
		MttSecurityManager.getInstance().requestSecurityCheck(url, callback);
	}

	@Override
	public void addListener(SecurityListenerAdapter l)
	{
		MttSecurityManager.getInstance().addCheckListener(l);
	}

	@Override
	public void removeListener(SecurityListenerAdapter l)
	{
		MttSecurityManager.getInstance().removeCheckListener(l);
	}

	@Override
	public void addSafetyEventListener(SafetyEventListener l)
	{
		TipPopupManager.getInstance().addListener(l);
	}

	@Override
	public void removeSafetyEventListener(SafetyEventListener l)
	{
		TipPopupManager.getInstance().removeListener(l);
	}

	@Override
	public void addSecurityCallback(SecurityCallback l)
	{
		MttSecurityManager.getInstance().addSecurityCallback(l);
	}

	@Override
	public void removeSecurityCallback(SecurityCallback l)
	{
		MttSecurityManager.getInstance().removeSecurityCallback(l);
	}

	@Override
	public void checkUrl(String originUrl, String url, CheckInfo callback)
	{
		MttSecurityManager.getInstance().checkUrl(originUrl, url, callback);
	}

	@Override
	public void saveSecurityLevel(SecurityCheckResult checkResult)
	{
		MttSecurityManager.getInstance().saveSecurityLevel(checkResult);
	}

	@Override
	public void showSecurityConfirmDialog(Activity activity, PageFrame window, String url, boolean securityAppOK)
	{
		// The old dialog is dismissed even when activity is null; then no new dialog appears and
		// the field still refers to the dismissed one.
		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
		}
		if (activity != null) {
			this.confirmDialog = new SecurityConfirmDialog(activity, window,
					url, securityAppOK);
			this.confirmDialog.show();
		}
	}

	@Override
	public void launchSecurityApp(Context context, int state)
	{
		SafetyInstallHelper.launchSecurityApp(context, state);
	}

	@Override
	public void updateUrls(ArrayList<String> list)
	{
		MttSecurityManager.getInstance().getCache().updateUrls(list);
	}

	/**
	 * Pairs each page listener with the wrapper registered at MttSecurityManager, so
	 * removeListener unregisters that same wrapper and a duplicate add is refused.
	 */
	private final HashMap<ISecurityListener, SecurityResultCallback> pageListeners = new HashMap<ISecurityListener, SecurityResultCallback>();
	/**
	 * Same pairing for app listeners and their TipPopupManager wrappers.
	 */
	private final HashMap<SecurityAppListener, SafetyEventListener> appListeners = new HashMap<SecurityAppListener, SafetyEventListener>();
	/**
	 * Access order (third argument true) moves an entry to the end on get, and removeEldestEntry
	 * drops the least recently used entry once size exceeds 50; e.g. the 51st distinct URL evicts
	 * the one touched longest ago.
	 */
	private final LinkedHashMap<String, SecurityInfo> securityInfos = new LinkedHashMap<String, SecurityInfo>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SecurityInfo> eldest) {
			return size() > 50;
		}
	};

	/** The page is told every verdict the checks produce. */
	@Override
	public void addListener(final ISecurityListener l)
	{
		// A null listener is ignored.
		if (l == null)
			return;
		// The wrapper always passes true as the second argument, whatever notCached says, and
		// check failures are not forwarded.
		SecurityResultCallback callback = new SecurityResultCallback() {
			@Override
			public void onSecurityResult(SecurityCheckResult result, boolean notCached) {
				l.onSecurityLevelGot(result, true);
			}

			@Override
			public void onCheckFailed() {
			}
		};
		// The duplicate check and insert share one lock, so only the first add of a listener
		// registers; later wrappers are discarded.
		synchronized (pageListeners) {
			if (pageListeners.containsKey(l))
				return;
			pageListeners.put(l, callback);
		}
		// Registered outside the lock, once the map already holds the wrapper.
		MttSecurityManager.getInstance().addSecurityCallback(callback);
	}

	@Override
	public void removeListener(ISecurityListener l)
	{
		SecurityResultCallback callback;
		synchronized (pageListeners) {
			// An unknown or already removed listener yields null, and nothing is unregistered.
			callback = pageListeners.remove(l);
		}
		if (callback != null)
			MttSecurityManager.getInstance().removeSecurityCallback(callback);
	}

	@Override
	public void addListener(final SecurityAppListener l)
	{
		if (l == null)
			return;
		// Install and uninstall events become added and removed calls on the app listener.
		SafetyEventListener listener = new SafetyEventListener() {
			@Override
			public void onQQSecureInstall() {
				l.onSecurityAppAdded();
			}

			@Override
			public void onQQSecureUninstall() {
				l.onSecurityAppRemoved();
			}
		};
		synchronized (appListeners) {
			if (appListeners.containsKey(l))
				return;
			appListeners.put(l, listener);
		}
		TipPopupManager.getInstance().addListener(listener);
	}

	@Override
	public void removeListener(SecurityAppListener l)
	{
		SafetyEventListener listener;
		synchronized (appListeners) {
			listener = appListeners.remove(l);
		}
		if (listener != null)
			TipPopupManager.getInstance().removeListener(listener);
	}

	/** Source 1 asks for what pages recorded; a saved verdict of the URL is used when no page did. */
	@Override
	public SecurityInfo getSecurityInfo(String url, int source)
	{
		if (url == null)
			return null;
		// Reads lock too, because get on an access-ordered map reorders it.
		synchronized (securityInfos) {
			SecurityInfo info = securityInfos.get(url);
			// A cached entry wins for any source; for sources other than 1 a miss returns null.
			if (info != null || source != 1)
				return info;
		}
		// The fallback wraps the saved verdict in a new SecurityInfo that is not stored in the
		// cache.
		SecurityCheckResult saved = getSecurityLevel(url, 1);
		return saved == null ? null : new SecurityInfo(saved);
	}

	@Override
	public void putSecurityInfo(SecurityInfo info)
	{
		// Entries without a url are dropped because the url is the key; a later put for the same
		// url replaces the earlier one.
		if (info == null || info.url == null)
			return;
		synchronized (securityInfos) {
			securityInfos.put(info.url, info);
		}
	}

	@Override
	public void clearState()
	{
		// Only the tip is dismissed; the listener maps and the info cache are kept.
		dismissSecurityTip();
	}
}
