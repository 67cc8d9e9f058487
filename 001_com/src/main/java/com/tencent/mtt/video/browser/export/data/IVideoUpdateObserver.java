package com.tencent.mtt.video.browser.export.data;

/**
 * Told when the video history or followed videos change.
 */
public interface IVideoUpdateObserver {
    void onVideoUpdate(boolean isFromUser);
}
