/*
 * Asks the upgrade service whether a newer package exists and routes the reply.
 * buildUpgradeRequest registers this object as the callback and tags each request with a type
 * byte: login, manual or delayed. onWUPTaskSuccess stores the UpgradeRsp in updateResponse and
 * branches on that tag. Manual checks report to the registered listener. Login and delayed checks
 * go through handleUpdateResult, which saves version info to settings and hands off to a forced
 * update, an auto-download, a prompt or Wi-Fi flow control. canDownloadUpdate, isForceUpdate and
 * checkLocalPackage read updateResponse, so a reply must be stored before they are called.
 */
package com.tencent.mtt.browser.update;

import MTT.UpgradeReq;
import MTT.UpgradeRsp;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.update.facade.UpgradeListener;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;

public class UpdateChecker implements IWUPRequestCallBack
{
	/**
	 * Tags carried on each request through setType and read back in the callbacks to choose the
	 * handling path.
	 */
	final byte typeLogin = 1; // 随登录时一起更新
	final byte typeManual = 2; // 手动检查更新
	final byte typeDelay = 3; // 稍后自动更新
	
	private static UpdateChecker sInstance = null;
	UpgradeListener listener = null;
	UpdateDownloader downloader = UpdateDownloader.getInstance();

	public String newVersionPath = ""; // 下载好的包


	private UpdateChecker()
	{
	}
	
	/**
	 * Creates the single instance on first use, checking again inside the class lock so two
	 * threads cannot both construct one.
	 */
	public static UpdateChecker getInstance()
	{
		if (sInstance == null)
		{
			synchronized(UpdateChecker.class) {
				if (sInstance == null) {
					sInstance = new UpdateChecker();
				}
			}
		}
		return sInstance;
	}
	
	
	
	/**
	 * Sends the check from a background thread with versionType 1, and the reply is routed to
	 * handleManualResult.
	 */
	public void startManualUpdate()
	{
		new Thread("update_manager")
		{

			@Override
			public void run()
			{
				LogUtils.t("ZHUPGRADE", "manualUpdate");
				WUPTaskProxy.send(buildUpgradeRequest(1, typeManual));
			}

		}.start();
	}

	/**
	 * Uses versionType 3 and the delayed tag, so a downloadable, non-forced reply with no local
	 * package ends in autoUpdateOnWifi instead of a prompt.
	 */
	public void startDelayUpdate()
	{
		new Thread("update_manager")
		{

			@Override
			public void run()
			{
				LogUtils.t("ZHUPGRADE", "delayUpdate");
				WUPTaskProxy.send(buildUpgradeRequest(3, typeDelay));
			}

		}.start();
	}



	/**
	 * With no listener the result is dropped. Otherwise the listener gets the whole response when
	 * canDownloadUpdate passes, or only a finished notice when there is nothing to download or no
	 * SD card.
	 */
	void handleManualResult()
	{
		LogUtils.d("ZHUPGRADE", "开始手动检查更新");
		if (listener != null)
		{
			if (canDownloadUpdate())
			{
				listener.onUpgradeResponse(updateResponse);
			}
			else
			{
				listener.onUpgradeFinished();
			}
		}
	}
	
	public UpgradeRsp updateResponse; // 返回的更新包
	
	public RawWupRequest buildLoginRequest(int iType)
	{
		LogUtils.t("ZHUPGRADE", "开始Login检查更新");
		return buildUpgradeRequest(iType, typeLogin);
	}
	
	/**
	 * Shared by all calls: each reportStat adds or overwrites one key, and the whole accumulated
	 * map is sent with every event.
	 */
	static HashMap<String, String> statParams = new HashMap<>();

	void dispatchUpdateResult(byte type) { handleUpdateResult(type); }
	
	void handleUpdateResult(byte type)
	{
		// Returns early unless the boot service says an update is needed or the server marks it
		// forced (updateType 2).
		if (!QBContext.getInstance().getService(IBootService.class).needUpdate() && !isForceUpdate()) return;
		
		// A downloadable reply with updateType 3 is still sent to the else branch, which only
		// saves info.
		if (canDownloadUpdate() && updateResponse.updateType != 3)
		{
			saveVersionInfo();
			// Branches are tried in order. A forced update wins even when the package is already
			// local. Next, a package reported downloaded for packageMd5 is scheduled. After that,
			// login checks prompt the user and delayed checks fall to the Wi-Fi setting.
			if (isForceUpdate())
			{
				StatManager.getInstance().statAction("BBNUG1");
				LogUtils.t("ZHUPGRADE", "强制更新");
				AutoUpgrader.getInstance().disableFlowControl();
				UpdateController.getInstance().forceUpdate();
			}
			else if (checkLocalPackage())
			{
				StatManager.getInstance().statAction("BBNUG2");

				LogUtils.t("ZHUPGRADE", "可以安装了");
				DefaultUpdater.getInstance().scheduleAutoDownload();
			}
			else if (type!=typeDelay)
			{
				StatManager.getInstance().statAction("BBNUG3");
				LogUtils.t("ZHUPGRADE", "全量更新");
				DefaultUpdater.getInstance().promptUpdate();
			}
			else
			{
				StatManager.getInstance().statAction("BBNUG4");
				autoUpdateOnWifi();
			}
		}
		else
		{
			saveVersionInfo();
			// saveVersionInfo has just run, so this flag reflects the current reply. For example,
			// updateType 3 sets it true, so a login check keeps flow control while a delayed check
			// disables it.
			if (type == typeDelay || !PublicSettingManager2.getInstance().getBoolean("key_is_new_version", false))
				AutoUpgrader.getInstance().disableFlowControl();


			LogUtils.t("ZHUPGRADE", "无需更新");
		}
	}
	
	
	public void autoUpdateOnWifi()
	{
		if (isWifiAutoUpdateEnabled())
		{
			LogUtils.t("ZHUPGRADE", "wifi下自动更新");
			AutoUpgrader.getInstance().enableFlowControl();
		}
		else
		{
			LogUtils.t("ZHUPGRADE", "没有开启wifi下自动更新");
		}
	}
	
	
	public static void reportStat(String action, String result)
	{
		statParams.put(action, result);
		StatManager.getInstance().statEvent("update_catcher", statParams);
	}


