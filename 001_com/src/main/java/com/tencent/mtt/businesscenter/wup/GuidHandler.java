/*
 * Provides the device guid to callers in two ways. fetchGuid goes through an IGuidService, which
 * is a local GuidBinder in the main browser process or a bound remote service elsewhere; callbacks
 * are queued until onServiceConnected sets service on a TaskRunner thread and replays them.
 * requestGuidFromService queues callbacks under lock and starts a GuidManager request;
 * onGuidNotify, received because the constructor registers this as GuidManager's pending listener,
 * answers them with the current hex guid. onGuidNotify also sends broadcasts and retries
 * setGuidToTbs when the last attempt failed.
 */
package com.tencent.mtt.businesscenter.wup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.taf.HexUtil;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.GuidBinder;
import com.tencent.mtt.IGuidService;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.GuidFetchCallBack;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.tbs.TbsGuidSetter;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;

public class GuidHandler implements GuidManager.PendingGuidListener {
	/**
	 * Built eagerly, so the pending-listener registration exists as soon as the class loads.
	 */
	private static GuidHandler instance = new GuidHandler();

	/**
	 * Null until connectGuidService sets a local binder or onServiceConnected wraps the remote
	 * binder.
	 */
	IGuidService service = null;
	/**
	 * Stops connectGuidService from binding again; cleared on disconnect.
	 */
	boolean bound = false;
	/**
	 * Callbacks waiting for the service, replayed by retryPendingFetches; not guarded by lock.
	 */
	private ArrayList<GuidFetchCallBack> pendingCallbacks = null;
	/**
	 * Callbacks waiting for a guid request; every access is guarded by lock.
	 */
	private ArrayList<GuidFetchCallBack> guidCallbacks = null;

	private Object lock = new byte[0];
	/**
	 * True while the guid has not been handed over by setGuidToTbs; onGuidNotify retries when it
	 * is set.
	 */
	private boolean guidSetFailed;

	private GuidHandler() {
		GuidManager.getInstance().setPendingListener(this);
	}

