package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Marks a message as read. */
public final class SignMsgReq extends JceStruct {
    public int action = 0;
    public MCUserInfo userInfo = null;
    public long msgId = 0;
    public String peerUserName = "";
    public String peerOriginId = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(action, 0);
        if (userInfo != null) {
            out.write(userInfo, 1);
        }
        out.write(msgId, 2);
        if (peerUserName != null) {
            out.write(peerUserName, 3);
        }
        if (peerOriginId != null) {
            out.write(peerOriginId, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        action = in.read(action, 0, false);
        userInfo = (MCUserInfo) in.read(new MCUserInfo(), 1, false);
        msgId = in.read(msgId, 2, false);
        peerUserName = in.read(peerUserName, 3, false);
        peerOriginId = in.read(peerOriginId, 4, false);
    }
}
