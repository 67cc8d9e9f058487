package com.tencent.mtt.copy.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/** Associated search items (b). */
public final class SmartBox_AssociateRsp extends JceStruct {
    public int a = 0;
    public ArrayList<SmartBox_AssociateData> b = null;

    public SmartBox_AssociateRsp() {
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
        this.b = in.readList(cache_b, 1, false);
    }

    static ArrayList<SmartBox_AssociateData> cache_b = new ArrayList<SmartBox_AssociateData>();
    static {
        cache_b.add(new SmartBox_AssociateData());
    }
}
