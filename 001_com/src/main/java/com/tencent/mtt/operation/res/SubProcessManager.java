/*
 * Serves OperationTaskCache in a process other than the main one by forwarding each call to the
 * operation content provider: every request is a query or insert on one URI whose first argument
 * is an operation code, 1 for events, 2 for one task, 3 for all tasks of a business, 4 delete, 5
 * disable, 6 load resources, 7 request config and 8 push data. Tasks come back as Jce-encoded
 * OperationTask blobs in column 0. Notifications flow the other way as a broadcast with a fixed
 * action, which onReceive turns into calls on the registered listeners, each set copied before
 * dispatch. Page listeners and resource folders are unavailable here and throw.
 */
package com.tencent.mtt.operation.res;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taf.JceUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.operation.stat.OperationDataContentProvider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

class SubProcessManager extends BroadcastReceiver implements OperationTaskCache {

    /**
     * Both sets only grow here; being HashSets, a listener added twice is still called once per
     * notification.
     */
    HashSet<OperationAllTaskListener> allTaskFinishListeners = new HashSet<OperationAllTaskListener>();
    HashSet<OperationEventListener> qbEventListeners = new HashSet<OperationEventListener>();
    Context context = ContextHolder.getAppContext();
    /**
     * Every call goes to this one URI; the operation is chosen by the first string of the
     * projection array, not by the path.
     */
    Uri operationUri = Uri.parse("content://"+OperationDataContentProvider.AUTHORITY+"/operation");
    SubProcessManager(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.mtt.operation.res.OPERATION_BROADCAST_ACTION");
        try {
            // From API 33 the receiver is registered as not exported, so only broadcasts from
            // within the app reach it; a registration error is only printed, leaving this manager
            // without incoming notifications.
            if (Build.VERSION.SDK_INT >= 33)
                ContextHolder.getAppContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                ContextHolder.getAppContext().registerReceiver(this, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action type 1 carries a finished-task result, with -1 for a missing business id or
        // result; type 2 carries an app event and an optional extra string; other types are
        // ignored.
        if(TextUtils.equals(intent.getAction(),"com.tencent.mtt.operation.res.OPERATION_BROADCAST_ACTION")){
            switch (intent.getIntExtra("key_action_type",-1)){
                case 1:
                    onAllResTaskFinished(intent.getIntExtra("key_bussiness",-1),
                            intent.getStringExtra("key_task_id"),
                            intent.getIntExtra("key_task_result",-1));
                    break;
                case 2:
                    int event = intent.getIntExtra("key_qb_action",-1);
                    String extraData = null;
                    try{
                        extraData = intent.getStringExtra("key_extra_data");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    ArrayList<OperationEventListener> listeners = new ArrayList<OperationEventListener>(qbEventListeners);
                    // One try wraps the whole loop, so a listener that throws stops delivery to
                    // the listeners after it in the copied list.
                    try {
                        for (OperationEventListener listener:listeners){
                            listener.onQBEvent(event, extraData);
                        }
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Retries getContentResolver once after an exception; a second failure propagates, and every
     * caller here wraps the call in its own catch.
     */
    ContentResolver getResolver(){
        ContentResolver result;
        try{
            result = context.getContentResolver();
        }catch (Exception e){
            e.printStackTrace();
            result = context.getContentResolver();
        }
        return result;
    }
    @Override
    public void onQBEvent(int event,String extraData) {
        LogUtils.d("SubProcessManager","onQBEvent["+event+"]");
        // the first argument selects the operation in the content provider
        String [] whereArgs = new String[3];
        whereArgs[0] = String.valueOf(1);
        whereArgs[1] = String.valueOf(event);
        whereArgs[2] = extraData;
        try{
            getResolver().query(operationUri,whereArgs,null,null,null);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Nullable
    @Override
    public OperationTask getTask(int bussinessId, String taskId) {
        // Sends operation 2 with business id and task id; the first row's column 0 must hold a
        // Jce-encoded OperationTask. No row or any exception gives null, and the cursor is closed
        // in every case.
        LogUtils.d("SubProcessManager","getTask["+bussinessId+"]["+taskId+"]");
        OperationTask task=null;
        Cursor cursor = null;
        try {
            String [] whereArgs = new String[3];
            whereArgs[0] = String.valueOf(2);
            whereArgs[1] = String.valueOf(bussinessId);
            whereArgs[2] = String.valueOf(taskId);
            cursor = getResolver().query(operationUri,whereArgs,null,null,null);
            if (cursor!=null && cursor.moveToFirst()) {
                byte[] raw = cursor.getBlob(0);
                task = JceUtil.parseRawData(OperationTask.class,raw);
            }
            else
                task=null;
            LogUtils.d("SubProcessManager","task["+task+"]");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return task;
    }

    @Nullable
    @Override
    public HashMap<String,OperationTask> getAllTask(int bussinessId) {
        // Operation 3 returns one Jce blob per row; rows that parse to null are skipped and a
        // later row with the same taskId replaces an earlier one. The map is returned empty rather
        // than null when there are no rows or an error occurs.
        LogUtils.d("SubProcessManager","getAllTask["+bussinessId+"]");
        HashMap<String,OperationTask> taskHashMap = new HashMap<String, OperationTask>();
        Cursor cursor = null;
        try {

            String [] whereArgs = new String[]{
                String.valueOf(3),
                String.valueOf(bussinessId),
            };
            cursor = getResolver().query(operationUri,whereArgs,null,null,null);
            if (cursor!=null && cursor.moveToFirst()) {
                OperationTask operationTask = JceUtil.parseRawData(OperationTask.class,cursor.getBlob(0));
                if(operationTask != null){
                    taskHashMap.put(operationTask.taskId,operationTask);
                }
                while (cursor.moveToNext()){
                    operationTask
                                    = JceUtil.parseRawData(OperationTask.class,cursor.getBlob(0));
                    if(operationTask != null){
                        taskHashMap.put(operationTask.taskId,operationTask);
                    }
                }
            }
            LogUtils.d("SubProcessManager","taskHashMap size["+taskHashMap.size()+"]");
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskHashMap;
    }

    @Nullable
    @Override
    public ArrayList<WUPRequestBase> getPendingRequests() {

        return new ArrayList<WUPRequestBase>();
    }

    @Override
    public void deleteTasks(int bussinessId, ArrayList<String> taskIds) {
        LogUtils.d("SubProcessManager","deleteTasks["+bussinessId+"]");
        if(taskIds == null || taskIds.isEmpty()){
            return;
        }
        try {
            String [] selectArgs = new String[]{
                    String.valueOf(4),
                    String.valueOf(bussinessId)
            };
            String [] whereArgs = taskIds.toArray(new String[taskIds.size()]);
            getResolver().query(operationUri,selectArgs,null,whereArgs,null);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void disableTasks(int bussinessId, ArrayList<String> taskIds,boolean seen) {
        LogUtils.d("SubProcessManager","disableTasks["+bussinessId+"]["+seen+"]");
        if(taskIds == null || taskIds.isEmpty()){
            return;
        }
        try {
            String [] selectArgs = new String[]{
                    String.valueOf(5),
                    String.valueOf(bussinessId),
                    String.valueOf(seen)
            };
            String [] whereArgs = taskIds.toArray(new String[taskIds.size()]);
            getResolver().query(operationUri,selectArgs,null,whereArgs,null);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadRes(int bussinessId) {
        LogUtils.d("SubProcessManager","loadRes["+bussinessId+"]");
        try {
            String [] selectionArgs = new String[]{
                    String.valueOf(6),
                    String.valueOf(bussinessId)
            };
            getResolver().query(operationUri,selectionArgs,null,null,null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void reqConfig(int bussinessId) {
        LogUtils.d("SubProcessManager","reqConfig["+bussinessId+"]");
        try {
            String [] selectionArgs = new String[]{
                    String.valueOf(7),
                    String.valueOf(bussinessId)
            };
            getResolver().query(operationUri,selectionArgs,null,null,null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void handlePushMsg(int bussinessId, Serializable data) {
        try {
            LogUtils.d("SubProcessManager","handlePushMsg["+bussinessId+"]");
            byte [] rawData = RawDataSerializer.serialize(data);
            if(rawData != null){
                ContentValues cvs = new ContentValues();
                cvs.put("key_op_type",8);
                cvs.put("key_bid",bussinessId);
                cvs.put("key_raw_data",rawData);
                getResolver().insert(operationUri,cvs);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void addAllResTaskFinishListener(OperationAllTaskListener listener) {
        LogUtils.d("SubProcessManager","addAllResTaskFinishListener["+listener+"]");
        allTaskFinishListeners.add(listener);
    }


    @Override
    public void addQBEventListener(OperationEventListener listener) {
        qbEventListeners.add(listener);
    }

    @Override
    public void onAllResTaskFinished(int bussinessId, String taskId,int result) {
        LogUtils.d("SubProcessManager","onAllResTaskFinshed["+bussinessId+"]["+taskId+"]");
        ArrayList<OperationAllTaskListener> listeners = new ArrayList<OperationAllTaskListener>(allTaskFinishListeners);
        for (OperationAllTaskListener listener:listeners){
            listener.onAllResTaskFinished(bussinessId, taskId, result);
        }
    }

    @Override
    public void addOnPageEventListener(String s, OperationPageListener operationPageListener) {
        throw new RuntimeException("addOnPageEventListener 只能在主进程中调用！");
    }

    @Override
    public void removeOnPageEventListener(String s, OperationPageListener operationPageListener) {
        throw new RuntimeException("removeOnPageEventListener 只能在主进程中调用！");
    }

    @Override
    public File getResFolder(int i, String s) {
        throw new RuntimeException("getResFolder 只能在主进程中调用！");
    }
}
