/*
 * Adapts the Beacon library's static UserAction calls to IBeacon, so BeaconUploader can hold the
 * reporter as an object and drop it after a failed install. Each method forwards its arguments to
 * one or a few static calls. The only state kept here is channelId: setMttAdditionalInfo stores it
 * and initUserAction later passes it to the library, so the order of those two calls matters.
 */
package com.tencent.mtt.external.beacon;

import android.content.Context;

import com.tencent.beacon.event.g;
import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.util.Map;

public class BeaconImpl implements IBeacon {

	/**
	 * Holds the channel from setMttAdditionalInfo. The library receives it only inside
	 * initUserAction, so a change made after initialisation is not sent.
	 */
	private String channelId = "";

	@Override
	public void setBeaconLogable(boolean isNormalLogAble,
			boolean isRSDebugLogAble) {
		com.tencent.beacon.event.UserAction.setLogAble(isNormalLogAble,isRSDebugLogAble);
	}

	@Override
	public void initUserAction(Context context, boolean isMainProcess) {
		com.tencent.beacon.event.UserAction.setScheduledService(BrowserExecutorSupplier.reportExecutor());
		com.tencent.beacon.event.UserAction.initUserAction(context, isMainProcess);
		// Net speed monitoring and the user info event are switched off after init, and the stored
		// channel is applied last.
		com.tencent.beacon.event.UserAction.setNetSpeedMonitorUsable(false);
		com.tencent.beacon.event.UserAction.closeUseInfoEvent();
		com.tencent.beacon.event.UserAction.setChannelID(channelId);
	}

	@Override
	public boolean reportUserAction(String sEventCode, boolean bResult,
			long costTime, long size, Map<String, String> params, boolean bRealTime) {
		return com.tencent.beacon.event.UserAction.onUserAction(sEventCode,
				bResult, costTime, size, params, bRealTime);
	}

	@Override
	public void setUserId(String qbGuid) {
		com.tencent.beacon.event.UserAction.setUserID(qbGuid);
	}

	@Override
	public void setMttAdditionalInfo(Map<String, String> baseInfoMap,
			String appVersionFullName, String channelId) {
		com.tencent.beacon.event.UserAction.setAdditionalInfo(baseInfoMap);
		com.tencent.beacon.event.UserAction.setAPPVersion(appVersionFullName);
		this.channelId = channelId;
	}

	@Override
	public void forceUploadRecords() {
			com.tencent.beacon.event.UserAction.doUploadRecords();
	}

	@Override
	public void flushDataToDB(boolean bSync) {
			com.tencent.beacon.event.UserAction
					.flushObjectsToDB(bSync);
	}

	@Override
	public boolean reportRightNow(String eventName, boolean bResult,long costTime, long size, Map<String, String> params) {
		// Forces real-time reporting and passes one more true flag through the library's
		// seven-argument overload.
		return com.tencent.beacon.event.UserAction.onUserAction(
				eventName, bResult, costTime, size, params, true, true);
	}

	@Override
	public String getQIMEI() {
		return com.tencent.beacon.event.UserAction.getQIMEI();
	}

	@Override
	public boolean isEventForbidden(String eventName) {
		g strategy = com.tencent.beacon.event.UserAction
				.getUserActionRuntimeStrategy();
		// When the library returns no runtime strategy, no event is treated as forbidden.
		return strategy != null ? strategy.a(eventName) : false;
	}
}
