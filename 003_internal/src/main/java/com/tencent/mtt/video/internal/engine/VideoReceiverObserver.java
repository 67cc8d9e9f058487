package com.tencent.mtt.video.internal.engine;

import android.content.Intent;

/**
 * Receives the system broadcasts that VideoReceiverManager listens to while players exist.
 */
public interface VideoReceiverObserver {
    void onBroadcastReceived(Intent intent);

    void onBroadcastReceiverStopped();
}
