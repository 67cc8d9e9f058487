package com.tencent.mtt.base.connection;

/** Told whether a packet was sent. */
public interface PushCallback {
    void onSuccess(PushPacket packet);

    void onFailure(PushPacket packet, Exception ex);
}
