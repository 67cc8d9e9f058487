/*
 * Keeps the persisted operation tasks of one business and applies server responses and pushes to
 * them. Parsed ResponseInfo maps from onWUPTaskSuccess or handlePushMsg are posted as message 1 to
 * a handler on a short-task looper. There handleMessage adds, deletes, modifies, disables or
 * enables tasks in the in-memory TaskHolder, then snapshots it and rewrites prefs, resource files
 * and the task file in the background. The holder is loaded lazily from a JCE file under
 * operation/bussiness_<id>. Resource downloads live in the shared resManager task map and are
 * deleted or paused along with their tasks.
 */
package com.tencent.mtt.operation.res;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Serves both as the callback of its own message handler and as the WUP callback once
 * bindRequestCallBack installs it, so responses and pushes share one processing path.
 */
class OperationBussiness implements Handler.Callback, IWUPRequestCallBack {
    /**
     * Optional minimum gap in milliseconds, keyed by action value; actions with no entry are never
     * rate limited.
     */
    SparseArray<Long> actionIntervals = null;
    private IBussinessHandler bussinessHandler = null;
    int bussinessId = -1;
    boolean needCheckVersion = false;
    /**
     * Bit mask of the actions this business reacts to; isMatchAction tests an action against it
     * with a bitwise and.
     */
    int qbActionFlag = 0;
    int reqFlag = 0;
    OperationResManager resManager = null;
    /**
     * In-memory task map, null until loadTasks runs; getResList, getTask, getTaskMap, releaseTasks
     * and handleMessage load it on demand.
     */
    TaskHolder taskHolder = null;
    /**
     * Cached path of the serialized task file, built once by getTaskFile.
     */
    File taskFile = null;
    /**
     * Cached business directory used by getResFile; unlike getTaskFile, nothing is created on disk
     * for it.
     */
    File taskDir = null;
    /**
     * Processes message 1 through handleMessage on a short-task looper, so parsed batches are
     * applied one at a time there.
     */
    private Handler handler = null;
    /**
     * Time of the last matched rate-limited action, shared by all actions rather than kept per
     * action.
     */
    long lastActionTime = -1;

