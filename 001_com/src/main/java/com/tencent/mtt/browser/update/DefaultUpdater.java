/*
 * Shows the prompts for a full update. promptUpdate checks for a local package: if one exists the
 * install prompt is scheduled, otherwise the update dialog is, both after one second on a
 * main-looper handler. Choosing install in the dialog clears flow control and runs
 * downloadAndInstall. Dismissing the dialog without that choice hands over to UpdateChecker's
 * Wi-Fi auto update. downloadAndInstall reuses a completed package whose MD5 matches, deletes a
 * mismatching one, and otherwise downloads again. A listener then shows the install prompt once a
 * matching file arrives.
 */
package com.tencent.mtt.browser.update;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.update.ui.InstallPromptView;
import com.tencent.mtt.browser.update.ui.UpdateDialog;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;

import java.io.File;

public class DefaultUpdater {
	public static DefaultUpdater instance = null;

	public static DefaultUpdater getInstance() {
		if (instance == null) {
			instance = new DefaultUpdater();
		}

		return instance;
	}

	/**
	 * Both messages run on the main looper, so the prompt and the dialog are shown from the main
	 * thread.
	 */
	final int MSG_AUTO_DOWNLOAD = 100;
	final int MSG_SHOW_DIALOG = 101;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTO_DOWNLOAD:
				startAutoDownload();
				break;
			case MSG_SHOW_DIALOG:
				showUpdateDialog();
				break;
			default:
				break;
			}
		}
	};

	public void scheduleAutoDownload() {
		handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTO_DOWNLOAD), 1000);
	}

	public void scheduleUpdateDialog(long delayTime) {
		handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_DIALOG), delayTime);
	}

	/**
	 * Despite its name, this field is the install prompt view that startAutoDownload shows.
	 */
	InstallPromptView taskObserver = new InstallPromptView();
	UpdateDialog updateDialog = new UpdateDialog();
	UpdateDownloader fileManager = UpdateDownloader.getInstance();

	/**
	 * Shows the install prompt for UpdateChecker's newVersionPath with the response's title and
	 * description; nothing is downloaded here.
	 */
	void startAutoDownload()
	{
		String title = UpdateChecker.getInstance().updateResponse.title;
		String desc = UpdateChecker.getInstance().updateResponse.description;
		taskObserver.showInstallPrompt(UpdateChecker.getInstance().newVersionPath, title, desc, false);
	}

	void showUpdateDialog() {
		StatManager.getInstance().statUserBehavior("N208");
		// Reset before each show, so that only an install click during this showing keeps the
		// dismiss listener from starting the Wi-Fi auto update.
		updateDialog.installRequested = false;
		updateDialog.show(UpdateChecker.getInstance().updateResponse,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int id = ((StyledTextView) view).getId();

						switch (id) {
						case 100: // 安装
							StatManager.getInstance().statUserBehavior("BBNUG7");
							//点击安装，去掉flowControl
							AutoUpgrader.getInstance().disableFlowControl();
							// Set before downloadAndInstall, so a dismissal caused by the install
							// path does not also start the Wi-Fi auto update.
							updateDialog.installRequested = true;
							downloadAndInstall();
							StatManager.getInstance().statUserBehavior("N218");
							break;
						case 101: // 取消
							StatManager.getInstance().statUserBehavior("BBNUG8");
							updateDialog.cancel();
							StatManager.getInstance().statUserBehavior("N219");
							break;
						}
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						// Cancel, back or any other dismissal without an install click falls
						// through to the Wi-Fi auto update.
						if (!updateDialog.installRequested) {
							UpdateChecker.getInstance().autoUpdateOnWifi();
						}
					}
				});
	}

	/**
	 * Both branches wait one second: a usable local package gets the install prompt, and otherwise
	 * the update dialog is shown.
	 */
	public void promptUpdate() {
		if (UpdateChecker.getInstance().checkLocalPackage()) {

			LogUtils.d("DefaultUpdate", "全量更新，可以安装");
			scheduleAutoDownload();

		} else {

			LogUtils.d("DefaultUpdate", "全量更新，提示更新");
			scheduleUpdateDialog(1000);
		}
	}

	public void downloadAndInstall() {
		DownloadInfo info = UpdateDownloader.getInstance().buildDownloadInfo(
				UpdateChecker.getInstance().updateResponse);

		info.flag |= 4;
		info.autoInstall = false;
		info.hasChooserDlg = false;

		DownloadTask task = DownloadproviderHelper.getDownloadTask(info.url);
		// A completed task whose file still exists and matches the remote MD5 goes straight to the
		// install prompt, with no download and no stat. A mismatching file is deleted with its
		// task before a new download. A missing file is downloaded again without deleting the task
		// first.
		if (task != null && task.getStatus() == Task.STATUS_COMPLETED) {
			// 已下载完成且文件存在，不再重复下载
			File file = new File(task.getFileFolderPath(), task.getFileName());
			if (file.exists()) {
				if (matchesRemoteMd5(file)) {
					scheduleAutoDownload();
					return;
				}
				// 删除数据库任务，并删除文件
				QBContext.getInstance()
						.getService(IBussinessDownloadService.class)
						.deleteTask(task.getDownloadTaskId(), true);
			}
		}
		
		// 开始下载
		QBContext.getInstance().getService(IBussinessDownloadService.class)
				.startDownloadTask(info);
		
		QBContext.getInstance().getService(IBussinessDownloadService.class)
				.addTaskListener(info.url, new TaskObserver() {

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
						DownloadTask downloadTask = (DownloadTask) task;
						// Ignores completions for other urls. A matching MD5 hands the task to the
						// service's completion handling and schedules the install prompt; a
						// mismatch deletes the task and its file and shows nothing.
						if (downloadTask.getTaskUrl().equals(info.url)) {
							// 下载完成，检查md5
							try {
								String filePath = downloadTask
										.getFileFolderPath()
										+ File.separator
										+ downloadTask.getFileName();
								File file = new File(filePath);
								String localMd5 = Md5Utils.getMD5(file);
								String remoteMd5 = UpdateChecker
										.getInstance().updateResponse.md5;
								if (!localMd5
										.equalsIgnoreCase(remoteMd5)) {
									// 删除数据库任务，并删除文件
									QBContext
											.getInstance()
											.getService(
													IBussinessDownloadService.class)
											.deleteTask(
													downloadTask
															.getDownloadTaskId(),
													true);

									// not match.
								} else {

									QBContext
											.getInstance()
											.getService(
													IBussinessDownloadService.class)
											.onTaskCompleted(task);
									scheduleAutoDownload();

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onTaskFailed(Task task) {

					}

					@Override
					public void onTaskExtEvent(Task task) {

					}
				});

		// Recorded on every path that starts a download; the early return for a verified package
		// skips it.
		StatManager.getInstance().statUserBehavior("AWNS001");

	}

	/**
	 * False when the local MD5 is null, when it differs from the response's MD5 ignoring case, or
	 * when hashing throws.
	 */
	private boolean matchesRemoteMd5(File file) {
		try {
			String localMd5 = Md5Utils.getMD5(file);
			String remoteMd5 = UpdateChecker.getInstance().updateResponse.md5;
			return localMd5 != null && localMd5.equalsIgnoreCase(remoteMd5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
