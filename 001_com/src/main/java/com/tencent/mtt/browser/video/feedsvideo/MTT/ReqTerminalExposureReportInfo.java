package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Exposure records sent together.
 */
public final class ReqTerminalExposureReportInfo extends JceStruct {
    static ArrayList<TerminalExposureReportBzInfo> cache_bzInfos;

    static {
        cache_bzInfos = new ArrayList<TerminalExposureReportBzInfo>();
        cache_bzInfos.add(new TerminalExposureReportBzInfo());
    }

    public String launchType = "";
    public String guid = "";
    public String qua2 = "";
    public String qbId = "";
    public long reportTime = 0L;
    public ArrayList<TerminalExposureReportBzInfo> bzInfos = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.launchType != null) {
            out.write(this.launchType, 0);
        }
        if (this.guid != null) {
            out.write(this.guid, 1);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 2);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 3);
        }
        out.write(this.reportTime, 4);
        if (this.bzInfos != null) {
            out.write(this.bzInfos, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.launchType = in.readString(0, false);
        this.guid = in.readString(1, false);
        this.qua2 = in.readString(2, false);
        this.qbId = in.readString(3, false);
        this.reportTime = in.read(this.reportTime, 4, false);
        this.bzInfos = (ArrayList<TerminalExposureReportBzInfo>) in.read((Object) cache_bzInfos, 5, false);
    }
}
