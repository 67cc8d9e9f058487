package com.tencent.mtt.browser.video;

import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;

/**
 * Plays videos that are not on a page (history entries, episodes, urls from other apps and the
 * download list): each gets a player of its own, shown full screen unless the video info asks for
 * another screen mode.
 */
public class VideoHistoryManager {
    /** The proxy type of players the browser drives itself. */
    static final int PROXY_TYPE = 2;

    private static VideoHistoryManager sInstance = null;

    public static synchronized VideoHistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoHistoryManager();
        }
        return sInstance;
    }

    /** The created player, or null when the engine cannot create one. */
    public IMTTVideoPlayer playVideo(H5VideoInfo info) {
        if (info == null || (TextUtils.isEmpty(info.mVideoUrl) && TextUtils.isEmpty(info.mWebUrl))) {
            return null;
        }
        if (info.mScreenMode == 0) {
            info.mScreenMode = 102;
        }
        VideoProxyDefault proxy = new VideoProxyDefault(ContextHolder.getAppContext(), PROXY_TYPE);
        proxy.setVideoInfo(info);
        IMTTVideoPlayer player = H5VideoPlayerManager.getInstance().createPlayerInternal(null, proxy, info, null, null);
        if (player instanceof IX5VideoPlayer) {
            proxy.setVideoPlayer((IX5VideoPlayer) player);
            ((IX5VideoPlayer) player).play(info, 1);
        }
        return player;
    }

    /** Plays a history entry's current episode from where it was left. */
    public IMTTVideoPlayer playHistory(H5VideoHistoryInfo history) {
        if (history == null || history.mCurrentEpisodeInfo == null) {
            return null;
        }
        return playVideo(toVideoInfo(history.mCurrentEpisodeInfo));
    }

    /** Plays episode episodeNumber of the video's drama from source sourceId, if it is known. */
    public IMTTVideoPlayer playEpisode(String videoId, int sourceId, int episodeNumber, boolean playSetNumDirect) {
        IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
        if (manager == null || TextUtils.isEmpty(videoId)) {
            return null;
        }
        H5VideoEpisodeInfo episode = manager.getEpisodeInfo(videoId + "-" + sourceId, episodeNumber);
        return episode != null ? playVideo(toVideoInfo(episode)) : null;
    }

    private static H5VideoInfo toVideoInfo(H5VideoEpisodeInfo episode) {
        H5VideoInfo info = new H5VideoInfo();
        info.mWebUrl = episode.mWebUrl;
        info.mVideoUrl = episode.mVideoUrl;
        info.mWebTitle = !TextUtils.isEmpty(episode.mTitle) ? episode.mTitle : episode.mDramaName;
        info.mPostion = episode.mPlayedTime;
        info.mFromWhere = TextUtils.isEmpty(episode.mVideoUrl) ? 1 : 2;
        return info;
    }
}
