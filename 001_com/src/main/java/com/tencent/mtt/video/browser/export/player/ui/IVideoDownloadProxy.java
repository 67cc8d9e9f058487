package com.tencent.mtt.video.browser.export.player.ui;

/**
 * The host's video downloads, as the player looks them up.
 */
public interface IVideoDownloadProxy {
    /** The downloaded file of the url, or null when it is not completely downloaded. */
    String getLocalFilePath(String url);

    String getVideoUrl(int downloadId);
}
