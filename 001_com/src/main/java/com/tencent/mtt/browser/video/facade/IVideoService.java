package com.tencent.mtt.browser.video.facade;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.sniffer.SniffObserver;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;

import java.io.File;
import java.util.ArrayList;

/**
 * The browser's video service (registry service): plays videos and local files, creates players,
 * answers on the players' state, clears the play history and cache, grabs frames, and hands out
 * the video download helper and the JS parts.
 */
public interface IVideoService {
    String getWdpVersion();

    String getWdpDecodeSuffix();

    ShutdownListener getShutter();

    void setBarrageSwitch(String value, int defaultValue);

    void onAppExit();

    boolean hasFullScreenOrMode103Player();

    boolean isVideoPlaying();

    boolean isFullScreenPlaying();

    boolean hasPlayerManager();

    boolean hasPlayerForUrl(String url);

    /** True once the video engine is loaded. */
    boolean isEnvReady();

    boolean canOpenMyVideo();

    boolean isVideoDownloadAvailable();

    boolean isVideoDownloadSupported();

    /** The url of the video playing for the current page. */
    String getVideoInfo();

    void clearCache();

    void clearPlayHistory();

    void syncDownloadTaskList(ArrayList<Integer> downloadHistoryListIds);

    void syncDownloadTaskStatus(int taskId, int status);

    Bitmap getVideoThumbnail(String url);

    Bitmap getVideoFrameAtTime(String webUrl, int time);

    void playVideo(H5VideoInfo info);

    void openVideo(H5VideoInfo info);

    void showVideo(H5VideoInfo info);

    void playVideo(File file, String url, String title, Bundle extParas);

    void sniffVideo(String url, String title, int siteType, SniffObserver observer);

    void setPannelListener(VideoPannelListener listener);

    VideoPlayer2 createVideoPlayer(Context context, VideoPlayerCallback callback);

    IH5VideoPlayer createH5VideoPlayer(Context context, VideoProxyDefault proxy, FeatureSupport support,
            H5VideoInfo info, PlayerEnv env);

    IVideoJsHandler createJsHandler();

    IVideoJsExtension getVideoJsExtension();

    IVideoHelper createVideoHelper();

    IVideoHelper getDownloadHelper();

    IVideoHelper getFileNameHelper();

    IVideoHelper getVideoDownloadManager();

    IVideoHelper getVideoDownloader();
}
