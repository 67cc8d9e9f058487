package com.tencent.mtt.operation.res;

/** Told when all resources of a task are loaded (result 0) or loading stopped (result != 0). */
public interface ResTaskListener {
    void onAllResTaskFinished(int bussinessId, String taskId, int result);
}
