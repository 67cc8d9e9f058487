package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Likes (1) per video id.
 */
public final class SetVideoPraiseReq extends JceStruct {
    static Map<Long, Integer> cache_praiseMap;

    static {
        cache_praiseMap = new HashMap<Long, Integer>();
        cache_praiseMap.put(0L, 0);
    }

    public int source = 0;
    public String qua = "";
    public String guid = "";
    public Map<Long, Integer> praiseMap = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.source, 0);
        if (this.qua != null) {
            out.write(this.qua, 1);
        }
        if (this.guid != null) {
            out.write(this.guid, 2);
        }
        if (this.praiseMap != null) {
            out.write(this.praiseMap, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.source = in.read(this.source, 0, false);
        this.qua = in.readString(1, false);
        this.guid = in.readString(2, false);
        this.praiseMap = (Map<Long, Integer>) in.read((Object) cache_praiseMap, 3, false);
    }
}
