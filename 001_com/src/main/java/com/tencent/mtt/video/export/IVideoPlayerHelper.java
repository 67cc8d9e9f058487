package com.tencent.mtt.video.export;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

/**
 * What the browser's player manager offers the web engine and the players: creating players for a
 * page's media elements, playing a video on its own, and the web view the players show pages in.
 */
public interface IVideoPlayerHelper {
    IH5VideoPlayer createVideoPlayer(Context context, VideoProxyDefault proxy, H5VideoInfo info,
            FeatureSupport feature, PlayerEnv env);

    void createVideoPlayerAsync(Context context, VideoProxyDefault proxy, H5VideoInfo info,
            FeatureSupport feature, PlayerEnv env, IVideoPlayerCreateListener callback);

    void play(H5VideoInfo info);

    IVideoWebViewProxy createWebViewProxy(Context context);
}
