package com.tencent.mtt.external.rqd.facade;

/**
 * Told when the crash reporter starts handling a crash (RQDManager.addListener).
 */
public interface ICrashStartListener {
	void onCrashHandleStart();
}