    public OperationBussiness(int bussinessId, int reqFlag, int qbActionFlag, SparseArray<Long> actionIntervals, boolean needCheckVersion, IBussinessHandler iBussinessHandler, OperationResManager res_manager) {
        LogUtils.d("OperationBussiness", "OperationBussiness-->init()");
        LogUtils.d("OperationBussiness", "bussiness[" + bussinessId + "]reqFlag[" + reqFlag + "]qbActionFlag[" + qbActionFlag + "]isNeedCheckVersion["
                + needCheckVersion + "]mActionInterval[" + actionIntervals + "]");
        resManager = res_manager;
        this.bussinessId = bussinessId;
        this.reqFlag = reqFlag;
        this.qbActionFlag = qbActionFlag;
        bussinessHandler = iBussinessHandler;
        this.actionIntervals = actionIntervals;
        this.needCheckVersion = needCheckVersion;
        LogUtils.d("OperationBussiness", "(" + this.bussinessId + ")END INIT");
        this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);
    }

    /**
     * Returns true when qbAction has a bit in qbActionFlag and, if that exact action value has an
     * interval, more than that many milliseconds have passed since lastActionTime. Example: flag
     * 6, action 2, interval 60000, last match 30000 ms ago: 2&6 is 2, but 30000 is not over 60000,
     * so the result is false. At 61000 ms the result is true.
     */
    boolean isMatchAction(int qbAction) {
        boolean rslt = false;
        long curTime = System.currentTimeMillis();
        Long timeLimit;
        if ((qbActionFlag & qbAction) != 0) {
            if (actionIntervals == null) {
                rslt = true;
            } else if ((timeLimit = actionIntervals.get(qbAction)) == null) {
                rslt = true;
            } else if (curTime - lastActionTime > timeLimit) {
                rslt = true;
            }
        }
        // Only a matched action that has an interval entry moves the timestamp, so unlimited
        // actions never delay a later limited one.
        if (actionIntervals != null && rslt && actionIntervals.indexOfKey(qbAction) >= 0) {
            lastActionTime = curTime;
        }
        LogUtils.d("OperationBussiness", "isMatchAction(" + bussinessId + ")qbAction[" + qbAction + "]mQBActionFlag[" + qbActionFlag + "]rslt[" + rslt + "]");
        return rslt;
    }

    /**
     * Builds the holder at most once; later calls do nothing while taskHolder is set. Being
     * synchronized stops concurrent first calls from building it twice.
     */
    synchronized void loadTasks() {
        if (this.taskHolder == null) {
            LogUtils.d("OperationBussiness", "loadTasks(" + bussinessId + ")");
            TaskHolder taskHolder = new TaskHolder();
            File file = getTaskFile();
            if (file.exists()) {
                ByteBuffer byteBuffer = FileUtils.read(file);
                // A null buffer, or one whose position is not past zero, is treated as empty; the
                // buffer is handed back to FileUtils on both paths.
                if (byteBuffer == null || byteBuffer.position() <= 0) {
                    FileUtils.getInstance().releaseByteBuffer(byteBuffer);
                } else {
                    JceInputStream jceInputStream = new JceInputStream(byteBuffer);
                    // Strings in the stored file are decoded as UTF-8.
                    jceInputStream.setServerEncoding("UTF-8");
                    taskHolder.readFrom(jceInputStream);
                    FileUtils.getInstance().releaseByteBuffer(byteBuffer);
                }
            }
            // Guarantees a non-null map, which the task methods index without checks. An absent
            // file, an empty read or an empty stored map all end here.
            if (taskHolder.tasks == null) {
                taskHolder.tasks = new HashMap<>();
            }
            this.taskHolder = taskHolder;
        }
    }

    /** Loads the stored tasks and lets the business set itself up. */
    void init() {
        loadTasks();
        // Only OperationBusinessHandler implementations get the onInit hook; other handlers are
        // left untouched.
        if (bussinessHandler instanceof OperationBusinessHandler) {
            ((OperationBusinessHandler) bussinessHandler).onInit();
        }
    }

    /**
     * Builds and caches <data dir>/operation/bussiness_<id>/bussiness_<id>, creating the directory
     * when it is missing; for id 5 the file is operation/bussiness_5/bussiness_5. The file itself
     * is not created here.
     */
    @NonNull
    private File getTaskFile() {
        if (this.taskFile == null) {
            String dir_name = "bussiness_" + bussinessId;
            File operationDir = new File(FileUtils.getDataDir(), "operation");
            File bussinessDir = new File(operationDir, dir_name);
            if (!bussinessDir.exists()) {
                bussinessDir.mkdirs();
            }
            this.taskFile = new File(bussinessDir, dir_name);
        }
        return this.taskFile;
    }

    /**
     * Resolves a name inside the business directory. Callers pass a task id to get that task's
     * resource folder, such as bussiness_5/<taskId>, and then append a resource file name.
     */
    public File getResFile(String fileName) {
        if (this.taskDir == null) {
            String dir_name = "bussiness_" + bussinessId;
            File operationDir = new File(FileUtils.getDataDir(), "operation");
            this.taskDir = new File(operationDir, dir_name);
        }
        return new File(this.taskDir, fileName);
    }

    /**
     * Parses on the callback's thread but applies the result on the handler looper; a null map
     * means there is nothing to apply and no message is sent.
     */
    public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase wupResponseBase) {
        LogUtils.d("OperationBussiness", "onWUPTaskSuccess(" + bussinessId + ")");
        HashMap<String, ResponseInfo> resMap = this.bussinessHandler.parseResponse(wupRequestBase, wupResponseBase);
        if (resMap != null) {
            Message msg = this.handler.obtainMessage(1);
            msg.obj = resMap;
            msg.sendToTarget();
        }
    }

    /**
     * Replaces an existing task's flag, resources, payload and times in place and sets it back to
     * state 1. Old downloads are deleted from resManager, and their files, plus the extra file
     * when extraFlag is set, are queued in fileList for removal after saving. A missing task, or
     * one without resources or config, is left as it is. Always returns true, so handleMessage
     * counts the entry as a change and saves.
     */
    private boolean modifyTask(ResponseInfo info, ArrayList<File> fileList, ArrayList<String> prefList) {
        LogUtils.d("OperationBussiness", "modifyTask(" + bussinessId + ")");
        OperationTask task = this.taskHolder.tasks.get(info.taskId);
        if (!(task == null || task.operationRes == null || task.config == null)) {
            if (task.operationRes != null && task.operationRes.resMap != null) {
                Iterator it = task.operationRes.getResList().iterator();
                while (it.hasNext()) {
                    Res res = (Res) it.next();
                    ResTask resTask = this.resManager.tasks.get(res.getResKey());
                    if (resTask != null) {
                        resTask.delete();
                    }
                    fileList.add(new File(getResFile(task.taskId), res.fileName));
                    if (res.extraFlag != 0) {
                        fileList.add(new File(getResFile(task.taskId), res.extraFileName));
                    }
                }
            }
            LogUtils.d("OperationBussiness", "oldTask(" + bussinessId + ")taskId[" + task.taskId + "]mFlag[" + task.flag + "]mPriority[" + task.priority + "]mEffectTime[" + task.effectTime + "]mInvalidTime[" + task.invalidTime + "]");
            task.flag = info.flag;
            task.taskId = info.taskId;
            task.operationRes.resMap = info.resMap;
            // After the resource map is swapped, its resources are tagged again with the business
            // and task ids.
            task.operationRes.setTaskInfo(task.bussinessId, task.taskId);
            task.config.setState(1);
            task.config.setJceStruct(info.jceStruct);
            task.config.setPushData(info.pushData);
            task.priority = info.priority;
            task.effectTime = info.effectTime;
            task.invalidTime = info.invalidTime;
            LogUtils.d("OperationBussiness", "newTask(" + bussinessId + ")taskId[" + task.taskId + "]mFlag[" + task.flag + "]mPriority[" + task.priority + "]mEffectTime[" + task.effectTime + "]mInvalidTime[" + task.invalidTime
                    + "]");
        }
        // clearPref queues the task's pref prefix so clearTaskData wipes every key under it; this
        // happens even when the task has no resources.
        if (info.clearPref && task != null && task.config != null) {
            prefList.add(task.config.getPrefPrefix());
        }
        if (task != null) {
            LogUtils.d("OperationBussiness", "newTask(" + bussinessId + ")taskId[" + task.taskId + "]mFlag[" + task.flag + "]mPriority[" + task.priority + "]mEffectTime[" + task.effectTime + "]mInvalidTime[" + task.invalidTime + "]");
        }
        return true;
    }

    /**
     * Adds an unknown task as enabled, or sets an existing task's config to state 1 while keeping
     * its resources and data. Returns false, so handleMessage neither lists the key nor saves
     * because of this entry alone.
     */
    private boolean enableTask(ResponseInfo info) {
        LogUtils.d("OperationBussiness", "enableTask(" + bussinessId + ")");
        OperationTask task = this.taskHolder.tasks.get(info.taskId);
        if (task == null) {
            addTask(info, 1);
        } else if (!(task.config == null || task.config.getState() == 1)) {
            task.config.setState(1);
            LogUtils.d("OperationBussiness", "Task(" + bussinessId + ")taskId[" + task.taskId + "]mFlag[" + task.flag + "]mPriority[" + task.priority + "]mEffectTime[" + task.effectTime + "]mInvalidTime[" + task.invalidTime
                    + "]");
        }
        return false;
    }

    /**
     * Always returns false, like enableTask. An unknown id is added in state 2 so it stays
     * disabled.
     */
    private boolean disableTask(ResponseInfo info) {
        LogUtils.d("OperationBussiness", "disableTask(" + bussinessId + ")");
        String taskId = info.taskId;
        OperationTask task = this.taskHolder.tasks.get(taskId);
        if (task == null) {
            addTask(info, 2);
        } else {
            releaseTask(task, false);
        }
        return false;
    }

    /**
     * Moves a task to state 2 once. A task already in state 2, or one missing config or resources,
     * is skipped. With retainInfo true its downloads are deleted; otherwise they are only paused.
     * No files or prefs are touched here.
     */
    private void releaseTask(OperationTask task, boolean retainInfo) {
        if (task != null && task.config != null && task.operationRes != null && task.config.getState() != 2) {
            task.config.setState(2);
            if (task.operationRes.resMap != null) {
                Iterator it = task.operationRes.getResList().iterator();
                while (it.hasNext()) {
                    Res res = (Res) it.next();
                    ResTask resTask = this.resManager.tasks.get(res.getResKey());
                    if (resTask != null) {
                        if (retainInfo) {
                            resTask.delete();
                        } else {
                            resTask.pause();
                        }
                    }
                }
            }
            LogUtils.d("OperationBussiness", "Task(" + bussinessId + ")taskId[" + task.taskId + "]mFlag[" + task.flag + "]mPriority[" + task.priority + "]mEffectTime[" + task.effectTime + "]mInvalidTime[" + task.invalidTime + "]");
        }
    }

    private OperationTask deleteTask(ResponseInfo info, ArrayList<File> fileList, ArrayList<String> prefList) {
        LogUtils.d("OperationBussiness", "deleteTask(" + bussinessId + ")");
        return removeTask(info.taskId, fileList, prefList);
    }

    /**
     * Removes the task from the map. When it had config and resources, its downloads are deleted,
     * its files are queued and its own pref key is removed at once, and its pref prefix is queued
     * for clearTaskData to sweep. Returns the removed task, or null for an unknown id, which
     * callers use to decide whether to save.
     */
    @Nullable
    private OperationTask removeTask(String taskId, ArrayList<File> fileList, ArrayList<String> prefList) {
        OperationTask rmvTask = this.taskHolder.tasks.remove(taskId);
        if (!(rmvTask == null || rmvTask.operationRes == null || rmvTask.config == null)) {
            LogUtils.d("OperationBussiness", "Task(" + bussinessId + ")taskId[" + rmvTask.taskId + "]mFlag[" + rmvTask.flag + "]mPriority[" + rmvTask.priority + "]mEffectTime[" + rmvTask.effectTime + "]mInvalidTime["
                    + rmvTask.invalidTime + "]");
            if (rmvTask.operationRes.resMap != null) {
                Iterator it = rmvTask.operationRes.getResList().iterator();
                while (it.hasNext()) {
                    Res res = (Res) it.next();
                    ResTask resTask = this.resManager.tasks.get(res.getResKey());
                    if (resTask != null) {
                        resTask.delete();
                    }
                    LogUtils.d("OperationBussiness", "deleteFile(" + bussinessId + ")[" + res.fileName + "]");
                    fileList.add(new File(getResFile(rmvTask.taskId), res.fileName));
                    if (res.extraFlag != 0) {
                        LogUtils.d("OperationBussiness", "deleteFile(" + bussinessId + ")[" + res.extraFileName + "]");
                        fileList.add(new File(getResFile(rmvTask.taskId), res.extraFileName));
                    }
                }
            }
            OperationResManager.getInstance().prefs.edit().remove(rmvTask.config.getPrefKey()).apply();
            prefList.add(rmvTask.config.getPrefPrefix());
        }
        return rmvTask;
    }

    /**
     * A failed request only notifies the handler through onRequestSent; tasks are not touched.
     */
    public void onWUPTaskFail(WUPRequestBase wupTask) {
        LogUtils.d("OperationBussiness", "onWUPTaskFail(" + bussinessId + ")");
        this.bussinessHandler.onRequestSent(wupTask);
    }

    /**
     * Collects the resources of tasks that are enabled and not expired; see getEnabledRes.
     */
    List<Res> getResList() {
        if (this.taskHolder == null) {
            loadTasks();
        }
        return this.taskHolder.getEnabledRes();
    }

    OperationTask getTask(String taskId) {
        if (this.taskHolder == null) {
            loadTasks();
        }
        if (this.taskHolder.tasks != null) {
            return this.taskHolder.tasks.get(taskId);
        }
        return null;
    }

    /**
     * Returns a new map holding the same task objects, so callers can change the map without
     * affecting the stored one, while changes to a task object are shared.
     */
    HashMap<String, OperationTask> getTaskMap() {
        if (this.taskHolder == null) {
            loadTasks();
        }
        if (this.taskHolder.tasks != null) {
            return this.taskHolder.copy().tasks;
        }
        return null;
    }

    /**
     * Handles message 1 only. Each entry's info.bussinessId selects the action: 0 adds an enabled
     * task, 1 deletes, 2 modifies, 3 disables and 4 enables. Keys whose action reports a change go
     * into resList and set rslt. Always returns false.
     */
    public boolean handleMessage(Message message) {
        boolean rslt = false;
        switch (message.what) {
            case 1:
                HashMap<String, ResponseInfo> resMap = (HashMap) message.obj;
                LogUtils.d("OperationBussiness", "checkServerData(" + bussinessId + ")");
                if (this.taskHolder == null) {
                    loadTasks();
                }
                // Pref prefixes, changed keys and files are collected during the pass, so all disk
                // work happens once, after the map is final.
                ArrayList<String> preList = new ArrayList();
                HashSet<String> resList = new HashSet();
                ArrayList<File> fileList = new ArrayList();
                Iterator it = resMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, ResponseInfo> entry = (Entry) it.next();
                    String key = entry.getKey();
                    ResponseInfo info = entry.getValue();
                    switch (info.bussinessId) {
                        case 0:
                            addTask(info, 1);
                            resList.add(key);
                            rslt = true;
                            break;
                        case 1:
                            if (deleteTask(info, fileList, preList) != null) {
                                resList.add(key);
                                rslt = true;
                                break;
                            }
                            break;
                        case 2:
                            if (modifyTask(info, fileList, preList)) {
                                resList.add(key);
                                rslt = true;
                            }
                            break;
                        case 3:
                            if (disableTask(info)) {
                                resList.add(key);
                                rslt = true;
                            }
                            break;
                        case 4:
                            if (enableTask(info)) {
                                resList.add(key);
                                rslt = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Bit 1 of the handler's status flags turns on the expiry sweep. The sweep
                // iterates a separate list of the map's values because removeTask removes entries
                // from the map during the loop.
                if ((this.bussinessHandler.getStatusFlags() & 1) != 0) {
                    ArrayList taskList = new ArrayList(this.taskHolder.tasks.values());
                    long curTime = System.currentTimeMillis();
                    LogUtils.d("OperationBussiness", "currentTimeMillis[" + curTime + "]");
                    Iterator it2 = taskList.iterator();
                    while (it2.hasNext()) {
                        OperationTask task = (OperationTask) it2.next();
                        // Example: a task whose expire time is 1000 ms before now is removed and
                        // its files are queued; a task expiring later stays.
                        if (task.getExpireTime() < curTime && removeTask(task.taskId, fileList, preList) != null) {
                            LogUtils.d("OperationBussiness", "mTaskId[" + task.taskId + "]mInvalidTime[" + task.invalidTime + "]");
                            rslt = true;
                        }
                    }
                }
                // With version checking on, the current version for this business is recorded
                // after every processed batch.
                if (this.needCheckVersion) {
                    this.resManager.setCurVersion(this.bussinessId);
                }
                // The handler is released after every batch, whether or not anything changed.
                this.bussinessHandler.release();
                if (rslt) {
                    LogUtils.d("OperationBussiness", "save config(" + bussinessId + ")");
                    // The snapshot has its own map, so later edits on this looper do not change
                    // what the background job writes; the task objects themselves are shared.
                    final TaskHolder copy = this.taskHolder.copy();
                    final ArrayList<String> arrayList = preList;
                    final ArrayList<File> arrayList2 = fileList;
                    final HashSet<String> hashSet = resList;
                    // In one background job, prefs, files and the task file are rewritten before
                    // resManager is told which keys changed.
                    TaskFuture.callInBackground(new Callable<Void>() {
                        public Void call() {
                            OperationBussiness.this.clearTaskData(copy, arrayList, arrayList2, true);
                            OperationBussiness.this.resManager.onBussinessModified(OperationBussiness.this.bussinessId, hashSet);
                            return null;
                        }
                    });
                    break;
                }
                break;
        }
        return false;
    }

    /**
     * Builds a fresh task from the response and stores it under its id, replacing any earlier
     * entry without deleting that entry's resources. The state argument is 1 for an enabled task
     * or 2 for a disabled one.
     */
    private void addTask(ResponseInfo info, int state) {
        LogUtils.d("OperationBussiness", "addTask");
        OperationTask oldTask = this.taskHolder.tasks.get(info.taskId);
        OperationTask task = new OperationTask();
        task.bussinessId = this.bussinessId;
        task.taskId = info.taskId;
        task.flag = info.flag;
        task.config = new OperationConfig();
        task.config.setJceStruct(info.jceStruct);
        task.config.setPushData(info.pushData);
        task.config.bussinessId = this.bussinessId;
        task.config.taskId = task.taskId;
        task.config.setState(state);
        task.operationRes = new OperationRes();
        task.operationRes.resMap = info.resMap;
        task.operationRes.setTaskInfo(this.bussinessId, task.taskId);
        task.effectTime = info.effectTime;
        task.invalidTime = info.invalidTime;
        this.taskHolder.tasks.put(info.taskId, task);
        LogUtils.d("OperationBussiness", "Task(" + bussinessId + ")taskId[" + task.taskId + "]mFlag[" + task.flag + "]mPriority[" + task.priority + "]mEffectTime[" + task.effectTime + "]mInvalidTime[" + task.invalidTime + "]");
    }

    /**
     * Removes every pref key that starts with any queued prefix, deletes the queued files and, if
     * isRewriteFile is set, replaces the task file with the serialized holder. Example: prefix
     * "ab" removes the keys "abc" and "ab" but not "xab". A null prefix list or file list skips
     * that step.
     */
    private void clearTaskData(TaskHolder taskHolder, ArrayList<String> prefixList, ArrayList<File> needRemoveFiles, boolean isRewriteFile) {
        LogUtils.d("OperationBussiness", "clear pref(" + bussinessId + ")");
        SharedPreferences sharedPreferences = OperationResManager.getInstance().prefs;
        Map<String, ?> allPref = sharedPreferences.getAll();
        Set<String> prefKeys = null;
        if (allPref != null) {
            prefKeys = allPref.keySet();
        }
        if (!(prefKeys == null || prefixList == null)) {
            for (String prefix : prefixList) {
                Iterator it = prefKeys.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (key.startsWith(prefix)) {
                        // Each matching key is removed with its own edit and apply.
                        sharedPreferences.edit().remove(key).apply();
                        LogUtils.d("OperationBussiness", "remove key(" + bussinessId + ")[" + key + "]");
                    }
                }
            }
        }
        if (needRemoveFiles != null) {
            LogUtils.d("OperationBussiness", "remove file(" + bussinessId + ") ");
            Iterator it2 = needRemoveFiles.iterator();
            while (it2.hasNext()) {
                File file = (File) it2.next();
                LogUtils.d("OperationBussiness", "remove file(" + bussinessId + ") [" + file.getAbsolutePath() + "]");
                // A failed delete is logged and the loop goes on with the remaining files.
                try {
                    if (file.exists()) {
                        FileUtils.delete(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isRewriteFile) {
            // Same lock as loadTasks, so a load never reads a half-written file.
            synchronized (this) {
                File taskFile = getTaskFile();
                if (taskFile.exists()) {
                    try {
                        // The old file is deleted and created again before the new bytes are
                        // saved.
                        FileUtils.delete(taskFile);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                try {
                    taskFile.createNewFile();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                byte[] bytes = JceUtil.jce2Bytes(taskHolder);
                // If saving fails, a statistics event records the business id, the byte count (or
                // "null"), the path and whether the file exists; the in-memory tasks stay as they
                // are.
                if (!FileUtils.save(taskFile, bytes)) {
                    HashMap<String, String> map = new HashMap();
                    map.put("type", "res_task_pre_process");
                    map.put("k1", "f");
                    map.put("k2", String.valueOf(this.bussinessId));
                    map.put("k3", String.valueOf(bytes == null ? "null" : (Object) Integer.valueOf(bytes.length)));
                    map.put("k4", taskFile.getAbsolutePath());
                    map.put("k5", String.valueOf(taskFile.exists()));
                    EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.operation.res.OperationResManager.STAT_WITH_BEACON", map));
                }
            }
        }
    }

    long sendWupRequest(WUPRequestBase wupRequest, WUPResponseBase wupResponse, String user) {
        return this.bussinessHandler.sendRequest(wupRequest, wupResponse, user);
    }

    public RawWupRequest createWupRequest(String funcName) {
        return this.bussinessHandler.createRequest(funcName);
    }

    /**
     * Installs this object as the request's callback so that onWUPTaskSuccess and onWUPTaskFail
     * receive its results. A request that already has a callback is left unchanged and is reported
     * as an exception event. Returns the handler's request, which may be null.
     */
    RawWupRequest bindRequestCallBack() {
        RawWupRequest request = this.bussinessHandler.getRequest();
        if (request != null) {
            if (request.getRequestCallBack() != null) {
                EventEmiter emiter = EventEmiter.getDefault();
                EventMessage eventMessage = new EventMessage("com.tencent.mtt.external.rqd.RQDManager.handleCatchException", Thread.currentThread(),
                        new RuntimeException("业务不能设置自己的RequestCallBack:bussiness[" + this.bussinessId + "]"), "");
                emiter.emit(eventMessage);
            } else {
                request.setRequestCallBack(this);
            }
        }
        return request;
    }

    /**
     * Removes the listed ids. If any existed, it clears their prefs and files and rewrites the
     * task file synchronously on the calling thread. Unknown ids are ignored, and a list of only
     * unknown ids writes nothing.
     */
    public void deleteTasks(ArrayList<String> deleteList) {
        LogUtils.d("OperationBussiness", "deleteTasks(" + bussinessId + ")[" + deleteList.size() + "]");
        ArrayList<File> fileList = new ArrayList();
        ArrayList<String> preList = new ArrayList();
        boolean rslt = false;
        Iterator it = deleteList.iterator();
        while (it.hasNext()) {
            if (removeTask((String) it.next(), fileList, preList) != null) {
                rslt = true;
            }
        }
        if (rslt) {
            clearTaskData(this.taskHolder.copy(), preList, fileList, true);
        }
    }

    /**
     * Disables the listed tasks through a snapshot map whose task objects are shared with the
     * stored map, so each state change reaches the live tasks. With isRemoveRes true, downloads
     * are deleted and the resource files are removed, but the task file is not rewritten.
     * Otherwise downloads are only paused.
     */
    public void releaseTasks(ArrayList<String> releaseList, boolean isRemoveRes) {
        if (this.taskHolder == null) {
            loadTasks();
        }
        if (this.taskHolder.tasks != null && !this.taskHolder.tasks.isEmpty()) {
            TaskHolder copy = this.taskHolder.copy();
            ArrayList<File> fileList = new ArrayList();
            Iterator it = releaseList.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                OperationTask operationTask = copy.tasks.get(key);
                if (operationTask != null) {
                    releaseTask(operationTask, isRemoveRes);
                    if (isRemoveRes && operationTask.operationRes.resMap != null) {
                        Iterator it2 = operationTask.operationRes.getResList().iterator();
                        while (it2.hasNext()) {
                            Res res = (Res) it2.next();
                            fileList.add(new File(getResFile(operationTask.taskId), res.fileName));
                            if (res.extraFlag != 0) {
                                fileList.add(new File(getResFile(operationTask.taskId), res.extraFileName));
                            }
                        }
                    }
                }
            }
            if (isRemoveRes) {
                clearTaskData(copy, null, fileList, false);
            }
        }
    }

    /**
     * Follows the same path as onWUPTaskSuccess, but the map comes from parsePushMsg; a null
     * result sends nothing.
     */
    public void handlePushMsg(Serializable jceStruct) {
        LogUtils.d("OperationBussiness", "handlePushMsg(" + bussinessId + ")");
        HashMap<String, ResponseInfo> resMap = this.bussinessHandler.parsePushMsg(jceStruct);
        LogUtils.d("OperationBussiness", "resMap (" + bussinessId + ")");
        if (resMap != null) {
            Message msg = this.handler.obtainMessage(1);
            msg.obj = resMap;
            msg.sendToTarget();
        }
    }

    /**
     * Reports to OperationResHub once a task's resources are done: 0 when all have finished,
     * otherwise the given code once none is still running. In the second case a code of 0 becomes
     * -1, so an incomplete set is never reported as 0. Example: two resources, one not finished
     * and none running, with rstNum 0, gives -1.
     */
    public void onResTaskFinished(String taskId, int rstNum) {
        LogUtils.d("OperationBussiness", "onResTaskFinished(" + bussinessId + ")taskId[" + taskId + "]rslt[" + rstNum + "]");
        if (this.bussinessHandler != null) {
            if (this.taskHolder == null) {
                loadTasks();
            }
            if (this.taskHolder.tasks != null) {
                OperationTask task = this.taskHolder.tasks.get(taskId);
                if (!(task == null || task.operationRes == null)) {
                    if (task.operationRes.isAllResFinished()) {
                        LogUtils.d("OperationBussiness", "onAllResTaskFinshed(" + this.bussinessId + ")taskId[" + taskId + "][0]");
                        OperationResHub.getInstance().onAllResTaskFinished(this.bussinessId, taskId, 0);
                    } else if (!task.operationRes.hasRunningRes()) {
                        if (rstNum == 0) {
                            rstNum = -1;
                        }
                        LogUtils.d("OperationBussiness", "onAllResTaskFinshed(" + this.bussinessId + ")taskId[" + taskId + "][" + rstNum + "]");
                        OperationResHub.getInstance().onAllResTaskFinished(this.bussinessId, taskId, rstNum);
                    }
                }
            }
        }
    }

    /**
     * Resets the handler's pending request; tasks are unchanged.
     */
    public void cancelRequest() {
        if (this.bussinessHandler != null) {
            this.bussinessHandler.reset();
        }
    }

    /**
     * JCE struct that holds the task map at tag 0; loadTasks reads it and clearTaskData writes it.
     */
    public static class TaskHolder extends JceStruct {
        /**
         * Prototype map given to the JCE reader so it decodes String keys and OperationTask
         * values.
         */
        static HashMap<String, OperationTask> schema = new HashMap();
        @Nullable
        HashMap<String, OperationTask> tasks = null;

        static {
            schema.put("id", new OperationTask());
        }

        /**
         * Nothing is written for a null or empty map. Reading that back gives null, which
         * loadTasks turns into an empty map.
         */
        public void writeTo(JceOutputStream outputStream) {
            if (this.tasks != null && !this.tasks.isEmpty()) {
                outputStream.write(this.tasks, 0);
            }
        }

        /**
         * A decode failure falls back to an empty map and reports the error, so loading always
         * ends with a usable map.
         */
        public void readFrom(JceInputStream inputStream) {
            try {
                this.tasks = (HashMap) inputStream.read(schema, 0, false);
            } catch (Throwable th) {
                th.printStackTrace();
                this.tasks = new HashMap<>();
                EventEmiter emiter = EventEmiter.getDefault();
                EventMessage eventMessage = new EventMessage("com.tencent.mtt.external.rqd.RQDManager.handleCatchException", Thread.currentThread(),
                        new RuntimeException("ResTaskMap_READ_Error", th), "");
                emiter.emit(eventMessage);
            }
        }

        /**
         * Shallow copy: a new map holding the same task objects. The catch branch repeats the copy
         * and reports the failure together with the map size.
         */
        public TaskHolder copy() {
            TaskHolder copy = new TaskHolder();
            if (this.tasks != null) {
                try {
                    copy.tasks = new HashMap<>(this.tasks);
                } catch (Throwable th) {
                    copy.tasks = new HashMap<>(this.tasks);
                    th.printStackTrace();
                    EventEmiter emiter = EventEmiter.getDefault();
                    EventMessage eventMessage = new EventMessage("com.tencent.mtt.external.rqd.RQDManager.handleCatchException", Thread.currentThread(),
                            new RuntimeException("ResTaskMap_Copy_Error", th), "mResTaskMap_Size:" + this.tasks.size());
                    emiter.emit(eventMessage);
                }
            }
            return copy;
        }

        /**
         * A task counts only when it has not expired, has resources and its config state is 1; the
         * current time is read again for each task.
         */
        public List<Res> getEnabledRes() {
            ArrayList<Res> enabledResList = new ArrayList();
            if (this.tasks != null) {
                Iterator it = this.tasks.values().iterator();
                while (it.hasNext()) {
                    OperationTask operationTask = (OperationTask) it.next();
                    if (System.currentTimeMillis() < operationTask.getExpireTime() && operationTask.operationRes != null && operationTask.config.getState() == 1) {
                        ArrayList<Res> _list = operationTask.operationRes.getResList();
                        if (_list != null) {
                            enabledResList.addAll(_list);
                        }
                    }
                }
            }
            return enabledResList;
        }
    }
}
