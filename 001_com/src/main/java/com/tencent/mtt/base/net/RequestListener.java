/*
 * Receives a completed DataPacket and answers, for an int argument, whether to retry.
 */
package com.tencent.mtt.base.net;

public interface RequestListener {
    void onComplete(DataPacket dataPacket);

    boolean shouldRetry(int i);
}
