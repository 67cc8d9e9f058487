/*
 * Describes one entry of a vertical page in the smart box: title, url, iconUrl and subtitle
 * strings, a list of SmartBox_Label under tag 4 and a hasMore flag under tag 5. writeTo and
 * readFrom use the same tag for each field, and every field is read as optional.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class SmartBox_VerticalPageItem
        extends JceStruct
{
    static ArrayList<SmartBox_Label> defaultLabels = new ArrayList();
    public String title = "";
    public String url = "";
    public String iconUrl = "";
    public String subtitle = "";
    public ArrayList<SmartBox_Label> labels = null;
    public boolean hasMore = false;

    /**
     * A single blank SmartBox_Label makes defaultLabels the sample list passed to read, showing
     * the element type of labels.
     */
    static
    {
        SmartBox_Label localSmartBox_Label = new SmartBox_Label();
        defaultLabels.add(localSmartBox_Label);
    }

    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        if (this.title != null) {
            paramJceOutputStream.write(this.title, 0);
        }
        if (this.url != null) {
            paramJceOutputStream.write(this.url, 1);
        }
        if (this.iconUrl != null) {
            paramJceOutputStream.write(this.iconUrl, 2);
        }
        if (this.subtitle != null) {
            paramJceOutputStream.write(this.subtitle, 3);
        }
        // labels starts null, so it is written only once a caller or readFrom has set it; hasMore
        // is always written.
        if (this.labels != null) {
            paramJceOutputStream.write(this.labels, 4);
        }
        paramJceOutputStream.write(this.hasMore, 5);
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.title = paramJceInputStream.readString(0, false);
        this.url = paramJceInputStream.readString(1, false);
        this.iconUrl = paramJceInputStream.readString(2, false);
        this.subtitle = paramJceInputStream.readString(3, false);
        // The result of read is cast back to ArrayList, matching the sample passed in.
        this.labels = ((ArrayList)paramJceInputStream.read(defaultLabels, 4, false));
        this.hasMore = paramJceInputStream.read(this.hasMore, 5, false);
    }
}
