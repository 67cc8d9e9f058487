/*
 * Coordinates operation resources for every business handler registered as an IBussinessHandler
 * extension, and exists once per process as a lazily built singleton. The constructor wraps each
 * handler in an OperationBussiness kept in a SparseArray by business id, then initialises them in
 * the background. Browser events trigger batched WUP config requests and, for some events, a
 * delayed network detection that retries unfinished downloads once it succeeds. Cached resources
 * are rechecked through messages on a dedicated Handler looper. Each download becomes a ResTask,
 * kept in a WeakHashMap under a "bussinessId_taskId_url" tag and started in the order set by
 * ResComparator.
 */
package com.tencent.mtt.operation.res;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.WalledGardenDetectTask;
import com.tencent.mtt.base.wup.DomainWhiteListBatch;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.multiproc.QBSharedPreferences;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

class OperationResManager implements Handler.Callback {
    /**
     * Shared by every createTasks call; it looks up tasks through this manager, so sorting needs
     * the businesses to be registered already.
     */
    ResComparator comparator = new ResComparator();
    /**
     * Holds started downloads keyed by their tag, so checkCachedRes, retryLoadRes and isRunning
     * can skip resources that already have a task.
     */
    WeakHashMap<String, ResTask> tasks = new WeakHashMap<>();
    SparseArray<OperationBussiness> bussinesses = new SparseArray<>();
    Handler handler = null;
    SharedPreferences prefs = null;
    public static String taskStatePrefix = "key_task_state_pref_";
    public static String extConfigPrefix = "key_ext_config_pref_";
    /**
     * Combined with a business id to form a preference key, e.g. id 3 gives
     * "key_last_version_pref_3", which setCurVersion writes.
     */
    public static String lastVersionPrefix = "key_last_version_pref_";
    /**
     * Time of the last detection whose result was 0. It starts at 0, so the 900000 ms gap check
     * passes on the first attempt.
     */
    long lastDetectTime = 0;
    /**
     * Set just before a detection task starts and cleared when it completes or fails, so at most
     * one detection runs at a time.
     */
    boolean detectTaskRunning = false;
    private static OperationResManager instance = null;

    /**
     * Orders resources for download: higher task priority first, then any state other than 4
     * before state 4, then resources with a known task before those without, then older lastUpdate
     * first.
     */
    public class ResComparator implements Comparator<Res> {
        @Override
        public int compare(Res left, Res right) {
            return compareRes(left, right);
        }

