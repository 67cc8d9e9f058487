package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One clicked-video report.
 */
public final class ReportClickedVideosReq extends JceStruct {
    public String guid = "";
    public int reportType = 0;
    public long timestamp = 0L;
    public String extInfo = "";
    public int networkType = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        out.write(this.reportType, 1);
        out.write(this.timestamp, 2);
        if (this.extInfo != null) {
            out.write(this.extInfo, 3);
        }
        out.write(this.networkType, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.reportType = in.read(this.reportType, 1, false);
        this.timestamp = in.read(this.timestamp, 2, false);
        this.extInfo = in.readString(3, false);
        this.networkType = in.read(this.networkType, 4, false);
    }
}
