/*
 * Encodes a display label for a smart-box entry, with text, type, weight, rank, count and color
 * under Jce tags 0 to 5. writeTo and readFrom use the same tag for each field, and every field is
 * read as optional.
 */
package com.tencent.mtt.browser.video.search.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_Label
        extends JceStruct
{
    static int defaultType = 0;
    static int defaultWeight = 0;
    static int defaultRank = 0;
    static int defaultCount = 0;
    public String text = "";
    public int type = 0;
    public int weight = 0;
    public int rank = 0;
    public int count = 0;
    public String color = "";

    /**
     * The four ints are always written, while text and color are skipped when null.
     */
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        if (this.text != null) {
            paramJceOutputStream.write(this.text, 0);
        }
        paramJceOutputStream.write(this.type, 1);
        paramJceOutputStream.write(this.weight, 2);
        paramJceOutputStream.write(this.rank, 3);
        paramJceOutputStream.write(this.count, 4);
        if (this.color != null) {
            paramJceOutputStream.write(this.color, 5);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.text = paramJceInputStream.readString(0, false);
        // Each int read passes the field's current value in, and that value is zero on a new
        // label.
        this.type = paramJceInputStream.read(this.type, 1, false);
        this.weight = paramJceInputStream.read(this.weight, 2, false);
        this.rank = paramJceInputStream.read(this.rank, 3, false);
        this.count = paramJceInputStream.read(this.count, 4, false);
        this.color = paramJceInputStream.readString(5, false);
    }
}
