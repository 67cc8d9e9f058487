package com.tencent.mtt.browser.video.facade;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;

/**
 * Creates a player for a proxy with the browser's own context, features and environment.
 */
public interface VideoPlayerProvider {
    IMTTVideoPlayer createPlayer(VideoProxyDefault proxy, H5VideoInfo info);
}
