package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** The sender of a message. */
public final class MCSender extends JceStruct {
    public MCUserInfo userInfo = null;
    public MCBusInfo busInfo = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (userInfo != null) {
            out.write(userInfo, 0);
        }
        if (busInfo != null) {
            out.write(busInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        userInfo = (MCUserInfo) in.read(new MCUserInfo(), 0, false);
        busInfo = (MCBusInfo) in.read(new MCBusInfo(), 1, false);
    }
}
