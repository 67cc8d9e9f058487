/*
 * Represents one short-video result as a title under Jce tag 0 and a url under tag 1, each
 * optional on read and skipped on write when null.
 */
package com.tencent.mtt.browser.video.search.ShortVideoRecall;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SearchRspItem
        extends JceStruct
{
    public String title = "";
    public String url = "";

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        if (this.title != null) {
            paramJceOutputStream.write(this.title, 0);
        }
        if (this.url != null) {
            paramJceOutputStream.write(this.url, 1);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.title = paramJceInputStream.readString(0, false);
        this.url = paramJceInputStream.readString(1, false);
    }
}
