/*
 * Runs a silent background download of the full update package named in UpdateChecker's current
 * updateResponse. startSilentDownload registers a shared observer and starts the task, unless a
 * visible task for the same url already exists. The observer ignores tasks for other urls and
 * posts success or failure to a main-looper handler. The handler removes the observer, records
 * stats and, on success, checks the file's MD5 against the response. enableFlowControl and
 * disableFlowControl add and remove flow-control type 1 for that url.
 */
package com.tencent.mtt.browser.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;

public class AutoUpgrader {

	/**
	 * Message codes that carry observer results to the handler; msg.obj holds the DownloadTask.
	 */
	final int MSG_DOWNLOAD_SUCCESS = 1000;

	final int MSG_DOWNLOAD_FAILED = 1002;
	static AutoUpgrader instance;
	/**
	 * One observer is shared by every silent download; the handler removes it after either
	 * outcome.
	 */
	DownloadTaskObserver2 taskObserver = new DownloadTaskObserver2();
	public String TAG = "AutoUpgrader";

	public static AutoUpgrader getInstance() {
		if (instance == null) {
			instance = new AutoUpgrader();
		}

		return instance;
	}

	public void enableFlowControl() {
		QBContext.getInstance().getService(IBussinessDownloadService.class)
				.sendFlowCtrl((byte) 1,
						UpdateChecker.getInstance().updateResponse.downloadUrl);
	}

	/**
	 * Bound to the main looper, so observer callbacks from any thread are handled on the main
	 * thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failure only detaches the observer and reports the url; the task is not deleted
			// here.
			case MSG_DOWNLOAD_FAILED:
				LogUtils.d("ZHUPGRADE", "自动下载失败");

				QBContext.getInstance()
						.getService(IBussinessDownloadService.class)
						.removeTaskObserver(taskObserver);

				UpdateChecker.reportStat(
						TAG,
						"MSG_UPDATE_DOWNLOAD_FAILD:"
								+ UpdateChecker.getInstance().updateResponse.downloadUrl);

				break;
			case MSG_DOWNLOAD_SUCCESS: {
				DownloadTask task = (DownloadTask) msg.obj;
				// A null task skips verification, but the observer is still removed and the stat
				// recorded.
				if (task != null) {
					LogUtils.d("ZHUPGRADE", "自动下载成功");
					verifyDownloadedFile(task);
				}
				QBContext.getInstance()
						.getService(IBussinessDownloadService.class)
						.removeTaskObserver(taskObserver);
				StatManager.getInstance().statUserBehavior("BONU2");
				break;
			}
			default:
				break;
			}
		}
	};

	public void startSilentDownload() {
		DownloadTask task = DownloadproviderHelper.getDownloadTask(UpdateChecker.getInstance().updateResponse.downloadUrl);
		// A task already shown to the user is not taken over; only a missing or hidden task leads
		// to a new silent download.
		if (task != null && !task.isHidden()) {
			LogUtils.t("ZHUPGRADE", "任务已经可见，不能默认启动");
		}
		else
		{
			LogUtils.t("ZHUPGRADE", "开始静默下载全量包");
			DownloadInfo info = UpdateDownloader.getInstance().buildDownloadInfo(
					UpdateChecker.getInstance().updateResponse);
			// Two extra flag bits are OR-ed onto the flags set by buildDownloadInfo; auto install
			// and the chooser dialog are turned off.
			info.flag |= 0x80000000;
			info.flag |= 0x20;
			info.autoInstall = false;
			info.hasChooserDlg = false;
			// The listener is registered before the task starts, so callbacks for this url reach
			// taskObserver from the beginning.
			QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskListener(info.url,taskObserver);
			QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(info);
		}


	}

	/**
	 * Builds the path as folder + separator + name and compares MD5s ignoring case. On a mismatch
	 * the task is deleted with its file and a stat is reported; on a match nothing else happens.
	 * An exception, including a null local MD5, is only printed.
	 */
	void verifyDownloadedFile(DownloadTask downloadTask) {
		try {
			String filePath = downloadTask.getFileFolderPath() + File.separator
					+ downloadTask.getFileName();
			File file = new File(filePath);
			String localMd5 = Md5Utils.getMD5(file);
			String remoteMd5 = UpdateChecker.getInstance().updateResponse.md5;
			if (!localMd5.equalsIgnoreCase(remoteMd5)) {
				// 删除数据库任务，并删除文件
				QBContext.getInstance()
						.getService(IBussinessDownloadService.class)
						.deleteTask(downloadTask.getDownloadTaskId(), true);
				LogUtils.d("ZHUPGRADE", "downloadSuccess but md5 not match");
				// report stat
				UpdateChecker.reportStat(TAG,
						"downloadSuccess but md5 not match:"
								+ UpdateChecker.getInstance().updateResponse.downloadUrl);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disableFlowControl() {
		LogUtils.t("ZHUPGRADE", "清除wifi下自动下载任务");
		QBContext.getInstance().getService(IBussinessDownloadService.class)
				.removeFlowCtrlTask((byte) 1);
	}

	class DownloadTaskObserver2 implements TaskObserver {
		@Override
		public void onTaskCreated(Task task) {

		}

		@Override
		public void onTaskStarted(Task task) {

		}

		@Override
		public void onTaskProgress(Task task) {

		}

		@Override
		public void onTaskCompleted(Task task) {
			// Only a completion for the current response's download url is posted; other tasks
			// seen by this observer are ignored.
			if (task instanceof DownloadTask) {
				DownloadTask downloadTask = (DownloadTask) task;
				if (downloadTask.getTaskUrl().equals(
						UpdateChecker.getInstance().updateResponse.downloadUrl)) {
					LogUtils.d("ZHUPGRADE", downloadTask.getTaskUrl()
							+ "| auto complete");
					handler.sendMessage(handler.obtainMessage(
							MSG_DOWNLOAD_SUCCESS, downloadTask));
				}
			}
		}

		@Override
		public void onTaskFailed(Task task) {
			if (task instanceof DownloadTask) {
				DownloadTask downloadTask = (DownloadTask) task;
				if (downloadTask.getTaskUrl().equals(
						UpdateChecker.getInstance().updateResponse.downloadUrl)) {
					LogUtils.d("ZHUPGRADE", downloadTask.getTaskUrl()
							+ "| auto fail:" + downloadTask.getErrorCode());
					handler.sendMessage(handler.obtainMessage(
							MSG_DOWNLOAD_FAILED, downloadTask));
				}
			}
		}

		@Override
		public void onTaskExtEvent(Task task) {

		}

	}
}
