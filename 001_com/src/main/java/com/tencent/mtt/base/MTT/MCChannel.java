package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** The channel a message goes through. */
public final class MCChannel extends JceStruct {
    public int type = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
    }
}
