/*
 * Wraps the rqd crash-reporting proxy: it starts the proxy once, installs default
 * uncaught-exception handlers, forwards caught exceptions and key/value log lines, and supplies
 * extra crash data through a listener. Startup runs through startCrashReporting, guarded by the
 * started flag, into setupCrashReport, which loads and configures the proxy and then wraps
 * whatever default handler is current, so TimeoutException crashes are counted rather than passed
 * on. Log lines from d are queued to a Handler and sent to the proxy by handleMessage, while
 * putUserData and handleCatch call the proxy directly and do nothing when it is null. The nested
 * CrashListener is called by the proxy during a crash to notify registered listeners, classify
 * stacks and build extra data and messages. uncaughtFastCrash is a separate static path that loads
 * and configures the proxy itself when none is set, reports one exception and then sleeps.
 */
package com.tencent.mtt.external.rqd;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.crash.RqdHolder;
import com.tencent.mtt.debug.BuildProps;
import com.tencent.mtt.external.rqd.facade.IRQDCrashHandleListener;
import com.tencent.mtt.external.rqd.facade.IRQDProxy;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 *  rqd 的封装，上报crash和日志。
 * 
 */

public class RQDManager implements Handler.Callback, BaseCallback, RqdHolder.IRqdFunc, BuildProps.IBuildProps
{
	private final String jarName = "rqd_dynamic.jar";
	/**
	 * Stays null until loadProxy runs with a non-null app context; every forwarding method checks
	 * it and silently does nothing while it is null.
	 */
	private IRQDProxy rqdProxy = null;
	//限定为主进程
	private boolean isBrowserProcess = true;
	/**
	 * Created lazily by getInstance; the constructor also registers this instance with RqdHolder
	 * and BuildProps, so the first getInstance call has those side effects.
	 */
	private static RQDManager instance = null;
	/**
	 * Set by CrashListener.getCrashExtraData for each crash the proxy handles; the service-process
	 * handler reads it to skip Java stack classification when the crash was native.
	 */
	static boolean nativeCrash = false;
	FileObserver fileObserver = null;

	public static RQDManager getInstance() {
		if (instance == null) {
			instance = new RQDManager();
		}
		return instance;
	}

	/**
	 * Listeners notified at the start of crash handling; the concurrent queue lets the crash
	 * thread iterate while other threads may still add entries.
	 */
	ConcurrentLinkedQueue<com.tencent.mtt.external.rqd.facade.ICrashStartListener> listeners = new ConcurrentLinkedQueue<com.tencent.mtt.external.rqd.facade.ICrashStartListener>();
	/**
	 * Adds the listener only if an equal one is not already queued, so registering the same
	 * listener twice notifies it once.
	 */
	public void addListener(com.tencent.mtt.external.rqd.facade.ICrashStartListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public IRQDProxy getProxy() {
		return rqdProxy;
	}

	/**
	 * Runs on first getInstance; the process check decides the isBrowserProcess flag that is later
	 * passed to the proxy's initCrashReport.
	 */
	private RQDManager() {
		LogUtils.d("RQDManager", "init RQDManager begin");
		Context context = ContextHolder.getAppContext();
		isBrowserProcess = ThreadUtils.isQQBrowserProcess(context);
		LogUtils.d("RQDManager", "init RQDManager, is from mtt process=" + isBrowserProcess);
		LogUtils.d("RQDManager", "init RQDManager end");
		// Log messages from d are delivered to handleMessage on this looper rather than on the
		// caller's thread.
		mHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);
		
		// 设置 RqdHolder impl
		RqdHolder.init(this);
		BuildProps.setImpl(this);
	};
	
	/**
	 * Guards startCrashReporting so setupCrashReport runs at most once, even if load,
	 * scheduleCrashInit and the event receiver all trigger it.
	 */
	boolean started = false;

	@Override
	public void load() {
		startCrashReporting();
	}
	
	/**
	 * Idempotent: once started is true, later calls return at once, so an earlier failed proxy
	 * load is not retried through this path.
	 */
	@Override
	public void startCrashReporting() {
	    // 避免重复启动的判断
		if(!started) {
			started = true;
			setupCrashReport();
		}
	};
	
