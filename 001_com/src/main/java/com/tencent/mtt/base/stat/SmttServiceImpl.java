package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.executor.StatExecutor;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.debug.FlowMonitor;
import com.tencent.tbs.common.internal.service.IQBSmttService;

import java.util.Map;

/**
 * Bridge called by the core to reach the browser's stat, toast and metrics handling. Created
 * eagerly as a single instance.
 */
class SmttServiceImpl implements IQBSmttService{
	private static SmttServiceImpl sInstance = new SmttServiceImpl();
	
	protected static SmttServiceImpl getInstance(){
		return sInstance;
	}
	
	private SmttServiceImpl(){}
	
	
	@Override
	public void upLoadToBeacon(final String eventName, final Map<String, String> params) {
		LogUtils.d("QBSmttServiceImpl","upLoadToBeacon called by core, eventName=" + eventName + ", parmas=" + params.toString());
        // Events with an empty name are dropped after logging.
        if(TextUtils.isEmpty(eventName))
        	return;

		StatManager.getInstance().statBeaconEventDefault(eventName, params);
	}
	

	@Override
	public void upLoadToBeacon(String eventName, Map<String, String> params, boolean realTime)
	{
		LogUtils.d("QBSmttServiceImpl","upLoadToBeacon called by core, eventName=" + eventName + ", parmas=" + params.toString());
		if(TextUtils.isEmpty(eventName))
			return;

		StatManager.getInstance().statBeaconEventWithFlag(eventName, params, realTime);
	}
	
	@Override
	public void upLoadToBeacon(String eventName, boolean iValue, long lValue1,
			long lValue2, Map<String, String> strValue, boolean appendOriginStatData) {
		LogUtils.d("QBSmttServiceImpl","upLoadToBeacon called by core, eventName=" + eventName + ", parmas=" + strValue.toString());
        if(TextUtils.isEmpty(eventName))
        	return;

		StatManager.getInstance().sendBeaconEvent(eventName,iValue,lValue1,lValue2,strValue,appendOriginStatData);
	}

	@Override
	public void showQBToast(String info, int duration) {
		MttToaster.show(info, duration);
	}

	@Override
	public void reportAppLog(String log, boolean flag) {
		
	}

	@Override
	public void userBehaviorStatistics(String behavior) {
		StatManager.getInstance().statUserBehavior(behavior, 1, true);
	}

	@Override
	public void onReportMetrics(final String url, final long sendBytes, final long receivedBytes,
							  final int responseCode, final String host, final boolean fromCache, final int retryCount, final String referer, final String connectingInterface, final boolean isLastHop, final int errorCode, boolean postTimeReal) {
		LogUtils.d("QBSmttServiceImpl", "metrics received from core: url="+ url + " , sendBytes=" + sendBytes + ", receivedBytes=" +receivedBytes);
		// Metric recording is deferred to the stat executor, while the flow entry below is queued
		// on the calling thread.
		StatExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				StatManager.getInstance().recordMetrics(url, sendBytes, receivedBytes, responseCode, host, fromCache, retryCount, referer, isLastHop, errorCode);
			}
		});
		// Sent plus received bytes are cast to int, so totals above Integer.MAX_VALUE wrap.
		FlowMonitor.getInstance().queueFlow("webview", (int)(sendBytes + receivedBytes), url, postTimeReal);
	}

}
