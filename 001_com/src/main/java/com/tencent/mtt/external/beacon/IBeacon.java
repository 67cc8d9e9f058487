/*
 * Contract through which BeaconUploader drives the reporting library, implemented by BeaconImpl.
 * installBeacon calls setMttAdditionalInfo before initUserAction, because BeaconImpl passes on the
 * channel stored by setMttAdditionalInfo. reportRightNow is the variant of reportUserAction that
 * always reports in real time.
 */
package com.tencent.mtt.external.beacon;

import android.content.Context;

import java.util.Map;

public interface IBeacon {

	public void setBeaconLogable(boolean isNormalLogAble,
			boolean isRSDebugLogAble);

	public void initUserAction(Context context, boolean isMainProcess);

	public boolean reportUserAction(String sEventCode, boolean bResult,
			long costTime, long size, Map<String, String> params, boolean bRealTime);

	public void setUserId(String qbGuid);

	public void setMttAdditionalInfo(Map<String, String> baseInfoMap,
			String appVersionFullName, String channelId);

	public void forceUploadRecords();

	public void flushDataToDB(boolean bSync);

	public boolean reportRightNow(String eventName, boolean bResult,
			long costTime, long size, Map<String, String> params);

	public String getQIMEI();
	
	/**
	 * 返回当前事件是否已经关闭
	 * @param eventName
	 * @return true：关闭   false：继续
	 */
	public boolean isEventForbidden(String eventName);
}
