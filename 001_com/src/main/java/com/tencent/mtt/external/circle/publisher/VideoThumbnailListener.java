package com.tencent.mtt.external.circle.publisher;

/**
 * Told where the thumbnail of an edited video was written.
 */
public interface VideoThumbnailListener {
    void onThumbnailReady(String path);
}
