package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Reports an ad video entering or leaving full screen.
 */
public final class ReportAdVideoFullScreenStatusReq extends JceStruct {
    public int status = 0;
    public long time = 0L;
    public String info = "";
    public String network = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.status, 0);
        out.write(this.time, 1);
        if (this.info != null) {
            out.write(this.info, 2);
        }
        if (this.network != null) {
            out.write(this.network, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.status = in.read(this.status, 0, false);
        this.time = in.read(this.time, 1, false);
        this.info = in.readString(2, false);
        this.network = in.readString(3, false);
    }
}
