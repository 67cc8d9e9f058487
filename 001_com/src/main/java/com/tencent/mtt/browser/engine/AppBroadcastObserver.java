package com.tencent.mtt.browser.engine;

import android.content.Intent;

/** Gets the system broadcasts AppBroadcastReceiver listens to. */
public interface AppBroadcastObserver {
    void onBroadcastReceiver(Intent intent);
}
