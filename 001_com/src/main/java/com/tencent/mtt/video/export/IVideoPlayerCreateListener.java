package com.tencent.mtt.video.export;

/**
 * Receives a player created asynchronously (null when creation failed).
 */
public interface IVideoPlayerCreateListener {
    void onVideoPlayerCreated(IMTTVideoPlayer player);
}
