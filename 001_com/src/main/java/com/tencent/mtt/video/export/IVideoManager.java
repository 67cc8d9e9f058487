package com.tencent.mtt.video.export;

import android.content.Context;

/**
 * The player factory the video engine hands out.
 */
public interface IVideoManager {
    void setContext(Context context);

    void setVideoHost(VideoHost videoHost);

    IH5VideoPlayer createVideoPlayer(Context context, VideoProxyDefault proxy, H5VideoInfo info,
            FeatureSupport featureSpt, PlayerEnv playerEnv);

    void destroyVideoPlayer(IH5VideoPlayer player);
}
