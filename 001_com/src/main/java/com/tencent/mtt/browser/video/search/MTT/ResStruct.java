/*
 * Wraps the list of OneRes results from a search and carries it as a single list field under Jce
 * tag 0.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class ResStruct
        extends JceStruct
{
    static ArrayList<OneRes> defaultResults = new ArrayList();
    public ArrayList<OneRes> results = null;

    /**
     * Filled with one OneRes so the list passed to read in readFrom is a non-empty sample of the
     * element type.
     */
    static
    {
        OneRes localOneRes = new OneRes();
        defaultResults.add(localOneRes);
    }

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.results, 0);
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.results = ((ArrayList)paramJceInputStream.read(defaultResults, 0, true));
    }
}
