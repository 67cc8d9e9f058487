package com.tencent.mtt.external.rqd.facade;

import android.content.Context;

/**
 * What RQDManager asks of the crash reporting SDK; RQDProxyImpl wraps the SDK.
 */
public interface IRQDProxy {
	void initNativeCrashReport(Context ctx, boolean debug);

	void initCrashReport(Context ctx, IRQDCrashHandleListener listener, boolean appInBackground, boolean bModuleSplite,
			boolean logReportAble);

	void setCrashID(Context ctx, String uid);

	void setProductVersion(Context ctx, String version);

	void setUserSceneTag(Context ctx, int tag);

	void putUserData(Context ctx, String key, String val);

	void d(String caller, String msg);

	void setDeviceId(Context ctx, String id);

	void testNativeCrash();

	boolean handleCatchException(Thread t, Throwable e, String tag, byte[] data);

	void addSoFile(String path);
}