	public static GuidHandler getInstance() {
		return instance;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			bound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, final IBinder binder) {
			// Wraps the binder and replays queued fetches on a TaskRunner thread instead of the
			// connection callback thread.
			TaskRunner.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					service = IGuidService.Stub.asInterface(binder);
					bound = true;
					retryPendingFetches();
				}
			});
		}
	};

	public void connectGuidService() {

		// The main process uses a local GuidBinder and never binds; other processes bind once
		// while bound is false.
		if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
			service = new GuidBinder();
		} else if (!bound) {
			Context context = ContextHolder.getAppContext();
			Intent i = QBContext.getInstance().getService(IInternalDispatchServer.class).buildBrowserServiceIntent();
			i.setAction("com.tencent.mtt.ACTION_GUID");
			try {
				// bindService with flags 0 does not create the service, so it is started first.
				context.startService(i);
				// Holds the bindService result; service stays null until onServiceConnected runs.
				bound = context.bindService(i, serviceConnection, 0);
				if (bound) {
					LogUtils.d("QBGuidHandler", "guid Service bond success");
				} else {
					LogUtils.d("QBGuidHandler", "guid Service bond fail");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void fetchGuid(GuidFetchCallBack callback) {
		LogUtils.d("QBGuidHandler", "guid manager fetchGuid");
		if (callback != null) {
			// With no service yet, the callback is queued, and it runs only when
			// retryPendingFetches replays it.
			if (service == null) {
				connectGuidService();
				if (pendingCallbacks == null)
					pendingCallbacks = new ArrayList<GuidFetchCallBack>();
				pendingCallbacks.add(callback);
				LogUtils.d("QBGuidHandler", "guid manager fetchGuid pending");
			} else {
				try {
					service.fetchGuid(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	void retryPendingFetches() {
		if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
			for (GuidFetchCallBack callback : pendingCallbacks) {
				if (callback != null) {
					fetchGuid(callback);
				}
			}
		}
	}

	private void notifyGuidCallbacks() {
		LogUtils.d("QBGuidHandler", "guid manager notifyGotGuid");
		synchronized (lock) {
			// Returns early when nobody waits, so the guid is not read for nothing.
			if (guidCallbacks == null || guidCallbacks.size() <= 0) {
				return;
			}
		}
		String guid = GuidManager.getInstance().getGuidHex();
		try {
			synchronized (lock) {
				// Checked again under the lock because another call may have drained the list
				// after the first check.
				if (guidCallbacks == null || guidCallbacks.size() <= 0) {
					return;
				}
				for (int i = 0; i < guidCallbacks.size(); i++) {
					GuidFetchCallBack callback = guidCallbacks.get(i);
					callback.onGuidFetched(guid);
				}
				// If a callback throws, the loop ends before clear and the callbacks still queued
				// are kept for the next notify.
				guidCallbacks.clear();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestGuidFromService(GuidFetchCallBack callback) {
		LogUtils.d("QBGuidHandler", "guid manager onServiceFetchGuid");
		if (callback != null) {
			synchronized (lock) {
				if (guidCallbacks == null) {
					guidCallbacks = new ArrayList<GuidFetchCallBack>();
				}
				guidCallbacks.add(callback);
			}
			// A created request is sent and its answer arrives via onGuidNotify. With no request
			// and none pending, callers are answered at once with the current guid; if one is
			// pending, they wait for it.
			WUPRequestBase request = GuidManager.getInstance().createGuidRequest(0, GuidManager.ignoreBindType);
			if (request != null) {
				WUPTaskProxy.send(request);
			} else if (!GuidManager.getInstance().isRequestPending()) {
				notifyGuidCallbacks();
			}
		}
	}

	@Override
	public void onGuidNotify(boolean guidChged, byte[] byteGuid, int fromWhere) {

		LogUtils.d("QBGuidHandler", "onReceiveGuid: guidChged=" + guidChged + ", guid=" + HexUtil.bytes2HexStr(byteGuid) + ", fromWhere=" + fromWhere);

		byte[] loadedGuid = GuidManager.getInstance().getLoadedGuid();
		// Usage is counted only when a guid was loaded before and is not all zero: BONG001 if the
		// server guid matches it, BONG000 if not.
		if (loadedGuid != null && ! ByteUtils.isAllZeroBytes(loadedGuid)) {
			LogUtils.d("QBGuidHandler", "onReceiveGuid: loaded = " + HexUtil.bytes2HexStr(loadedGuid) + ", server given =" + HexUtil.bytes2HexStr(byteGuid));
			if (ByteUtils.isEqual(byteGuid, loadedGuid)) 
				StatManager.getInstance().statUserBehavior("BONG001");
			else 
				StatManager.getInstance().statUserBehavior("BONG000");
		}

		Intent i = new Intent();
		i.setAction("com.tencent.QQBrowser.action.residentnotification.REFRESH");
		ContextHolder.getAppContext().sendBroadcast(i);

		// Waiting callbacks are answered before the fromWhere check, so they are answered whatever
		// the source.
		notifyGuidCallbacks();

		if (fromWhere == 1) {
			// 从service拿到guid的话，就不要再set了
			LogUtils.d("QBGuidHandler", "get guid from service, ignore the op below");
			return;
		}

		// 如果之前没有set成功，则再set一次
		if (guidSetFailed) {
			LogUtils.d("QBGuidHandler", "onReceiveGuid, but last set guid to TBS fail, set to TBS again!!");
			setGuidToTbs();
		}

		// 如果guid变化了，发一条广播
		if (guidChged) {
			Intent intent = new Intent();
			intent.setAction("com.tencent.QQBrowser.action.guidchanged");
			intent.setPackage("com.tencent.xiafan");
			ContextHolder.getAppContext().sendBroadcast(intent);
		}

	}

	/**
	 * 尝试把当前guid设置到TBS，失败时记录下来以便下次收到guid时重试
	 */
	public void setGuidToTbs() {
		// Marked as failed first, so an invalid guid or a holder that is not ready leaves it true
		// and the next onGuidNotify retries.
		guidSetFailed = true;
		if (!GuidManager.getInstance().isGuidValid()) {
			LogUtils.d("QBGuidHandler", "set guid to tbs, guid is invalidate, ignore");
			return;
		}

		// A guid that already came from that side needs no handover and does not count as a
		// failure.
		if (GuidManager.getInstance().isTbsGuidAvailable()) {
			guidSetFailed = false;
			LogUtils.d("QBGuidHandler", "set guid to tbs, but current guid is from tbs, ignore");
			return;
		}

		LogUtils.d("QBGuidHandler", "set guid to tbs, do set to tbs");
		BrowserFeatureHolder holder = BrowserFeatureHolder.getInstance();
		byte[] guid = GuidManager.getInstance().getGuid();
		byte[] validation = GuidManager.getInstance().getValidation();
		if (holder != null && holder.isTbsReady()) {
			((TbsGuidSetter) holder).setGuid(guid, validation, System.currentTimeMillis() / 1000);
			guidSetFailed = false;
		}
	}

}
