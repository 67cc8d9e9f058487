package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Viewing durations sent to the business server.
 */
public final class ReqDurationReport2BzServer extends JceStruct {
    static ArrayList<DurationInfo> cache_durationInfos;

    static {
        cache_durationInfos = new ArrayList<DurationInfo>();
        cache_durationInfos.add(new DurationInfo());
    }

    public String guid = "";
    public String qua2 = "";
    public String qbId = "";
    public ArrayList<DurationInfo> durationInfos = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 1);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 2);
        }
        if (this.durationInfos != null) {
            out.write(this.durationInfos, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.qua2 = in.readString(1, false);
        this.qbId = in.readString(2, false);
        this.durationInfos = (ArrayList<DurationInfo>) in.read((Object) cache_durationInfos, 3, false);
    }
}
