/*
 * Exposes the download engine to other processes through an IDownloadService binder. Each call
 * reads stored task records through DownloadproviderHelper, queries or starts work on the
 * DownloadTaskManager singleton, or forwards to the flow-control scheduler. Remote
 * DownloadTaskObserver callbacks are wrapped in TaskObserverAdapter instances kept in a map keyed
 * by the remote observer, so that the same adapter can later be found and unregistered from the
 * manager. Engine tasks leave the process only as DownloadTaskInfo snapshots built by convertTask.
 * Every lookup of the manager singleton here is made while holding the application context's
 * monitor.
 */
package com.tencent.mtt.browser.download.notification;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.download.IDownloadService;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.business.FlowCtrlScheduler;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;
import java.util.Map;

public class DownloadServiceStub extends IDownloadService.Stub
{
	/**
	 * Relays engine task events to one remote observer. Each callback ignores tasks that are not
	 * DownloadTask instances and turns the task into a DownloadTaskInfo snapshot. It catches
	 * RemoteException by printing its stack trace, so a failing remote call never propagates back
	 * into the engine code that raised the event.
	 */
	private class TaskObserverAdapter implements TaskObserver
	{
		
		private DownloadTaskObserver observer = null;
		
		public TaskObserverAdapter(DownloadTaskObserver observer)
		{
			this.observer = observer;
		}

