package com.tencent.mtt.copy.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/** Selected-text search request (smartboxsearch/getFingerSearchWordAndDirectRes). */
public final class FingerSearchAndDirectResReq extends JceStruct {
    public byte[] guid = null;
    public String url = "";
    public String title = "";
    public String selectText = "";
    public int selectStart = 0;
    public int selectEnd = 0;
    public int selectType = 0;
    public String contextText = "";
    public int contextStart = 0;
    public int contextEnd = 0;
    public int contextType = 0;
    public String qua = "";
    public String qua2 = "";
    public int source = 0;
    public int timestamp = 0;
    public int offset = 0;
    public int count = 0;
    public HashMap<String, String> extInfo = null;
    public int version = 0;
    public String node = "";
    public String extra = "";

    public FingerSearchAndDirectResReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
        if (this.title != null) {
            out.write(this.title, 2);
        }
        if (this.selectText != null) {
            out.write(this.selectText, 3);
        }
        out.write(this.selectStart, 4);
        out.write(this.selectEnd, 5);
        out.write(this.selectType, 6);
        if (this.contextText != null) {
            out.write(this.contextText, 7);
        }
        out.write(this.contextStart, 8);
        out.write(this.contextEnd, 9);
        out.write(this.contextType, 10);
        if (this.qua != null) {
            out.write(this.qua, 11);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 12);
        }
        out.write(this.source, 13);
        out.write(this.timestamp, 14);
        out.write(this.offset, 15);
        out.write(this.count, 16);
        if (this.extInfo != null) {
            out.write(this.extInfo, 17);
        }
        out.write(this.version, 18);
        if (this.node != null) {
            out.write(this.node, 19);
        }
        if (this.extra != null) {
            out.write(this.extra, 20);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.url = in.readString(1, false);
        this.title = in.readString(2, false);
        this.selectText = in.readString(3, false);
        this.selectStart = in.read(this.selectStart, 4, false);
        this.selectEnd = in.read(this.selectEnd, 5, false);
        this.selectType = in.read(this.selectType, 6, false);
        this.contextText = in.readString(7, false);
        this.contextStart = in.read(this.contextStart, 8, false);
        this.contextEnd = in.read(this.contextEnd, 9, false);
        this.contextType = in.read(this.contextType, 10, false);
        this.qua = in.readString(11, false);
        this.qua2 = in.readString(12, false);
        this.source = in.read(this.source, 13, false);
        this.timestamp = in.read(this.timestamp, 14, false);
        this.offset = in.read(this.offset, 15, false);
        this.count = in.read(this.count, 16, false);
        this.extInfo = in.readMap(cache_extInfo, 17, false);
        this.version = in.read(this.version, 18, false);
        this.node = in.readString(19, false);
        this.extra = in.readString(20, false);
    }

    static byte[] cache_guid = new byte[] { 0 };
    static HashMap<String, String> cache_extInfo = new HashMap<String, String>();
    static {
        cache_extInfo.put("", "");
    }
}