	public void startFullDownload()
	{
		LogUtils.t("ZHUPGRADE", "全量下载");

		saveVersionInfo();
		StatManager.getInstance().statAction("BONU1");
		DefaultUpdater.getInstance().downloadAndInstall();

	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
	{
		LogUtils.startTiming("getUpdateRequest");
		LogUtils.t("ZHUPGRADE", "onWUPTaskSuccess :" + Thread.currentThread().getName());
		// A reply without an upgradeRsp entry is handled as a failure, and only the manual type
		// reports failures.
		if (response != null && response.get("upgradeRsp") != null)
		{
			updateResponse = (UpgradeRsp)response.get("upgradeRsp");
			// Every successful reply overwrites updateResponse, so later reads see the latest
			// check whatever its type.
			if (request.getType() == typeManual)
			{
				handleManualResult();
			}
			else if (request.getType() == typeLogin || request.getType() == typeDelay)
			{
				dispatchUpdateResult(request.getType());
			}
			LogUtils.printCostTime("MultiWUPRequestTimeCost", "getUpdateRequest", "getUpdateRequest");
		}
		else
		{
			handleFailure(request.getType());
		}

	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request)
	{
		handleFailure(request.getType());
	}

	/**
	 * Only manual checks have a visible failure; failures of login and delayed checks are ignored.
	 */
	void handleFailure(byte type)
	{
		if (type == typeManual)
		{
			if (listener != null) listener.onUpgradeFailed();
		}
	}


	/**
	 * iType goes to the server as versionType, while type is the local tag used to route the reply
	 * back through this object's callbacks.
	 */
	RawWupRequest buildUpgradeRequest(int iType, byte type)
	{
		RawWupRequest request = new RawWupRequest("upgrade", "upgrade");
		UpgradeReq upgradeReq = new UpgradeReq();
		upgradeReq.userBase = QBContext.getInstance().getService(IConfigService.class).buildUserBase(7);
		upgradeReq.versionType = iType;
		upgradeReq.requestSource = 1;
		upgradeReq.featureInfo = BrowserFeatureHolder.getInstance().getFeatureInfo();
		upgradeReq.screenWidth = ScreenUtils.getScreenWidth();
		upgradeReq.screenHeight = ScreenUtils.getScreenHeight();
		request.put("upgradeReq", upgradeReq);
		request.setRequestCallBack(this);
		request.setType(type);

		LogUtils.t("ZHUPGRADE", "getUpdateRequest() --> exit");

		return request;
	}



	/**
	 * updateTypes 1, 2 and 3 record the reply's md5 and set the new-version flag; any other value,
	 * including 0, clears both.
	 */
	public void saveVersionInfo()
	{
		if (updateResponse == null) return;
		 
		switch (updateResponse.updateType)
		{
		case 3:
		case 1:
		case 2:
			PublicSettingManager2.getInstance().setString("key_new_version_md5", updateResponse.md5);
			PublicSettingManager2.getInstance().setBoolean("key_is_new_version", true);
			break;
		default:
			PublicSettingManager2.getInstance().setString("key_new_version_md5", "");
			PublicSettingManager2.getInstance().setBoolean("key_is_new_version", false);
		}
	}
	
	public void setListener(UpgradeListener listener0)
	{
		listener = listener0;
	}
	

	/**
	 * Needs a stored reply: status must not be 0, 2 or 4, updateType must not be 0, and external
	 * storage must be present.
	 */
	boolean canDownloadUpdate() { return updateResponse.status != 0 && updateResponse.updateType != 0 && updateResponse.status != 2 && updateResponse.status != 4 && SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()); }

	boolean isForceUpdate() { return updateResponse.updateType == 2; }
	
	public boolean isWifiAutoUpdateEnabled()
	{
		return PublicSettingManager2.getInstance().getBoolean("key_autoupdate_author", true);
	}
	
	
	/**
	 * On success this also sets newVersionPath, which UpdateController reads right after calling
	 * it to show the install prompt.
	 */
	public boolean checkLocalPackage()
	{
		String md5 = updateResponse.packageMd5;

		boolean ready = downloader.isPackageDownloaded(md5); // 先检查本次的更新是否已下载过
		if (ready)
		{
			newVersionPath = downloader.getPackageFile().getAbsolutePath();
		}

		return ready;

	}


	
}
