package com.tencent.mtt.video.internal.media;

/**
 * Lets a media player ask its UI to release the video of the given player type.
 */
public interface ICallBackForReleaseUI {
    void releaseVideo(int playerType, boolean force);
}
