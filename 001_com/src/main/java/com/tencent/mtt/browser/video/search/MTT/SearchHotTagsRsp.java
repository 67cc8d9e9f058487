/*
 * Holds the answer to a hot-tags request: a result code under Jce tag 0 and an optional list of
 * tag strings under tag 1.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class SearchHotTagsRsp
        extends JceStruct
{
    static int defaultCode = 0;
    static ArrayList<String> defaultTags = new ArrayList();
    public int resultCode = 0;
    public ArrayList<String> tags = null;

    /**
     * One empty string is the sample element passed to read, showing that the list holds strings.
     */
    static
    {
        defaultTags.add("");
    }

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.resultCode, 0);
        // tags starts null, and a null list is left out of the stream.
        if (this.tags != null) {
            paramJceOutputStream.write(this.tags, 1);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.resultCode = paramJceInputStream.read(this.resultCode, 0, true);
        this.tags = ((ArrayList)paramJceInputStream.read(defaultTags, 1, false));
    }
}
