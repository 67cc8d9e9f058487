/*
 * Base for runnable report jobs. uploadToBeacon sets the uploader and the right-now flag before
 * posting or queueing a job, and the pending-task logging reads getName.
 */
package com.tencent.mtt.external.beacon;

public abstract class BeaconTask implements Runnable {
    protected BeaconUploader uploader;
    protected String name;
    protected boolean rightNow = false;

    public void setUploader(BeaconUploader uploader) {
        this.uploader = uploader;
    }

    public String getName() {
        return this.name;
    }

    public void setRightNow(boolean rightNow) {
        this.rightNow = rightNow;
    }

    public boolean isRightNow() {
        return rightNow;
    }
}
