/*
 * Combines a Header under tag 0 and a SearchWord under tag 1 into one short-video recall request;
 * both are nested Jce structs and both are required on read.
 */
package com.tencent.mtt.browser.video.search.ShortVideoRecall;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SearchReq
        extends JceStruct
{
    /**
     * These shared instances only serve as samples of each nested type for read; header and word
     * start null until set or read.
     */
    static Header defaultHeader = new Header();
    static SearchWord defaultWord = new SearchWord();
    public Header header = null;
    public SearchWord word = null;

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.header, 0);
        paramJceOutputStream.write(this.word, 1);
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.header = ((Header)paramJceInputStream.read(defaultHeader, 0, true));
        this.word = ((SearchWord)paramJceInputStream.read(defaultWord, 1, true));
    }
}
