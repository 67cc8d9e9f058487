package com.tencent.feedback.eup;

/**
 * Stand-in for the crash SDK's crash callback interface.
 */
public interface CrashHandleListener {
    void onCrashHandleStart(boolean isNativeCrashed);

    boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int pid,
            long crashTime, String crashDate, String threadID, String threadName, String processName);

    byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack,
            int pid, long crashTime);

    String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack,
            int pid, long crashTime);

    boolean onCrashHandleEnd(boolean isNativeCrashed);
}
