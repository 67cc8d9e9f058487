package com.tencent.mtt.external.beacon;

import java.util.Map;

/**
 * One event waiting for the uploader's thread; running it hands the event to Beacon.
 */
class BeaconReportTask extends BeaconTask {
    private final boolean result;
    private final long costTime;
    private final long size;
    private final Map<String, String> params;
    private final boolean realTime;

    BeaconReportTask(String eventCode, boolean result, long costTime, long size, Map<String, String> params,
            boolean realTime, boolean rightNow) {
        this.name = eventCode;
        this.result = result;
        this.costTime = costTime;
        this.size = size;
        this.params = params;
        this.realTime = realTime;
        this.rightNow = rightNow;
    }

    @Override
    public void run() {
        if (uploader != null) {
            uploader.doUploadToBeacon(name, result, costTime, size, params, realTime, rightNow);
        }
    }

    @Override
    public String toString() {
        return "BeaconReportTask[" + name + ", realTime=" + realTime + ", rightNow=" + rightNow + "]";
    }
}
