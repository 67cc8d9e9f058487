/*
 * Singleton that keeps push state listeners and starts GUID fetches for the service process.
 * requestGuid asks the IWUPBusiness service to fetch a GUID, using one lazily created callback.
 * When the fetch reports back, every registered listener receives state 2. getGuid reads the
 * current value from GuidManager directly.
 */
package com.tencent.mtt.browser.push.service;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.common.task.TaskCallback;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.IGuidFetchCallBack;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;

class ServiceProcessManager extends TaskCallback{
	private final String tag = "ServiceProcessManager";
	private Context context = null;
	private GuidCallback guidCallback = null;
	private GuidManager wupGuid = null;
	/**
	 * Registration order is kept; addListener skips nulls and listeners already present.
	 */
	private ArrayList<PushStateListener> listeners = new ArrayList<PushStateListener>();
	private static ServiceProcessManager instance;
	
	private ServiceProcessManager(){
		wupGuid = GuidManager.getInstance();
	}
	public static ServiceProcessManager getInstance(){
		if(instance == null){
			instance = new ServiceProcessManager();
		}
		return instance;
	}
	public void addListener(PushStateListener l) {
		if(l == null)
			return;
		if(!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void removeListener(PushStateListener l) {
		if(l == null)
			return;
		
		if(listeners.contains(l)) {
			listeners.remove(l);
		}
	}
	
	void notifyListeners(int state) {
		if(listeners.size() > 0) {
			for(PushStateListener l : listeners) {
				l.onStateChanged(state);
			}
		}
	}

	public byte[] getGuid() {
		return wupGuid.getGuid();
	}

	public void requestGuid() {
		// One callback instance is reused across requests.
		if(guidCallback == null) {
			guidCallback = new GuidCallback();
		}
		LogUtils.d("dana", "service do get guid");
		IWUPBusiness wupBusiness = QBContext.getInstance().getService(IWUPBusiness.class);
		wupBusiness.fetchGuid(guidCallback);
	}

	private class GuidCallback extends IGuidFetchCallBack.GuidFetchCallBackStub {

		@Override
		public void onGuidFetched(String guid) throws RemoteException {
			LogUtils.d("dana", "service on get GUID:" + guid);
			// The fetched GUID string is only logged; listeners receive state 2, not the value.
			notifyListeners(2);
		}

	}

}
