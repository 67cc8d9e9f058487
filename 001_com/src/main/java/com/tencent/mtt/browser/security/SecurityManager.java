package com.tencent.mtt.browser.security;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.boot.ShutdownListener;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SafetyEventListener;
import com.tencent.mtt.browser.security.facade.SafetySettingKeys;
import com.tencent.mtt.browser.security.facade.SecurityCallback;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.security.facade.SecurityListenerAdapter;
import com.tencent.mtt.browser.window.PageFrame;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every method forwards to MttSecurityManager, TipPopupManager or SafetyInstallHelper. The confirm
 * dialog is the only state this class keeps.
 */
@ServiceImpl(createMethod = CreateMethod.GET, service = ISecurityManager.class)
public class SecurityManager implements ISecurityManager
{
	private static SecurityManager instance = null;

	private SecurityConfirmDialog confirmDialog;

	private SecurityManager()
	{
	}

	/**
	 * Creates the instance on the first call and returns the stored one on later calls.
	 */
	public static SecurityManager getInstance()
	{
		if (instance == null)
			instance = new SecurityManager();
		return instance;
	}

	@Override
	public ShutdownListener getShutdownListener()
	{
		// The popup manager also serves as this service's shutdown listener.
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
	public SafetySettingKeys.InstallState getSecurityAppStatus()
	{
		return SafetyInstallHelper.getSecurityAppStatus();
	}

	@Override
	public void updateSafeDomainList(Map<Integer, ArrayList<String>> map)
	{
		MttSecurityManager.getInstance().updateSafeDomainList(map);
	}

	@Override
	public SecurityCheckResult getSecurityLevel(String url, int source)
	{
		// Source codes: 3 reads the cache, 2 performs a lookup and 1 reads the saved level. Any
		// other value returns null, so callers must handle null.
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
	public void addCheckListener(SecurityListenerAdapter l)
	{
		MttSecurityManager.getInstance().addCheckListener(l);
	}

	@Override
	public void removeCheckListener(SecurityListenerAdapter l)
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
	public void checkUrl(String originUrl, String url, UrlCheckCallback callback)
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
		// Only one confirm dialog is kept. The previous one is dismissed before a new one is
		// built. This happens even when activity is null and no new dialog follows.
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
		MttSecurityManager.getInstance().getUrlCache().updateUrls(list);
	}
}
