/*
 * Prepares, creates and checks video download tasks for m3u8 and mp4 content. startVideoDownload
 * first runs fixDownloadVideoName, which checks for an SD card and more than 50 MiB free, resolves
 * the video type and fills in the folder and a unique file name through buildVideoFileName. Only
 * when that succeeds does it attach the listener and pass the info to the business download
 * service. createDownloadTask is a separate path that builds the task object itself and adds it to
 * the service. The class keeps no state; everything flows through DownloadInfo and the services.
 */
package com.tencent.mtt.browser.video.engine;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.data.mime.MimeTypeValidator;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.UrlUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.video.WonderCacheDownloadTask;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import com.tencent.xiafan.R;

public class VideoDownloadEngine
{
	public VideoDownloadEngine()
	{
	}
	
    /**
     * Walks the ids in order and stops at the first m3u8 or mp4 task that getActivePlayer returns
     * a player for. That task conflicts if it is unfinished, or if it is complete and its file is
     * in fileItems (File.equals compares paths). On a conflict it shows a toast with the task's
     * file name and returns true. Tasks with no player for their URL are skipped.
     */
    public boolean hasConflictingTask(ArrayList<Integer> taskIds,
                                      ArrayList<File> fileItems) {
        for (Integer id : taskIds)
		{
			DownloadTask task = DownloadproviderHelper.getDownloadTask(id.intValue());
			if ((task != null) && (task.isM3U8() || task.isMp4()))
			{
				if (H5VideoPlayerManager.getInstance().getActivePlayer(task.getTaskUrl()) == null) {
					continue;
				}
				if (task.statusIsComplete())
				{
					if (fileItems.contains(QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadFileByTask(task)))
					{
						MttToaster.show(ResourceUtils.formatString(
								R.string.videoFileInUse, new Object[] { task.getFileName() }),
								1);
						return true;
					}
				}
				else
				{
					// An unfinished task with a player for its URL conflicts whatever fileItems
					// holds.
					MttToaster.show(ResourceUtils.formatString(
							R.string.videoFileInUse, new Object[] { task.getFileName() }),
							1);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only for an existing m3u8 or mp4 task whose status is anything other than 3.
	 */
	public boolean isDownloadableVideo(Integer id)
	{
		DownloadTask task = DownloadproviderHelper.getDownloadTask(id);
		if ((task != null) && (task.isM3U8() || task.isMp4())
				&& (task.getStatus() != 3)) {
			return true;
		}
		return false;
	}

	/**
	 * If fixDownloadVideoName fails (no SD card or low space), only a toast is shown, nothing is
	 * started and the listener is never attached.
	 */
	public void startVideoDownload(Context context, String location,
			String weburl, int videoType, DownloadInfo downloadInfo,
			BaseDownloadManager.OnDownloadFeedbackListener listener) {
		if (fixDownloadVideoName(context, location, weburl, videoType,
				downloadInfo)) {
			// The chooser dialog is asked for, and it reports to listener.
			downloadInfo.listener = listener;
			downloadInfo.hasChooserDlg = true;
			QBContext.getInstance().getService(IBussinessDownloadService.class)
					.startDownloadTask(downloadInfo);
		}
	}

	/**
	 * Mutates info in place, setting videoType, fileFolderPath and fileName. It returns false only
	 * for the SD card and free space checks.
	 */
	private boolean fixDownloadVideoName(Context context, String location,
			String weburl, int videoType, DownloadInfo info) {
		LogUtils.d("VidoeDownloadEngine", "fixDownloadVideoName");

		if (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext())) {
			MttToaster.show(R.string.videoDownloadNoSdcard, 0);
			return false;
		}

		long free_space = QBContext.getInstance().getService(IHostFileServer.class).getDownloadSdcardFreeSpace(null,
				context);
		// 50 * 1024 * 1024 = 52,428,800 bytes; exactly that amount also fails because the test is
		// <=.
		if (free_space <= 50 * 1024 * 1024) {
			MttToaster.show(R.string.videoDownloadNoSpace, 0);
			return false;
		}

		// The extension keeps its dot and is used only to guess the type. For example "a.M3U8"
		// gives ".M3U8", which lowercases to end with "m3u8", so the type becomes M3U8; anything
		// else becomes MP4.
		String fileName = UrlUtils.guessFileName(info.url, null, null);
		int i = fileName.lastIndexOf('.');
		String extension = null;

		if (i >= 0)
			extension = fileName.substring(i);

		LogUtils.d("VidoeDownloadEngine", "0 weburl=" + weburl);
		if (videoType == IMediaPlayer.VideoType.UNKNOW) {

			if (null != extension && extension.toLowerCase().endsWith("m3u8")) {
				videoType = IMediaPlayer.VideoType.M3U8;
			} else {
				videoType = IMediaPlayer.VideoType.MP4;
			}

			LogUtils.d("VidoeDownloadEngine", "guess by url, videoType = "
					+ videoType);
		}

		info.videoType = videoType;

		info.fileFolderPath = QBContext.getInstance().getService(IHostFileServer.class).getMovieDirPath();
		// target is null, so buildVideoFileName guesses the name from the URL again. Because the
		// type is already resolved here, its own guessing is skipped.
		info.fileName = buildVideoFileName(null, info.url, location,
				info.videoType, info.mimeType);

		LogUtils.d("VidoeDownloadEngine", "info.fileName=" + info.fileName);
		return true;
	}

	/**
	 * Splits target at its last dot into name and extension. For mp4 the extension is kept only if
	 * it matches mime. For example, "clip.flv" with a non-matching mime gives "clip.mp4", or
	 * "Show.mp4" when location is "Show". For m3u8 the extension is always ".m3u8".
	 */
	public String buildVideoFileName(String target, String url, String location,
			int videoType, String mime) {
		if (TextUtils.isEmpty(target))
			target = UrlUtils.guessFileName(url, null, null);

		int i = -1;
		String extension = null;
		String name = target;

		if (!TextUtils.isEmpty(target))
			i = target.lastIndexOf('.');

		if (i >= 0) {
			extension = target.substring(i);
			name = target.substring(0, i);
		}

		if (videoType == IMediaPlayer.VideoType.UNKNOW) {
			// An extension shorter than two characters, such as "." from "video.", falls back to
			// searching the whole target for "m3u8".
			if (extension == null || extension.length() < 2) {
				if (target != null
						&& target.toLowerCase().contains("m3u8")) {
					videoType = IMediaPlayer.VideoType.M3U8;
				} else {
					videoType = IMediaPlayer.VideoType.MP4;
				}
			} else if (extension.toLowerCase().endsWith("m3u8")) {
				videoType = IMediaPlayer.VideoType.M3U8;
			} else {
				videoType = IMediaPlayer.VideoType.MP4;
			}

			LogUtils.d("VidoeDownloadEngine", "guess by url, videoType = "
					+ videoType);
		}
	
		// The MD5 of the URL becomes the base name when location is empty and the name part is
		// empty, as with a target of ".mp4".
		String md5 = Md5Utils.getMD5(url);
		String videoDir = QBContext.getInstance().getService(IHostFileServer.class).getMovieDirPath();

		String fileName = null;
		if (videoType == IMediaPlayer.VideoType.M3U8) {
			LogUtils.d("VidoeDownloadEngine", "extension isM3U8");
			if (TextUtils.isEmpty(location)) {
				if (TextUtils.isEmpty(name))
					name = md5;
				fileName = name + ".m3u8";
			} else {
				fileName = location + ".m3u8";
			}
		} else if (videoType == IMediaPlayer.VideoType.MP4) {
			// A null extension means target had no dot, so ".mp4" is appended to the whole target.
			if (extension == null || !MimeTypeValidator.matchesMimeType(target, mime)) {
				extension = ".mp4";
			}
			if (TextUtils.isEmpty(location)) {
				if (TextUtils.isEmpty(name))
					name = md5;
				fileName = name + extension;
			} else {
				fileName = location + extension;
			}
		} 
		// The result of FileUtils.renameFileIfExist for the movie directory is returned, not
		// fileName itself.
		target = FileUtils.renameFileIfExist(videoDir, fileName);
		return target;
	}
	
	/**
	 * Creates a download task for the given info and adds it to the download service.
	 * 
	 * @param downloadInfo
	 * @param listener
	 * @param toast
	 * @return
	 */
	public DownloadTask createDownloadTask(DownloadInfo downloadInfo,
			BaseDownloadManager.OnDownloadFeedbackListener listener, boolean toast) {
		DownloadTask task = null;

		LogUtils.d("VidoeDownloadEngine", "downloadInfo.isM3U8="
				+ downloadInfo.videoType);

		// With a positive fileSize, videoType 1 and 0 build a WonderCacheDownloadTask with true
		// and false respectively. Any other type, or a size of zero or less, builds a plain
		// DownloadTask without the extra flag.
		if (downloadInfo.videoType == 1
				&& downloadInfo.fileSize > 0) {
			task = new WonderCacheDownloadTask(true,
					downloadInfo.url, downloadInfo.fileName,
					downloadInfo.fileFolderPath, downloadInfo.fileSize,
					downloadInfo.referer);
			// 0x40000 equals 262144, the bit that VideoDownloadProxyImpl.getVideoUrl tests for.
			downloadInfo.flag |= 0x40000;
		} else if (downloadInfo.videoType == 0
				&& downloadInfo.fileSize > 0) {

			task = new WonderCacheDownloadTask(false,
					downloadInfo.url, downloadInfo.fileName,
					downloadInfo.fileFolderPath, downloadInfo.fileSize,
					downloadInfo.referer);

			downloadInfo.flag |= 0x40000;
		} else {
			task = new DownloadTask(ContextHolder.getAppContext(),
					downloadInfo.url, downloadInfo.fileName,
					downloadInfo.fileFolderPath, downloadInfo.fileSize,
					downloadInfo.referer);
		}
		// ORs the info flags into the flags the task already has, so neither set is lost.
		task.setFlag(task.getFlag() | downloadInfo.flag,false);
		
		if (downloadInfo.hasToast)
			task.setExtFlagShowToast(true);

		QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskWithCheck(task, false, toast);
		return task;
	}
}
