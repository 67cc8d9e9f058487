/*
 * Jce struct for a download flow-control request carrying url, referer, a wifi-only flag and a
 * flow limit; writeTo and readFrom both map these four fields to tags 0 to 3 in the same order.
 */
package com.tencent.mtt.browser.update.model;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class DownFlowCtrlReq extends JceStruct implements Cloneable {
    public String url = "";

    public String referer = "";

    public boolean wifiOnly = false;

    public int flowLimit = 0;

    public DownFlowCtrlReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(this.url, 0);
        os.write(this.referer, 1);
        os.write(this.wifiOnly, 2);
        os.write(this.flowLimit, 3);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Tags 0 to 2 are read as required while tag 3 is optional, and each read passes the
        // field's current value in as its fallback.
        this.url = is.readString(0, true);
        this.referer = is.readString(1, true);
        this.wifiOnly = is.read(this.wifiOnly, 2, true);
        this.flowLimit = is.read(this.flowLimit, 3, false);
    }

}
