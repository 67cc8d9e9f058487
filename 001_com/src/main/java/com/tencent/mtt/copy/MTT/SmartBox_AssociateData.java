package com.tencent.mtt.copy.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** One associated search item: its style a and payload b. */
public final class SmartBox_AssociateData extends JceStruct {
    public int a = 0;
    public byte[] b = null;

    public SmartBox_AssociateData() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.a, 0);
        if (this.b != null) {
            out.write(this.b, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.read(this.a, 0, false);
        this.b = in.read(cache_b, 1, false);
    }

    static byte[] cache_b = new byte[] { 0 };
}
