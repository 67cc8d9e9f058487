package com.tencent.mtt.base.stat.beacon;

import com.tencent.mtt.external.beacon.BeaconUploader;

/** Debug switch: beacon events go out at once instead of waiting for the uploader to be ready. */
public class BeaconLogController {
    private static final BeaconLogController INSTANCE = new BeaconLogController();

    public static BeaconLogController getInstance() {
        return INSTANCE;
    }

    public void enableRealTimeLog() {
        BeaconUploader.getInstance().setPendingFlag(false);
    }
}
