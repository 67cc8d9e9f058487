package com.tencent.mtt.browser.video.live;

import com.tencent.mtt.browser.video.external.poster.VideoPlayerProxy;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * Plays the live feeds videos (qb://video/feedsvideo/live...) in the same-layer live player.
 */
public class LiveVideoHandler {

    /** True when the same-layer player took the video. */
    public boolean handleVideo(H5VideoInfo info) {
        return VideoPlayerProxy.getInstance().playVideo(info);
    }

    /** Players leaving full screen move the live player to its lite window. */
    public void onExitFullScreen() {
        VideoPlayerProxy.getInstance().switchToLiteMode();
    }
}
