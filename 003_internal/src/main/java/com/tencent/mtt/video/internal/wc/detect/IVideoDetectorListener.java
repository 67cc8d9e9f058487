package com.tencent.mtt.video.internal.wc.detect;

import android.os.Bundle;

/**
 * Told how a video type detection ended.
 */
public interface IVideoDetectorListener {
    void onVideoDetectCompleted(VideoTypeDetector videoTypeDetector);

    void onVideoDetectError(VideoTypeDetector videoTypeDetector, int error, String msg);

    void onCacheStatusInfo(VideoTypeDetector videoTypeDetector, int error, String msg, Bundle extra);
}