        public int compareRes(Res left, Res right) {
            OperationTask leftTask = OperationResManager.this.getTask(left.bussinessId, left.taskId);
            OperationTask rightTask = OperationResManager.this.getTask(right.bussinessId, right.taskId);
            // Priority is only compared when both resources resolve to a task; a missing task
            // falls through to the state and lastUpdate rules.
            if (leftTask != null && rightTask != null) {
                if (leftTask.priority > rightTask.priority) {
                    return -1;
                }
                if (leftTask.priority < rightTask.priority) {
                    return 1;
                }
            }
            // Applies only when exactly one side has state 4, and that side sorts last; e.g.
            // states 2 and 4 return -1, keeping the state-2 resource ahead.
            if (left.state != right.state && (left.state == 4 || right.state == 4)) {
                return left.state != 4 ? -1 : 1;
            } else if (leftTask != rightTask) {
                if (leftTask == null) {
                    return 1;
                }
                if (rightTask == null) {
                    return -1;
                }
                // A larger lastUpdate returns 1, so the more recently updated task sorts later;
                // lastUpdate 100 against 200 returns -1.
                if (leftTask.lastUpdate > rightTask.lastUpdate) {
                    return 1;
                }
                return leftTask.lastUpdate < rightTask.lastUpdate ? -1 : 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Double-checked locking under the class monitor, so concurrent first callers build only one
     * manager.
     */
    public static OperationResManager getInstance() {
        if (instance == null) {
            synchronized (OperationResManager.class) {
                if (instance == null) {
                    instance = new OperationResManager();
                }
            }
        }
        return instance;
    }

    private OperationResManager() {
        LogUtils.d("OperationResManager", "OperationResManager-->init()");
        // handleMessage runs on this short-task looper, so every checkCachedRes call is handled in
        // turn on that one thread.
        this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);
        this.prefs = QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), "operation_pref", 0);
        // Runs after the handler and preferences are created, so outside the browser process
        // construction fails with a RuntimeException and no business is registered.
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            throw new RuntimeException("OperationResManager 只能在UI进程初始化!");
        }
        IBussinessHandler[] processors = AppManifest.getInstance().queryExtensions(IBussinessHandler.class);
        if (processors != null && processors.length > 0) {
            for (IBussinessHandler processor : processors) {
                LogUtils.d("OperationResManager", "processor : " + processor.getClass().getName());
                int id = processor.getBussinessId();
                int type = processor.getReqFlag();
                int flags = processor.getQbActionFlag();
                SparseArray<Long> times = processor.getActionIntervals();
                boolean enable = processor.isNeedCheckVersion();
                // Each business receives its handler's id, request flags, action flags, interval
                // table and version-check flag, plus this manager for callbacks.
                OperationBussiness task = new OperationBussiness(id, type, flags, times, enable, processor, this);
                // A second handler reporting the same id overwrites the earlier entry in the
                // SparseArray.
                this.bussinesses.put(id, task);
            }
        }
        TaskFuture.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The INITED event is emitted before the init() loop runs, so listeners may
                // receive it while businesses are still initialising.
                EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.operation.res.OperationResManager.INITED"));
                int size = OperationResManager.this.bussinesses.size();
                for (int i = 0; i < size; i++) {
                    OperationResManager.this.bussinesses.valueAt(i).init();
                }
                return null;
            }
        });
    }

    void setCurVersion(int bussinessId) {
        LogUtils.d("OperationResManager", "setCurVersion()[" + bussinessId + "]");
        try {
            PackageInfo info = ContextHolder.getAppContext().getPackageManager().getPackageInfo(ContextHolder.getAppContext().getPackageName(), 0);
            if (info != null) {
                this.prefs.edit().putString(lastVersionPrefix + bussinessId, info.versionName).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers one request from each business that matches action 16 and leaves sending to the
     * caller; businesses whose bindRequestCallBack returns null are left out.
     */
    ArrayList<WUPRequestBase> getMultiReq() {
        LogUtils.d("OperationResManager", "getMultiReq()");
        ArrayList<WUPRequestBase> reqs = new ArrayList<>();
        for (int i = 0; i < this.bussinesses.size(); i++) {
            OperationBussiness task = this.bussinesses.valueAt(i);
            if (task.isMatchAction(16)) {
                RawWupRequest request = task.bindRequestCallBack();
                if (request != null) {
                    LogUtils.d("OperationResManager", "bussiness[" + task.bussinessId + "]");
                    reqs.add(request);
                }
            }
        }
        return reqs;
    }

    void onQBEvent(int eventType) {
        LogUtils.d("OperationResManager", "onQBEvent[" + eventType + "]");
        // Event 8 keeps this 1000 ms delay. Events 1, 2 and 4 raise it to 30000 ms and then fall
        // into the same detection code.
        int delayTime = 1000;
        switch (eventType) {
            case 1:
            case 2:
            case 4:
                delayTime = 30000;
                // fall through: these events also start the detection, only later
            case 8:
                LogUtils.d("OperationResManager", "mIsDetectTaskRunning[" + this.detectTaskRunning + "]");
                // Checked here to avoid scheduling a useless delay, and again when the delay ends,
                // because another detection may have started in between.
                if (!this.detectTaskRunning) {
                    TaskFuture.delay(delayTime).continueWith(new TaskContinuation() {
                        public Void checkNetwork(TaskFuture<Void> taskFuture) throws Exception {
                            long curTime = System.currentTimeMillis();
                            // Requires more than 900000 ms since the last successful detection;
                            // e.g. a success at time T blocks new detections until T+900001.
                            if (!OperationResManager.this.detectTaskRunning && curTime - OperationResManager.this.lastDetectTime > 900000) {
                                LogUtils.d("OperationResManager", "auto load intervel[" + (curTime - OperationResManager.this.lastDetectTime) + "]");
                                OperationResManager.this.detectTaskRunning = true;
                                WalledGardenDetectTask detectTask = new WalledGardenDetectTask();
                                detectTask.addObserver(new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Task task2) {
                                        super.onTaskCompleted(task2);
                                        LogUtils.d("OperationResManager", "onTaskCompleted");
                                        if (task2 != null && task2 instanceof WalledGardenDetectTask) {
                                            WalledGardenDetectTask detectTask2 = (WalledGardenDetectTask) task2;
                                            LogUtils.d("OperationResManager", "getResult()[" + detectTask2.getResult() + "]");
                                            // Only result 0 refreshes lastDetectTime and retries
                                            // downloads; any other result leaves lastDetectTime
                                            // unchanged, so the next qualifying event can detect
                                            // again.
                                            if (detectTask2.getResult() == 0) {
                                                OperationResManager.this.lastDetectTime = System.currentTimeMillis();
                                                OperationResManager.this.retryLoadRes();
                                            }
                                        }
                                        // Cleared on every completion, including a null or foreign
                                        // task, so the flag cannot stay set after a finished
                                        // detection.
                                        OperationResManager.this.detectTaskRunning = false;
                                    }

                                    @Override
                                    public void onTaskFailed(Task task2) {
                                        super.onTaskFailed(task2);
                                        OperationResManager.this.detectTaskRunning = false;
                                    }
                                });
                                LogUtils.d("OperationResManager", "start detectTask");
                                BrowserExecutorSupplier.forTimeoutTasks().execute(detectTask);
                            }
                            return null;
                        }

                        @Override
                        public Object then(TaskFuture taskFuture) throws Exception {
                            return checkNetwork(taskFuture);
                        }
                    }, 0);
                }
                break;
            default:
                break;
        }
        // Runs for every event type, including those outside the switch. Only businesses with
        // request flag bit 1 that match this event are asked for a request.
        List<RawWupRequest> reqs = new ArrayList<>();
        for (int i = 0; i < this.bussinesses.size(); i++) {
            OperationBussiness task2 = this.bussinesses.valueAt(i);
            if ((task2.reqFlag & 1) != 0 && task2.isMatchAction(eventType)) {
                LogUtils.d("OperationResManager", "bussiness[" + task2.bussinessId + "]");
                RawWupRequest request = task2.bindRequestCallBack();
                if (request != null) {
                    reqs.add(request);
                }
            }
        }
        // All collected requests go out in one batch named "multi_task_operation". No batch is
        // sent when none were produced.
        if (!reqs.isEmpty()) {
            DomainWhiteListBatch batch = new DomainWhiteListBatch();
            batch.setRequestName("multi_task_operation");
            for (RawWupRequest req : reqs) {
                batch.addRequest(req);
            }
            WUPTaskProxy.send(batch);
        }
    }

    /**
     * Posts message 1 so the cached-resource check for this business runs on the handler looper
     * instead of the caller's thread.
     */
    void onBussinessModified(int bussinessId, HashSet<String> urlSet) {
        LogUtils.d("OperationResManager", "bussinessModified[" + bussinessId + "]");
        Message message = this.handler.obtainMessage(1);
        message.arg1 = bussinessId;
        message.obj = urlSet;
        this.handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages 1 and 2 lead to the same check; arg1 carries the business id. Returning false
        // lets the Handler continue its normal dispatch.
        switch (msg.what) {
            case 1:
            case 2:
                checkCachedRes(msg.arg1);
                return false;
            default:
                return false;
        }
    }

    /**
     * Collects the business's resources that have no running task and are not yet ready, then
     * starts them without delete-on-fail. An unknown id or a null list starts nothing.
     */
    private void checkCachedRes(int bussinessId) {
        LogUtils.d("OperationResManager", "checkCachedRes[" + bussinessId + "]");
        ArrayList<Res> resList = new ArrayList<>();
        OperationBussiness task = this.bussinesses.get(bussinessId);
        if (task != null) {
            List<Res> cachedList = task.getResList();
            if (cachedList != null) {
                for (Res res : cachedList) {
                    if (!this.tasks.containsKey(res.getKey()) && !res.isReady()) {
                        resList.add(res);
                    }
                }
            }
            createTasks(resList, false);
        }
    }

    /**
     * Sorts the caller's list in place before starting, so earlier-ordered resources are started
     * first. isAutoRetry becomes deleteOnFail on each task.
     */
    private void createTasks(ArrayList<Res> resList, boolean isAutoRetry) {
        LogUtils.d("OperationResManager", "createTask");
        Collections.sort(resList, this.comparator);
        for (Res res : resList) {
            ResTask task = new ResTask();
            // The tag uses the same "bussinessId_taskId_url" form that isRunning builds, so both
            // places identify a resource the same way.
            task.tag = new String(res.bussinessId + "_" + res.taskId + "_" + res.url);
            task.url = res.url;
            task.res = res;
            task.deleteOnFail = isAutoRetry;
            // A task with the same tag replaces the earlier map entry before the new task is
            // started.
            this.tasks.put(task.tag, task);
            task.start();
        }
    }

    /**
     * Returns true as soon as any resource in the list has a tracked task. A null or empty list
     * returns false.
     */
    boolean isRunning(ArrayList<Res> resList) {
        if (resList != null) {
            // Snapshot of the current keys; a later change to the map does not affect this check.
            ArrayList<String> list = new ArrayList<>(this.tasks.keySet());
            Iterator<Res> it = resList.iterator();
            while (it.hasNext()) {
                Res res = it.next();
                if (list.contains(res.bussinessId + "_" + res.taskId + "_" + res.url)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Deletion is delegated to the business; an unknown id does nothing.
     */
    public void cancelTasks(int bussinessId, ArrayList<String> taskIds) {
        OperationBussiness task = this.bussinesses.get(bussinessId);
        if (task != null) {
            task.deleteTasks(taskIds);
        }
    }

    /**
     * The urgent flag is passed through to releaseTasks; an unknown id does nothing.
     */
    public void updateTasks(int bussinessId, ArrayList<String> taskIds, boolean urgent) {
        OperationBussiness task = this.bussinesses.get(bussinessId);
        if (task != null) {
            task.releaseTasks(taskIds, urgent);
        }
    }

    /**
     * Uses message 2, which handleMessage treats the same as 1, so the check runs later on the
     * handler looper.
     */
    public void scheduleCheckCachedRes(int bussinessId) {
        Message msg = this.handler.obtainMessage(2);
        msg.arg1 = bussinessId;
        this.handler.sendMessage(msg);
    }

    /**
     * Sends this business's request on its own rather than in a batch; nothing is sent for an
     * unknown id or a null request.
     */
    public void requestConfig(int bussinessId) {
        LogUtils.d("OperationResManager", "reqConfig");
        OperationBussiness task = this.bussinesses.get(bussinessId);
        if (task != null) {
            LogUtils.d("OperationResManager", "bussiness[" + task.bussinessId + "]");
            RawWupRequest req = task.bindRequestCallBack();
            if (req != null) {
                WUPTaskProxy.send(req);
            }
        }
    }

    /**
     * Hands pushed data to the matching business; an unknown id drops it.
     */
    public void setBussinessData(int bussinessId, Serializable extData) {
        OperationBussiness task = this.bussinesses.get(bussinessId);
        if (task != null) {
            task.handlePushMsg(extData);
        }
    }

    /**
     * Forwards a finished download's result code to its business, which owns the task's state.
     */
    public void onResTaskFinished(int bussinessId, String taskId, int resultCode) {
        LogUtils.d("OperationResManager", "onResTaskFinished[" + bussinessId + "]");
        OperationBussiness task = this.bussinesses.get(bussinessId);
        if (task != null) {
            LogUtils.d("OperationResManager", "bussiness[" + task.bussinessId + "]taskId[" + taskId + "][" + resultCode + "]");
            task.onResTaskFinished(taskId, resultCode);
        }
    }

    /**
     * Returns null when no business has this id; otherwise the business decides which file to
     * return.
     */
    public File getResFile(int bussinessId, String taskId) {
        OperationBussiness bussiness = this.bussinesses.get(bussinessId);
        if (bussiness != null) {
            return bussiness.getResFile(taskId);
        }
        return null;
    }

    /**
     * Used by ResComparator. A null result there makes the resource sort after resources whose
     * task is known.
     */
    OperationTask getTask(int bussinessId, String taskId) {
        OperationBussiness bussiness = this.bussinesses.get(bussinessId);
        if (bussiness != null) {
            return bussiness.getTask(taskId);
        }
        return null;
    }

    /**
     * Reached only after detection result 0. Gathers every business's resources and restarts those
     * that have no running task, are not ready and have fewer than 10 retries.
     */
    private void retryLoadRes() {
        LogUtils.d("OperationResManager", "autoRetryLoadRes");
        int count = this.bussinesses.size();
        List<Res> resList = new ArrayList<>();
        List<Res> retryList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            OperationBussiness bussiness = this.bussinesses.valueAt(i);
            resList.addAll(bussiness.getResList());
        }
        LogUtils.d("OperationResManager", "resList[" + resList.size() + "]");
        for (Res res : resList) {
            if (this.tasks.containsKey(res.getKey())) {
                LogUtils.d("OperationResManager", res.getKey() + "is Running");
            } else if (res.isReady()) {
                LogUtils.d("OperationResManager", res.getKey() + "is Ready");
            } else if (res.getRetryCount() >= 10) {
                LogUtils.d("OperationResManager", res.getKey() + "out of time");
            } else {
                retryList.add(res);
            }
        }
        LogUtils.d("OperationResManager", "retryList[" + retryList.size() + "]");
        if (!retryList.isEmpty()) {
            // Retry tasks are created with deleteOnFail set, unlike those started by
            // checkCachedRes.
            createTasks((ArrayList) retryList, true);
        }
    }
}
