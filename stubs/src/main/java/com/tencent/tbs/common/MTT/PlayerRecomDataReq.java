package com.tencent.tbs.common.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Stand-in for the web core SDK's Jce struct of a player recommendation request (videorecom/getPlayerRecomData). */
public final class PlayerRecomDataReq extends JceStruct {
    public long lTotalTime = 0L;
    public long lVideoId = 0L;
    public String sTitle = "";
    public String sWebUrl = "";
    public String sPackageName = "";
    public int ePlayerResource = 0;

    public PlayerRecomDataReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.lTotalTime, 0);
        out.write(this.lVideoId, 1);
        if (this.sTitle != null) {
            out.write(this.sTitle, 2);
        }
        if (this.sWebUrl != null) {
            out.write(this.sWebUrl, 3);
        }
        if (this.sPackageName != null) {
            out.write(this.sPackageName, 4);
        }
        out.write(this.ePlayerResource, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.lTotalTime = in.read(this.lTotalTime, 0, false);
        this.lVideoId = in.read(this.lVideoId, 1, false);
        this.sTitle = in.readString(2, false);
        this.sWebUrl = in.readString(3, false);
        this.sPackageName = in.readString(4, false);
        this.ePlayerResource = in.read(this.ePlayerResource, 5, false);
    }
}
