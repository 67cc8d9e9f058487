package com.tencent.tbs.common.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Stand-in for the web core SDK's Jce struct of a live player statistics report (circleLiveStat/reportPlayerLogInfo). */
public final class ReportPlayerLogRequest extends JceStruct {
    public CircleLivePlayerLogInfo stLogInfo = null;

    public ReportPlayerLogRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.stLogInfo != null) {
            out.write(this.stLogInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.stLogInfo = (CircleLivePlayerLogInfo) in.read(cache_stLogInfo, 0, false);
    }

    static CircleLivePlayerLogInfo cache_stLogInfo = new CircleLivePlayerLogInfo();
}
