/*
 * Creates a FeedsVideoPlayer for a given video id.
 */
package com.tencent.mtt.browser.video.feedsvideo;

public abstract interface FeedsVideoPlayerFactory {
    public abstract FeedsVideoPlayer createPlayer(String vid);
}
