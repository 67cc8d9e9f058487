package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of the follow tab.
 */
public final class GetConcernTabVideosRsp extends JceStruct {
    static ArrayList<GetConcernTabVideosItems> cache_items;
    static Map<String, String> cache_reportInfo;

    static {
        cache_items = new ArrayList<GetConcernTabVideosItems>();
        cache_items.add(new GetConcernTabVideosItems());
        cache_reportInfo = new HashMap<String, String>();
        cache_reportInfo.put("", "");
    }

    public int retCode = 0;
    public ArrayList<GetConcernTabVideosItems> items = null;
    public String extInfo = "";
    public Map<String, String> reportInfo = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        if (this.items != null) {
            out.write(this.items, 1);
        }
        if (this.extInfo != null) {
            out.write(this.extInfo, 2);
        }
        if (this.reportInfo != null) {
            out.write(this.reportInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
        this.items = (ArrayList<GetConcernTabVideosItems>) in.read((Object) cache_items, 1, false);
        this.extInfo = in.readString(2, false);
        this.reportInfo = (Map<String, String>) in.read((Object) cache_reportInfo, 3, false);
    }
}
