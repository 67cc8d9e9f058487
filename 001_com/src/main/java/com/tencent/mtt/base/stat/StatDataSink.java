/*
 * Defines the statistics operations that StatServer forwards from ContentProvider insert calls,
 * one per matched path, with StatDispatcher supplying the implementation; byte-array methods
 * receive the caller's raw "data" value.
 */
package com.tencent.mtt.base.stat;

public interface StatDataSink{
		public void userBehaviorStatistics(String action, int pv,
										   boolean isAccu, int type, String rnExtInfo);
		public void userBehaviorStatisticsForMultiValue(byte[] data);
	   	public void statCommonData(byte[] data);
	    public void saveExitState(boolean isExit);
	    public void setLoginType(int type);
	    public void setUseStart();
	    public void entryPvStat(byte[] data);
	    public void statCommContentPV(byte[] data);
	    public void statMetrics(byte[] data);
	    public void statCallerAppInfo(String callerAppName, int callerAppPosition, String callerAction);
		public void uploadStatDataFromOtherProcess();
	}
