package com.tencent.mtt.copy.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Selected-text search answer; e holds the associated items. */
public final class FingerSearchAndDirectResRsp extends JceStruct {
    public int a = 0;
    public String b = "";
    public String c = "";
    public String d = "";
    public SmartBox_AssociateRsp e = null;

    public FingerSearchAndDirectResRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.a, 0);
        if (this.b != null) {
            out.write(this.b, 1);
        }
        if (this.c != null) {
            out.write(this.c, 2);
        }
        if (this.d != null) {
            out.write(this.d, 3);
        }
        if (this.e != null) {
            out.write(this.e, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.read(this.a, 0, false);
        this.b = in.readString(1, false);
        this.c = in.readString(2, false);
        this.d = in.readString(3, false);
        this.e = (SmartBox_AssociateRsp) in.read(cache_e, 4, false);
    }

    static SmartBox_AssociateRsp cache_e = new SmartBox_AssociateRsp();
}
