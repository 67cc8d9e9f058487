/*
 * Drives the forced-update UI through a handler on the main looper. forceUpdate posts a message
 * that leads to showUpdate. If a local package is found, the install prompt appears; otherwise a
 * download prompt offers to start or to exit. startDownloadTask reuses, resumes, restarts or
 * creates the download task for the info built from UpdateChecker's stored reply. It attaches an
 * observer whose callbacks post progress, completion and failure messages back to the handler. On
 * completion the file's MD5 is compared with the reply's md5 before the install prompt is shown,
 * and a mismatch deletes the task and shows a failure.
 */
package com.tencent.mtt.browser.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.update.ui.InstallPromptView;
import com.tencent.mtt.browser.update.ui.UpdateDialog;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;

import java.io.File;
import com.tencent.xiafan.R;

public class UpdateController
{
	private static UpdateController sInstance = null;

	UpdateDialog updateDialog = new UpdateDialog();
	InstallPromptView installDialog = new InstallPromptView();
	UpdateDownloader downloader = UpdateDownloader.getInstance();


	/**
	 * Created on first call and kept afterwards; the dialogs and handler fields are built along
	 * with it.
	 */
	public static UpdateController getInstance()
	{
		if (sInstance == null)
			sInstance = new UpdateController();
		return sInstance;
	}


	public void forceUpdate()
	{
		LogUtils.t("ZHUPGRADE", "强制更新");
		// Posted instead of called directly, so showUpdate and its dialogs run on the main thread
		// whatever thread calls forceUpdate.
		handler.sendEmptyMessage(msgForceUpdate);
	}