	/**
	 * Defers startup to a background timeout-task executor so the caller does not block on loading
	 * and configuring the proxy.
	 */
	public static void scheduleCrashInit() {
	    BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            
            @Override
            public void doRun() {
                // 启动崩溃监控模块, 处理crash
                RQDManager.getInstance().startCrashReporting();
            }
        });
	};
	
	/**
	 * Order matters: the service-process handler is installed first, then the proxy is loaded and
	 * configured, and only then is the current default handler wrapped by chainUncaughtHandler.
	 */
	private void setupCrashReport() {
		
		// Only in the service process named here is a handler installed that classifies Java crash
		// stacks; other processes skip straight to loading the proxy.
		if (ThreadUtils.isStringEqualsIgnoreCase(ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext()), "com.tencent.xiafan:service")) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				public void uncaughtException(Thread thread, Throwable ex) {
					LogUtils.e("RQDManager", ex);
					if (!nativeCrash) {
						try {
							checkCrashStacks(StringUtils.getExceptionTrace(ex));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
                    ActivityUtils.onUncaughtException();
                }
                
            });

        }
        
        // If loading fails, none of the configuration below runs and chainUncaughtHandler is
        // skipped, leaving whatever default handler is already set.
        loadProxy();
        if (rqdProxy == null) {
            LogUtils.d("RQDManager", "load rqd dex failed, can not record crash this time, so sad");
        } else {
            LogUtils.d("RQDManager", "load rqd dex success, now start record crash begin");
            rqdProxy.setDeviceId(ContextHolder.getAppContext(),
                    ScreenUtils.getDeviceId(ContextHolder.getAppContext()));
            rqdProxy.initCrashReport(ContextHolder.getAppContext(),
                    CrashListener.getInstance(),
                    isBrowserProcess,
                    false,
                    false
            );
            // Native crash reporting is enabled only on this path; uncaughtFastCrash does not call
            // it.
            rqdProxy.initNativeCrashReport(ContextHolder.getAppContext(), false);
            rqdProxy.setCrashID(ContextHolder.getAppContext(), GuidManager
                    .getInstance().getGuidHex());
            rqdProxy.setProductVersion(ContextHolder.getAppContext(),
                    AppInfoHolder
                            .getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_VERSION_FULLNAME));

            addPlugin();
            LogUtils.d("RQDManager", "load rqd dex success, now start record crash end");
            
            // Called after the proxy is configured, so the handler it captures is whatever is
            // default at that moment and receives every crash this wrapper passes on.
            chainUncaughtHandler();
        }
    }
	
	private void chainUncaughtHandler()
    {
        //捕获非主线程的未捕获异常
        // 以及是否在主循环中的异常
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Routes each uncaught exception into one of four outcomes: view-assist stacks are
        // reported as caught, ordinary crashes go to the previous handler, TimeoutExceptions are
        // only counted, and a failure inside this logic is recorded and then delegated.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
        	public void uncaughtException(Thread thread, Throwable ex)
			{
				try
				{
					// A null throwable skips all classification and goes straight to the previous
					// handler.
					if (null != ex)
					{
						LogUtils.d("RQDManager", ex.getMessage());
						LogUtils.d("RQDManager", ex.toString());
						String eStr = ex.toString();

						final String trace = StringUtils.getExceptionTrace(ex);
						// These stacks are reported through handleCatch and are not passed to the
						// previous handler.
						if (RQDCrashHelper.isViewAssistThreadStack(thread, trace)) {
							handleCatch(thread, ex, "Catched by RQDManager.", null);
						} else if(!TextUtils.isEmpty(eStr) && !eStr.contains("java.util.concurrent.TimeoutException")) {
							// Once any TimeoutException has been seen in this process, later
							// crashes are counted separately and the user-action crash tag gets a
							// "(secondCrash)" suffix.
							if(timeoutOccurred) {
								StatManager.getInstance().statCount("ATNX5_TESecondCrash");
								HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
								stringStringHashMap.put("Exception",eStr);
								stringStringHashMap.put("Type", "secondCrash");
								stringStringHashMap.put("Trace", trace);
								StatManager.getInstance().statEvent("RQD_DEBUG", stringStringHashMap);
								QBContext.getInstance().getService(IUserActionStatServer.class).setCrashTag(
										QBContext.getInstance().getService(IUserActionStatServer.class).getCrashTag() + "(secondCrash)");
							}
							previousHandler.uncaughtException(thread, ex);
				        } else {
							StatManager.getInstance().statCount(
									"ATNX5_TEProcess_" + ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext()));
                            StatManager.getInstance().statCount("ATNX5_TimeoutException");

                            //send log for total
				        	timeoutOccurred = true;
							HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
							stringStringHashMap.put("Exception",eStr);
							stringStringHashMap.put("Type", "TimeoutException");
                            stringStringHashMap.put("Trace", trace);
							StatManager.getInstance().statEvent("RQD_DEBUG", stringStringHashMap);

							//check finalize running
                            final long start = System.currentTimeMillis();
                            final String finalExceptionStr = eStr;
                            //noinspection unused,ObjectZeroLength
                            final Object finalizeHack = new Object(){
                                // The anonymous object is unreachable as soon as it is created, so
                                // this finalize runs once the garbage collector and finalizer get
                                // to it; Elapse records how many milliseconds after the timeout
                                // that happened.
                                @Override
                                protected void finalize()
                                        throws Throwable {
                                    super.finalize();
                                    try {
										StatManager.getInstance().statCount("ATNX5_TEFinalizeSuccess");
                                        HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
                                        stringStringHashMap.put("Exception",finalExceptionStr);
                                        stringStringHashMap.put("Trace", trace);
                                        stringStringHashMap.put("Type", "FinalizeSuccess");
                                        stringStringHashMap.put("Elapse", "" + (System.currentTimeMillis()-start));
										StatManager.getInstance().statEvent("RQD_DEBUG", stringStringHashMap);
									} catch (Throwable t) {
										t.printStackTrace();
									}
                                }
                            };
						}
					} else {
						// Reached only when the throwable is null.
						previousHandler.uncaughtException(thread, ex);
					}
				}
				catch(Throwable e)
				{
                    // Any failure in the statistics code above is recorded as a StatError event
                    // before the original crash is passed on, so reporting problems do not hide
                    // the crash.
                    final String exceptionStr = e.toString();
                    final String trace = StringUtils.getExceptionTrace(e);
                    HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
                    stringStringHashMap.put("Exception",exceptionStr);
                    stringStringHashMap.put("Type", "StatError");
                    stringStringHashMap.put("Trace", trace);
                    StatManager.getInstance().statEvent("RQD_DEBUG", stringStringHashMap);

                    // Delegation is retried here; if the previous handler itself throws, that is
                    // only counted and printed.
                    try {
                        previousHandler.uncaughtException(thread, ex);
                    } catch (Exception eOut) {
						StatManager.getInstance().statCount("ATNX5_TEFinalException");
                        eOut.printStackTrace();
                    }
					e.printStackTrace();
				}
			}
        });
	}

	/**
	 * Set once by the timeout branch and never reset in this class, so every later crash in the
	 * process counts as a second crash.
	 */
	public boolean timeoutOccurred = false;
	
	/**
	 * Requires an application context; without one the proxy stays null and callers log the load
	 * failure.
	 */
	private void loadProxy() {
		LogUtils.d("RQDManager", "load rqd dex jar begin");
        if (ContextHolder.getAppContext() == null) {
            LogUtils.d("RQDManager",
                    "load rqd dex, but current context is null, ignore");
            return;
        }

        RQDProxyImpl mRQDProxyInstance = new RQDProxyImpl();
        if (mRQDProxyInstance != null) {
            rqdProxy = mRQDProxyInstance;
        } else {
            LogUtils.d("RQDManager", "mRQDProxyInstance == null WTF!");
        }
        LogUtils.d("RQDManager", "load rqd dex jar success");
		
	}
	
	/**
	 * Only logs its begin and end; no plugin is registered.
	 */
	private void addPlugin() {
		LogUtils.d("RQDManager", "add plugin begin");
		LogUtils.d("RQDManager", "add plugin end");
	}
	
	/**
	 * Holder passed as Message.obj from d to handleMessage; handleMessage ignores any obj of
	 * another type.
	 */
	private static class ReportMessage {
		public String key = "";
		public String value = "";
	}

	/**
	 * Reused for each queued log message; it is only touched inside handleMessage on the handler's
	 * looper thread, which is why one shared buffer is enough.
	 */
	StringBuilder messageBuffer = new StringBuilder();
	
	/**
	 * rqd 的上报日志的接口
	 * 
	 * @param key
	 *            日志需要的 Key
	 * @param value
	 *            日志需要的 value
	 */
	public void d(final String key, final String value) {
		LogUtils.d("RQDManager", "d");
		// Messages are dropped, not queued, when the proxy is not yet loaded at call time.
		if (rqdProxy != null) {
			LogUtils.d("RQDManager", key + " : " + value);
			ReportMessage reportMessage = new ReportMessage();
			reportMessage.key = key;
			reportMessage.value = value;
			// what=1 selects the forwarding branch in handleMessage; the proxy call happens later
			// on the handler thread, not on the caller's.
			mHandler.obtainMessage(1, reportMessage).sendToTarget();
		}
	}
	
	/**
	 * 添加用户自定义数据
	 *              
	 * @return boolean
	 */
	public boolean putUserData(final String key, final String value)
	{
		LogUtils.d("RQDManager", "putUserData");
		boolean ret = false;
		// Unlike d, this calls the proxy synchronously; the return value only says whether a proxy
		// existed to receive the data.
		if (rqdProxy != null) {
			rqdProxy.putUserData(ContextHolder.getAppContext(), key, value);
			LogUtils.d("RQDManager", key + " : " + value);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Always returns true, marking every message as handled whatever its what value.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (rqdProxy != null && msg.obj instanceof ReportMessage) {
				// The buffer is cleared first so each message sends only its own text; value "abc"
				// is sent as "abc#E#".
				messageBuffer.delete(0, messageBuffer.length());
				ReportMessage reportMessage = (ReportMessage) msg.obj;
				messageBuffer.append(reportMessage.value);
				messageBuffer.append("#E#");

				rqdProxy.d(reportMessage.key, messageBuffer.toString());
				LogUtils.d("RQDManager", reportMessage.key + " : " + reportMessage.value);
			}
			break;
		// Both inner branches return, so this case never falls into default; only arg1 0x100 does
		// any work.
		case 2:
			switch (msg.arg1) {
			// Captures the main thread's stack and records it with the time as ANR_TIME user data,
			// the stored ANR stack and a user action, logging how long the dump and the whole
			// handling took.
			case 0x100:
				long start = System.currentTimeMillis();

				String stackTrace = ThreadUtils.getMainThreadStackTrace();
				
				LogUtils.d("RQDManager", "dump stack trace cost: " + (System.currentTimeMillis() - start));

				LogUtils.d("RQDManager", "ANR_TIME : " + start);
				putUserData("ANR_TIME", start + "");

				LogUtils.d("RQDManager", stackTrace);

				QBContext.getInstance().getService(IUserActionStatServer.class).setAnrStack(stackTrace);

				QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(5204);
				
				LogUtils.d("RQDManager", "handle cost: " + (System.currentTimeMillis() - start));
				
				return true;
			default:
				return true;
			}
		default:
			break;
		}
		
		
		
		return true;
	}
	
	
	Handler mHandler = null;
	
	/**
	 * 
	 * 上报catch异常
	 * 
	 * @return boolean
	 */
	public boolean handleCatch(Thread thread, Throwable ex, String extraMsg, byte[] extraData)
	{
		// Returns the proxy's result, or false when no proxy is loaded.
		if (rqdProxy != null) {
			return rqdProxy.handleCatchException(thread, ex, extraMsg, extraData);
		}
		return false;
	}
	
	/**
	 * Event entry point that expects exactly three args in order Thread, Throwable, String; any
	 * other shape is ignored.
	 */
	@EventReceiver(createMethod = CreateMethod.GET, eventName = "com.tencent.mtt.external.rqd.RQDManager.handleCatchException")
	public void handleCatchException(EventMessage event) {
		if (event == null || event.args == null || event.args.length != 3) {
			return;
		}

		// Tries to start reporting if the proxy is missing; if startup already ran and failed,
		// this does nothing and handleCatch below returns false.
		if (rqdProxy == null) {
			startCrashReporting();
		}
		handleCatch((Thread)event.args[0], (Throwable)event.args[1], (String)event.args[2], null);
	}
	
    
    /**
     * Classifies a crash stack by substring and increments one named crash counter; the checks run
     * in order and the first match wins, so a stack matching several patterns is counted only
     * under the earliest.
     */
    static void checkCrashStacks(String stacks) {
        LogUtils.d("RQDManager", "checkCrashStacks");
        LogUtils.d("RQDManager", "stacks : " + stacks);
        // Empty or null stacks are ignored without counting.
        if (!TextUtils.isEmpty(stacks)) {
            PublicSettingManager2.getInstance();
            // tmsdk.common.TMSDKContext.init
            if (stacks.contains("tmsdk.common.TMSDKContext.init")) {
                LogUtils.d("RQDManager", "tms_sdk crash");
                PublicSettingManager2.addCrashCount(
                        "tms_sdk");
            }
            // com.tencent.mtt/app_dynamic_jar_output/com.tencent.mtt.tmswifisdk.dex
            else if (stacks
                    .contains("com.tencent.mtt/app_dynamic_jar_output/com.tencent.mtt.tmswifisdk.dex")) {

                // A stack from the wifi dex that also mentions tmsdk.common or tmsdkobf is counted
                // as tms_sdk instead of wifi_dex.
                if ((!stacks.contains("tmsdk.common") && !stacks
                        .contains("tmsdkobf"))) {
                    // Counted as wifi_dex only if it names getBgServiceInterface or
                    // accessInterface, or has no "java:" source frame at all; otherwise nothing is
                    // counted.
                    if ((stacks.contains("getBgServiceInterface")
                            || stacks.contains("accessInterface") || !stacks
                            .contains("java:"))) {
                        LogUtils.d("RQDManager", "wifi_dex crash");
                        PublicSettingManager2.addCrashCount(
                                "wifi_dex");
                    }
                } else {
                    LogUtils.d("RQDManager", "tms_sdk crash");
                    PublicSettingManager2.addCrashCount(
                            "tms_sdk");
                }
            }
            // Couldn't expand RemoteViews for: StatusBarNotification
            else if (stacks
                    .contains("Couldn't expand RemoteViews for: StatusBarNotification")) {

                // Matches the notification RemoteViews expansion failure text and counts it under
                // weather.
                LogUtils.d("RQDManager", "weather crash");
                PublicSettingManager2.addCrashCount("weather");
            }
            // com.tencent.mtt/app_dynamic_jar_output/beacon_dynamic.dex
            else if (stacks
                    .contains("com.tencent.mtt/app_dynamic_jar_output/beacon_dynamic.dex")) {
                LogUtils.d("RQDManager", "beacon_dynamic crash");
                PublicSettingManager2.addCrashCount("beacon_dex");
            }
        }
    }
    
    /**
     * Callback handed to the proxy's initCrashReport; it is a lazily created singleton shared by
     * setupCrashReport and uncaughtFastCrash.
     */
    static class CrashListener implements IRQDCrashHandleListener {
    	
    	static CrashListener instance = null;

        static CrashListener getInstance() {
            if (instance == null) {
                instance = new CrashListener();
            }
            return instance;
        }
        
		/**
		 * Each listener runs inside its own try block so one throwing listener does not stop the
		 * rest or the StatManager crash notice that follows.
		 */
		public void onCrashHandleStart(boolean isNativeCrashed) {
			LogUtils.d("RQDManager", "crash onCrashHandleStart");
			for (com.tencent.mtt.external.rqd.facade.ICrashStartListener listener : RQDManager.getInstance().listeners) {
				try {
					listener.onCrashHandleStart();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			StatManager.getInstance().onCrash(true);
		}

		/**
		 * Always returns true; its only side effect is classifying native crash stacks when the
		 * crash came from the service process.
		 */
		public boolean onCrashSaving(boolean isNativeCrashed, String crashType,
				String crashAddress, String crashStack, int pid,
				long crashTime, String crashDate, String threadID,
				String threadName, String processName) {
			LogUtils.d("RQDManager", "crash onCrashSaving");
			LogUtils.d("RQDManager", "crashType : " + crashType);
			LogUtils.d("RQDManager", "crashAddress : " + crashAddress);
			LogUtils.d("RQDManager", "crashStack : " + crashStack);

			// Java crashes are not classified here; in the service process they are handled by the
			// handler set in setupCrashReport.
			if (isNativeCrashed) {
				LogUtils.d("RQDManager", "NativeCrash getCrashExtraData");
				if (ThreadUtils.isStringEqualsIgnoreCase(processName, "com.tencent.xiafan:service")) {
					try {
						checkCrashStacks(crashStack);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			
			return true;
		}

		/**
		 * Records the native flag for the service-process handler, then builds "||Label:value"
		 * segments; for example a stack with neither registerReceiver, removeSyncBarrier nor
		 * dispatchGetDisplayList yields only LargeImage and currentActivity.
		 */
		public byte[] getCrashExtraData(boolean isNativeCrashed,
				String crashType, String crashAddress, String crashStack,
				int pid, long crashTime) {
			nativeCrash = isNativeCrashed;
			LogUtils.d("RQDManager", "crashType : " + crashType);
			LogUtils.d("RQDManager", "crashAddress : " + crashAddress);
			LogUtils.d("RQDManager", "crashStack : " + crashStack);
			LogUtils.d("RQDManager", "JavaCrash getCrashExtraData");
			// Extra sections are added only when the crash stack names the matching call, keeping
			// the attachment small for unrelated crashes.
			StringBuilder sb = new StringBuilder();
			
			// Null stacks skip every stack-dependent section; the LargeImage section is always
			// added.
			if (crashStack != null && crashStack.contains("registerReceiver")) {
				sb.append("||BroadcastReceivers:").append(RQDCrashHelper.getBroadcastReceivers());
			}
			
			sb.append("||LargeImage:").append(PictureTask.getLargeImageList().toString());
			
			// A missing recorded activity throws here, so currentActivity is simply left out
			// rather than losing the whole attachment.
			try {
				sb.append("||currentActivity:").append(ActivityHandler.getInstance().getRecordActivity().getLocalClassName());
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			if (crashStack != null && crashStack.contains("removeSyncBarrier")) {
				sb.append("||ViewRootImplBarriers:").append(RQDCrashHelper.getViewRootImplBarriers());
				sb.append("||MainLooperMessages:").append(RQDCrashHelper.getAllMessages());
				sb.append("||AllViews:").append(RQDCrashHelper.getAllWindowViews());
			}
			
			if (crashStack != null && crashStack.contains("dispatchGetDisplayList")) {
				sb.append("||NullChildView:").append(RQDCrashHelper.getNullChildViews());
				sb.append("||AllViews:").append(RQDCrashHelper.getAllWindowViews());
			}

			// Encoded with the platform default charset.
			return sb.toString().getBytes();
		}

		/**
		 * Always returns true and does nothing else besides logging.
		 */
		public boolean onCrashHandleEnd(boolean isNativeCrashed) {
			LogUtils.d("RQDManager", "crash onCrashHandleEnd");
			return true;
		}

		/**
		 * Returns the user-action history as the crash message, with a fallback text when empty or
		 * on error, and flushes buffered logs to file before returning.
		 */
		public String getCrashExtraMessage(boolean isNativeCrashed,
				String crashType, String crashAddress, String crashStack,
				int pid, long crashTime) {
			LogUtils.d("RQDManager", "crash getCrashExtraMessage isNativeCrashed="
					+ isNativeCrashed);
			LogUtils.d("RQDManager", "crashStack = " + crashStack);
			String msg = "";
			try {
                msg = QBContext.getInstance().getService(
						IUserActionStatServer.class).getUserActions(true, true, true);
				LogUtils.d("RQDManager", "getCrashExtraMessage(), msg = " + msg);
				
				// 视频硬解crash
				if (isNativeCrashed && !TextUtils.isEmpty(msg) && !TextUtils.isEmpty(crashStack) && crashStack.indexOf("libwonderplayer_hw") >= 0) {
					// Runs only for a native crash with non-empty actions and a stack naming the
					// hardware player library checked above; it bumps an on-disk crash count and
					// flags the video settings.
					LogUtils.d("RQDManager", "hardware crash handle start");
					
					String mediaCachePath = QBContext.getInstance().getService(IHostFileServer.class).getMovieDirPath();
					LogUtils.d("RQDManager", "mediaCachePath = " + mediaCachePath);
					// An empty movie directory path skips the file update and the settings flag.
					if (!TextUtils.isEmpty(mediaCachePath)) {
						String saveNativeCrashPath =  mediaCachePath + "/" + "nativeCrash.txt";
						LogUtils.d("RQDManager", "saveNativeCrashPath = " + saveNativeCrashPath);
						File file = new File(saveNativeCrashPath);
						RandomAccessFile raf = null;
						long crashCount = 0;
						try {
							// File layout is "crashCount:" (11 bytes), a 4-byte int, "\n",
							// "crashTime:", an 8-byte long and "\n"; skipping 11 bytes lands on
							// the count, so a stored 2 becomes 3 after the rewrite below.
							if (file.exists()) {
								LogUtils.d("RQDManager", "delete crash info file");
								raf = new RandomAccessFile(file, "rw");
								raf.skipBytes(("crashCount" + ":").length());
								crashCount = raf.readInt();
								FileUtils.closeQuietly(raf);
								
								file.delete();
							}
							// The file is deleted and recreated so the new record replaces the old
							// one instead of being written over it in place.
							file.createNewFile();
							LogUtils.d("RQDManager", "createNewFile success");
							try {
								long crashTimeCur = System.currentTimeMillis();
								raf = new RandomAccessFile(file, "rw");
								// Writes must follow the same order the read above expects, or the
								// next crash reads the wrong four bytes as its count.
								raf.writeBytes("crashCount" + ":");
								crashCount++;
								raf.writeInt((int)crashCount); // 崩溃次数
								raf.writeBytes("\n");
								
								raf.writeBytes("crashTime" + ":");
								raf.writeLong(crashTimeCur); // 本次崩溃时间
								raf.writeBytes("\n");
								LogUtils.d("RQDManager", "write crash info success");
								
								// Flags the hardware-decoding crash in the video settings; commit
								// writes it synchronously, since the process may end right after.
								QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(),
          									"qb_video_settings", Context.MODE_PRIVATE)
          									.edit().putBoolean("video_hw_crash", true).commit();
							} catch (Exception e) {
								LogUtils.d("RQDManager", "write crash info failed");
								LogUtils.e("RQDManager", e);
							} finally {
								FileUtils.closeQuietly(raf);
							}
						} catch (Exception e) {
							LogUtils.d("RQDManager", "createNewFile Failed");
							LogUtils.e("RQDManager", e);
						}
					}
				}
				
				// Uses a fixed text when no user actions were produced, so the report never
				// carries an empty message.
				if (TextUtils.isEmpty(msg))
					msg = "generate actions is null";
			} catch (Exception e) {
				// The error text and every stack frame are appended to whatever actions were
				// already gathered, so a partial message is kept.
				if (e != null) {
					Throwable throwable = e.fillInStackTrace();
					if (throwable != null) {
						msg = msg + throwable.toString();
					}
					StackTraceElement[] stackTraceElements = e.getStackTrace();
					if (stackTraceElements != null) {
						for (StackTraceElement stackTraceElement : stackTraceElements) {
							if (stackTraceElement != null)
								msg += stackTraceElement.toString();
						}
					}
				}
				if (TextUtils.isEmpty(msg))
					msg = "generate actions have an exception";
			}
			
			// Flushes buffered logs on every call, even after the failures above, so logs written
			// before the crash reach disk.
			try {
				LogUtils.d("RQDManager", "force sync useraction to logsdk");
                Logs.writeAllBufferedLog2File();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return msg;
		}

    };
    
    /**
     * Standalone crash path that can run before normal startup: it sets the app context, loads and
     * configures the proxy, reports the throwable wrapped in FastCrashException, then sleeps four
     * seconds.
     */
    public static void uncaughtFastCrash(final Context context, final Thread t, final Throwable e)
    {
        LogUtils.w("RQDManager", "uncaughtFastCrash: " + e.toString());
        RQDManager rm = RQDManager.getInstance();
        // Returns without reporting when the proxy already exists, leaving the crash to the normal
        // path.
        if(rm.rqdProxy != null)
        {
            LogUtils.d("RQDManager", "rqd already initialized");
            return;
        }

        ContextHolder.initAppContext(context);

        // The proxy is configured here without native crash reporting, and its version is a fixed
        // string rather than the app-info value used in setupCrashReport.
        rm.loadProxy();
        
        IRQDProxy rqdProxy = rm.rqdProxy;
        boolean isBrowserProcess = rm.isBrowserProcess;

        if (rqdProxy == null) {
            LogUtils.d("RQDManager", "load rqd dex failed, can not record crash this time, so sad");
        } else {
            LogUtils.d("RQDManager", "load rqd dex success, now start record crash begin");
            rqdProxy.setDeviceId(ContextHolder.getAppContext(),
                    ScreenUtils.getDeviceId(ContextHolder.getAppContext()));
            rqdProxy.initCrashReport(ContextHolder.getAppContext(),
                    CrashListener.getInstance(),
                    isBrowserProcess,
                    false,
                    false
            );
            
            rqdProxy.setCrashID(ContextHolder.getAppContext(), GuidManager.getInstance().getGuidHex());
            rqdProxy.setProductVersion(ContextHolder.getAppContext(), "1.2.1.1000");
            
            // Defaults to reporting; only the throttled TestClass case below turns it off, and any
            // throwable in the checks leaves it at whatever it was at that point.
            boolean report = true;
            if(e != null) {
                try {
                    // Extra checks and data apply only when the throwable or one of its causes is
                    // a ClassNotFoundException or NoClassDefFoundError; other crashes are always
                    // reported.
                    if(isReportableCrash(e)) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        String trace = writer.toString();
                        if(!TextUtils.isEmpty(trace) && trace.indexOf("com.tencent.mtt.multidextest.TestClass") != -1) {
                            // 针对com.tencent.mtt.multidextest.TestClass下的崩溃进行一次上报限制，保证24小时只上报一次
                            SharedPreferences sp = context.getSharedPreferences("ClassNotFound_Report_Flag", Context.MODE_PRIVATE);
                            // A missing key reads as 0, so the first such crash is always more
                            // than a day after the last report and is reported.
                            long lastReportTime = sp.getLong("lastReportTime", 0);
                            // 24 * 60 * 60 * 1000 is 86,400,000 ms; a crash within that window of
                            // the stored time is not reported and does not move the stored time.
                            if(System.currentTimeMillis() - lastReportTime <= 24 * 60 * 60 * 1000) {
                                report = false;
                            } else {
                                // update last report time
                                sp.edit().putLong("lastReportTime", System.currentTimeMillis()).commit();
                                report = true;
                            }
                        }
                        
                        // Applies only to API levels 21 and 22.
                        if(Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
                            rqdProxy.putUserData(context, "IS_START_ACTIVITY" , getFlagForGrabCrash(context)+"");
                            
                            ClassLoader classLoader = context.getClassLoader();

                            // Reads the class loader's pathList and its dexElements by reflection;
                            // if either field is missing, the exception is caught by the outer
                            // block and the remaining data is skipped.
                            Object pathList = getField(classLoader, "pathList").get(classLoader);
                            Object[] dexElements = (Object[]) getField(pathList, "dexElements").get(pathList);
                            
                            // Each existing file is recorded as path_length_lastModified followed
                            // by "&"; a failure on one element skips only that element.
                            if(dexElements != null && dexElements.length > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (Object dex : dexElements) {
                                    try {
                                        File file = (File) getField(dex, "file").get(dex);
                                        if(file != null && file.exists()) {
                                            sb.append(file.getAbsolutePath()).append("_").append(file.length()).append("_").append(file.lastModified()).append("&");
                                            // 检查是否有ODEX Directory
                                            // 路径，如果有，也需要查看dex是否存在
                                            try {
                                                File odexFile = new File(File.separator + "data" + File.separator + "dalvik-cache"
                                                        + File.separator + "arm" + File.separator + 
                                                        file.getAbsolutePath().substring(1).replace(File.separator, "@") + "@classes.dex");
                                                if(odexFile != null && odexFile.exists()) {
                                                    sb.append(odexFile.getAbsolutePath()).append("_").append(odexFile.length()).append("_").append(odexFile.lastModified()).append("&");
                                                }
                                            }catch(Throwable e2) {}
                                        }
                                    } catch (Throwable ignored) {
                                        // just ignore
                                    }
                                }
                                // Stored even if every element failed, in which case the value is
                                // an empty string.
                                rqdProxy.putUserData(context, "ODEX_INFO", sb.toString());
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
           
            if(report) {
                // The throwable is wrapped before being reported as a caught exception with an
                // empty message and no extra data.
                rqdProxy.handleCatchException(t, new FastCrashException(e), "", null);
            }
            try {
                // Sleeps 4000 ms whether or not a report was made.
                Thread.sleep(4000);
            }catch(Throwable ignored) {}
            
        }
    }
    
    /**
     * Searches the object's class and then each superclass in turn, so fields declared in a parent
     * class are found; the field is made accessible before it is returned.
     */
    private static Field getField(Object obj,String name) throws NoSuchFieldException
    {
        // The loop ends when getSuperclass returns null after Object, at which point the field is
        // absent everywhere.
        for(Class<?>clazz=obj.getClass();clazz!=null;clazz=clazz.getSuperclass()){
            try{
                Field field=clazz.getDeclaredField(name);
                if(!field.isAccessible()){
                    field.setAccessible(true);
                }
                return field;
            }catch(NoSuchFieldException e){
            }
        }
        throw new NoSuchFieldException("Field "+name+" not found in "+obj.getClass());
    }
    
    /**
     * True only when the top task's base activity belongs to this package and no running process
     * with this pid has a different name from that activity's process; an empty task list or any
     * exception yields false.
     */
    private static boolean getFlagForGrabCrash(Context c) {
        boolean flag = true;
        boolean result = false;
        try
        {
            ActivityManager am = (ActivityManager)c.getSystemService("activity");
            // Asks for at most one running task, the most recent.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list == null || list.size() == 0)
                return false;
            
            ActivityManager.RunningTaskInfo task = list.get(0);
            ActivityInfo ai = null;
            try {
                ai = c.getPackageManager().getActivityInfo(task.baseActivity, PackageManager.GET_ACTIVITIES);
                // A base activity from another package leaves result false.
                if (ai.packageName.equals(c.getPackageName()))
                {
                    int pid = android.os.Process.myPid();
                    List<ActivityManager.RunningAppProcessInfo> pis = ((ActivityManager)c.getSystemService("activity")).getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo p : pis)
                    {
                        // A matching pid under another process name clears the flag; if this pid
                        // is not in the list, the flag stays true.
                        if ((pid == p.pid) && (!TextUtils.equals(ai.processName, p.processName))) {
                            flag = false;
                        }
                    }
                    result = flag;
                }
            } catch (PackageManager.NameNotFoundException nmfe) {
            }
        }catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Walks the cause chain recursively: a RuntimeException caused by a ClassNotFoundException
     * returns true, and the walk ends with false when the cause is null.
     */
    private static boolean isReportableCrash(Throwable t) {
        if(t == null) {
            return false;
        }
        if(TextUtils.equals(t.getClass().getSimpleName(), "ClassNotFoundException")
                || TextUtils.equals(t.getClass().getSimpleName(), "NoClassDefFoundError")) {
            return true;
        }
        
        // Matching uses the simple class name only, so any class with one of those names counts.
        return isReportableCrash(t.getCause());
    }
    
    /**
     * Passes the action straight to the user-action stat service.
     */
    @Override
    public void addUserAction(int actionId){
		QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(actionId);
    }

	/**
	 * Routes through d, so the entry is queued for the handler thread and dropped when no proxy is
	 * loaded.
	 */
	@Override
	public void rqdLog(String key, String msg) {
		d(key, msg);
	}

	/**
	 * Forwards the so file info only when the proxy is loaded; otherwise it is ignored.
	 */
	public void addSoFile(String soFileInfo) {
		if(rqdProxy != null)
		{
			rqdProxy.addSoFile(soFileInfo);
		}
	}
	
	/**
	 * Always returns false, so push logs are kept.
	 */
	@Override
	public boolean isDiscardPushLog() {
		// 是否丢弃PUSH上报的日志
		return false;
	}
	
	/**
	 * Sends the message both as the extra text and as its default-charset bytes for the extra
	 * data.
	 */
	@Override
    public void reportCatched(Thread t, Throwable e, String msg) {
        handleCatch(t, e, msg, msg.getBytes());
    } 

}
