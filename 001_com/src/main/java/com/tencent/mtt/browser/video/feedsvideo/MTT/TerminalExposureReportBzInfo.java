package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * One exposure record of a business.
 */
public final class TerminalExposureReportBzInfo extends JceStruct {
    static Map<String, String> cache_params;

    static {
        cache_params = new HashMap<String, String>();
        cache_params.put("", "");
    }

    public int bizType = 0;
    public Map<String, String> params = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.bizType, 0);
        if (this.params != null) {
            out.write(this.params, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.bizType = in.read(this.bizType, 0, false);
        this.params = (Map<String, String>) in.read((Object) cache_params, 1, false);
    }
}
