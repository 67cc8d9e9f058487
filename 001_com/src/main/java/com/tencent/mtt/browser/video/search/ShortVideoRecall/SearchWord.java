/*
 * Wraps the keyword of a short-video recall request as a single string under Jce tag 0, which
 * readFrom requires.
 */
package com.tencent.mtt.browser.video.search.ShortVideoRecall;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SearchWord
        extends JceStruct
{
    public String keyword = "";

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.keyword, 0);
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.keyword = paramJceInputStream.readString(0, true);
    }
}
