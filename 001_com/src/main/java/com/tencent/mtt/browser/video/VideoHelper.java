package com.tencent.mtt.browser.video;

import android.content.Context;

import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.video.engine.VideoDownloadEngine;
import com.tencent.mtt.browser.video.facade.IVideoHelper;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.tbs.common.download.BaseDownloadManager;

/**
 * Video downloads through the video download engine.
 */
public class VideoHelper implements IVideoHelper {
    private final VideoDownloadEngine engine = new VideoDownloadEngine();

    @Override
    public void startVideoDownload(Context context, String location, String webUrl, int videoType, DownloadInfo info,
            BaseDownloadManager.OnDownloadFeedbackListener listener) {
        engine.startVideoDownload(context, location, webUrl, videoType, info, listener);
    }

    /** The engine names mp4 and m3u8; any other type (the download dialog asks with 99) is left for it to guess. */
    @Override
    public String buildFileName(String target, String url, String location, int videoType, String mimeType) {
        if (videoType != IMediaPlayer.VideoType.MP4 && videoType != IMediaPlayer.VideoType.M3U8) {
            videoType = IMediaPlayer.VideoType.UNKNOW;
        }
        return engine.buildVideoFileName(target, url, location, videoType, mimeType);
    }

    @Override
    public void startDownload(DownloadInfo info, boolean toast) {
        engine.createDownloadTask(info, null, toast);
    }

    @Override
    public void startDownload(DownloadInfo info, BaseDownloadManager.OnDownloadFeedbackListener listener, boolean toast) {
        engine.createDownloadTask(info, listener, toast);
    }
}
