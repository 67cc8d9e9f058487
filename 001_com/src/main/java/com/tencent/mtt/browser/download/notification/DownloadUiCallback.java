/*
 * Turns download-engine events and requests into Android Messages posted to a DownloadUiHandler,
 * so dialogs, toasts and list refreshes are left to the code that handles those message codes.
 * Every method that posts a message checks for a handler first; without one it logs and drops the
 * request. The payload travels in the message code, arg1, arg2 and obj, so the handler's cases
 * must agree with the codes and object types chosen here. Separately, one DownloadInfo can be
 * parked with setPendingInfo and later started by startPendingDownload. That method routes it
 * either to the video download manager or into a new DownloadTask added to the
 * DownloadTaskManager.
 */
package com.tencent.mtt.browser.download.notification;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class DownloadUiCallback {
	/**
	 * May be null. In that case every posting method is a logged no-op and isReady reports false.
	 */
	private DownloadUiHandler uiHandler;
	/**
	 * Used by onTaskUpdated and startPendingDownload; the constructor stores it without a null
	 * check.
	 */
	private DownloadTaskManager downloadManager = null;
	/**
	 * Holds at most one parked request. A later setPendingInfo replaces an earlier one without
	 * starting it.
	 */
	DownloadInfo pendingInfo;
	
	public boolean isReady() {
		return uiHandler != null ? uiHandler.isReady() : false;
	}
	
	public DownloadUiCallback(DownloadTaskManager manager, DownloadUiHandler handler)
	{
		downloadManager = manager;
		uiHandler = handler;
		// The handler is given the manager and this callback before any message can be posted
		// through it.
		if(uiHandler != null) {
			uiHandler.init(manager, this);
		}
	}	
	
	static boolean enabled = true;
	public void startDownload(DownloadInfo info) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}

		// The task is only built here, not added to the manager. The task, the info's listener and
		// the info itself travel together in a DownloadFeedbackRequest as the obj of code 1, with
		// videoType in arg2.
		DownloadTask task = new DownloadTask(ContextHolder.getAppContext(), info.url, info.fileName, info.fileSize, info.referer);
		task.setSaveFlowSize(info.saveFlowSize, false);
		// A non-empty skinName is stored as the task's annotation.
		if(!TextUtils.isEmpty(info.skinName)){
			task.setAnnotation(info.skinName, true);
		}
		task.setPreDownload(info.isPreDownload, false);
		Message m = uiHandler.obtainMessage(1);
		m.arg2 = info.videoType;
		DownloadFeedbackRequest req = new DownloadFeedbackRequest();
		req.task = task;
		req.listener = info.listener;
		req.info = info;
		m.obj = req;
		m.sendToTarget();
		LogUtils.d("DownSpeed", "Time=" + System.currentTimeMillis() + "DownloadUiManager.startDownloadWithRenameDialog():" + info.url);
	}

	public void showDownloadDialog(String url, String referer, String fileName, long fileSize, int windowId) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message msg = uiHandler.obtainMessage(18);
		// The arguments travel in a Bundle set as obj, not through setData. The handler for code
		// 18 must read exactly the keys url, fileName, fileSize, refer and windowId.
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("fileName", fileName);
		args.putLong("fileSize", fileSize);
		args.putString("refer", referer);
		args.putInt("windowId", windowId);
		msg.obj = args;
		msg.sendToTarget();
	}
	
	public void notifyDownloadStateChanged(DownloadInfo info, boolean succ) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(26);
		m.obj = info;
		// The outcome travels in arg1: 1 for success, 0 for failure.
		m.arg1 = succ ? 1 : 0;
		m.sendToTarget();
	}
	
	public void notifyDownloadCreated(DownloadInfo info) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(25);
		m.obj = info;
		m.sendToTarget();
	}
	
	public void startBatchDownload(ArrayList<DownloadTask> downloadTasks, BaseDownloadManager.OnBatchAddedCallback callBack) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(32);
		// The tasks and their callback are wrapped in one BatchAddRequest, so both reach the
		// handler through obj.
		m.obj = new BatchAddRequest(downloadTasks, callBack);
		m.sendToTarget();
	}
	
	public void notifyTaskUpdated(DownloadTask task) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(29);
		m.obj = task;
		m.sendToTarget();
	}
	
	public void sendStatusMessage(int taskId, int status, String msg) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(2);
		m.obj = msg;
		// The task id goes in arg1, the status in arg2 and the text in obj.
		m.arg1 = taskId;
		m.arg2 = status;
		m.sendToTarget();
	}
	
	public void sendFlagMessage(int flag) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(4);
		m.arg1 = flag;
		m.sendToTarget();
	}
	
	public void notifyFileChanged(int flag) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(17);
		m.arg1 = flag;
		m.sendToTarget();
	}
	
	public void showToastMessage(String msg) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(16);
		m.obj = msg;
		m.sendToTarget();
	}
	
	public void notifyTaskStarted(DownloadTask task) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(5);
		m.obj = task;
		m.sendToTarget();
	}
	
	public void showDownloadToast(DownloadTask task){
		
		LogUtils.d("robinsli", "ShowToast=" + Log.getStackTraceString(new Throwable()));

		// Both showDownloadToast overloads post code 31, one with a DownloadTask and one with a
		// DownloadInfo as obj. The handler therefore has to check the obj type.
		if(!AppWindowController.getInstance().isWindowShowing("function/download") && !AppWindowController.getInstance().isWindowShowing("function/downloadtbs") 
				&& AppWindowController.getInstance().isWindowShowing("function/videodownload")){
		}
		
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(31);
		m.obj = task;
		m.sendToTarget();
	}
	public void showDownloadToast(DownloadInfo info){
		
		if(!AppWindowController.getInstance().isWindowShowing("function/download") && !AppWindowController.getInstance().isWindowShowing("function/downloadtbs") 
				&& AppWindowController.getInstance().isWindowShowing("function/videodownload")){
		}
		
		LogUtils.d("robinsli", "ShowToast=" + Log.getStackTraceString(new Throwable()));
		
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(31);
		m.obj = info;
		m.sendToTarget();
	}
	public void notifyListChanged() {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(6);
		m.sendToTarget();
	}
	
	public void notifyRefresh() {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(7);
		m.sendToTarget();
	}
	
	public void notifyFileNameChanged(String name) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(34);
		m.obj = name;
		m.sendToTarget();
	}
	
	public void notifyTaskRemoved(DownloadTask task) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(11);
		m.obj = task;
		m.sendToTarget();		
	}
	
	public void notifyTaskRunning(DownloadTask task) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		// The task must be non-null because its status is read. Only statuses 0, 1 and 2 post code
		// 9; a task with status 3, for example, produces no message at all.
		byte status = task.getStatus();
		if(status == 0 ||
			status == 2 || 
			status == 1) {
			Message m = uiHandler.obtainMessage(9);
			m.obj = task;
			m.sendToTarget();
		} 
	}
	
	public void notifyTaskPaused(DownloadTask task) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		} 
		Message m = uiHandler.obtainMessage(10);
		m.obj = task;
		m.sendToTarget();		
	}
	
	public void notifyTaskProgress(int progress, int speed, DownloadTask task) {
		if(uiHandler == null) {
			LogUtils.d("DownloadUiManager", "DownloadUiManager without UIEventHandler");
			return;
		}
		Message m = uiHandler.obtainMessage(21);
		// Progress goes in arg1 and speed in arg2, with the task as obj.
		m.arg1 = progress;
		m.arg2 = speed;
		m.obj = task;
		m.sendToTarget();  
	}
	
	/**
	 * Carries everything the code-1 handler needs to continue a download requested through
	 * startDownload.
	 */
	static class DownloadFeedbackRequest
	{
		public DownloadTask task;
		public BaseDownloadManager.OnDownloadFeedbackListener listener;
		public DownloadInfo info;
	}	
	
	/**
	 * Pairs the tasks of a batch with the callback to invoke once they are added; it is posted as
	 * obj of code 32.
	 */
	public static class BatchAddRequest
	{
		public ArrayList<DownloadTask> downloadTasks;
		public BaseDownloadManager.OnBatchAddedCallback callback;
		public BatchAddRequest(ArrayList<DownloadTask> tasks, BaseDownloadManager.OnBatchAddedCallback callback) {
			downloadTasks = tasks;
			this.callback = callback;
		}
	}	
	
	/** A task whose stored data changed is downloaded again with that data. */
	public void onTaskUpdated(DownloadTask task) {
		if (task != null) {
			downloadManager.restartTaskById(task.getDownloadTaskId());
		}
	}

	public void setPendingInfo(DownloadInfo info)
	{
		pendingInfo  = info;
	}
	
	public void startPendingDownload(){
		if(pendingInfo !=null)
        {
			// pendingInfo is cleared before any work starts, so a repeated call does nothing until
			// a new request is parked.
			DownloadInfo _info = pendingInfo;
			pendingInfo = null;
			
            // From here on, a parked request is treated as a real download, whatever isPreDownload
            // value it was parked with.
            _info.isPreDownload = false;
            String name = _info.fileName;
            
            // Any videoType other than 99 goes to the video service, with the movie directory as
            // its folder; only 99 takes the general path below. If the video service is missing,
            // the request is lost, because pendingInfo has already been cleared.
            if(_info.videoType != 99)
            {
                _info.fileFolderPath = QBContext.getInstance().getService(IHostFileServer.class).getMovieDirPath();
                IVideoService sv = QBContext.getInstance().getService(IVideoService.class);
                if(sv!=null)
                    sv.getVideoDownloadManager().startDownload(_info, true);
            }
            else
            {
                // Built from the parked info's URL, file name, size and referer.
                DownloadTask mDownloadTask = new DownloadTask(ContextHolder.getAppContext(), _info.url, name, null, _info.fileSize, _info.referer);
                
                if(!TextUtils.isEmpty(_info.skinName)){
                    mDownloadTask.setAnnotation(_info.skinName, true);
                }
                
                mDownloadTask.setOriginalUrl(_info.originalUrl, false);
                // When bit 0x20000 of flag is set, the info's flag bits are OR-ed into the task's
                // flag, and the task is marked as a post task carrying postData. For example, an
                // info flag of 0x20001 adds both of those bits to the task's own flag.
                if ((_info.flag & 0x20000) > 0) {
                    mDownloadTask.setFlag((mDownloadTask.getFlag() | _info.flag), false);
                    mDownloadTask.setIsPostTask(true,false);
                    mDownloadTask.setPostData(_info.postData, false);
                }
                    
                // The toast, auto-install and real-file-size choices are copied onto the task
                // before it reaches the manager.
                mDownloadTask.setExtFlagShowToast(_info.hasToast);
                mDownloadTask.setExtFlagAutoInstall(_info.autoInstall);
                mDownloadTask.setExtFlagFileSizeReal(_info.isFileSizeReal);
                // The task is added first; the rename and the hasDownloadTask check below both
                // look it up by URL afterwards.
                downloadManager.addTaskWithCheck(mDownloadTask, false, true);                    
                StatManager.getInstance().statDownloadFile(name, false);
                
                // A rename by URL happens only when a file name was given and bit 0x20000 is
                // clear.
                if(!TextUtils.isEmpty(_info.fileName) && ((_info.flag & 0x20000) == 0))
                    downloadManager.renameTask(_info.url, name);
                
                // If the manager still reports no task for the URL after the add, a generic
                // download notification is shown instead, using the info's
                // mCanDownContorlerShowHead value.
                if (!downloadManager.hasDownloadTask(_info.url))
                {
                	INotify note = QBContext.getInstance().getService(INotify.class);
                	note.showNotification(ResourceUtils.getString(R.string.downloadNotifyTitle), ResourceUtils.getString(R.string.downloadNotifyText), _info.mCanDownContorlerShowHead);
                }
            }
            
        } 
	}
	
	public static void logTask(DownloadTask task)
	{
	}

	
}
