/*
 * Reports success with the packet, or failure with the packet and its Exception.
 */
package com.tencent.mtt.base.net;

public interface ResultListener {
    void onFailure(DataPacket dataPacket, Exception exc);

    void onSuccess(DataPacket dataPacket);
}
