/*
 * Holds a short-video recall reply: a SearchRetStatus under tag 0, a list of SearchRspItem under
 * tag 1 and a total count under tag 2, all three required when read.
 */
package com.tencent.mtt.browser.video.search.ShortVideoRecall;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class SearchRsp
        extends JceStruct
{
    static SearchRetStatus defaultStatus = new SearchRetStatus();
    static ArrayList<SearchRspItem> defaultItems = new ArrayList();
    public SearchRetStatus status = null;
    public ArrayList<SearchRspItem> items = null;
    public int total = 0;

    /**
     * One empty SearchRspItem is the sample element that shows read what the items list holds.
     */
    static
    {
        SearchRspItem localSearchRspItem = new SearchRspItem();
        defaultItems.add(localSearchRspItem);
    }

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.status, 0);
        paramJceOutputStream.write(this.items, 1);
        paramJceOutputStream.write(this.total, 2);
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.status = ((SearchRetStatus)paramJceInputStream.read(defaultStatus, 0, true));
        this.items = ((ArrayList)paramJceInputStream.read(defaultItems, 1, true));
        this.total = paramJceInputStream.read(this.total, 2, true);
    }
}