		@Override
		public void onTaskCreated(Task task)
		{
			if (task == null || !(task instanceof DownloadTask))
			{
				return;
			}
			if (observer != null)
			{
				try
				{
					observer.onTaskCreated(convertTask((DownloadTask)task));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTaskStarted(Task task)
		{
			if (task == null || !(task instanceof DownloadTask))
			{
				return;
			}
			if (observer != null)
			{
				try
				{
					observer.onTaskStarted(convertTask((DownloadTask)task));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTaskProgress(Task task)
		{
			if (task == null || !(task instanceof DownloadTask))
			{
				return;
			}
			if (observer != null)
			{
				try
				{
					observer.onTaskProgress(convertTask((DownloadTask)task));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTaskCompleted(Task task)
		{
			if (task == null || !(task instanceof DownloadTask))
			{
				return;
			}
			if (observer != null)
			{
				try
				{
					observer.onTaskCompleted(convertTask((DownloadTask)task));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTaskFailed(Task task)
		{
			if (task == null || !(task instanceof DownloadTask))
			{
				return;
			}
			if (observer != null)
			{
				try
				{
					observer.onTaskFailed(convertTask((DownloadTask)task));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTaskExtEvent(Task task)
		{
			if (task == null || !(task instanceof DownloadTask))
			{
				return;
			}
			if (observer != null)
			{
				try
				{
					observer.onTaskExtEvent(convertTask((DownloadTask)task));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Maps each remote observer to the adapter registered on its behalf. The manager only ever
	 * sees adapters, so this entry is the only way to find the adapter again and unregister it.
	 */
	private Map<DownloadTaskObserver, TaskObserverAdapter> observers = null;
	
	public DownloadServiceStub()
	{
		observers = new HashMap<DownloadTaskObserver, DownloadServiceStub.TaskObserverAdapter>();
	}

	@Override
	public void addTaskObserver(DownloadTaskObserver observer)
			throws RemoteException
	{
		if (observer != null)
		{
			TaskObserverAdapter obAdapter = new TaskObserverAdapter(observer);
			// A re-added observer first has its old adapter unregistered and dropped, so the
			// manager never holds two adapters relaying to the same remote observer.
			if (observers.containsKey(observer))
			{
				removeTaskObserver(observer);
			}
			observers.put(observer, obAdapter);
			
			DownloadTaskManager manager;
			// The singleton is fetched under the application context's monitor, as at every
			// getInstance call in this class. The registration itself runs after the lock is
			// released.
			synchronized(ContextHolder.getAppContext())
			{
				manager = DownloadTaskManager.getInstance();
			}
			manager.addTaskObserver(
				obAdapter);
		}
	}

	@Override
	public DownloadTaskInfo getTaskFromDatabaseById(int id)
			throws RemoteException
	{
		// Reads the stored record through DownloadproviderHelper rather than asking the manager. A
		// null result is returned to the caller as null, because convertTask maps null to null.
		DownloadTask info = DownloadproviderHelper.getDownloadTask(id);
		return convertTask(info);
	}

	@Override
	public DownloadTaskInfo getTaskFromDatabaseByUrl(String downloadUrl)
			throws RemoteException
	{
		// Same lookup as the id variant, keyed by download URL; a null result again becomes a null
		// reply.
		DownloadTask info = DownloadproviderHelper.getDownloadTask(downloadUrl);
		return convertTask(info);
	}

	@Override
	public void removeTaskObserver(DownloadTaskObserver observer)
			throws RemoteException
	{
		if (observer != null)
		{
			// Unknown observers are ignored. A known entry is removed from the map even when its
			// stored adapter is null.
			if (observers.containsKey(observer))
			{
				TaskObserverAdapter obAdapter = observers.get(observer);
				if (obAdapter != null)
				{
					DownloadTaskManager manager;
					synchronized(ContextHolder.getAppContext())
					{
						manager = DownloadTaskManager.getInstance();
					}
					manager.removeTaskObserver(obAdapter);
				}
					
				observers.remove(observer);
			}
		}
	}
	
	/**
	 * Copies size, URL, error code, name, folder, status, id, flag, progress and total size into a
	 * new DownloadTaskInfo for the binder reply. A null task yields null, and the two database
	 * lookups pass that null straight back.
	 */
	DownloadTaskInfo convertTask(DownloadTask task)
	{
		if (task == null)
		{
			return null;
		}
		
		DownloadTaskInfo info = new DownloadTaskInfo();
		info.mDownloadSize = task.getDownloadedSize();
		info.mDownloadUrl = task.mDownloadUrl;
		info.mErrorCode = task.mDownloadErrorCode;
		info.mFileName = task.getFileName();
		info.mFilePath = task.getFileFolderPath();
		info.mStatus = task.mStatus;
		info.mTaskId = task.getDownloadTaskId();
		info.mFlag = task.mFlag;
		info.mProgress = task.getProgress();
		info.mFileSize = task.getTotalSize();
		return info;
	}

	@Override
	public boolean startDownloadTask(String url, String fileName,
			String annotataion, String fileFolderPath, String mIconUrl, int flag,
			long fileSize, boolean hasChooser) throws RemoteException
	{
		// Equivalent to the extended call with extFlag 0, so hasToast is always false on this
		// path.
		return startDownloadTaskWithExtFlag(url, fileName, annotataion, fileFolderPath, mIconUrl, flag, fileSize, hasChooser, 0);
	}
	
	@Override
	public boolean startDownloadTaskWithExtFlag(String url, String fileName,
			String annotataion, String fileFolderPath, String mIconUrl, int flag,
			long fileSize, boolean hasChooser, long extFlag) throws RemoteException
	{
		// The broadcast receiver is registered before the download is built and started.
		AppBroadcastReceiver.getInstance().register(ContextHolder.getAppContext());
		
		DownloadInfo info = new DownloadInfo();
		info.url = url;
		info.fileName = fileName;
		info.fileFolderPath = fileFolderPath;
		info.annotation = annotataion;
		info.flag = flag;
		// Only bit 2 of extFlag is read: extFlag 3 gives hasToast true (3 & 2 = 2), while extFlag
		// 1 gives false (1 & 2 = 0).
		info.hasToast = (extFlag & 2L) != 0;
		info.fileSize = fileSize;
		info.hasChooserDlg = hasChooser;
		// An empty or null icon URL leaves the DownloadInfo's own mIconUrl value untouched.
		if(!TextUtils.isEmpty(mIconUrl)) {
			info.mIconUrl = mIconUrl;
		}
		
		boolean ret = false;
		DownloadTaskManager manager;
		synchronized(ContextHolder.getAppContext())
		{
			manager = DownloadTaskManager.getInstance();
		}
		// Success means startDownload returned non-null. Only then, and only if bit 0x40000000 of
		// flag is set, is the public setting key_show_appoint_downloadtask_pot stored as true.
		if (manager.startDownload(info) != null) {
			ret = true;
			if ((flag & 0x40000000) != 0) {
				PublicSettingManager2.getInstance().setBoolean(
						"key_show_appoint_downloadtask_pot", true);
			}
		}
		
		return ret;
	}

	@Override
	public String getDownloadTaskFileName(String url) throws RemoteException
	{
		String fileName = null;
		// Only tasks that have not completed are consulted; an empty URL or no matching task
		// returns null.
		if (!TextUtils.isEmpty(url))
		{
			DownloadTask task = DownloadproviderHelper.getNotCompletedDownloadTask(url);
			if (task != null)
			{
				fileName = task.getFileName();
			}
		}
		return fileName;
	}

	@Override
	public String getDownloadTaskPath(String url) throws RemoteException 
	{
		String filePath = null;
		// Same rule as getDownloadTaskFileName: null for an empty URL or when no uncompleted task
		// matches.
		if (!TextUtils.isEmpty(url))
		{
			DownloadTask task = DownloadproviderHelper.getNotCompletedDownloadTask(url);
			if (task != null)
			{
				filePath = task.getFileFolderPath();
			}
		}
		return filePath;
	}

	@Override
	public boolean isCompletedTask(String url) throws RemoteException 
	{
		// An empty URL is answered false without consulting the manager. Otherwise "completed"
		// means the manager reports that the downloaded file exists.
		if (TextUtils.isEmpty(url))
		{
			return false;
		}
		
		boolean ret = false;
		
		DownloadTaskManager manager;
		synchronized(ContextHolder.getAppContext())
		{
			manager = DownloadTaskManager.getInstance();
		}
		ret = manager.isDownloadedFileExist(url);
		
		return ret;
	}

	@Override
	public boolean isOnGoing(String url) throws RemoteException 
	{
		// An empty URL is answered false; otherwise the answer is whether the manager still has an
		// uncompleted task for that URL.
		if (TextUtils.isEmpty(url))
		{
			return false;
		}
		
		boolean ret = false;
		
		DownloadTaskManager manager;
		synchronized(ContextHolder.getAppContext())
		{
			manager = DownloadTaskManager.getInstance();
		}
		ret = manager.isTaskUrlNotCompleted(url);
		
		return ret;
	}

	@Override
	public void excuteFlowCtrlTasks(byte servicecode) throws RemoteException 
	{
		// The service code is handed to the flow-control scheduler, and nothing is reported back
		// to the caller.
		FlowCtrlScheduler.getInstance().postExecuteTasks(servicecode);
	}
}
