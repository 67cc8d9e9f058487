package com.tencent.tinker.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the hot-patch library's patch service (Tinker); it applies no patch. */
public class TinkerPatchService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
