/*
 * Carries one search result through a Jce stream: writeTo puts each field under a fixed numeric
 * tag, and readFrom pulls the same tags back in the same order. A field's tag must match in both
 * methods, so a new field needs a fresh tag added to both.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class OneRes
        extends JceStruct
{
    public long resultId = 0L;
    public String title = "";
    public float score = 0.0F;
    public String url = "";
    public String imageUrl = "";
    public String subtitle = "";
    public String source = "";
    public String extraInfo = "";
    public String tag = "";

    /**
     * resultId, title and score are always written, while the six strings with tags 3 to 8 are
     * written only when non-null.
     */
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.resultId, 0);
        paramJceOutputStream.write(this.title, 1);
        paramJceOutputStream.write(this.score, 2);
        if (this.url != null) {
            paramJceOutputStream.write(this.url, 3);
        }
        if (this.imageUrl != null) {
            paramJceOutputStream.write(this.imageUrl, 4);
        }
        if (this.subtitle != null) {
            paramJceOutputStream.write(this.subtitle, 5);
        }
        if (this.source != null) {
            paramJceOutputStream.write(this.source, 6);
        }
        if (this.extraInfo != null) {
            paramJceOutputStream.write(this.extraInfo, 7);
        }
        if (this.tag != null) {
            paramJceOutputStream.write(this.tag, 8);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Only tags 0 and 1 pass true as the required flag; score and tags 3 to 8 pass false, so
        // they may be absent from the stream.
        this.resultId = paramJceInputStream.read(this.resultId, 0, true);
        this.title = paramJceInputStream.readString(1, true);
        this.score = paramJceInputStream.read(this.score, 2, false);
        this.url = paramJceInputStream.readString(3, false);
        this.imageUrl = paramJceInputStream.readString(4, false);
        this.subtitle = paramJceInputStream.readString(5, false);
        this.source = paramJceInputStream.readString(6, false);
        this.extraInfo = paramJceInputStream.readString(7, false);
        this.tag = paramJceInputStream.readString(8, false);
    }
}
