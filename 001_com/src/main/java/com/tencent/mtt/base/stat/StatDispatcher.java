/*
 * Routes statistics calls from the rest of the app to BeaconStatManager and, when ReporterFactory
 * has a provider, to an extra reporter and a login listener taken from that provider. Byte-array
 * payloads are handed to StatExecutor, which runs the parse with JceUtil.parseRawData and then
 * forwards the result, so the bytes are not parsed on the calling thread. The provider is looked
 * up again on every call, so reporters registered or removed later take effect at once. When no
 * provider exists, only the Beacon path runs.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;

import android.text.TextUtils;

import com.taf.JceUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.MTT.StatMetrics;
import com.tencent.mtt.base.stat.executor.StatExecutor;
import com.tencent.mtt.base.stat.interfaces.ExtraStatReporter;
import com.tencent.mtt.base.stat.interfaces.ILoginStatListener;
import com.tencent.mtt.base.stat.interfaces.ReporterFactory;
import com.tencent.mtt.external.beacon.BeaconUploader;

public class StatDispatcher implements StatDataSink {
	/**
	 * Single shared dispatcher, created on the first getInstance call and never replaced
	 * afterwards.
	 */
	private static StatDispatcher instance;  
	private static Object lock = new Object(); 
	
	private StatDispatcher(){
	}
	
	/**
	 * The outer null check skips locking once the instance exists. The check inside the lock stops
	 * a thread that waited on the lock from creating a second instance.
	 */
	public static StatDispatcher getInstance() {
		   if (instance == null) {  
              synchronized (lock) {  
                  if (instance == null) {  
                      instance = new StatDispatcher();  
                  }  
              }  
	       }	
		   
		   return instance;		
	}
	
	/**
	 * Returns null when no provider is registered. Callers call this again at each use instead of
	 * keeping the result.
	 */
	ExtraStatReporter getExtraReporter() {
		ReporterFactory.IExtraReportProvider provider = ReporterFactory.getExtraReportProvider();
		if(provider != null) {
			return provider.getExtraStatReporter();
		}		
		return null;
	}
    /**
     * Same lookup as getExtraReporter, but returns the provider's login listener, which also
     * receives exit state, login type, use start and caller-app info.
     */
    ILoginStatListener getReporter() {
		ReporterFactory.IExtraReportProvider provider = ReporterFactory.getExtraReportProvider();
		if(provider != null) {
			return provider.getLoginStatListener();
		}
		
		return null;
    }

    @Override
    public void saveExitState(boolean exitFlag) {
    	// Order matters: listeners save exit state first, then Beacon uploads, and the flush below
    	// runs only while the browser process is not active.
    	ILoginStatListener reporter = getReporter();
    	if (reporter != null) {
    		reporter.saveExitState(exitFlag);
		}
    	// The exit flag is passed unchanged to Beacon's upload, after the login listener has saved
    	// its state.
    	BeaconStatManager.getInstance().upload(exitFlag);
		if(getExtraReporter() != null) {
			getExtraReporter().saveExitState(exitFlag);
		}
    	// When the browser process is not active, buffered Beacon data is flushed asynchronously so it is not
    	// lost at exit.
    	if(!BeaconStatManager.getInstance().isMttProcessActive()){
    		BeaconUploader.getInstance().flushDataAsync();
    		LogUtils.d("BeaconStatManager", "This may be exit and MTT Process is NOT active, flush data to beacon");
    	}
    }

    @Override
    public void userBehaviorStatistics(String action, int times, boolean flush,
    		int pageType, String extraKV) {
    	// A null or empty extraKV takes the plain path, which keeps pageType. Any other value
    	// takes the rn path, which sends extraKV in place of pageType.
    	if(TextUtils.isEmpty(extraKV)) {
    		BeaconStatManager.getInstance().userBehaviorStat(action, times, flush, pageType);	
    	} else {
    		BeaconStatManager.getInstance().rnUserBehaviorStat(action, times, flush, extraKV);
    	}
    }
		
	@Override
	public void statCommonData(final byte[] recvData) {
    	// Parsing and reporting both run as one StatExecutor task. The caller's array is captured
    	// as it is.
    	StatExecutor.getInstance().execute(new Runnable(){
    		public void run() {
    	    	CommStatData comData = JceUtil.parseRawData(CommStatData.class, recvData);
    	    	if(comData != null){   	    		
    	    		BeaconStatManager.getInstance().commDataStat(comData);
    	    		// Bytes that fail the first parse go to neither consumer. The extra reporter
    	    		// gets its own freshly parsed object, not the one already given to Beacon.
    	    		CommStatData comData2 = JceUtil.parseRawData(CommStatData.class, recvData);
    	    		if ((comData2 != null ) && getExtraReporter() != null) {
						getExtraReporter().statCommonData(comData2);
					}
    	    	}	
    		}
    	});  		
	}

	@Override
	public void setLoginType(int iLoginType) {
	   	ILoginStatListener reporter = getReporter();
	   	if(reporter != null) {    		
	   		reporter.setLoginType(iLoginType);
	   	}
	}   
    @Override
    public void setUseStart() {
   	   // One timestamp is taken, so Beacon's login time and the listener's use start hold the same
   	   // value.
   	   long resetime = System.currentTimeMillis();
   	   BeaconStatManager.getInstance().setLoginTime(resetime);
   	   ILoginStatListener reporter = getReporter();
   	   if(reporter != null) {
   			reporter.setUseStart(resetime);
   	   }		
    }
	@Override
	public void entryPvStat(final byte[] recvData) {
    	StatExecutor.getInstance().execute(new Runnable(){
    		public void run() {	
    			ETPV entryPV = JceUtil.parseRawData(ETPV.class, recvData);
    			BeaconStatManager.getInstance().entryStat(entryPV);
    		}});	 
	}

	@Override
	public void statCommContentPV(final byte[] data) {
		StatExecutor.getInstance().execute(new Runnable(){
    		public void run() {
    			// The extra reporter is served first from its own parse. Beacon then gets a
    			// second, separate parse of the same bytes.
    			CommContentPV entryPV0 = JceUtil.parseRawData(CommContentPV.class, data);
    			if(getExtraReporter() != null) {
    				getExtraReporter().statCommContentPV(entryPV0);
    			}
    			CommContentPV entryPV = JceUtil.parseRawData(CommContentPV.class, data);
    			BeaconStatManager.getInstance().commContentPvStat(entryPV);
    		}});
	}

	@Override
	public void statMetrics(final byte[] data) {
		StatExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// A payload that does not parse is dropped. Otherwise each metric field is passed
				// to Beacon in turn.
				StatMetrics metrics = JceUtil.parseRawData(StatMetrics.class, data);
				if (null != metrics){
					BeaconStatManager.getInstance().reportNativeMetrics(metrics.name, metrics.startTime,
							metrics.endTime,metrics.resultCode,metrics.errorMsg, metrics.result, metrics.statType);
				}
			}	
		});
	}
	@Override
	public void statCallerAppInfo(String callerAppName, int callerAppVersion,
			String actionName) {
		ILoginStatListener l =  getReporter();
		if (l != null) {
			l.statCallerAppInfo(callerAppName, callerAppVersion, actionName);
		}	
	}

	@Override
	public void userBehaviorStatisticsForMultiValue(final byte[] recvData) {
		StatExecutor.getInstance().execute(new Runnable(){
    		public void run() {
    			STCommonAppInfo data = JceUtil.parseRawData(STCommonAppInfo.class, recvData);
    			BeaconStatManager.getInstance().multiValueStat(data);
    		}
    		
    	});			
	}

	@Override
	public void uploadStatDataFromOtherProcess() {
    	// Within the task, the extra reporter uploads its data before Beacon is asked to upload.
    	StatExecutor.getInstance().execute(new Runnable(){
    		public void run() {
    			if(getExtraReporter() != null) {
    				getExtraReporter().uploadStatData();	
    			}
    			BeaconStatManager.getInstance().requestUpload();
    		}
    	});  			
	}
}
