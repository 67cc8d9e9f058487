/*
 * Drives browser start-up work in stages as boot callbacks arrive. A priority stage loads the
 * feature holder and the WUP boot loader in an order that depends on first boot; it runs at most
 * once, started either by certain splash sources or by doPendingTask. onBootComplete sets up
 * network config, app-state listeners and a pending home page, then calls doPendingTask at once or
 * after a screen-size-dependent delay. doPendingTask, itself run at most once, sends pending
 * notifications from an IO thread and, 100 ms later on the main handler, flushes boot callbacks
 * and builds a long Bootstrapper chain of normal-business loaders. The last loader added to that
 * chain schedules idle work 5 seconds later.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.tencent.common.http.Apn;
import com.tencent.common.http.NetworkConfig;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.IPreLoadable;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.INewMessageCenter;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.engine.recover.RecoverManager;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.hotword.facade.IHotwordService;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.businesscenter.config.TencentSimExtensionImpl;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.debug.BootReporter;
import com.tencent.mtt.debug.FlowMonitor;
import com.tencent.mtt.debug.PerformanceMonitor;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.logcontroller.facade.ILogService;
import com.tencent.mtt.module.ModuleInfo;
import com.tencent.mtt.module.ModuleManager;
import com.tencent.mtt.module.ModuleSettings;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.patch.QBPatchAccess;
import com.tencent.mtt.log.useraction.fps.FpsMonitor;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.List;

public class BrowserBootBusiness implements Bootstrapper.LoaderListener, BootCallback {
	
    /**
     * Set by the first doPriorityBusiness call; the IO runnable in doPendingTask reads it to
     * decide whether the priority stage still has to be started.
     */
    boolean priorityDone = false;
    /**
     * Set on the first doPendingTask call, so later calls, whether direct from onBootComplete or
     * from its delayed runnable, do nothing.
     */
    boolean pendingStarted = false;
	
	@Override
	public void onSplashViewShow(int from) {
		
        LogUtils.d("BrowserBusiness", "onSplashViewShow...");
            
        // Only splash sources 6, 4, 2 and 3 start the priority stage early, through TaskRunner;
        // for any other source it waits for doPendingTask.
        if (from == 6
            || from == 4
            || from == 2
            || from == 3) {
        	
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run()
                {
                	doPriorityBusiness();
                }    
            });
        }
    }
	
	@Override
    public void onFirstBoot()
    {
        LogUtils.d("BrowserBusiness", "onFirstBoot...");
        LogUtils.startTiming("onFirstBoot");
        
        // The returned instances are discarded; these calls only obtain both settings singletons
        // at the start of the first boot.
        PublicSettingManager2.getInstance();
        UserSettingManager.getInstance();
        
        // Pre-dexopt of the share module is requested only while ModuleSettings.isDexopting() is
        // false.
        if (!ModuleSettings.getInstance().isDexopting()) {
            List<ModuleInfo> moduleInfo = new ArrayList<ModuleInfo>();
            moduleInfo.add(new ModuleInfo("com.tencent.mtt.share.jar", null, "20180629_092908"));
            ModuleManager.getInstance().preDexOpt(moduleInfo);
       }
        
        LogUtils.printCostTime("BrowserBusiness", "onFirstBoot", "onFirstBoot");        
    }
	
	@Override
    public void onSplashViewRemove(int from)
    {
        LogUtils.d("BrowserBusiness", "onSplashViewRemove...");
        // The current page's home page is told the splash is gone; with no current page or no home
        // page in it, nothing is notified.
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null) {
        	final IHomePage home = (IHomePage)frame.getHomePageInWindow();
        	if (home != null)
                home.onSplashViewRemoved();
        }
    }
    
    @Override
    public void onBrowserWindowShow()
    {
    	LogUtils.d("BrowserBusiness", "onBrowserWindowShow...");
    }
    
    @Override
    public void onBootComplete(boolean immediate)
    {
        LogUtils.d("BrowserBusiness", "onBootComplete... start");       
        LogUtils.d("BrowserBusiness", "onBootComplete... 1");
        
        // 初始化网络参数
        NetworkConfig.init();
        
        Logs.printUserActionValue("onBootComplete", "true");
        
		ActivityHandler.getInstance().addAppStateListener(new ActivityHandler.AppStateListener() {
			@Override
			public void onApplicationState(ActivityHandler.AppState state) {
				// Forwards each app state's ordinal to PerformanceMonitor, so later state changes
				// keep it updated.
				PerformanceMonitor.getInstance().setAppState(state.ordinal());
			}
		});
		
        //预加载首页
        if (BrowserStateManager.getInstance().isPendingHomeActive()) {
        	BrowserStateManager.getInstance().setPendingHomeActive(false);
        	PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        	if (frame != null && frame.getCurrentWebView() != null && frame.getCurrentWebView() instanceof IHomePage) {
        	    IHomePage home = (IHomePage)frame.getHomePageInWindow();
        		if (home != null) {
        	        home.preActive();
        	        home.active();
        		}
        	}
        }
        
        LogUtils.d("BrowserBusiness", "onBootComplete... 2");
        
        LogUtils.d("BrowserBusiness", "onBootComplete... 3");      
        ActivityHandler.getInstance().addAppStateListener(new ActivityHandler.AppStateListener() {    			
   			@Override
   			public void onApplicationState(ActivityHandler.AppState state) {
   				// Foreground maps to ScreenUtils state 0, and every other AppState maps to 1.
   				if (state == ActivityHandler.AppState.foreground)
   					ScreenUtils.setAppState(0);
   				else
   					ScreenUtils.setAppState(1);
   			}
   		});
        Apn.registerRecevier(null);
        
        LogUtils.d("BrowserBusiness", "onBootComplete... 4");
        // When boot is not immediate and the page frame is being recovered, pending work is
        // deferred by 4000 ms on large screens and 8000 ms otherwise. In every other case it runs
        // right away on this thread. An earlier doPendingTask call turns either path into a no-op.
        if (!immediate && BrowserStateManager.getInstance().isPageFrameRecover()) {
            long delay = BrowserStateManager.getInstance().bootState.largeScreen ? 4000L : 8000L;
            TaskRunner.getInstance().postDelayed(new Runnable() {
            
                @Override
                public void run()
                {
                    doPendingTask();
                }
            
            }, delay);
        } else {
        	doPendingTask();
        }
             
        QBContext.getInstance().getService(IFrameworkDelegate.class).getAppEngineHandler().sendEmptyMessageDelayed(55, 5000L); 
        LogUtils.d("BrowserBusiness", "onBootComplete... end");
        LogUtils.d("UIWatcher", "onBootComplete... end");
    }
    
    @Override
    public void doPendingTask()
    {
        if (!pendingStarted) {
            pendingStarted = true;
            LogUtils.d("BrowserBusiness", "doPendingTask...........");
            // This runnable executes on an IO thread, so notifyPendingBusiness, and possibly the
            // priority stage, runs off the calling thread.
            BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            
                @Override
                public void run()
                {
                    // If the priority stage has not run yet, it is started here, followed by the
                    // pending notifications. Otherwise the pending notifications go out directly.
                    // The two branches never run together in one call.
                    if (!priorityDone)
                    {
                    	doPriorityBusiness();
                    	notifyPendingBusiness();
                    }
                    else
                    {
                    	notifyPendingBusiness();
                    }
                }
            
            });
            
            LogUtils.d("BrowserBusiness", "onBootComplete... 5");
            BrowserFeatureHolder.getInstance().onPendingTask();
        
            // Boot callbacks are flushed on the main handler 100 ms after this method posts them.
            // The normal-business chain is then built on TaskRunner, and any Throwable thrown
            // while building or submitting it is printed and swallowed.
            BrowserStateManager.getInstance().mainHandler.postDelayed(new Runnable() {
            
                @Override
                public void run()
                {
                    BrowserStateManager.getInstance().flushBootCallbacks();
                    
                    TaskRunner.getInstance().post(new Runnable(){
                    	@Override
                    	public void run(){
                    		try {                               
                                doNormalBusinessAfterBoot();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                    	}
                    });
                    
                }
            
            } , 100); // delay 100ms
        }
    }

    void doPriorityBusiness()
    {
        // do some initialization jobs
        LogUtils.d("BrowserBusiness", "doPriorityBusiness...");
        // Makes the method one-shot: splash display and doPendingTask can both reach it, and only
        // the first call builds and submits the chain.
        if (priorityDone)
            return;
        priorityDone = true;
        
        Bootstrapper boot = new Bootstrapper();
        boot.setListener(this);
        
        // On a first boot the WUP boot loader is added before the feature holder, otherwise after
        // it; both go into one Bootstrapper that has this class as its listener and is submitted
        // to TaskRunner.
        if (BrowserStateManager.getInstance().isFirstBoot())
        {
            boot.addLoader(QBContext.getInstance().getService(IWUPBusiness.class).getBootLoader());
            boot.addLoader(BrowserFeatureHolder.getInstance());
        }
        else
        {
        	boot.addLoader(BrowserFeatureHolder.getInstance());
            boot.addLoader(QBContext.getInstance().getService(IWUPBusiness.class).getBootLoader());
        }
        TaskRunner.getInstance().execute(boot);
    }            
    
    void doNormalBusinessAfterBoot()
    {
        LogUtils.d("BrowserBusiness", "doNormalBusinessAfterBoot... start");
        
        // run normal business now
        BeaconUploader.getInstance().setPendingFlag(false);
        // Every loader added below goes into this single Bootstrapper, which is submitted to
        // TaskRunner at the end of the method. onLoaded in this class is empty, so loader progress
        // is not tracked.
        Bootstrapper boot = new Bootstrapper();
        boot.setListener(this);
        boot.addLoader(new BaseCallback() {           
            @Override
            public void load()
            {
                // 初始化FlowMonitor
                FlowMonitor.getInstance().init(ContextHolder.getAppContext());
                // FlowMonitor is initialised first, then registered as RequesterFactory's request
                // and flow observer, and an app-state listener forwards each state's ordinal to
                // it.
                RequesterFactory.setRequestObsever(FlowMonitor.getInstance());
                RequesterFactory.setFlowObsever(FlowMonitor.getInstance());
                ActivityHandler.getInstance().addAppStateListener(new ActivityHandler.AppStateListener() {
                    
                    @Override
                    public void onApplicationState(ActivityHandler.AppState state) {
                        FlowMonitor.getInstance().onAppStateChanged(state.ordinal());
                    }
                });

            }
        });
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {             
                TencentSimExtensionImpl.getInstance().init();
            }
        });
        
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {
                QBContext.getInstance().getService(ILogService.class).init(ContextHolder.getAppContext());
                // The log service is started with the hex GUID and whatever activity
                // ActivityHandler holds at the moment this loader runs.
                QBContext.getInstance().getService(ILogService.class).start(GuidManager.getInstance().getGuidHex(), ((ActivityHandler.getInstance().getCurrentActivity())));
            }       
        });
        boot.addLoader(new BaseCallback() {
            @Override
            public void load()
            {
                Intent intent = BrowserStateManager.getInstance().bootState.intent;
                boolean bT = BootIntentHelper.hasExternalUrlOrSearch(intent);
                if(bT)
                {
                }
            }
        });
        
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {
                Cursor c = null;
                try
                {
                        boolean bOpenQbFromWifi = false;
                        if (!PublicSettingManager2.getInstance().getBoolean("key_open_qb_from_wifi", false) && ContextHolder.getAppContext().getContentResolver() != null)
                        {
                        }
                    
                    PublicSettingManager2.getInstance().setBoolean("key_open_qb_from_wifi", bOpenQbFromWifi);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (c != null)
                            c.close();
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        });
        // patch init
        boot.addLoader(QBPatchAccess.getInstance());
        boot.addLoader(QBContext.getInstance().getService(IStatisticsModuleService.class).getBootLoader());
        boot.addLoader(QBContext.getInstance().getService(ICooperateService.class).getBootLoader());
        
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {
                // The splash cache is cleared whenever this chain runs; the cookie ping is set
                // only when the boot intent carried an external URL or search key.
                SplashManager.getInstance().clearSplashCache();
                Intent intent = BrowserStateManager.getInstance().bootState.intent;
                boolean bT = BootIntentHelper.hasExternalUrlOrSearch(intent);
        		LogUtils.d("soaryang", " [createContentView] hasValidData:" + bT);
                if (bT)
                {
                    SplashManager.getInstance().setOmgSdkCookiePing(intent);

                }
            }
        });

        boot.addLoader(RecoverManager.getInstance().asBaseCallback());
        
        // 初始化下载和文件管理模块  
        boot.addLoader(QBContext.getInstance().getService(IBussinessDownloadService.class).getLoader());
        
        // Unlike the other service lookups here, this one is checked for null, so the file manager
        // loader is simply left out when the service is unavailable.
        IFileManagerinhost fs = QBContext.getInstance().getService(IFileManagerinhost.class);
        if (fs != null)
        {
            boot.addLoader(fs.getBootLoader());
        }        

        //内存占用统计启动项
        boot.addLoader(QBContext.getInstance().getService(IMemoryUsageStatService.class).getBootLoader());
        
        // load the clipboard service
        boot.addLoader(new BaseCallback() {
            
            @Override
            public void load()
            {
                // The returned clipboard service is discarded; the lookup itself is all this
                // loader does.
                QBContext.getInstance().getService(IClipboardManager.class);
            }
        });
        
        // The shortcut-installing loader is added only on a first boot.
        if (BrowserStateManager.getInstance().isFirstBoot())
        {
            boot.addLoader(new BaseCallback() {
                
                @Override
                public void load()
                {
                    //安装桌面图标
                    QBContext.getInstance().getService(IShortcutInstallerService.class).installShortcut();
                }
            });
        }
        
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {
                //功能接口代理初始化完成
                EventEmiter.getDefault().emit(new EventMessage("event_bussiness_proxy_loaded", false));
            }        
        });
        
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {
                // Calls preload on each preloadable the manifest returns, one after another within
                // this loader.
                for (IPreLoadable preload : AppManifest.getInstance().preloadables()) {
                    preload.preload();
                }
            }        
        });
        
        // count boots; from the third one on, record boot info
        final BrowserStateManager.BootState bootState = BrowserStateManager.getInstance().bootState;
        // The boot-count loader is added only when the splash was shown and the page frame option
        // is 1.
        if (bootState.splashShown && bootState.pageFrameOption == 1) {
            boot.addLoader(new BaseCallback() {
                @Override
                public void load() {
                    SharedPreferences sp = QBSharedPreferences.getDirectSharedPreferences(ContextHolder.getAppContext(), "costtime",
                    android.content.Context.MODE_MULTI_PROCESS);
                    // A missing count reads as 1. The first qualifying boot stores 2 and the
                    // second stores 3. The third reads 3, which is greater than 2, so it sets boot
                    // info and prepares and reports "boot". The count keeps rising, so every later
                    // qualifying boot reports as well; the preferences are opened in multi-process
                    // mode.
                    int boottimes = sp.getInt("1000_boottimes", 1);
                    if (boottimes > 2)
                    {
                        BootLogger.setBootInfo("1.2", "1000");
                        BootReporter.prepare("boot");
                        BootReporter.report("boot");
                    }
                    sp.edit().putInt("1000_boottimes", boottimes + 1).apply();
                }
            });
        }
        
        boot.addLoader(new BaseCallback() {            
            @Override
            public void load()
            {
                // FPS monitoring is off unless the ANDROID_LOGSDK_FPS_CHECK setting is stored as
                // true.
                boolean fpsCheckEnable = PublicSettingManager2.getInstance().getBoolean("ANDROID_LOGSDK_FPS_CHECK",
                        false);
                LogUtils.d("BrowserBusiness", "FpsMonitor enable:" +fpsCheckEnable);
                if (fpsCheckEnable)
                  FpsMonitor.getInstance().start(ContextHolder.getAppContext());
            }        
        });
        
        boot.addLoader(new BaseCallback() {
            @Override
            public void load() {
                QBContext.getInstance().getService(INewMessageCenter.class).init();
            }
        });

        boot.addLoader(QBContext.getInstance().getService(IServiceManager.class).getBootLoader());

        // Added last among this chain's loaders, so onNormalBusinessComplete is queued after every
        // other loader.
        boot.addLoader(new BaseCallback() {
            @Override
            public void load() {
                onNormalBusinessComplete();
            }
        });

        TaskRunner.getInstance().execute(boot);

        LogUtils.d("BrowserBusiness", "doNormalBusinessAfterBoot... end");
    }
    
    //等所有启动过程结束之后再做一些事情
    void onNormalBusinessComplete()
    {
        LogUtils.d("BrowserBusiness", "onNormalBusinessComplete...");
        
        // Tells the executor supplier that boot has completed, then defers idle work by 5000 ms on
        // the main handler.
        BrowserExecutorSupplier.getInstance().onBootComplete();
        
        BrowserStateManager.getInstance().mainHandler.postDelayed(new Runnable() {
        
            @Override
            public void run()
            {
            	doBusinessWhenIdle();
            }
        
        }, 5000L);
    }
    
    //空闲时执行的任务
    void doBusinessWhenIdle()
    {
        LogUtils.d("BrowserBusiness", "doBusinessWhenIdle... start");
        
        OperationResHub.getInstance().request(1, "");
        
        LogUtils.d("BrowserBusiness", "doBusinessWhenIdle... end");
    }
    
    //异步执行的任务
    void notifyPendingBusiness()
    {
        LogUtils.d("BrowserBusiness", "notifyPendingBusiness...");
        
        IHotwordService hotword = QBContext.getInstance().getService(IHotwordService.class);
        if (hotword != null) hotword.load();
        
        WUPTaskProxy.notifyPendingTask();
        
        QBContext.getInstance().getService(IWUPBusiness.class).onBootStage(1);
    }
    
    /**
     * Empty: loader progress reports from both Bootstrapper chains are ignored.
     */
    @Override
    public void onLoaded(BaseCallback callback) {        
    }
    
    @Override
    public void onStop() {
    	AppExitManager.runPriorityShutDown();
    }
    
    @Override
    public void onStart()
    {
        AppExitManager.runShutDown();
    }

	@Override
	public void onActivityCreated(Activity act) {
	}

	@Override
	public void onActivityResumed(Activity act) {
        // On every resume the work makes two hops, first to the main handler and then to
        // TaskRunner, so the stage-2 notice reaches the WUP business asynchronously.
        BrowserStateManager.getInstance().mainHandler.post(new Runnable() {
            
           @Override
           public void run() {
        	   TaskRunner.getInstance().post(new Runnable(){
        		    @Override
    				public void run(){
    		    		QBContext.getInstance().getService(IWUPBusiness.class).onBootStage(2);
    				}        	       
        	   });
           }
           
        });
	}

	@Override
	public void onMainWindowFocus(boolean hasWindowFocus) {
	}

	@Override
	public void onMainActivityNewIntent(Intent intent) {
        LogUtils.d("normanchen-icon", "onMainActivityNewIntent");
		if (BootIntentHelper.hasExternalUrlOrSearch(intent)) {
		}
    }
}
