package com.tencent.mtt.external.rqd.facade;

/**
 * Callbacks the crash reporter makes while it handles a crash; RQDManager supplies one.
 */
public interface IRQDCrashHandleListener {
	void onCrashHandleStart(boolean isNativeCrashed);

	boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int pid,
			long crashTime, String crashDate, String threadID, String threadName, String processName);

	byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack,
			int pid, long crashTime);

	String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack,
			int pid, long crashTime);

	boolean onCrashHandleEnd(boolean isNativeCrashed);
}
