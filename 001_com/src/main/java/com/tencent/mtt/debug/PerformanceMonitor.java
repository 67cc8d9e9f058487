/*
 * Drives CPU monitoring and method tracing from app-state changes. It is active only when the
 * static enabled flag was set at class load from BootReporter.autoPerformanceTest. setAppState
 * turns states into messages 1, 2 and 3 on StateHandler; the background step is delayed four
 * seconds and cancelled by a later foreground state. In background, a CPU monitor is started with
 * this object as its result handler, but only if the settings switch is on and the device model is
 * not in the exclusion map. The result callback stops the monitor and, if the app is still not in
 * foreground, starts a method trace; the trace stops after 30 seconds or on return to foreground
 * and is then uploaded. A settings counter per process and scene allows at most three traces.
 */
package com.tencent.mtt.debug;

import android.app.Activity;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.log.logrecord.FileUploadRequest;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 性能监控
 * 收集cpu消耗
 * 数据统计
 */
public class PerformanceMonitor implements LogInterfaces.ITeslyResultHandler {
	/**
	 * Set once in the static block. The handler is created only when it is true, and the state,
	 * background and foreground paths check it first.
	 */
	static boolean enabled = false;
	static PerformanceMonitor instance = null;
	// 场景，用于细化监控
	String scene = "";

	// 当前应用的状态
	int appState = 1;
	/**
	 * Set to 0 by doBackground, 1 by doForeground and 2 by doDestroy, so a repeated transition
	 * does nothing. The initial -1 lets the first transition of any kind run.
	 */
	int lastState = -1;
	/**
	 * Guards against starting a second trace, and makes a stop without a running trace do nothing.
	 */
	boolean tracing = false;
	File traceFile = null;
	Handler handler = null;
	/**
	 * Models whose key is present here are excluded from monitoring; the map is built on first use
	 * by isDeviceSupported.
	 */
	HashMap<String, Integer> supportedDevices = null;

	private PerformanceMonitor() {
		if (enabled)
			handler = new StateHandler();
	}

	static {
		if(com.tencent.mtt.debug.BootReporter.autoPerformanceTest)enabled = true;
	}

