package com.tencent.mtt.operation.res;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.push.ui.TipsPushData;
import com.tencent.mtt.bussiness.WebTipsTrigger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The entry to operation tasks for every process. In the browser process it works on the
 * OperationResManager and tells the other processes by broadcast; elsewhere it asks the browser
 * process through SubProcessManager.
 */
public class OperationResHub implements OperationTaskCache {
    static final String BROADCAST_ACTION = "com.tencent.mtt.operation.res.OPERATION_BROADCAST_ACTION";

    private static OperationResHub sInstance;

    private final boolean mainProcess;
    private SubProcessManager subProcess;
    private final HashSet<ResTaskListener> resListeners = new HashSet<ResTaskListener>();
    private final HashSet<OperationEventListener> eventListeners = new HashSet<OperationEventListener>();
    private final HashMap<String, ArrayList<OperationResource>> pageData = new HashMap<String, ArrayList<OperationResource>>();

    public static synchronized OperationResHub getInstance() {
        if (sInstance == null) {
            sInstance = new OperationResHub();
        }
        return sInstance;
    }

    private OperationResHub() {
        mainProcess = ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext());
        if (!mainProcess) {
            subProcess = new SubProcessManager();
        }
    }

    private static OperationResManager manager() {
        return OperationResManager.getInstance();
    }

    private void broadcast(Intent intent) {
        Context c = ContextHolder.getAppContext();
        intent.setAction(BROADCAST_ACTION);
        intent.setPackage(c.getPackageName());
        try {
            c.sendBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQBEvent(int event, String extraData) {
        if (!mainProcess) {
            subProcess.onQBEvent(event, extraData);
            return;
        }
        manager().onQBEvent(event);
        for (OperationEventListener l : new ArrayList<OperationEventListener>(eventListeners)) {
            l.onQBEvent(event, extraData);
        }
        broadcast(new Intent().putExtra("key_action_type", 2).putExtra("key_qb_action", event).putExtra("key_extra_data", extraData));
    }

    /** A page loads a URL: each tip kept for its site is tried on it. */
    public void onPageLoad(String url) {
        for (OperationResource data : getTipsData(UrlUtils.getHost(url))) {
            if (data instanceof TipsPushData) {
                WebTipsTrigger.getInstance().triggerShow(3, (TipsPushData) data, null);
            }
        }
    }

    @Override
    public OperationTask getTask(int bussinessId, String taskId) {
        return mainProcess ? manager().getTask(bussinessId, taskId) : subProcess.getTask(bussinessId, taskId);
    }

    @Override
    public HashMap<String, OperationTask> getAllTask(int bussinessId) {
        if (!mainProcess) {
            return subProcess.getAllTask(bussinessId);
        }
        OperationBussiness b = manager().bussinesses.get(bussinessId);
        return b != null ? b.getTaskMap() : null;
    }

    @Override
    public ArrayList<WUPRequestBase> getPendingRequests() {
        return mainProcess ? manager().getMultiReq() : subProcess.getPendingRequests();
    }

    @Override
    public void deleteTasks(int bussinessId, ArrayList<String> taskIds) {
        if (mainProcess) {
            manager().cancelTasks(bussinessId, taskIds);
        } else {
            subProcess.deleteTasks(bussinessId, taskIds);
        }
    }

    /** seen: the resources are not needed any more and are removed. */
    @Override
    public void disableTasks(int bussinessId, ArrayList<String> taskIds, boolean seen) {
        if (mainProcess) {
            manager().updateTasks(bussinessId, taskIds, seen);
        } else {
            subProcess.disableTasks(bussinessId, taskIds, seen);
        }
    }

    @Override
    public void loadRes(int bussinessId) {
        if (mainProcess) {
            manager().scheduleCheckCachedRes(bussinessId);
        } else {
            subProcess.loadRes(bussinessId);
        }
    }

    @Override
    public void reqConfig(int bussinessId) {
        if (mainProcess) {
            manager().requestConfig(bussinessId);
        } else {
            subProcess.reqConfig(bussinessId);
        }
    }

    @Override
    public void handlePushMsg(int bussinessId, Serializable data) {
        if (mainProcess) {
            manager().setBussinessData(bussinessId, data);
        } else {
            subProcess.handlePushMsg(bussinessId, data);
        }
    }

    @Override
    public void addAllResTaskFinishListener(OperationAllTaskListener listener) {
        addResTaskListener(listener);
    }

    public void addResTaskListener(ResTaskListener listener) {
        synchronized (resListeners) {
            resListeners.add(listener);
        }
    }

    @Override
    public void addQBEventListener(OperationEventListener listener) {
        eventListeners.add(listener);
        if (!mainProcess) {
            subProcess.addQBEventListener(listener);
        }
    }

    public void setEventListener(OperationEventListener listener) {
        addQBEventListener(listener);
    }

    @Override
    public void onAllResTaskFinished(int bussinessId, String taskId, int result) {
        ArrayList<ResTaskListener> list;
        synchronized (resListeners) {
            list = new ArrayList<ResTaskListener>(resListeners);
        }
        for (ResTaskListener l : list) {
            l.onAllResTaskFinished(bussinessId, taskId, result);
        }
        if (mainProcess) {
            broadcast(new Intent().putExtra("key_action_type", 1).putExtra("key_bussiness", bussinessId)
                    .putExtra("key_task_id", taskId).putExtra("key_task_result", result));
        }
    }

    @Override
    public void addOnPageEventListener(String host, OperationPageListener listener) {
        putTipsData(host, listener);
    }

    @Override
    public void removeOnPageEventListener(String host, OperationPageListener listener) {
        removeTipsData(host, listener);
    }

    public void putTipsData(String host, OperationResource data) {
        if (TextUtils.isEmpty(host) || data == null) {
            return;
        }
        synchronized (pageData) {
            ArrayList<OperationResource> list = pageData.get(host);
            if (list == null) {
                list = new ArrayList<OperationResource>();
                pageData.put(host, list);
            }
            if (!list.contains(data)) {
                list.add(data);
            }
        }
    }

    public void removeTipsData(String host, OperationResource data) {
        synchronized (pageData) {
            ArrayList<OperationResource> list = host != null ? pageData.get(host) : null;
            if (list != null) {
                list.remove(data);
                if (list.isEmpty()) {
                    pageData.remove(host);
                }
            }
        }
    }

    public void unregisterPageListener(String host, OperationResource data) {
        removeTipsData(host, data);
    }

    public ArrayList<OperationResource> getTipsData(String host) {
        synchronized (pageData) {
            ArrayList<OperationResource> list = host != null ? pageData.get(host) : null;
            return list != null ? new ArrayList<OperationResource>(list) : new ArrayList<OperationResource>();
        }
    }

    @Override
    public File getResFolder(int bussinessId, String taskId) {
        return mainProcess ? manager().getResFile(bussinessId, taskId) : subProcess.getResFolder(bussinessId, taskId);
    }

    // The names the businesses use for the same operations.

    public HashMap<String, OperationTask> getTasks(int bussinessId) {
        return getAllTask(bussinessId);
    }

    public HashMap<String, OperationTask> getTasksByType(int bussinessId) {
        return getAllTask(bussinessId);
    }

    public void removeTasks(int bussinessId, ArrayList<String> taskIds) {
        deleteTasks(bussinessId, taskIds);
    }

    public void removeTasks(int bussinessId, ArrayList<String> taskIds, boolean removeRes) {
        if (removeRes) {
            deleteTasks(bussinessId, taskIds);
        } else {
            disableTasks(bussinessId, taskIds, false);
        }
    }

    public void invalidateTasks(int bussinessId, ArrayList<String> taskIds) {
        disableTasks(bussinessId, taskIds, true);
    }

    public void handlePush(int bussinessId, Serializable data) {
        handlePushMsg(bussinessId, data);
    }

    public void refreshTasks(int bussinessId) {
        loadRes(bussinessId);
    }

    public void refresh(int bussinessId, String extra) {
        loadRes(bussinessId);
    }

    public void requestTasks(int bussinessId) {
        reqConfig(bussinessId);
    }

    public void request(int bussinessId, String extra) {
        reqConfig(bussinessId);
    }

    public ArrayList<WUPRequestBase> getOperationRequests() {
        return getPendingRequests();
    }
}
