package com.tencent.mtt.operation.res;

import com.tencent.common.wup.WUPRequestBase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** The operation tasks as one process sees them (the browser process holds them). */
public interface OperationTaskCache {
    void onQBEvent(int event, String extraData);

    OperationTask getTask(int bussinessId, String taskId);

    HashMap<String, OperationTask> getAllTask(int bussinessId);

    ArrayList<WUPRequestBase> getPendingRequests();

    void deleteTasks(int bussinessId, ArrayList<String> taskIds);

    void disableTasks(int bussinessId, ArrayList<String> taskIds, boolean seen);

    void loadRes(int bussinessId);

    void reqConfig(int bussinessId);

    void handlePushMsg(int bussinessId, Serializable data);

    void addAllResTaskFinishListener(OperationAllTaskListener listener);

    void addQBEventListener(OperationEventListener listener);

    void onAllResTaskFinished(int bussinessId, String taskId, int result);

    void addOnPageEventListener(String host, OperationPageListener listener);

    void removeOnPageEventListener(String host, OperationPageListener listener);

    File getResFolder(int bussinessId, String taskId);
}
