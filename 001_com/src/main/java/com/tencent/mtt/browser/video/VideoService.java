/*
 * Implements the video service and the function-window extension as a thin layer over the
 * H5VideoPlayerManager singleton, its IQbVideoManager and its IVideoDataManager. Several query and
 * exit methods check hasInstance or getExistingInstance first, and report false or do nothing when
 * no manager exists; the rest go through getInstance. Apart from isEnvReady, calls that fetch the
 * video or data manager skip their work when it is null, returning null where a value is expected.
 * It also builds controllers for the "function/video" and "function/episodedownload" windows and
 * configures new players with feature flags.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.sniffer.SniffObserver;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.facade.IVideoHelper;
import com.tencent.mtt.browser.video.facade.IVideoJsExtension;
import com.tencent.mtt.browser.video.facade.IVideoJsHandler;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.video.facade.VideoPannelListener;
import com.tencent.mtt.browser.video.facade.VideoPlayer2;
import com.tencent.mtt.browser.video.facade.VideoPlayerCallback;
import com.tencent.mtt.browser.video.window.EpisodeDownloadProvider;
import com.tencent.mtt.browser.video.window.VideoControllerFactory;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@ServiceImpl(createMethod = CreateMethod.NEW, service = IVideoService.class)
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IFuncwindowExtension.class,
        filters = {"function/video", "function/episodedownload"})
public class VideoService implements IFuncwindowExtension, IVideoService {

    // Returns null when the video manager is unavailable; otherwise returns what getWonderValue(1)
    // reports.
    @Override
    public String getWdpVersion() {
        String version = null;
        IQbVideoManager videoManager = H5VideoPlayerManager.getInstance().getVideoManager();
        if (videoManager != null) {
            version = videoManager.getWonderValue(1);
        }
        return version;
    }

    // Returns the existing manager as the shutdown listener. This may be null, since
    // hasPlayerManager tests the same call for null.
    @Override
    public ShutdownListener getShutter() {
        return H5VideoPlayerManager.getExistingInstance();
    }

    // v is parsed by StringUtils.parseInt with defaultValue as the fallback, and the number goes
    // to the static H5VideoPlayerManager.setBarrageSwitch.
    @Override
    public void setBarrageSwitch(String v, int defaultValue) {
        H5VideoPlayerManager.setBarrageSwitch(StringUtils.parseInt(v, defaultValue));
    }

    // Forwards the exit only when a manager already exists, so exit handling never goes through
    // getInstance.
    @Override
    public void onAppExit() {
        if (H5VideoPlayerManager.hasInstance()) {
            H5VideoPlayerManager.getExistingInstance().onAppExit();
        }
    }

    // Answers false without calling getInstance when no manager exists; isVideoPlaying and
    // isFullScreenPlaying use the same guard.
    @Override
    public boolean hasFullScreenOrMode103Player() {
        if (H5VideoPlayerManager.hasInstance()) {
            return H5VideoPlayerManager.getInstance().hasFullScreenOrMode103Player();
        }
        return false;
    }

    @Override
    public boolean isVideoPlaying() {
        if (H5VideoPlayerManager.hasInstance()) {
            return H5VideoPlayerManager.getInstance().hasActivePlayer();
        }
        return false;
    }

    // Each call returns a new handler.
    @Override
    public IVideoJsHandler createJsHandler() {
        return new VideoJsBridgeHandler();
    }

    // Readiness means the manager has a video manager. canOpenMyVideo, isVideoDownloadAvailable
    // and isVideoDownloadSupported all return exactly this.
    @Override
    public boolean isEnvReady() {
        return H5VideoPlayerManager.getInstance().getVideoManager() != null;
    }

    // Unlike isEnvReady, this goes through getExistingInstance, so it only reports whether a
    // manager already exists.
    @Override
    public boolean hasPlayerManager() {
        return H5VideoPlayerManager.getExistingInstance() != null;
    }

    // Deletes cached files through the video manager's cache manager; nothing happens while the
    // environment is not ready.
    @Override
    public void clearCache() {
        IQbVideoManager videoManager = H5VideoPlayerManager.getInstance().getVideoManager();
        if (videoManager != null) {
            videoManager.getWonderCacheMgr().userDeleteCacheFile();
        }

    }

    // Clears stored play history when the data manager exists; otherwise does nothing.
    @Override
    public void clearPlayHistory() {
        IVideoDataManager datamanager = H5VideoPlayerManager.getInstance().getDataManager();
        if (datamanager != null)
            datamanager.clearHistroy();
    }

    @Override
    public String getWdpDecodeSuffix() {
        return H5VideoPlayerManager.getInstance().getWdpDecodeSuffix();
    }

    // This overload passes a list of download-history ids and the other passes a single task id
    // with its status. Both act only when the data manager exists.
    @Override
    public void syncDownloadTaskList(ArrayList<Integer> downloadHistoryListIds) {
        IVideoDataManager dataManager = H5VideoPlayerManager.getInstance().getDataManager();
        if (dataManager != null) {
            dataManager.syncDownloadTaskStatus(downloadHistoryListIds);
        }
    }

    @Override
    public boolean hasPlayerForUrl(String url) {
        return H5VideoPlayerManager.getInstance().getActivePlayer(url) != null;
    }

    // Asks the video manager for a frame of webUrl at time -1. An IOException or a missing video
    // manager gives null.
    @Override
    public Bitmap getVideoThumbnail(String webUrl) {
        Bitmap bitmap = null;
        IQbVideoManager videoManager = H5VideoPlayerManager.getInstance().getVideoManager();
        if (videoManager != null) {
            try {
                bitmap = videoManager.getFrameAtTime(webUrl, -1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void syncDownloadTaskStatus(int taskId, int status) {
        IVideoDataManager dataManager = H5VideoPlayerManager.getInstance().getDataManager();
        if (dataManager != null) {
            dataManager.syncDownloadTaskStatus(taskId, status);
        }
    }

    // The four helper getters below all return a new VideoHelper from here, so no two callers
    // share one.
    @Override
    public IVideoHelper createVideoHelper() {
        return new VideoHelper();
    }

    // The body is empty, so the observer is never notified.
    @Override
    public void sniffVideo(String url, String title, int siteType, SniffObserver observer) {

    }

    @Override
    public boolean isFullScreenPlaying() {
        boolean inFullScreen = false;
        if (H5VideoPlayerManager.hasInstance()) {
            inFullScreen = H5VideoPlayerManager.getInstance().isVideoInFullScreen();
        }

        return inFullScreen;
    }

    // Returns only the manager's current video URL, not a structured description.
    @Override
    public String getVideoInfo() {
        return H5VideoPlayerManager.getInstance().getCurrentVideoUrl();
    }

    @Override
    public Bitmap getVideoFrameAtTime(String webUrl, int time) {
        Bitmap bitmap = null;
        IQbVideoManager videoManager = H5VideoPlayerManager.getInstance().getVideoManager();
        if (videoManager != null) {
            try {
                bitmap = videoManager.getFrameAtTime(webUrl, time);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    // Local files go through playLocalFile, while the H5VideoInfo overloads, playVideo and
    // openVideo, all end in showVideo.
    @Override
    public void playVideo(File file, String url, String title, Bundle extParas) {
        H5VideoPlayerManager.getInstance().playLocalFile(file, url, title, extParas);

    }

    @Override
    public void showVideo(H5VideoInfo info) {
        H5VideoPlayerManager.getInstance().showVideo(info);
    }

    @Override
    public void playVideo(H5VideoInfo info) {
        showVideo(info);
    }

    @Override
    public void openVideo(H5VideoInfo info) {
        showVideo(info);
    }

    @Override
    public boolean canOpenMyVideo() {
        return isEnvReady();
    }

    @Override
    public boolean isVideoDownloadAvailable() {
        return isEnvReady();
    }

    @Override
    public boolean isVideoDownloadSupported() {
        return isEnvReady();
    }

    @Override
    public IVideoJsExtension getVideoJsExtension() {
        return new VideoJsExtension();
    }

    @Override
    public IVideoHelper getDownloadHelper() {
        return createVideoHelper();
    }

    @Override
    public IVideoHelper getFileNameHelper() {
        return createVideoHelper();
    }

    @Override
    public IVideoHelper getVideoDownloadManager() {
        return createVideoHelper();
    }

    @Override
    public IVideoHelper getVideoDownloader() {
        return createVideoHelper();
    }

    @Override
    public void setPannelListener(VideoPannelListener listener) {
        H5VideoPlayerManager.getInstance().setVideoListener(listener);
    }

    // Starts from the base flag set 18229. When the current BrowserFeatureHolder exists and is
    // active, it adds 2 and 8; neither bit is in the base, so the set becomes 18239. The player is
    // then tied to the manager singleton.
    @Override
    public VideoPlayer2 createVideoPlayer(Context context, VideoPlayerCallback vpc) {

        FeatureSupport featureFlag = new FeatureSupport();

        final VideoPlayer2 vps = new VideoPlayer2(context, vpc);

        // 设置播放器属性
        long flags = 18229L;
        if (BrowserFeatureHolder.getCurrent() != null && BrowserFeatureHolder.getCurrent().isActive()) {
            flags |= 2L | 8L;
        }
        featureFlag.addFeatureFlag(flags);
        vps.setFeatureSupport(featureFlag);
        vps.setPlayerManager(H5VideoPlayerManager.getInstance());

        return vps;
    }

    // Maps a function-window name to its controller and returns null for any other name. The
    // episode-download controller needs both the data manager and an EpisodeDownloadProvider; if
    // either is missing, the result is null.
    @Override
    public BusinessController createController(Context context, String functionName, BusinessContext ctx) {
        BusinessController controller = null;
        switch (functionName) {
            case "function/video":
                controller = VideoControllerFactory.getInstance().createVideoController(context, ctx);
                break;
            case "function/episodedownload":
                IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
                if (manager != null) {
                    EpisodeDownloadProvider handler = VideoControllerFactory.getInstance().getEpisodeDownloadProvider();
                    if (handler != null) {
                        controller = handler.createEpisodeDownloadController(context, ctx);
                    }
                }

                break;
            default:
                break;

        }

        return controller;
    }

    // Forwards to the manager, where createPlayerInternal takes info before support.
    @Override
    public IH5VideoPlayer createH5VideoPlayer(Context context, VideoProxyDefault vpd, FeatureSupport support,
            H5VideoInfo info, PlayerEnv env) {
        return H5VideoPlayerManager.getInstance().createPlayerInternal(context, vpd, info, support, env);
    }
}