	void showUpdate()
	{
		// checkLocalPackage fills newVersionPath, so it must run before that path is read.
		if (UpdateChecker.getInstance().checkLocalPackage())
		{
			installDialog.showInstallPrompt(UpdateChecker.getInstance().newVersionPath, ResourceUtils.getString(R.string.install_prompt_title), ResourceUtils.getString(R.string.install_prompt_text), true);
		}
		else
		{
			installDialog.showDownloadPrompt(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 100: 开始下载, 101: 退出
					switch (((StyledTextView)v).getId())
					{
					case 100:
						startDownloadTask();
						break;
					
					case 101:
						QBContext.getInstance().getService(IFrameworkDelegate.class).doExitAppManually();
						break;
					}
				}
			});
		}
	}
	
	
	void startDownloadTask()
	{
		// Without external storage nothing is downloaded, and only the no-SD-card notice is shown.
		if (SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))
		{
			DownloadInfo downloadInfo = UpdateDownloader.getInstance().buildDownloadInfo(UpdateChecker.getInstance().updateResponse);
			downloadInfo.flag |= 4;
			downloadInfo.autoInstall = true;
			downloadInfo.hasChooserDlg = false;

			DownloadTask dt = DownloadproviderHelper.getDownloadTask(downloadInfo.url);
			if (dt != null)
			{
				// A completed task's file is reused only if it still exists;
				// otherwise the task is restarted from scratch.
				if (dt.getStatus() == Task.STATUS_COMPLETED)
				{
					File file = new File(dt.getFileFolderPath(), dt.getFileName());
					if (file.exists())
					{
						// The install-ready message shares the completion case, so a reused file
						// still has its MD5 checked before the prompt.
						handler.sendMessage(handler.obtainMessage(msgInstallReady, dt));
						return;
					}
					else
					{
						QBContext.getInstance().getService(IBussinessDownloadService.class).restartTask(dt.getDownloadTaskId());
					}
				}
				else
				{
					// Any status other than completed is resumed under the same task id.
					QBContext.getInstance().getService(IBussinessDownloadService.class).resumeTask(dt.getDownloadTaskId());
				}
			}
			else
			{
				downloadInfo.show2G2GDialog = false;
				dt = QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(downloadInfo);
			}
			// Reached by every branch that does not return, so progress and completion reach the
			// handler whether the task was new, resumed or restarted.
			QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskListener(downloadInfo.url, new DownloadTaskObserver2());
			// When no task is available, the create-failed notice is shown instead of the progress
			// dialog.
			if (dt != null)
			{
				// Copied into a final local so the click listener can capture it.
				final DownloadTask startedTask = dt;
				updateDialog.showDownloading(startedTask, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (startedTask != null)
						{
							// Looks the task up again by id so the cancel decision uses its
							// current status; a completed download is left in place, and the app
							// exits either way.
							DownloadTask task = DownloadproviderHelper.getDownloadTask(startedTask.getDownloadTaskId());
							if (task != null && task.getStatus() != Task.STATUS_COMPLETED)
							{
								QBContext.getInstance().getService(IBussinessDownloadService.class).cancelTask(startedTask.getDownloadTaskId());
							}
							QBContext.getInstance().getService(IFrameworkDelegate.class).doExitAppManually();
						}
						
					}
				});
			}
			else
			{
				updateDialog.showTaskCreateFailed();
			}
		}
		else
		{
			updateDialog.showNoSdcard();
		}
	}
	
	/**
	 * Turns download callbacks into handler messages; only completion, progress and non-canceled
	 * failures produce one.
	 */
	class DownloadTaskObserver2 implements TaskObserver
	{
		@Override
		public void onTaskStarted(Task task)
		{
		}
		
		@Override
		public void onTaskCompleted(Task task)
		{
			handler.sendMessage(handler.obtainMessage(msgDownloadComplete, task));
		}
		
		@Override
		public void onTaskFailed(Task task)
		{
			((DownloadTask)task).saveToDatabase();
			// A canceled (paused) task is not reported as a failure, so the dialog stays as it is; the task is
			// saved to the database either way.
			if (task.getStatus() != Task.STATUS_CANCELED)
			{
				handler.sendMessage(handler.obtainMessage(msgDownloadFailed, task));
			}
		}
		
		@Override
		public void onTaskProgress(Task task)
		{
			handler.sendMessage(handler.obtainMessage(msgProgress, task));
		}
		
		@Override
		public void onTaskExtEvent(Task task)
		{
		}
		
		@Override
		public void onTaskCreated(Task task)
		{
		}

	}

	
	
	/**
	 * Message codes for the handler below; msgInstallReady and msgDownloadComplete share one case.
	 */
	final int msgDownloadComplete = 1000;
	final int msgProgress = 1001;
	final int msgDownloadFailed = 1002;
	final int msgForceUpdate = 1003;
	final int msgInstallReady = 1004;
	/**
	 * Bound to the main looper so every dialog update runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msgProgress:
			{
				DownloadTask dt = (DownloadTask)msg.obj;
				updateDialog.setProgress(dt.getProgress());
			}
				break;
			case msgInstallReady:
			case msgDownloadComplete:
			{
				try
				{
					DownloadTask dt = (DownloadTask)msg.obj;
					// Checks the downloaded file against the reply's md5, which differs from the
					// packageMd5 that checkLocalPackage uses.
					String path = dt.getFileFolderPath() + File.separator + dt.getFileName();
					String md5 = Md5Utils.getMD5(new File(path));
					if (!md5.equalsIgnoreCase(UpdateChecker.getInstance().updateResponse.md5)) { // 更新包不合格
						// A mismatch removes the task, so the next start creates a fresh download
						// instead of reusing the bad file.
						QBContext.getInstance().getService(IBussinessDownloadService.class).deleteTask(dt.getDownloadTaskId(), true);
						updateDialog.showDownloadFailed();
						return;
					}
					installDialog.showInstallPrompt(path, ResourceUtils.getString(R.string.install_prompt_title), ResourceUtils.getString(R.string.install_prompt_text), true);;

				}
				catch (Exception e)
				{
					// Any exception here, such as an unreadable file or a missing reply, is only
					// logged, and the dialog stays as it is.
					e.printStackTrace();
				}
			}
				break;
			case msgDownloadFailed:
			{
			    updateDialog.showDownloadFailed();
			}
				break;
			case msgForceUpdate:
			{
				// Only forceUpdate posts this message.
				showUpdate();
			}
			}
		}
	};


}