	public static PerformanceMonitor getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (PerformanceMonitor.class) {
			if (instance == null) {
				instance = new PerformanceMonitor();
			}
		}
		return instance;
	}

	public void setScene(String sc) {
		this.scene = sc;
	}

	/**
	 * State 0 schedules message 2 (doBackground) after 4000 ms. State 1 cancels pending
	 * transitions and runs doForeground at once on the caller's thread. State 2 posts message 3
	 * (doDestroy) right away. Other values are only stored.
	 */
	public void setAppState(int state) {
		this.appState = state;
		LogUtils.d("PerformanceMonitor", "setAppState: " + state);

		if (enabled) {
			if (state == 0) {
				sendDelayedState(2, 4 * 1000);
			} else if (state == 1) {
				removeStateMessages();
				doForeground();
			} else if (state == 2) {
				sendDelayedState(3, 0);
			}
		}
	}

	/**
	 * Removing pending messages first leaves only the latest transition queued.
	 */
	void sendDelayedState(int state, long delay) {
		removeStateMessages();
		handler.sendEmptyMessageDelayed(state, delay);
	}

	void removeStateMessages() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
	}

	public void onActivityCreated(Activity arg0) {
		if (enabled) {
		}
	}

	/**
	 * The counter key is the process name, "_" and the scene. The monitor starts only while that
	 * counter is below 3; the counter itself is raised in onTeslyResult when a trace actually
	 * starts.
	 */
	void doBackground() {
		if (enabled && lastState != 0) {
			lastState = 0;
			LogUtils.d("PerformanceMonitor", "doBackground");
			if(!isDeviceSupported()){
				return;
			}

			String pn = getProcessName();
			String key = pn + "_" + scene;
			int traceCount = PublicSettingManager2.getInstance().getInt(key, 0);
			LogUtils.d("PerformanceMonitor", "doBackground, trace count[" + key + "]: " + traceCount);
			if (traceCount < 3) {
				LogUtils.d("PerformanceMonitor", "start cpu montior[" + pn + "]...");
				com.tencent.mtt.log.useraction.monitor.CpuMonitor.getInstance().addResultHandler(this);
				com.tencent.mtt.log.useraction.monitor.CpuMonitor.getInstance().start(ContextHolder.getAppContext());
			}
		}
	}

	// 开关打开且机型不在排除列表中时才进行性能监控
	private boolean isDeviceSupported(){
		// The settings switch must be "1", and a missing value counts as "1"; then the trimmed
		// device model is looked up. A null model passes the check.
		String key_value = PublicSettingManager2.getInstance().getString("key_performance_monitor", "1");
		if (!"1".equals(key_value)) {
			LogUtils.d("PerformanceMonitor", "performance monitor is not enable");
			return false;
		}

		if(supportedDevices== null){
			initDeviceList();
		}
		String curProductModel = ScreenUtils.getDeviceModel();
		if(curProductModel != null){
			curProductModel = curProductModel.trim();
			if(supportedDevices.get(curProductModel)!=null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Only whether a key is present matters, so repeated model names simply overwrite the same
	 * key.
	 */
	private void initDeviceList(){
		// 列表中的机型不进行性能监控，值无意义
		supportedDevices = new HashMap<String, Integer>();
		supportedDevices.put("SCL-CL00",1);
		supportedDevices.put("NEM-TL00",1);
		supportedDevices.put("HUAWEI P8max",1);
		supportedDevices.put("HUAWEI VNS-AL00",1);
		supportedDevices.put("MHA-AL00",1);
		supportedDevices.put("HUAWEI MLA-AL10",1);
		supportedDevices.put("FRD-AL00",1);
		supportedDevices.put("OPPO R9s Plus",1);
		supportedDevices.put("CAM-AL00",1);
		supportedDevices.put("m1 metal",1);
		supportedDevices.put("VIE-AL10",1);
		supportedDevices.put("Che2-UL00",1);
		supportedDevices.put("EVA-AL10",1);
		supportedDevices.put("FRD-AL10",1);
		supportedDevices.put("HUAWEI NXT-TL00",1);
		supportedDevices.put("SCL-TL00H",1);
		supportedDevices.put("SCL-TL00",1);
		supportedDevices.put("PRO 5",1);
		supportedDevices.put("DIG-TL10",1);
		supportedDevices.put("PLK-CL00",1);
		supportedDevices.put("HUAWEI MLA-AL10",1);
		supportedDevices.put("HUAWEI CAZ-AL10",1);
		supportedDevices.put("m3",1);
		supportedDevices.put("BLN-TL10",1);
		supportedDevices.put("KIW-AL10",1);
		supportedDevices.put("SCL-CL00",1);
		supportedDevices.put("HUAWEI MT7-TL00",1);
		supportedDevices.put("OPPO R9 Plusm A",1);
		supportedDevices.put("MX5",1);
		supportedDevices.put("MX4",1);
		supportedDevices.put("KIW-TL00H",1);
		supportedDevices.put("HUAWEI MLA-TL00",1);
		supportedDevices.put("m1 metal",1);
		supportedDevices.put("KIW-UL00",1);
		supportedDevices.put("SCL-AL00",1);
		supportedDevices.put("HUAWEI MLA-AL00",1);
		supportedDevices.put("HUAWEI MLA-TL10",1);
		supportedDevices.put("NX549J",1);
		supportedDevices.put("OPPO R9sk",1);
		supportedDevices.put("OPPO A33m",1);
		supportedDevices.put("OPPO A33t",1);
		supportedDevices.put("vivo X7",1);
		supportedDevices.put("BLN-AL10",1);
		supportedDevices.put("HUAWEI NXT-AL10",1);
		supportedDevices.put("HUAWEI NXT-TL00",1);
		supportedDevices.put("U20",1);
		supportedDevices.put("CHM-TL00H",1);
		supportedDevices.put("HUAWEI RIO-AL00",1);
		supportedDevices.put("FRD-DL00",1);
		supportedDevices.put("HUAWEI VNS-TL00",1);
		supportedDevices.put("DIG-AL00",1);
		supportedDevices.put("DUK-AL20",1);
		supportedDevices.put("MX4 Pro",1);
		supportedDevices.put("OPPO A33",1);
		supportedDevices.put("HUAWEI GRA-UL10",1);
		supportedDevices.put("ALE-UL00",1);
		supportedDevices.put("M1 E",1);
		supportedDevices.put("OPPO A53",1);
		supportedDevices.put("M1 E",1);
		supportedDevices.put("HUAWEI MLA-AL10",1);
		supportedDevices.put("KIW-TL00",1);
		supportedDevices.put("NEM-AL10",1);
		supportedDevices.put("HUAWEI CAZ-TL10",1);
		supportedDevices.put("LON-AL00",1);
		supportedDevices.put("TRT-TL10",1);
	}
	/**
	 * Replaces ':' with '-', so a sub-process name like "app:sub" becomes "app-sub" in setting
	 * keys and trace file names.
	 */
	final String getProcessName() {
		String pn = ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext());
		return pn.replace(':', '-');
	}

	public void onActivityStarted(Activity arg0) {
		if (enabled) {
		}
	}

	/**
	 * Stops any running trace as not automatic, which gives its upload the code "104", then stops
	 * the CPU monitor.
	 */
	void doForeground() {
		if (enabled && lastState != 1) {
			lastState = 1;
			LogUtils.d("PerformanceMonitor", "doForeground");
			if(!isDeviceSupported()){
				return;
			}
			stopMethodTracing(false);
			LogUtils.d("PerformanceMonitor", "stop cpu monitor...");
			com.tencent.mtt.log.useraction.monitor.CpuMonitor.getInstance().stop();
		}
	}

	public void onActivityStopped(Activity arg0) {
		if (enabled) {
		}
	}

	void doDestroy() {
		if (enabled && lastState != 2) {
			lastState = 2;
			LogUtils.d("PerformanceMonitor", "doDestroy");
		}
	}

	@Override
	public boolean onTeslyResult(Object... args) {
		LogUtils.d("PerformanceMonitor", "onTeslyResult");
		handler.post(new Runnable() {
			@Override
			public void run() {
				com.tencent.mtt.log.useraction.monitor.CpuMonitor.getInstance().stop();
			}
		});
		if (lastState != 1) {
			String pn = getProcessName();
			String key = pn + "_" + scene;
			int traceCount = PublicSettingManager2.getInstance().getInt(key, 0);
			LogUtils.d("PerformanceMonitor", "doBackground, trace count[" + key + "]: " + traceCount);

			if (traceCount < 3) {
				traceCount += 1;
				PublicSettingManager2.getInstance().setInt(key, traceCount);
				startMethodTracing();
			}
		}

		return true;
	}

	/**
	 * Debug.startMethodTracing adds ".trace" to the given path, which is why traceFile adds it
	 * too. The 30-second timer stops the trace as automatic; if foreground already stopped it,
	 * tracing is false and the timer does nothing. tracing is set only after the start call
	 * succeeds.
	 */
	void startMethodTracing() {
		if (!enabled)
			return;

		if (tracing) {
			return;
		}

		LogUtils.d("PerformanceMonitor", "startMethodTracing");
		String tracefile = getTraceFilePath();
		try {
			Debug.startMethodTracing(tracefile);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopMethodTracing(true);
				}
			}, 30 * 1000);

			traceFile = new File(tracefile + ".trace");
			tracing = true;
		} catch (Throwable t) {
			t.printStackTrace();
			tracing = false;
		}
	}

	/**
	 * tracing is cleared even if stopping or uploading throws, so a new trace can start later.
	 */
	void stopMethodTracing(boolean auto) {
		if (tracing) {
			LogUtils.d("PerformanceMonitor", "stopMethodTracing, auto: " + auto);
			try {
				Debug.stopMethodTracing();
				uploadTrace(auto);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			tracing = false;
		}
	}

	/**
	 * Creates the trace directory if needed; the file name joins the process name, "_auto_" and a
	 * timestamp down to seconds.
	 */
	String getTraceFilePath() {
		File logDir = new File(FileUtils.getQQBrowserDir(), "trace");
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		String pn = getProcessName();
		String time = (new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss")).format(new Date());
		return logDir.getAbsolutePath() + "/" + pn + "_auto_" + time;
	}

	/**
	 * Sends the trace with code "101" when the 30-second timer ended it and "104" when foreground
	 * did. The reply handler reads the traceFile field when the result arrives, and deletes that
	 * file only on result code 2.
	 */
	void uploadTrace(boolean timeout) {
		if (traceFile == null || !traceFile.exists()) {
			return;
		}
		LogUtils.d("PerformanceMonitor", "[" + ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+ "] upload trace: " + traceFile.getAbsolutePath() + "(" + (traceFile.length() / 1000)
				+ "KB)");

		FileUploadRequest req = new FileUploadRequest();
		req.setType(7);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("ft_name", "performance");
		extra.put("module", "cpu");
		extra.put("code", timeout ? "101" : "104");
		extra.put("code_type", "Error");
		extra.put("app_state", "" + appState);
		extra.put("device_state", "" + ScreenUtils.deviceState);
		extra.put("auto_performance_test", com.tencent.mtt.debug.BootReporter.autoPerformanceTest ? "1" : "0");

		List<File> files = new ArrayList<File>();
		files.add(traceFile);
		Logs.upload(req, files, null, extra, new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()) {
			@Override
			public void handleMessage(final Message msg) {
				int errorCode = msg.arg1;
				LogUtils.d("PerformanceMonitor", "[" + ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext()) + "] handleMessage: " + errorCode);
				switch (errorCode) {
				case 1:
					break;
				case 2:
					if (traceFile != null && traceFile.exists()) {
						try {
							traceFile.delete();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					break;
				case 3:
					break;
				default:
					break;
				}
			}
		}.obtainMessage());
	}

	/**
	 * Runs transitions on a short-task looper: 1 goes to foreground, 2 to background, 3 to
	 * destroy.
	 */
	class StateHandler extends Handler {
		public StateHandler() {
			super(BrowserExecutorSupplier.getLooperForRunShortTime());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				doForeground();
				break;
			}
			case 2: {
				doBackground();
				break;
			}
			case 3: {
				doDestroy();
				break;
			}
			default:
				break;
			}
		}

	}
}
