package com.tencent.tbs.common.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Stand-in for the web core SDK's Jce struct of one player recommendation (type, times shown). */
public final class PlayerRecomData extends JceStruct {
    public int ePlayerType = 0;
    public int nShowTimes = 0;

    public PlayerRecomData() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ePlayerType, 0);
        out.write(this.nShowTimes, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ePlayerType = in.read(this.ePlayerType, 0, false);
        this.nShowTimes = in.read(this.nShowTimes, 1, false);
    }
}
