/*
 * Reports the outcome of a short-video recall search as a numeric code under Jce tag 0 and a
 * message under tag 1. Both are always written and both are required on read.
 */
package com.tencent.mtt.browser.video.search.ShortVideoRecall;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SearchRetStatus
        extends JceStruct
{
    static int defaultCode = 0;
    public int code = 0;
    public String message = "";

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.code, 0);
        paramJceOutputStream.write(this.message, 1);
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.code = paramJceInputStream.read(this.code, 0, true);
        this.message = paramJceInputStream.readString(1, true);
    }
}
