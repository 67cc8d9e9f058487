/*
 * Asks for hot search tags, moving guid (tag 0), qua (1), channel (2) and version (3) through a
 * Jce stream.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SearchHotTagsReq
        extends JceStruct
{
    public String guid = "";
    public String qua = "";
    public String channel = "";
    /**
     * Unlike the other fields, version starts non-empty, so it is written even if the caller never
     * sets it.
     */
    public String version = "1";

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.guid, 0);
        paramJceOutputStream.write(this.qua, 1);
        if (this.channel != null) {
            paramJceOutputStream.write(this.channel, 2);
        }
        if (this.version != null) {
            paramJceOutputStream.write(this.version, 3);
        }
    }

    /**
     * guid and qua are required on read; channel and version are optional.
     */
    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.guid = paramJceInputStream.readString(0, true);
        this.qua = paramJceInputStream.readString(1, true);
        this.channel = paramJceInputStream.readString(2, false);
        this.version = paramJceInputStream.readString(3, false);
    }
}
