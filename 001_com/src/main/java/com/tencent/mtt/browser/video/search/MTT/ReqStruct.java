/*
 * Describes a search request and moves it through a Jce stream with query under tag 0, lang 1,
 * region 2, pageIndex 3 and extraParams 4; writeTo and readFrom must keep these tags matched.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ReqStruct
        extends JceStruct
{
    public String query = "";
    public String lang = "";
    public String region = "";
    public int pageIndex = 0;
    public String extraParams = "";

    /**
     * query and pageIndex are always written, and the other three strings only when non-null.
     */
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.query, 0);
        if (this.lang != null) {
            paramJceOutputStream.write(this.lang, 1);
        }
        if (this.region != null) {
            paramJceOutputStream.write(this.region, 2);
        }
        paramJceOutputStream.write(this.pageIndex, 3);
        if (this.extraParams != null) {
            paramJceOutputStream.write(this.extraParams, 4);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Only query is read as required; the other four may be missing from the stream.
        this.query = paramJceInputStream.readString(0, true);
        this.lang = paramJceInputStream.readString(1, false);
        this.region = paramJceInputStream.readString(2, false);
        this.pageIndex = paramJceInputStream.read(this.pageIndex, 3, false);
        this.extraParams = paramJceInputStream.readString(4, false);
    }
}
