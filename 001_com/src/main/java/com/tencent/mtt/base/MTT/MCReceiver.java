package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** The receiver of a message. */
public final class MCReceiver extends JceStruct {
    public MCUserInfo userInfo = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (userInfo != null) {
            out.write(userInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        userInfo = (MCUserInfo) in.read(new MCUserInfo(), 0, false);
    }
}
