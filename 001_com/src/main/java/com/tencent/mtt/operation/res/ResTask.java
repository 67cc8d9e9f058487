/*
 * Downloads one operation resource for a business task and reports the outcome to
 * OperationResManager. start looks up the OperationTask and either goes straight to createTask or,
 * for flagged file downloads, first sends the business's WUP flow-control request with this object
 * as its callback, retrying after each interval the business returns until that interval is 0.
 * createTask runs a PictureTask for types 0 to 3 or a BaseDownloadManager download for type 4, and
 * this object receives the result as TaskCallback or as download observer. Completion, failure,
 * delete and pause each remove the entry under res.getKey() from the manager's tasks map, and
 * noUsed stops any pending flow-control retry.
 */
package com.tencent.mtt.operation.res;

import com.tencent.common.http.MttResponse;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.task.TaskScheduler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ResTask extends TaskCallback implements IWUPRequestCallBack {

    /**
     * Appended to the per-business stat keys and sent as k3 in every beacon map built here; it
     * stays an empty string unless a caller sets it.
     */
    String                 tag      = "";
    /**
     * Set when the task completes, is deleted or paused, or is rejected for carrying its own WUP
     * callback; the delayed flow-control retry checks it and gives up once it is true.
     */
    boolean                noUsed   = false;
    boolean                started  = false;
    /**
     * Address given to PictureTask for types 0 to 3; type 4 downloads use res.url instead, so the
     * two can differ.
     */
    String                 url      = "";
    Res                    res      = null;
    /**
     * Holds the PictureTask for types 0 to 3, or the value startDownload returned for type 4,
     * which delete and pause cancel as an Integer id. It stays null until createTask starts
     * something, and also when an earlier completed download is reused.
     */
    Object                 runningTask = null;
    /**
     * When true, res.delete() runs after a failed load or a failed save of the picture bytes.
     */
    boolean deleteOnFail = false;

    /**
     * Cancels whatever is running and forgets this task; a download's manager task is deleted with
     * true as second argument, whereas pause only cancels it. Returns true only when a PictureTask
     * or download id was there to cancel, but always sets noUsed and removes the map entry. res
     * must be set, since it is read for the log first.
     */
    boolean delete(){
        LogUtils.d("ResTask","delete["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        boolean fResult = false;
        if(runningTask != null){
            if (runningTask instanceof PictureTask){
                TaskScheduler.getInstance().cancelTask((PictureTask) runningTask);
                fResult = true;
            }else if (runningTask instanceof Integer){
                BaseDownloadManager.getInstance().deleteTask(((Integer)runningTask).intValue(),true);
                BaseDownloadManager.getInstance().removeTaskObserver(this);
                fResult = true;
            }
        }
        noUsed = true;
        OperationResManager.getInstance().tasks.remove(res.getKey());
        return fResult;
    }
    /**
     * Same steps as delete except that a download is cancelled rather than deleted and started is
     * cleared; the return value and map removal follow the same rules.
     */
    boolean pause(){
        LogUtils.d("ResTask","pause["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        boolean fResult = false;
        started = false;
        if(runningTask  != null){
            if (runningTask instanceof PictureTask){
                TaskScheduler.getInstance().cancelTask((PictureTask) runningTask);
                fResult = true;
            }else if (runningTask instanceof Integer){
                BaseDownloadManager.getInstance().cancelTask((Integer)runningTask);
                BaseDownloadManager.getInstance().removeTaskObserver(this);
                fResult = true;
            }
        }
        noUsed = true;
        OperationResManager.getInstance().tasks.remove(res.getKey());
        return fResult;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LogUtils.d("ResTask","TaskWrapper::finalize-->mNoUesd[" + noUsed+ "]");
    }

    public void start(){
        LogUtils.d("ResTask","start["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        // If the manager has no OperationTask for this business and task id, nothing is started
        // and the tasks map entry is left in place.
        OperationTask task = OperationResManager.getInstance().getTask(res.bussinessId,res.taskId);
        if(task != null){
            LogUtils.d("ResTask","start operationTask.mFlag & OperationTask.FLAG_FLOW_CONTRAL:" + (task.flag & 0x10));
            // type 4 is a file download; flag 0x10 asks for flow control first
            if(res.type == 4 && ((task.flag & 0x10) != 0)){
                requestFlowControl(task);
            }else{
                createTask();
            }
        }
    }

    private void requestFlowControl(OperationTask task) {
        if(task != null){
            LogUtils.d("ResTask","reqFlowCtrl["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
            RawWupRequest request = OperationResManager.getInstance().bussinesses.get(task.bussinessId).createWupRequest(task.taskId);
            // A null request skips the network and lets handleFlowCtrlResult ask the business for
            // an interval with neither request nor response.
            if(request == null){
                handleFlowCtrlResult(null,null);
            }else{
                // This object must be the request's only callback, because onWUPTaskSuccess and
                // onWUPTaskFail route the answer back into handleFlowCtrlResult; a request that
                // already has one is dropped from the tasks map, marked unused, and rejected with
                // a RuntimeException saying businesses may not set their own RequestCallBack.
                if(request.getRequestCallBack() != null){
                    noUsed = true;
                    OperationResManager.getInstance().tasks.remove(res.getKey());
                    throw new RuntimeException("业务不能设置自己的RequestCallBack:bussiness[" + task.bussinessId +"]" );
                }
                request.setRequestCallBack(this);
                WUPTaskProxy.send(request);
            }
        }
    }

    private void createTask() {
        LogUtils.d("ResTask","createTask["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        LogUtils.d("ResTask","mType["+res.type+"]");
        // Three load counters are recorded before dispatch: overall, per type, and per business
        // and tag, so business 7 with an empty tag counts under AWNWF51_RES_LOAD_7_.
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD");
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_" + res.type);
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_" + res.bussinessId + "_" + tag);
        // Only types 0 to 4 start anything; any other type leaves runningTask null and no callback
        // will arrive.
        switch (res.type){
            case 0:
            case 1:
            case 2:
            case 3:
                // This object is the PictureTask's callback, so onTaskCompleted or onTaskFailed
                // receives its result.
                PictureTask task = new PictureTask(url,this,false,null,(byte) 0);
                runningTask = task;
                TaskScheduler.getInstance().addTask(task);
                break;
            case 4:
                // 文件下载
                DownloadTask downloadTask = BaseDownloadManager.getInstance().getTask(res.url);
                // 如果之前下载过并已经完成下载，就不再重复下载
                if (downloadTask != null && downloadTask.statusIsComplete()) {
                    // The completion path runs synchronously here inside createTask, without this
                    // object ever being added as observer.
                    onTaskCompleted(downloadTask);
                    break;
                }
                // 监听任务完成事件
                BaseDownloadManager.getInstance().addTaskObserver(this);
                DownloadInfo info = new DownloadInfo();
                info.url = res.url;
                // Downloads go into res.getFolder(), the same folder whose path and existence the
                // beacon maps report as k8 and k9.
                info.fileFolderPath = res.getFolder().getAbsolutePath();
                info.flag = -2147483616;
                // The returned id is kept so delete and pause can cancel this download through the
                // manager.
                runningTask = BaseDownloadManager.getInstance().startDownload(info);
                break;
        }
    }

    @Override
    public void onTaskCompleted(Task task) {
        LogUtils.d("ResTask", "onTaskCompleted["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        // After the super call the resource type decides the cast: types 0 to 3 must deliver a
        // PictureTask and type 4 a DownloadTask, otherwise a ClassCastException is thrown.
        super.onTaskCompleted(task);
        switch (res.type){
            case 0:
            case 1:
            case 2:
            case 3:
                handlePictureTask((PictureTask) task);
                break;
            case 4:
                handleDownloadTask((DownloadTask)task);
                break;
        }
        // The map entry is removed and the stats are sent right away, while the picture save or
        // download processing runs later on TaskFuture, so k7 and k10 may still show the resource
        // as absent or not ready.
        noUsed = true;
        OperationResManager.getInstance().tasks.remove(res.getKey());

        Map<String,String> map = new HashMap<String,String>();
        map.put("type","res_task");
        // k1 is Integer.MAX_VALUE on success, while onTaskFailed puts its result code there, which
        // tells the two res_task beacons apart.
        map.put("k1",String.valueOf(Integer.MAX_VALUE));
        map.put("k2",String.valueOf(res.bussinessId));
        map.put("k3",String.valueOf(tag));
        map.put("k4",String.valueOf(res.type));
        map.put("k5",String.valueOf(res.url));
        map.put("k6",String.valueOf(res.getFile().getAbsolutePath()));
        map.put("k7",String.valueOf(res.getFile().exists()));
        map.put("k8",String.valueOf(res.getFolder().getAbsolutePath()));
        map.put("k9",String.valueOf(res.getFolder().exists()));
        map.put("k10",String.valueOf(res.isReady()));
        map.put("k11",String.valueOf(deleteOnFail));
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.operation.res.OperationResManager.STAT_WITH_BEACON",map));

        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_SUCESS");
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_SUCESS_" + res.type);
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_SUCESS_" + res.bussinessId + "_" + tag);
    }

    /**
     * On TaskFuture, installs a process listener on res whose result is forwarded to
     * onResTaskFinished, then stops observing the download manager.
     */
    private void handleDownloadTask(final DownloadTask task) {
        LogUtils.d("ResTask","handleDmTask["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        TaskFuture.submit(new Callable<Void>(){
            @Override
            public Void call() throws Exception {
                res.setProcessListener(new Res.ProcessListener() {
                    @Override
                    public void onProcess(int result) {
                        OperationResManager.getInstance().onResTaskFinished(res.bussinessId,res.taskId,result);
                    }
                });
                BaseDownloadManager.getInstance().removeTaskObserver(ResTask.this);
                return null;
            }
        });
    }

    /**
     * On TaskFuture, writes the PictureTask's response bytes to res.getFile(). A failed save
     * deletes the partial file, optionally deletes the resource, reports -3 and sends a
     * res_task_save beacon with k1 set to f; a successful save installs a process listener that
     * forwards its result and, for any nonzero result, also sends a res_task_pre_process beacon.
     */
    private void handlePictureTask(final PictureTask pictureTask) {
        LogUtils.d("ResTask","handlePicTask["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        TaskFuture.submit(new Callable<Void>(){
            @Override
            public Void call() throws Exception {
                byte[] data = pictureTask.getResponseData();
                File saveFile = res.getFile();
                if(!FileUtils.save(saveFile, data)){
                    FileUtils.delete(saveFile);
                    LogUtils.d("ResTask","save faild["+saveFile.getAbsolutePath()+"]");
                    if(deleteOnFail){
                        res.delete();
                    }
                    OperationResManager.getInstance().onResTaskFinished(res.bussinessId,res.taskId,-3);

                    Map<String,String> map = new HashMap<String,String>();
                    map.put("type","res_task_save");
                    map.put("k1","f");
                    map.put("k2",String.valueOf(res.bussinessId));
                    map.put("k3",String.valueOf(tag));
                    map.put("k4",String.valueOf(res.type));
                    map.put("k5",String.valueOf(res.url));
                    map.put("k6",String.valueOf(res.getFile().getAbsolutePath()));
                    map.put("k7",String.valueOf(res.getFile().exists()));
                    map.put("k8",String.valueOf(res.getFolder().getAbsolutePath()));
                    map.put("k9",String.valueOf(res.getFolder().exists()));
                    map.put("k10",String.valueOf(res.isReady()));
                    map.put("k11",String.valueOf(deleteOnFail));
                    EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.operation.res.OperationResManager.STAT_WITH_BEACON",map));
                }else{
                    LogUtils.d("ResTask","save sucess["+saveFile.getAbsolutePath()+"]");
                    res.setProcessListener(new Res.ProcessListener() {
                        @Override
                        public void onProcess(int result) {
                            OperationResManager.getInstance().onResTaskFinished(res.bussinessId,res.taskId,result);
                            // For example a result of 0 is only reported, while -1 is reported and
                            // also beaconed.
                            if(result != 0){
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("type","res_task_pre_process");
                                map.put("k1","f");
                                map.put("k2",String.valueOf(res.bussinessId));
                                map.put("k3",String.valueOf(tag));
                                map.put("k4",String.valueOf(res.type));
                                map.put("k5",String.valueOf(res.url));
                                map.put("k6",String.valueOf(res.getFile().getAbsolutePath()));
                                map.put("k7",String.valueOf(res.getFile().exists()));
                                map.put("k8",String.valueOf(res.getFolder().getAbsolutePath()));
                                map.put("k9",String.valueOf(res.getFolder().exists()));
                                map.put("k10",String.valueOf(res.isReady()));
                                map.put("k11",String.valueOf(deleteOnFail));
                                EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.operation.res.OperationResManager.STAT_WITH_BEACON",map));
                            }
                        }
                    });
                }
                return null;
            }
        });
    }

    @Override
    public void onTaskFailed(Task task) {
        LogUtils.d("ResTask", "onTaskFailed[" + res.bussinessId + "][" + res.taskId + "][" + res.url + "]");
        super.onTaskFailed(task);
        OperationResManager.getInstance().tasks.remove(res.getKey());

        // For downloads the observer is removed later on TaskFuture rather than inside this
        // callback.
        if (res.type == 4) {
            TaskFuture.submitQuietly(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    BaseDownloadManager.getInstance().removeTaskObserver(ResTask.this);
                    return null;
                }
            });
        }
        // -4 is kept for downloads and for picture loads without a response; a PictureTask that
        // got a response reports its HTTP status instead, so a 404 answer gives result 404 both to
        // onResTaskFinished and in k1.
        int result = -4;
        if(task instanceof PictureTask){
            MttResponse response = task.getMttResponse();
            if(response != null){
                result = response.getStatusCode();
            }
        }
        if(deleteOnFail){
            res.delete();
        }
        OperationResManager.getInstance().onResTaskFinished(res.bussinessId,res.taskId,result);

        Map<String,String> map = new HashMap<String,String>();
        map.put("type","res_task");
        map.put("k1",String.valueOf(result));
        map.put("k2",String.valueOf(res.bussinessId));
        map.put("k3",String.valueOf(tag));
        map.put("k4",String.valueOf(res.type));
        map.put("k5",String.valueOf(res.url));
        map.put("k6",String.valueOf(res.getFile().getAbsolutePath()));
        map.put("k7",String.valueOf(res.getFile().exists()));
        map.put("k8",String.valueOf(res.getFolder().getAbsolutePath()));
        map.put("k9",String.valueOf(res.getFolder().exists()));
        map.put("k10",String.valueOf(res.isReady()));
        map.put("k11",String.valueOf(deleteOnFail));
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.operation.res.OperationResManager.STAT_WITH_BEACON",map));
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_FAILED");
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_FAILED_" + res.type);
        StatManager.getInstance().addStat("AWNWF51_RES_LOAD_FAILED_" + res.bussinessId + "_" + tag);


    }

    /**
     * Both WUP outcomes end in handleFlowCtrlResult; a failure passes a null response.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        LogUtils.d("ResTask","onWUPTaskSuccess["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        handleFlowCtrlResult(request,response);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        LogUtils.d("ResTask","onWUPTaskFail["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        handleFlowCtrlResult(request,null);
    }

    /**
     * The business turns the WUP outcome into a wait interval; request and response may each be
     * null, after a failure or when no request was built.
     */
    void handleFlowCtrlResult(WUPRequestBase request, WUPResponseBase response){
        LogUtils.d("ResTask","handleFlowCtrlResult["+res.bussinessId+"]["+res.taskId+"]["+res.url+"]");
        final OperationBussiness bussiness = OperationResManager.getInstance().bussinesses.get(res.bussinessId);
        long interval = bussiness.sendWupRequest(request,response,res.taskId);
        LogUtils.d("ResTask","interval["+interval+"]");
        // 0 means go ahead at once; any other value waits that long through TaskFuture.delay, then
        // fetches the business's current OperationTask and repeats the flow-control request,
        // unless delete, pause or completion set noUsed meanwhile. If the task is gone by then,
        // requestFlowControl receives null and the chain stops.
        if(interval == 0){
            createTask();
        }else{
            TaskFuture.delay(interval).continueWith(new TaskContinuation<Void, Void>() {
                @Override
                public Void then(TaskFuture<Void> task) throws Exception {
                    if(!noUsed){
                        requestFlowControl(bussiness.getTask(res.taskId));
                    }
                    return null;
                }
            });
        }
    }
}
