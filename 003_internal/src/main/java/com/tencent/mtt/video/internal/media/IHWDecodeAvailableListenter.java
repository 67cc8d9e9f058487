package com.tencent.mtt.video.internal.media;

/**
 * Told when the hardware decoder held by another player has been released.
 */
public interface IHWDecodeAvailableListenter {
    void onHwDecodeAvailable();
}
