package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's feedback on a video.
 */
public final class ReportVideoFeedbackReq extends JceStruct {
    static Map<String, String> cache_reportInfo;

    static {
        cache_reportInfo = new HashMap<String, String>();
        cache_reportInfo.put("", "");
    }

    public String guid = "";
    public String videoId = "";
    public Map<String, String> reportInfo = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.videoId != null) {
            out.write(this.videoId, 1);
        }
        if (this.reportInfo != null) {
            out.write(this.reportInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.videoId = in.readString(1, false);
        this.reportInfo = (Map<String, String>) in.read((Object) cache_reportInfo, 2, false);
    }
}
