package com.tencent.tbs.common.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/** Stand-in for the web core SDK's Jce struct of the player recommendations answer. */
public final class PlayerRecommDataRsp extends JceStruct {
    public ArrayList<PlayerRecomData> vPlayerRecomData = null;
    public String sVideoRecomUrl = "";

    public PlayerRecommDataRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.vPlayerRecomData != null) {
            out.write(this.vPlayerRecomData, 0);
        }
        if (this.sVideoRecomUrl != null) {
            out.write(this.sVideoRecomUrl, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.vPlayerRecomData = in.readList(cache_vPlayerRecomData, 0, false);
        this.sVideoRecomUrl = in.readString(1, false);
    }

    static ArrayList<PlayerRecomData> cache_vPlayerRecomData = new ArrayList<PlayerRecomData>();
    static {
        cache_vPlayerRecomData.add(new PlayerRecomData());
    }
}
