/*
 * Callback receiving a video id with its current and total progress.
 */
package com.tencent.mtt.browser.video.feedsvideo;

public abstract interface VideoProgressListener {
    public abstract void onProgress(String videoId, long current, long total);
}
