/*
 * Jce struct for a flow-control reply: an allowed flag that starts as true and an interval that
 * starts at 0, under tags 0 and 1.
 */
package com.tencent.mtt.browser.update.model;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class DownFlowCtrlRsp extends JceStruct implements Cloneable {
    public boolean allowed = true;

    public int interval = 0;

    public DownFlowCtrlRsp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(this.allowed, 0);
        os.write(this.interval, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Both tags are optional, and each read passes the current field value in as the fallback.
        this.allowed = is.read(this.allowed, 0, false);
        this.interval = is.read(this.interval, 1, false);
    }

}
