/*
 * Bridges the page's AR JS calls to an AR engine obtained from the AR service. The constructor
 * maps each action to a permission name and then either gets a ready engine or starts an
 * asynchronous load. Calls made while the load runs are queued in pendingCalls. They are replayed
 * on the main thread if the load succeeds and dropped if it fails. exec checks domain permission,
 * then sends the action to the engine, to the AR service or to the screen recorder handler. Engine
 * results come back through CallbackAction, which passes them to the host as JS callbacks or
 * events.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.external.ar.facade.IArService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class JsAREngineExtension extends JsApiBase implements com.tencent.mtt.external.ar.facade.IAREngine.EngineCallback
{
	/**
	 * Used both as the stat tag for JsHelper and as the log tag.
	 */
	public final static String TAG = "jsAREngine";
	JsHelper host;
	/**
	 * Keys are action names as the page sends them, and values are the permission names passed to
	 * host.checkCanJsApiVisit_QQDomain. An action missing from the map is not domain-checked.
	 */
	private HashMap<String, String> actionMap;

	public JsAREngineExtension(JsHelper host)
	{
		super();
		this.host = host;
		
		actionMap = new HashMap<String, String>();
		actionMap.put("initAREngine", "qb.ar.initAREngine");
		actionMap.put("registerARRecognitionTarget", "qb.ar.registerARRecognitionTarget");
		actionMap.put("addARMarkerWithURL","qb.ar.addARMarkerWithURL");
		actionMap.put("removeARMarker","qb.ar.removeARMarker");
		actionMap.put("cleanARMarker","qb.ar.cleanARMarker");
		actionMap.put("subscribeRecognition","qb.ar.subscribeRecognition");
		actionMap.put("getARCameraStatus","qb.ar.getARCameraStatus");
		actionMap.put("subscribeEngineStatus","qb.ar.subscribeEngineStatus");
		actionMap.put("subscribeUpload","qb.ar.subscribeUpload");
		actionMap.put("setARSnapPic","qb.ar.setARSnapPic");
		actionMap.put("setARActivityPageInfo","qb.ar.setARActivityPageInfo");
		actionMap.put("openExternalURL","qb.ar.openExternalURL");
		actionMap.put("swichCameraPosition", "qb.ar.swichCameraPosition");
		actionMap.put("faceRecognition","qb.ar.faceRecognition");
		actionMap.put("subscribeFaceDetected","qb.ar.onFaceDetected");
		
		actionMap.put("getFrameFeaturesPoints","qb.ar.getFrameFeaturesPoints");
		actionMap.put("removeFeaturePointsListener", "qb.ar.removeFeaturePointsListener");
		actionMap.put("addFeaturePointsListener", "qb.ar.addFeaturePointsListener");
		
		actionMap.put("startRecord","browser.ar.startRecord");
		actionMap.put("endRecord","browser.ar.endRecord");
		actionMap.put("playVideo","browser.ar.playVideo");
		actionMap.put("deleteVideo","browser.ar.deleteVideo");

		actionMap.put("initAREngineNew","qb.ar.initAREngineNew");
		actionMap.put("onRenderFrame","qb.ar.onRenderFrame");
		actionMap.put("onSlamResultDetected","qb.ar.onSlamResultDetected");
		actionMap.put("onSlamResultUpdated","qb.ar.onSlamResultUpdated");
		actionMap.put("getARSlamInfo","qb.ar.getARSlamInfo");
		actionMap.put("setClickedMatrix","qb.ar.setClickedMatrix");
		actionMap.put("setPlanInfoEnable","qb.ar.setPlanInfoEnable");
		actionMap.put("releaseAREngine","qb.ar.releaseAREngine");

		// With no AR service, arEngine stays null and loading stays false, so every exec call
		// returns "no services".
		IArService service  = QBContext.getInstance().getService(IArService.class);
		if (service != null)
		{
			// A null engine here means it cannot be made yet, so it is loaded asynchronously
			// below.
			arEngine = service.getAREngine(ContextHolder.getAppContext(), this);
			if (arEngine == null)
			{
				// Set before starting the load, because the load callbacks clear it and may run
				// before starConfig returns.
				loading = true;
				service.starAREngine(null, new com.tencent.mtt.external.ar.facade.IAREngineLoadCallback(){
					public void doLoadAREngineSuccess(com.tencent.mtt.external.ar.facade.IAREngineLoader loader)
					{						
						Log.d("jsAREngine", "load ar dex done!");
						// The engine and the loading flag change under the same lock exec uses. A
						// concurrent call therefore either sees loading and queues itself, or sees
						// the engine.
						synchronized(JsAREngineExtension.this)
						{	
							arEngine = loader.createAREngine(ContextHolder.getAppContext(), JsAREngineExtension.this);
							loading = false;
						}
						
						// Replaying goes back through exec, so each queued call is domain-checked
						// and counted in the stats a second time.
						if (pendingCalls.size() > 0)
						{
							BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
								{
									@Override
									public void run()
									{
										for(PendingExec exec : pendingCalls)
										{
											JsAREngineExtension.this.exec(exec.action, exec.callbackId, exec.argsJson);
										}
										// Cleared only after every queued call has run, in arrival
										// order.
										pendingCalls.clear();
									}
								});
						}
					}

					public void doLoadAREngineFailed()
					{
						// On failure, queued calls get no callback. Later exec calls return "no
						// services" because loading is false and the engine is null.
						synchronized(JsAREngineExtension.this)
						{
							arEngine = null;
							pendingCalls.clear();
							loading = false;
						}
						Log.d("jsAREngine", "load ar dex failed!");
					}});
			}
		}
		else
		{
			arEngine = null;
		}
	}

	/**
	 * True only from the start of the asynchronous load until its success or failure callback.
	 */
	private boolean loading = false;
	private com.tencent.mtt.external.ar.facade.IAREngine arEngine;
	// A call that arrives while the engine is still loading, replayed once loading succeeds
	private class PendingExec
	{
		public String action;
		public String callbackId;
		public JSONObject argsJson;
		
		public PendingExec(String action, String callbackId, JSONObject argsJson)
		{
			this.action = action;
			this.callbackId = callbackId;
			this.argsJson = argsJson;
		}
	}
	/**
	 * Filled by exec only while loading is true.
	 */
	private ArrayList<PendingExec> pendingCalls = new ArrayList<PendingExec>();

	/**
	 * Code 1 sends a success callback and code 2 a failure callback, each needing a JSONObject.
	 * Code 3 fires an event named by callbackkId with a String payload. A payload of the wrong
	 * type, or any other code, is ignored. For example, (3, "onX", "{}") becomes
	 * host.fireEvent("onX", "{}").
	 */
	public void CallbackAction(int action, final String callbackkId, Object values) {
		switch (action) {
		case 1:
			if (values instanceof JSONObject) {
				host.sendSuccJsCallback(callbackkId, (JSONObject) values);
			}
			break;
		case 2:
			if (values instanceof JSONObject) {
				host.sendFailJsCallback(callbackkId, (JSONObject) values);
			}
			break;
		case 3:
			if (values instanceof String) {
				host.fireEvent(callbackkId, (String) values);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when the host's web view is an IX5WebView that reports itself active. A
	 * null or other view type gives false.
	 */
	public boolean isActive()
	{
		Object webview = host.getWebView();
		if (webview == null)
		{
			return false;
		}
		if(webview instanceof IX5WebView)
		{
			return ((IX5WebView)webview).isActive();
		}
		return false;
	}

	/**
	 * Does nothing when no engine was obtained or loaded.
	 */
	@Override
	public void destroy()
	{
		if (this.arEngine != null)
		{
			this.arEngine.destroy();
		}
	}

	@Override
	public void deActive()
	{
		if (this.arEngine != null)
		{
			this.arEngine.deActive();
		}
	}
	
	/**
	 * Returns null when the domain check fails and "ASYNC" when the call is queued. Returns "no
	 * services" when there is no engine and nothing is loading. getARCameraStatus and
	 * getARSlamInfo return the engine's result, and every other action returns "".
	 */
	@Override
	public String exec(String service, String callbackId, JSONObject argsJson) {
		
		JsHelper.statJsApiCall(JsAREngineExtension.TAG, service);
		String unidName = actionMap.get(service);
		if (!TextUtils.isEmpty(unidName) && !host.checkCanJsApiVisit_QQDomain(unidName)) {
			JsHelper.statJsApiCheckDomainFail(JsAREngineExtension.TAG, service);
			return null;
		}
		
		// Reads the engine and the loading flag under the same lock the load callbacks take.
		synchronized(this)
		{
			if (this.arEngine == null)
			{
				if (loading)
				{
					pendingCalls.add(new PendingExec(service, callbackId, argsJson));
					return "ASYNC";
				}
				else
				{
					Log.d(TAG, "exec " + service + " failed, no services");
					return "no services";
				}
			}
		}
		
		Log.d(TAG, service + " " + callbackId + " " + argsJson);
		JsHelper.statJsApiCall(service);
		// Actions are matched by exact name. An unknown name matches no branch and falls through
		// to return "".
		if ("initAREngine".equals(service)) {
			this.arEngine.initAREngine(argsJson, callbackId);
		} else if ("registerARRecognitionTarget".equals(service)) {
			this.arEngine.registerARRecognitionTarget(argsJson, callbackId);
		} else if ("addARMarkerWithURL".equals(service)) {
			this.arEngine.addARMarkerWithURL(argsJson, callbackId);
		} else if ("removeARMarker".equals(service)) {
			this.arEngine.removeARMarker(argsJson, callbackId);
		} else if ("cleanARMarker".equals(service)) {
			this.arEngine.cleanARMarker(argsJson, callbackId);
		} else if ("subscribeRecognition".equals(service)) {
			this.arEngine.subscribeRecognition(argsJson, callbackId);
		} else if ("getARCameraStatus".equals(service)) {
			return this.arEngine.getARCameraStatus(argsJson, callbackId);
		} else if ("subscribeEngineStatus".equals(service)) // 前端要订阅状态事件
		{
			if (argsJson != null) {
				// optInt gives 0 when numHandlers is missing, so a call without it unsubscribes.
				// For example, {"numHandlers":2} subscribes and {} unsubscribes.
				int count = argsJson.optInt("numHandlers");
				this.arEngine.setEngineStatusSubscribed((count > 0) ? true : false);
			}
		} else if ("subscribeUpload".equals(service)) // 前端要订阅上传事件
		{
			if (argsJson != null) {
				int count = argsJson.optInt("numHandlers");
				this.arEngine.setUploadSubscribed((count > 0) ? true : false);
			}
		}else if ("setARSnapPic".equals(service)) {
			if (argsJson != null) {
				// These three actions go to the AR service itself, not the engine. They are
				// skipped when args are null or the service is absent.
				IArService as = QBContext.getInstance().getService(IArService.class);
				if (as != null)
					as.setARSnapPic(argsJson);
			}
		}else if ("setARActivityPageInfo".equals(service)) {
			if (argsJson != null) {
				IArService as = QBContext.getInstance().getService(IArService.class);
				if (as != null)
					as.setARActivityPageInfo(argsJson);
			}
		}else if ("openExternalURL".equals(service)) {
			if (argsJson != null) {
				IArService as = QBContext.getInstance().getService(IArService.class);
				if (as != null)
					as.openExternalURL(argsJson.optString("url"));
			}
		}else if ("faceRecognition".equals(service)) {
			this.arEngine.faceRecognition(argsJson, callbackId);
		} else if ("subscribeFaceDetected".equals(service)) {
			this.arEngine.subscribeFaceDetected(argsJson, callbackId);
		} else if ("swichCameraPosition".equals(service)) {
		}else if ("getFrameFeaturesPoints".equals(service)) {
			this.arEngine.getFrameFeaturesPoints(argsJson, callbackId);
		}else if ("removeFeaturePointsListener".equals(service)) {
			this.arEngine.removeFeaturePointsListener(argsJson, callbackId);
		} else if ("addFeaturePointsListener".equals(service)) {
			this.arEngine.getFrameFeaturesPoints(argsJson, callbackId);
		}else if ("startRecord".equals(service)) {
			// The recording actions pass this extension to the screen recorder handler.
			// deleteRecord takes args before callbackId, unlike the other three.
			com.tencent.mtt.screenrecorder.ScreenRecorderJsHandler.startRecord(callbackId,argsJson,this);
		}else if ("endRecord".equals(service)) {
			com.tencent.mtt.screenrecorder.ScreenRecorderJsHandler.stopRecord(callbackId,argsJson,this);
		}else if ("playVideo".equals(service)) {
			com.tencent.mtt.screenrecorder.ScreenRecorderJsHandler.previewRecord(callbackId,argsJson,this);
		}else if ("deleteVideo".equals(service)) {
			com.tencent.mtt.screenrecorder.ScreenRecorderJsHandler.deleteRecord(argsJson,callbackId,this);
		} else if ("onSlamResultUpdated".equals(service)) {
			this.arEngine.onSlamResultUpdated(argsJson, callbackId);
		}else if ("getARSlamInfo".equals(service)) {
			return this.arEngine.getARSlamInfo(argsJson,callbackId);
		}else if ("setClickedMatrix".equals(service)) {
			this.arEngine.setClickedMatrix(argsJson,callbackId);
		}else if ("setPlanInfoEnable".equals(service)) {
			this.arEngine.setPlanInfoEnable(argsJson,callbackId);
		} else if ("releaseAREngine".equals(service)) {
			this.arEngine.releaseAREngine(argsJson, callbackId);
		}else if ("initAREngineNew".equals(service)) {
			this.arEngine.initAREngineNew(argsJson, callbackId);
		}
		// The same value comes back for handled actions and for unknown ones.
		return "";
	}

	public void CallbackResult(byte[] frameData, String name, float[] values,
			float[] extraValues, int flag) {
	}

}
