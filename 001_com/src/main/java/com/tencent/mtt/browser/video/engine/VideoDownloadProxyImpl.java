/*
 * Answers the player's download lookups from the DownloadServiceProxy database. A URL is mapped to
 * the path of its finished, non-empty local file, and a download id is mapped back to its URL.
 * Both methods return null when the record doesn't qualify.
 */
package com.tencent.mtt.browser.video.engine;

import android.text.TextUtils;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;

import java.io.File;

public class VideoDownloadProxyImpl implements IVideoDownloadProxy {
	public VideoDownloadProxyImpl()
	{
		
	}

	@Override
	public String getLocalFilePath(String url) {

		String uri = null;
		if (!TextUtils.isEmpty(url)) {
			DownloadTaskInfo info = DownloadServiceProxy.getInstance(ContextHolder.getAppContext()).getTaskFromDatabase(url);
			// Requires an exact URL match and status 3. The path is returned only if the file
			// exists, is a regular file and is longer than zero bytes.
			if (info != null && url.equals(info.mDownloadUrl) && info.mStatus == 3) {
				String filePath = info.mFilePath;
				String fileName = info.mFileName;
				File temp = new File(filePath, fileName);
				if (temp.exists() && temp.isFile() && temp.length() > 0L) {
					uri = filePath + "/" + fileName;
				}
			}
		}

		return uri;
	}

	@Override
	public String getVideoUrl(int downloadId) {
		DownloadTaskInfo info = DownloadServiceProxy.getInstance(ContextHolder.getAppContext()).getTaskFromDatabase(downloadId);
		String uri = null;
		// 262144 is 0x40000, the flag createDownloadTask adds for tasks built as
		// WonderCacheDownloadTask.
		if (info != null && info.hasFlag(262144) && info.mDownloadUrl != null) {
			uri = info.mDownloadUrl;
		}
		return uri;
	}
}
