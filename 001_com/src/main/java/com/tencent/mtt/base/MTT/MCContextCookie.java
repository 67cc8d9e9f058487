package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Data a message button sends back when pressed. */
public final class MCContextCookie extends JceStruct {
    public String data = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (data != null) {
            out.write(data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        data = in.read(data, 0, false);
    }
}
