/*
 * Lazily created singleton that finds the completed download of the update package and builds the
 * DownloadInfo for a new one. checkCompletedTask stores the looked-up file in completedFile.
 * getCompletedFile and getPackageFile only return what the last check left there.
 * isPackageDownloaded runs that check for the current response's url and compares the file's MD5
 * with the one given.
 */
package com.tencent.mtt.browser.update;

import MTT.UpgradeRsp;

import android.text.TextUtils;

import com.tencent.common.utils.Md5Utils;

import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;
import java.util.ArrayList;

public class UpdateDownloader {
	static UpdateDownloader instance = null;

	public static UpdateDownloader getInstance() {
		if (instance == null) {
			instance = new UpdateDownloader();
		}

		return instance;
	}

	// 全量更新任务是否已经下载
	File completedFile = null;

	public boolean checkCompletedTask(String url) {
		// Overwrites the shared file on every call, including with null when no completed task
		// exists for the url.
		completedFile = QBContext.getInstance()
				.getService(IBussinessDownloadService.class)
				.getCompletedTaskFile(url);
		return completedFile != null;
	}

	public File getCompletedFile() {
		return completedFile;
	}

	/** Whether the current update's package was downloaded already and has the given md5. */
	public boolean isPackageDownloaded(String md5) {
		UpgradeRsp rsp = UpdateChecker.getInstance().updateResponse;
		// Short-circuit order matters: completedFile.exists() is reached only after
		// checkCompletedTask returned true, so the file is never null there. A missing response,
		// an empty md5 or a missing file gives false.
		if (rsp == null || TextUtils.isEmpty(md5) || !checkCompletedTask(rsp.downloadUrl) || !completedFile.exists()) {
			return false;
		}
		return md5.equalsIgnoreCase(Md5Utils.getMD5(completedFile));
	}

	/** The package isPackageDownloaded found. */
	public File getPackageFile() {
		return completedFile;
	}

	public DownloadInfo buildDownloadInfo(UpgradeRsp rsp) {
		DownloadInfo info = new DownloadInfo();
		//设置下载地址
		info.url = rsp.downloadUrl;
		//设置备用下载地址
		ArrayList<String> bakUrls = new ArrayList<String>();
		// The backup url is always added as the single retry url, even when the response leaves it
		// null.
		bakUrls.add(rsp.backupUrl);
		info.retryUrls = bakUrls;
		//设置保存目录
		try {
			// If the host file service or media directory 1 is missing, the resulting
			// NullPointerException leaves fileFolderPath unset.
			info.fileFolderPath = QBContext.getInstance()
					.getService(IHostFileServer.class)
					.getMediaDir(1)
					.getAbsolutePath();
		} catch (NullPointerException e) {
			// 取不到保存目录时不设置
		}
		//设置保存文件名
		info.fileName = rsp.downloadUrl.substring(rsp.downloadUrl.lastIndexOf("/") + 1,
				rsp.downloadUrl.length());
		//设置文件大小
		info.fileSize = rsp.fileSize;
		//设置是否全量更新
		info.qbUpdate = true;
		return info;
	}
}
