package com.tencent.mtt.copy.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Payload of a style-21 item; d is the text to search. */
public final class SmartBox_DataMoreInfo extends JceStruct {
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";

    public SmartBox_DataMoreInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        if (this.b != null) {
            out.write(this.b, 1);
        }
        if (this.c != null) {
            out.write(this.c, 2);
        }
        if (this.d != null) {
            out.write(this.d, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.readString(0, false);
        this.b = in.readString(1, false);
        this.c = in.readString(2, false);
        this.d = in.readString(3, false);
    }
}
